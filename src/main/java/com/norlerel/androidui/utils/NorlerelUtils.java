/*
 * Static helpers for a messaging UI. They parse comma-separated recipients into contacts,
 * normalise phone numbers and add or remove the "tel:" prefix, and look up names and ids in the
 * device contacts provider. They also show a simple alert, map file extensions to file kinds and
 * MIME types through one lookup table, and format file sizes and bytes for display. Several
 * helpers share the number rules: removeAllConfusingCharactersFromNumber strips layout characters,
 * and numberContainsInvalidCharacters rejects "*" and "#".
 */
package com.norlerel.androidui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;

import com.norlerel.androidui.model.contacts.Contact;
import com.norlerel.androidui.model.contacts.ContactLookup;
import com.norlerel.androidui.model.contacts.GroupContact;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class NorlerelUtils {
	private static final int MINIMUM_ALLOWED_NUMBER_LENGTH = 2;
	private static final String RECIPIENT_NUMBER_PREFIX = "tel:";
	/**
	 * Characters deleted by removeSpecialCharacters; unlike
	 * removeAllConfusingCharactersFromNumber, this list also removes "+".
	 */
	private static String[] special ={"-","(",")"," ","+"};

	/**
	 * Edits the given builder in place and returns the same instance, deleting one occurrence at a
	 * time until none of each character is left; "(12) 3-4" becomes "1234".
	 */
	public static StringBuilder removeSpecialCharacters(StringBuilder st) {
		if (st == null)
			return null;

		for (String i : special) {
			while (st.indexOf(i, 0) != -1) {
				st.replace(st.indexOf(i, 0), st.indexOf(i, 0) + 1, "");
			}
		}
		
		return st;
	}
	
	/**
	 * This is used to build recipient list and return a list of contacts for message sending code.
	 * The input is a string, containing names or number(s) separated by comma.
	 * Returns null if any token is neither a known name nor a valid number.
	 */
	public static List<Contact> buildRecipientList(Context context, String number,List<Contact> cont,GroupContact grp)
	{
		// contactNumbers tracks each number already added, so a number reached twice, by name or
		// by digits, gives only one contact.
		List <Contact> contacts = new ArrayList<Contact>();
		boolean result = true;
		List <String>  contactNumbers = new ArrayList<String>();
		// StringTokenizer skips empty tokens between commas, and tokens of only spaces are skipped
		// just below.
		StringTokenizer tokenizer = new StringTokenizer(number, ",");
		while (tokenizer.hasMoreTokens()) 
		{
			 String str = tokenizer.nextToken();
			 {
			 if (str != null)
			 {
				 if (str.trim().length() > 0) 
				 {
					 boolean success = false;
					 boolean shouldBeNumber = true;
					 
						String what2compare = str;
						// When a contact list is supplied, names are matched only against it, by
						// exact and case-sensitive comparison with the trimmed token; otherwise
						// the device contacts are searched by display name.
						if (cont != null && cont.size() > 0)
						{
							for(Contact conobj : cont)
							{
							 if (conobj.firstName != null && conobj.firstName.equals(what2compare.trim()))
							 {
								// A named contact whose number contains "*" or "#" is not accepted
								// by name, so the token falls through to number parsing.
								if (numberContainsInvalidCharacters(conobj.phoneNumber) == false) {
									success = true;
									shouldBeNumber = false;
									// A repeated number still counts as success; it is just not
									// added again.
									if (contactNumbers.contains(conobj.phoneNumber) == false)
									{
										contacts.add(conobj);
										contactNumbers.add(conobj.phoneNumber);
									}
									break;
								}
							  }
							 
							}
						}
						else
						{
							String num = PhoneNumberLookupUtils.getNumberFromDisplayName(context, str.trim());
							if (num != null && num.length() > 0)
							{
								Contact contact = new Contact();
								contact.phoneNumber = num;
								contact.firstName = str.trim();
								success = true;
								shouldBeNumber = false;
								if (contactNumbers.contains(contact.phoneNumber) == false)
								{
									contacts.add(contact);
									contactNumbers.add(contact.phoneNumber);
								}
								
							}
						}

					// The token is parsed as a number only when no name match succeeded.
					if (success == false)
					 {
						boolean isValidNumber = true;
						str = removeAllConfusingCharactersFromNumber(str); // remove spaces, - and ()
						
						// A number needs at least two characters, no "*" or "#", and every
						// character dialable after the spaces, dashes and parentheses are
						// stripped, so "12-3 4" passes as "1234".
						if (str.length() >= MINIMUM_ALLOWED_NUMBER_LENGTH && numberContainsInvalidCharacters(str) == false ) {
							for (int i = 0; i < str.length(); i++) {
								if (PhoneNumberUtils.isReallyDialable(str.charAt(i)) == false) {
									isValidNumber = false;
									break;
								}
							}
						}
						else
						{
							isValidNumber = false;
						}
						
		                if (shouldBeNumber && isValidNumber) {
		                	Contact contact = new Contact();
	                		contact.phoneNumber = str;
	                		ContactLookup lookup = PhoneNumberLookupUtils.getNameOnlyFromPhoneNumber(context, str);
	                		if (lookup.displayName != null)
	                		{
	                			contact.firstName = lookup.displayName;
	                		}
	                		else
	                		{
	                			// With no phonebook name, the number itself is used as the display
	                			// name.
	                			contact.firstName = str; // fall back to the number when no name is found
	                		}
	                		if (contactNumbers.contains(contact.phoneNumber) == false)
	                		{
	                			contacts.add(contact);
	                			contactNumbers.add(contact.phoneNumber);
	                		}
	                		
		                }
		                else
		                {
		                	// One token that is neither a name nor a valid number makes the whole
		                	// call return null, though the remaining tokens are still processed.
		                	result = false;
		                }
					} // success = false?
				 } // length > 0
			  } // token is not null
			 }
		} // While hasMoreTokens
		return (result ? contacts : null);
	}

	public static String removeAllConfusingCharactersFromNumber(String number) {
		if (number == null)
			return null;
		// Only spaces, dashes and parentheses are removed; "+" is kept, unlike
		// removeSpecialCharacters.
		return number.replace(" ", "").replace("-", "").replace(")", "").replace("(", "");
	}
	
	/**
	 * Null counts as invalid; otherwise the result is true when removing "*" and "#" shortens the
	 * string, so "12*3" gives true.
	 */
	private static boolean numberContainsInvalidCharacters(String num) {
		if (num == null)
			return true;
		return (num.replace("*","").replace("#", "").length() != num.length());
	}

	public static void limitNumOfCharactersForEditTextPreference(EditTextPreference editTextPref, int maxLength) {
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxLength);
		// Replaces any filters already set on the preference's text field with this single length
		// limit.
		editTextPref.getEditText().setFilters(filters);
	}
	/**
	 * Returns the display name of the first match sorted by display name, or null when nothing
	 * matches or the query yields no cursor.
	 */
	public static String getFirstNameFromPhoneBook(Context context, String contactNumber) {

		String contactName = null;
		String[] projection = { PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER, PhoneLookup._ID };

		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(contactNumber));

		Cursor cur = context.getContentResolver().query(uri, projection, null, null,
				PhoneLookup.DISPLAY_NAME + " ASC");

		if (cur != null && cur.getCount() != 0) {
			cur.moveToFirst();
			contactName = cur.getString(cur.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			cur.close();
		} else if (cur != null) {
			cur.close();
		}
		
		return contactName;
	}
	
	// This function returns contactid based on a given phoneNumber.
	// -1 is returned if no matching contactid is found
	public static long getContactIDFromPhoneBook(Context context, String contactNumber) {

		long contactId = -1;

		String[] projection = { PhoneLookup._ID };

		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(contactNumber));

		Cursor cur = context.getContentResolver().query(uri, projection, null, null, null);

		if (cur != null && cur.getCount() != 0) {
			cur.moveToFirst();
			contactId = cur.getLong(cur.getColumnIndex(PhoneLookup._ID));
			cur.close();
		} else if (cur != null) {
			cur.close();
		}

		return contactId;
	}
	
	/**
	 * The "Ok" button and back both only close the dialog.
	 */
	public static void showAlert(String title, String message, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert).
		setTitle(title).setMessage(message).setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// Converts a dip value to pixels
	public static int getPixels(Context context, int dipValue) {
		// Adding 0.5 rounds to the nearest pixel before the cast truncates; 200 dip at a density
		// of 2.0 gives 400.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5F);
	}
	
	/**
	 * Formats phone number as a "tel:" URI
	 * 
	 * @param num
	 *            Phone number
	 * @param CID
	 *            Extension ID (unused)
	 * @return Formatted phone number
	 */
	public static String formatPhoneNumber(String num, String CID, Context ctx) {
		// CID and ctx are not used; the result is the number as a "tel:" URI.
		return formatPhoneNumber(num);
	}
	
	/**
	 * Returns the phone number unchanged
	 * 
	 * @param num
	 *            Phone number
	 * @param CID
	 *            Extension ID (unused)
	 * @return The phone number
	 */
	public static String formattedPhoneNumber(String num, String CID, Context ctx) {
		return num;
	}

	private static String formatPhoneNumber(String p_num) {
		// "123" and "+123" both give "tel:+123"; any "+" in the string, not only a leading one,
		// stops a second "+" from being added.
		return p_num.contains("+") ? RECIPIENT_NUMBER_PREFIX + p_num : RECIPIENT_NUMBER_PREFIX + "+" + p_num;
	}
	public static String getProfileAvatarLocation(Context ctx)
	{
		// The avatar path is built under external storage and includes the application's package
		// name.
		return Environment.getExternalStorageDirectory().toString() + "/Norlerel/data/" + ctx.getApplicationContext().getPackageName()
					+ "/data/users/profiles/avatar/avatar.png";
	}
	
	public static String formatRecipientNumber(String p_recipientNumber) {
		// add RECIPIENT_NUMBER_PREFIX and a leading "+" if missing
		
		return p_recipientNumber.contains("+") ? RECIPIENT_NUMBER_PREFIX + p_recipientNumber : RECIPIENT_NUMBER_PREFIX + "+" + p_recipientNumber;
	}
	/**
	 * Reverses formatRecipientNumber: "tel:+123" yields "123", since the character after the
	 * prefix is skipped, and "tel:123" yields "123". Strings without "tel:" are returned
	 * unchanged, so "+123" keeps its "+".
	 */
	public static String parseRecipientNumber(String p_recipientNumber) {
		if (p_recipientNumber.contains("+")) {
			if(isFormatted(p_recipientNumber)) {
				int lastIndex = p_recipientNumber.lastIndexOf(RECIPIENT_NUMBER_PREFIX) + RECIPIENT_NUMBER_PREFIX.length();
				p_recipientNumber = p_recipientNumber.substring(lastIndex + 1);
			}			
		}
		else if(isFormatted(p_recipientNumber)) {
			int lastIndex = p_recipientNumber.lastIndexOf(RECIPIENT_NUMBER_PREFIX) + RECIPIENT_NUMBER_PREFIX.length();
			p_recipientNumber = p_recipientNumber.substring(lastIndex);
		}
		
		return p_recipientNumber;
	}

	public static boolean isFormatted(String p_recipientNumber) {
		// True only for a non-null string containing "tel:" anywhere.
		return !(p_recipientNumber == null || !p_recipientNumber.contains(RECIPIENT_NUMBER_PREFIX));
	}
	
	// format phone numbers so that they are acceptable for calling
	public static String formatNumForCall(String p_num) {
		// Removes every "+", not only a leading one.
		return p_num.contains("+") ? p_num.replace("+", "") : p_num; 
	}
	
	/** 
	 * Returns true if the display name may be matched to the search string, or if the phone number associated with the param may be matched
	 * @param num
	 * @param match
	 * @return true if just one match.
	 */
	public static boolean doesNameOrNumberMatchSearch(Context context, String num, String match)
	{
		boolean result = false;

		// First checks whether the search text occurs in the raw number string, ignoring case.
		int idx = num.toLowerCase(Locale.US).indexOf(match.toLowerCase(Locale.US));

		String delimeter = ";";
		// num may hold several numbers joined by ";"; empty pieces are dropped before each number
		// is looked up for a display name.
		String sNumbers [] = num.split(delimeter);
		int n = 0;
		Vector<String> numbersList = new Vector<String>();
		for (int i = 0; i < sNumbers.length; i++)
		{
			if (sNumbers[i] != null && sNumbers[i].length() > 0)
			{
				numbersList.add(sNumbers[i]);
			}
		}
		int nameIdx = -1;
		for (n=0;n<numbersList.size();n++)
		{
			ContactLookup contact = PhoneNumberLookupUtils.getNameOnlyFromPhoneNumber(context, numbersList.get(n));
			if (contact.displayName != null)
			{
				nameIdx = contact.displayName.toLowerCase(Locale.US).indexOf(match.toLowerCase(Locale.US));
				// The lookup stops at the first display name containing the search text.
				if (nameIdx > -1)
					break;
			}
		}
		// For example, num "123;456" with match "23" gives idx 1 and returns true whatever the
		// names are.
		if (idx > -1 || nameIdx > -1 )
		{
			result = true;
		}
		return result;
	}

	public static String getRecipientsNumbersAsString(ArrayList<String> numberList) {

		StringBuffer result = new StringBuffer();
		String num = null;
		boolean first = true;

		for (String numStr : numberList) {
			// Any ";" inside an entry is removed so that only the joining separators remain;
			// ["1-2", "3;4"] gives "12;34", and an empty list gives "".
			num = removeAllConfusingCharactersFromNumber(numStr).replace(";", ""); // remove ";" because it will be added again to the result
			if (!first) {
				result.append(";");
			}
			first = false;
			result.append(num);
		}

		return result.toString();
	}
	
	public enum FileType
    {
        Image,
        Audio,
        Video,
        Txt,
        Pdf,
        Zip,
        VCard,
        GeoLoc,
        MultipartMixed,
        Other
    }
    
    /**
     * One row of the lookup table, linking a lowercase extension to its file kind and MIME type.
     */
    private static class FileTypeMapping
    {
        String extension;
        FileType fileType;
        String mimeType;
        
        private FileTypeMapping(String extension, FileType fileType, String mimeType)
        {
            this.extension = extension;
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }
    
    private static final FileTypeMapping[] fileTypeMapping = new FileTypeMapping[] {
        // Image files
        new FileTypeMapping("jpg", FileType.Image, "image/*"),
        new FileTypeMapping("png", FileType.Image, "image/*"),
        new FileTypeMapping("bmp", FileType.Image, "image/*"),
        new FileTypeMapping("gif", FileType.Image, "image/*"),
        // Video files
        new FileTypeMapping("mp4", FileType.Video, "video/*"),
        new FileTypeMapping("m4a", FileType.Audio, "audio/*"),
        new FileTypeMapping("mpeg", FileType.Video, "video/*"),
        new FileTypeMapping("flv", FileType.Video, "video/*"),
        new FileTypeMapping("mov", FileType.Video, "video/*"),
        new FileTypeMapping("3gp", FileType.Video, "video/*"),
        // Audio files
        new FileTypeMapping("mp3", FileType.Audio, "audio/*"),
        new FileTypeMapping("mp3", FileType.Audio, "audio/*"),
        new FileTypeMapping("ogg", FileType.Audio, "audio/*"),
        new FileTypeMapping("mp3", FileType.Audio, "audio/*"),
        new FileTypeMapping("flac", FileType.Audio, "audio/*"),
        new FileTypeMapping("wav", FileType.Audio, "audio/*"),
        new FileTypeMapping("mkv", FileType.Video, "video/*"),
        // VCard
        new FileTypeMapping("vcf", FileType.VCard, "text/x-vcard"),
        // Text files
        new FileTypeMapping("txt", FileType.Txt, "text/plain"),
        // Other
        new FileTypeMapping("htm", FileType.Other, "text/html"),
        new FileTypeMapping("html", FileType.Other, "text/html"),
        // Zip
        new FileTypeMapping("zip", FileType.Zip, "application/zip"),
        // PDF
        new FileTypeMapping("pdf", FileType.Pdf, "application/pdf"),
        // Office documents
        new FileTypeMapping("doc", FileType.Other, "application/msword"),
        new FileTypeMapping("xls", FileType.Other, "application/vnd.ms-excel"),
        new FileTypeMapping("ppt", FileType.Other, "application/vnd.ms-powerpoint")
    };
    
    /**
     * Takes the text after the last '.', in lower case under the default locale; "a.b.JPG" gives
     * "jpg", a trailing dot gives "", and a null name or one with no dot gives null.
     */
    public static String getFileExtensionLowerCase(String fileName)
    {
        String fileExtension = null;
        if (fileName != null)
        {
            int pos = fileName.lastIndexOf('.');
            if (pos > -1)
            {
                fileExtension = fileName.substring(pos + 1).toLowerCase(Locale.getDefault());
            }
        }
        return fileExtension;
    }
    
    /**
     * Null when the name has no extension or the extension is not in the table.
     */
    public static final String getFileMimeContentType(String fileName)
    {
        String mimeContentType = null;
        String extension = getFileExtensionLowerCase(fileName);
        if (extension != null)
        {
            for (int i = 0; i < fileTypeMapping.length; i++)
            {
                if (extension.equals(fileTypeMapping[i].extension))
                {
                    mimeContentType = fileTypeMapping[i].mimeType;
                    break;
                }
            }
        }
        return mimeContentType;
    }
    
    /**
     * Falls back to Other when there is no extension or it is not in the table.
     */
    public static final FileType getFileType(String fileName)
    {
        FileType fileType = FileType.Other;
        String extension = getFileExtensionLowerCase(fileName);
        if (extension != null)
        {
            for (int i = 0; i < fileTypeMapping.length; i++)
            {
                if (extension.equals(fileTypeMapping[i].extension))
                {
                    fileType = fileTypeMapping[i].fileType;
                    break;
                }
            }
        }
        return fileType;
    }
    

    /**
     * Returns the MIME type of the first table row with this kind, or null when no row has it.
     */
    public static final String getFirstMimeMappingForType(FileType fileType) {
        String mimetype = null;
        
        for (int i = 0; i < fileTypeMapping.length; i++)
        {
            if (fileType == fileTypeMapping[i].fileType)
            {
                mimetype = fileTypeMapping[i].mimeType;
                break;
            }
        }
        return mimetype;
    }
    
    /**
     * Thresholds are strictly greater-than, so exactly 1024 shows "1024 B" while 1536 shows "1.5
     * KB". Scaled sizes always have one fraction digit, with the default locale's decimal
     * separator.
     */
    public static final String getFileSizeForDisplay(long fileSize) {
        NumberFormat formatter = DecimalFormat.getInstance();
        formatter.setMinimumFractionDigits(1);
        formatter.setMaximumFractionDigits(1);
        
        // 1024*1024*1024 is 1073741824, which still fits in int before it is widened to double.
        final double GB = 1024*1024*1024;
        final double MB = 1024*1024;
        final double KB = 1024;
        String fileSizeStr = null;
        
        if(fileSize > GB) {
            fileSizeStr = formatter.format(fileSize*(1.0d) / GB) + " GB";
        } else if(fileSize > MB) {
            fileSizeStr = formatter.format(fileSize*(1.0d) / MB) + " MB";
        } else if(fileSize > KB) {
            fileSizeStr = formatter.format(fileSize*(1.0d) / KB) + " KB";
        } else {
            fileSizeStr = fileSize + " B";
        }
        return fileSizeStr;
    }
    
    private static final char[] hexDigits ={ '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' } ;
    
    /**
     * Method to build a hex String of the input data
     *
     *@param data - The data to convert to hex
     *@param separator - Separator between hex values or 0 for value without separator
     *
     *@return - The hex String of the input data
     */
    public static String toHexString(byte[] data, char separator)
    {
        StringBuilder builder = new StringBuilder();

        for(int i=0; i<data.length; i++)
        {
        	if (separator != 0)
        	{
	            if(i > 0)
	            {
	                builder.append(separator);
	            }
        	}
            // The byte is widened to int with its sign, and the mask keeps only the high nibble,
            // so byte 0xFF (-1) still gives 'F'.
            builder.append(hexDigits[(data[i] >>> 4) & 0x0F]);
            builder.append(hexDigits[data[i] & 0x0F]);
        }

        return builder.toString();
    }
}
