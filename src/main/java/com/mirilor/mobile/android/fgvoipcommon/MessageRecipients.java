/*
 * Holds the recipients of one message as a list and converts between them and the ';'-joined
 * number, name and status strings that a MessagesData carries. The getRecipients overloads chain
 * from MessagesData to strings, then lists, then arrays. The array form does the actual building:
 * it normalises each number, skips empty or duplicate ones and sorts the result by name, then
 * number. setRecipients and getRecipientsNumbersAsString run the reverse path and rewrite each
 * recipient's number in place while joining. Lookups such as getForNumber use exact string
 * equality, so they match only numbers that were normalised the same way.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import com.norlerel.android.common.MingleUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MessageRecipients extends ArrayList<MessageRecipient>
{
	private static final long serialVersionUID = -8900277621704472664L;

	/* begin static recipient comparators implementation */
	private static class MessageRecipientComparator implements Comparator<MessageRecipient>
	{
		/**
		 * Mode values for compareBy: by number alone, or by name with the number as tie-break.
		 */
		public static final int COMPARE_BY_NUMBER = 0;
		public static final int COMPARE_BY_NAME_AND_NUMBER = 1;
		
		private int compareBy = COMPARE_BY_NUMBER;
		/**
		 * Sign multiplier, 1 or -1, applied to every result, so descending order flips each
		 * comparison, including where null entries land.
		 */
		private int ascending = 1;
		
		MessageRecipientComparator(int compareBy, boolean ascending)
		{
			this.compareBy = compareBy;
			this.ascending = ascending? 1 : -1;
		}
		
		/**
		 * A null number counts as smaller than any non-null one, so in ascending order recipients
		 * without a number come first, and two nulls compare equal. Non-null numbers compare as
		 * strings, so "10" sorts before "9".
		 */
		private int compareNumbers(MessageRecipient lhs, MessageRecipient rhs)
		{
			if (lhs.number == null)
			{
				if (rhs.number == null)
				{
					return 0;
				}

				return -ascending;
			}
			else if (rhs.number == null)
			{
				return ascending;
			}

			return ascending * lhs.number.compareTo(rhs.number);
		}
		
		private int compareNames(MessageRecipient lhs, MessageRecipient rhs)
		{
			if (lhs.name == null)
			{
				if (rhs.name == null)
				{
					return 0;
				}
				
				return -ascending;
			}
			else if (rhs.name == null)
			{
				return ascending;
			}
			
			return ascending * lhs.name.compareTo(rhs.name);
		}

		@Override
		public int compare(MessageRecipient lhs, MessageRecipient rhs)
		{
			// In ascending order a null recipient is placed before a non-null one. An unknown
			// compareBy value leaves the result at 0, and because Collections.sort is stable, the
			// existing order is kept.
			int comparisonResult = 0;
			
			if (lhs == null)
			{
				return -ascending;
			}
			else if (rhs == null)
			{
				return ascending;
			}
			else if (compareBy == COMPARE_BY_NUMBER)
			{
				comparisonResult = compareNumbers(lhs, rhs);
			}
			else if (compareBy == COMPARE_BY_NAME_AND_NUMBER)
			{
				// Example: ("Ann","2") against ("Ann","1") ties on name, so the number decides and
				// "1" comes first, while ("Ann","9") still precedes ("Bob","1").
				comparisonResult = compareNames(lhs, rhs);
				
				if (comparisonResult == 0)
				{
					comparisonResult = compareNumbers(lhs, rhs);
				}
			}

			return comparisonResult;
		}
	}
	/* end static recipient comparators implementation */
	
	private static final MessageRecipientComparator mComparatorByNumberAsc = new MessageRecipientComparator(MessageRecipientComparator.COMPARE_BY_NUMBER, true);
	/**
	 * Both comparators are built once and never changed afterwards, so every list shares them.
	 */
	private static final MessageRecipientComparator mComparatorByNameAndNumberAsc = new MessageRecipientComparator(MessageRecipientComparator.COMPARE_BY_NAME_AND_NUMBER, true);
	
	public MessageRecipients()
	{
		super();
	}

	public MessageRecipients(int capacity)
	{
		super(capacity);
	}

	public MessageRecipients(Collection<? extends MessageRecipient> collection)
	{
		super(collection);
	}

	public static MessageRecipients getRecipients(MessagesData data)
	{
		// Index i of each of the three ';'-joined fields describes the same recipient.
		return getRecipients(data.mCorrespondentPhoneNumber, data.mCorrespondentName, data.mCorrespondentStatus);
	}

	public static MessageRecipients getRecipients(String correspondentNumbers,
												  String correspondentNames,
												  String correspondentStatuses)
	{
		List<String> numbersAsList = MingleUtils.Array.splitToList(correspondentNumbers, ";");
		List<String> namesAsList = MingleUtils.Array.splitToList(correspondentNames, ";");
		List<String> statusesAsStrings = MingleUtils.Array.splitToList(correspondentStatuses, ";");
		List<Integer> statusesAsList = new ArrayList<>(statusesAsStrings.size());
		
		for (String statusAsString : statusesAsStrings)
		{
			// A null or unparsable status becomes 1, whereas in the array overload a missing
			// status becomes 0.
			int status = 1;
			
			if (statusAsString != null)
			{
				try
				{
					status = Integer.parseInt(statusAsString);
				}
				catch (NumberFormatException ex)
				{
					/* keep the default status */
				}
			}
			
			statusesAsList.add(status);
		}
		
		return getRecipients(numbersAsList, namesAsList, statusesAsList);
	}
	
	public static MessageRecipients getRecipients(List<String> correspondentNumbers,
													List<String> correspondentNames,
													List<Integer> correspondentStatuses)
	{
		MessageRecipients messageRecipients = new MessageRecipients();

		// Without numbers there is nothing to build. Names and statuses may each be null and are
		// then treated as absent.
		if (correspondentNumbers == null)
		{
			return messageRecipients;
		}
		
		String[] correspondentNumbersArray = correspondentNumbers.toArray(new String[correspondentNumbers.size()]);
		String[] correspondentNamesArray = (correspondentNames != null)? correspondentNames.toArray(new String[correspondentNames.size()]) : null;
		int[] correspondentStatusesArray = null;
		
		if (correspondentStatuses != null)
		{
			correspondentStatusesArray = new int[correspondentStatuses.size()];
			
			for (int i = 0; i < correspondentStatusesArray.length; ++i)
			{
				// Unboxing throws if the list holds a null Integer.
				correspondentStatusesArray[i] = correspondentStatuses.get(i);
			}
		}
		
		return getRecipients(correspondentNumbersArray, correspondentNamesArray, correspondentStatusesArray);
	}
	
	public static MessageRecipients getRecipients(String[] correspondentNumbers,
			  									  String[] correspondentNames,
			  									  int[] correspondentStatuses)
	{
		MessageRecipients messageRecipients = new MessageRecipients();

		// Names and statuses are matched by position i even when the number at i is skipped, so
		// numbers ["", "555"] with names ["A", "B"] give one recipient, 555, named B.
		for (int i = 0; i < correspondentNumbers.length; ++i)
		{
			String correspondentNumber = correspondentNumbers[i];
			if (correspondentNumber == null || correspondentNumber.length() <= 0)
			{
				continue;
			}
			
			// remove ';' separators
			correspondentNumber = correspondentNumber.replace(";", "");
			
			// extract only numeric chars
			correspondentNumber = MingleUtils.Number.removeNonNumericChars(correspondentNumber);
			
			// The check runs after normalisation, so "06 12" and "06-12" both become "0612" and
			// only the first, with its own name and status, is kept.
			if (messageRecipients.getForNumber(correspondentNumber) != null)
			{
				// duplicate
				continue; 
			}
			
			String correspondentName = null;
			if ((correspondentNames != null) && (i < correspondentNames.length))
			{
				correspondentName = correspondentNames[i];
				
				// remove ';' separators
				correspondentName = correspondentName.replace(";", "");
			}
			
			// Stays 0 when statuses are absent or fewer than the numbers.
			int correspondentStatus = 0;
			if ((correspondentStatuses != null) && (i < correspondentStatuses.length))
			{
				correspondentStatus = correspondentStatuses[i];
			}

			messageRecipients.add(new MessageRecipient(correspondentNumber, correspondentName, correspondentStatus));
		}

		/* by default recipients are sorted by name and number asc */
		messageRecipients.sortByNameAndNumberAsc();
		
		return messageRecipients;
	}
	
	public static MessageRecipients getRecipientsFromUris(String[] correspondentUris)
	{
		MessageRecipients messageRecipients = new MessageRecipients();
		
		if (correspondentUris == null || correspondentUris.length == 0)
		{
			return messageRecipients;
		}
		
		for (int i = 0; i < correspondentUris.length; ++i)
		{
			String correspondentUri = correspondentUris[i];
			if (correspondentUri == null || correspondentUri.length() <= 0)
			{
				continue;
			}
			
			// Names stay null and status 0, so the final sort falls through to the number
			// comparison and orders these recipients by number alone.
			String correspondentNumber = MingleUtils.Number.removeNonNumericChars(MingleUtils.Number.extractNumberFromUri(correspondentUri));
			
			if (messageRecipients.getForNumber(correspondentNumber) != null)
			{
				// duplicate
				continue; 
			}
			
			messageRecipients.add(new MessageRecipient(correspondentNumber, null, 0));
		}
		
		/* by default recipients are sorted by name and number asc */
		messageRecipients.sortByNameAndNumberAsc();
		
		return messageRecipients;
	}

	/**
	 * Same steps as the array overload, driven by a list.
	 */
	public static MessageRecipients getRecipientsFromUris(List<String> correspondentUris)
	{
		MessageRecipients messageRecipients = new MessageRecipients();
		
		if (correspondentUris == null || correspondentUris.size() == 0)
		{
			return messageRecipients;
		}
		
		for (String correspondentUri : correspondentUris)
		{
			if (correspondentUri == null || correspondentUri.length() <= 0)
			{
				continue;
			}
			
			String correspondentNumber = MingleUtils.Number.removeNonNumericChars(MingleUtils.Number.extractNumberFromUri(correspondentUri));
			
			if (messageRecipients.getForNumber(correspondentNumber) != null)
			{
				// duplicate
				continue; 
			}
			
			messageRecipients.add(new MessageRecipient(correspondentNumber, null, 0));
		}

		/* by default recipients are sorted by name and number asc */
		messageRecipients.sortByNameAndNumberAsc();
		
		return messageRecipients;
	}
	
	public void setRecipients(MessagesData messagesData)
	{
		// Writes this list back into the message's three correspondent fields, skipping recipients
		// without a number.
		StringBuilder correspondentsNumbers = new StringBuilder();
		StringBuilder correspondentsNames = new StringBuilder();
		StringBuilder correspondentsStatuses = new StringBuilder();
		
		for (MessageRecipient recipient : this)
		{
			if (recipient == null || recipient.number == null || recipient.number.length() <= 0)
			{
				continue;
			}

			// The separator test uses the status buffer because every kept recipient appends a
			// status, so all three fields get the same number of ';' and stay aligned by position:
			// a middle recipient with a null name yields names "A;;C".
			if (correspondentsStatuses.length() > 0)
			{
				correspondentsNumbers.append(";");
				correspondentsNames.append(";");
				correspondentsStatuses.append(";");
			}

			// remove ';' separators
			recipient.number = recipient.number.replace(";", "");

			// extract only numeric chars
			recipient.number = MingleUtils.Number.removeNonNumericChars(recipient.number);
			
			// The number was rewritten in place above, so the recipients in this list keep the
			// normalised form after the call.
			correspondentsNumbers.append(recipient.number);
			
			String correspondentName = recipient.name;

			if (recipient.name != null)
			{
				// remove ';' separators
				correspondentName = recipient.name.replace(";", "");
				
				correspondentsNames.append(correspondentName);
			}
			
			correspondentsStatuses.append(recipient.status);
		}

		messagesData.mCorrespondentPhoneNumber = correspondentsNumbers.toString();
		messagesData.mCorrespondentName = correspondentsNames.toString();
		messagesData.mCorrespondentStatus = correspondentsStatuses.toString();
	}

	public String getRecipientsNumbersAsString()
	{
		// Joins the normalised numbers with ';', skipping empty ones. Like setRecipients, it
		// overwrites each recipient's number with the normalised value.
		StringBuilder correspondentsNumbers = new StringBuilder();
		
		for (MessageRecipient recipient : this)
		{
			if (recipient == null || recipient.number == null || recipient.number.length() <= 0)
			{
				continue;
			}

			if (correspondentsNumbers.length() > 0)
			{
				correspondentsNumbers.append(";");
			}

			// remove ';' separators
			recipient.number = recipient.number.replace(";", "");

			// extract only numeric chars
			recipient.number = MingleUtils.Number.removeNonNumericChars(recipient.number);
			
			correspondentsNumbers.append(recipient.number);
		}

		return correspondentsNumbers.toString();
	}
	
	public void sortByNumberAsc()
	{
		Collections.sort(this, mComparatorByNumberAsc);
	}

	public void sortByNameAndNumberAsc()
	{
		Collections.sort(this, mComparatorByNameAndNumberAsc);
	}
	
	public void removeForNumber(String number)
	{
		// A null argument removes nothing, not even entries with a null number. Removal goes
		// through the iterator so the list can shrink during the loop, and every matching entry is
		// removed.
		if (number == null)
		{
			return;
		}
		
		MessageRecipient messageRecipient;
		Iterator<MessageRecipient> iterator = this.iterator();
		
		while (iterator.hasNext())
		{
			messageRecipient = iterator.next();
			if (number.equals(messageRecipient.number))
			{
				iterator.remove();
			}
		}
	}

	public boolean containsNumber(String number)
	{
		return getForNumber(number) != null;
	}
	
	public MessageRecipient getForNumber(String number)
	{
		// Linear search that returns the first recipient whose number equals the argument; a null
		// argument matches a recipient with a null number. Every add path here calls it, so
		// building a list of n numbers costs about n²/2 comparisons.
		for (MessageRecipient recipient : this)
		{
			if (number != null? number.equals(recipient.number) : recipient.number == null)
			{
				return recipient;
			}
		}
		
		return null;
	}

	public void addNamesFrom(MessageRecipients recipients, boolean forceValues)
	{
		MessageRecipient recipientWithName;
		
		// With forceValues true, a matched recipient's name is overwritten, even with null. With
		// false, only a null or empty name is filled. Recipients with no number match in the other
		// list are left alone.
		for (MessageRecipient messageRecipient : this)
		{
			recipientWithName = recipients.getForNumber(messageRecipient.number);
			
			if (recipientWithName != null)
			{
				if (forceValues)
				{
					messageRecipient.name = recipientWithName.name;
				}
				else
				{
					if (messageRecipient.name == null || messageRecipient.name.length() == 0)
					{
						messageRecipient.name = recipientWithName.name;
					}
				}
			}
		}
	}
	
	public MessageRecipients getValidRecipients()
	{
		MessageRecipients validRecipients = new MessageRecipients();
		
		// Keeps recipients whose status is 1 or 5. The new list holds the same recipient objects,
		// so changes to them show in both lists.
		for (MessageRecipient recipient : this)
		{
			if (recipient.status == 1 ||
				recipient.status == 5)
			{
				validRecipients.add(recipient);
			}
		}

		return validRecipients;
	}
	
	public void addNumbersWithStatus(List<String> numbers, int status)
	{
		// Numbers are added as given, without the normalisation getRecipients applies, so "06 12"
		// is not seen as a duplicate of "0612". The list is re-sorted afterwards.
		for (String number : numbers)
		{
			if (getForNumber(number) == null)
			{
				add(new MessageRecipient(number, null, status));
			}
		}
		
		sortByNameAndNumberAsc();
	}

	public void setStatusToAll(int status)
	{
		for (MessageRecipient recipient : this)
		{
			recipient.status = status;
		}
	}
	
	public boolean numberOrNameMatches(String matchStr)
	{
		// Substring match against the number first, then the name. Returns true at the first
		// recipient containing matchStr in either field.
		for (MessageRecipient recipient : this)
		{
			if (recipient.number.indexOf(matchStr) > -1)
			{
				return true;
			}
			
			if (recipient.name != null && recipient.name.indexOf(matchStr) > -1)
			{
				return true;
			}
		}
		
		return false;
	}
}
