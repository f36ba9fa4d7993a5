/*
 * Keeps a list of received audio/video mails and a few related settings in one private
 * SharedPreferences file, and formats epoch-second timestamps for display. Each item field is
 * stored as its own string key holding every item's value joined by ";", plus an int key with the
 * item count. Each list change reads the whole list back with getListOfAudioVideoMails, edits the
 * Vector in memory, then rewrites every key in one commit through saveCurrentStateToPreferences.
 * The configuration getters and setters use separate keys in the same file and do not touch the
 * list.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

public class AudioVideoMailsRepositoryInterface {
	private final static String PREFS_NAME = "AudioVideoMailIncomingPrefs";
	/**
	 * Stored by setConfigVideoQuality; VIDEO_QUALITY_HIGH is the value getConfigVideoQuality
	 * returns when nothing is stored.
	 */
	public static int VIDEO_QUALITY_LOW = 0;
	public static int VIDEO_QUALITY_HIGH = 1;
	
	/**
	 * Separates per-item values inside each field key, so no stored field value may contain ";" or
	 * the parallel lists shift out of step on reading.
	 */
	final private String LIST_DELIMITER = ";";

	final private String AVMAIL_DOWNLOAD_URI = "AVMail Download URI";
	final private String AVMAIL_SENDER_NUMBER = "AVMail Sender Number";
	final private String AVMAIL_CONTENT_TYPE = "AVMail Content Type";
	final private String AVMAIL_DATE_STRING = "AVMail Date String";
	final private String AVMAIL_CONTENT_SIZE = "AVMail Content Size";
	final private String AVMAIL_CONTENT_PATH = "AVMail Content Path";
	final private String AVMAIL_IS_GREETING = "AVMail Is Greeting";
	/**
	 * Item count; reading trusts it rather than the split lengths, so it must always match the
	 * number of entries in each field list.
	 */
	final private String AVMAIL_LIST_SIZE = "AVMail List Size";
	
	final private String AVMAIL_CONFIG_MAIL_FEATURE_TAG = "AVMail Config Mail Feature Tag";
	final private String AVMAIL_CONFIG_GREETINGS_FEATURE_TAG =  "AVMail Config Greetings Feature Tag";
	final private String AVMAIL_CONFIG_SIP_CODE_TRIGGER = "AVMail Config SIP Code Trigger";
	final private String AVMAIL_CONFIG_AUDIO_CODEC = "AVMail Config Audio Codec";
	final private String AVMAIL_CONFIG_MAXIMUM_VIDEO_SIZE_MB = "AVMail Config Maximum Video Size MB";
	final private String AVMAIL_CONFIG_VIDEO_QUALITY = "AVMail Config Video Quality";
	
	private Context mContext = null;
	private SharedPreferences mAVMailManagementPreferences = null;
	
	/**
	 * Opens or creates the preferences file in private mode; no list data is read until a list
	 * method is called.
	 */
	public AudioVideoMailsRepositoryInterface(Context context) {
		// Store the Android Context
		mContext = context;
		// Initialize our settings storage.
		// The data format is quite simple, a list of variables (initially empty
		// strings) in which the item fields are serialized as delimited lists
		mAVMailManagementPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Splits each field key into a parallel array and builds item i from element i of every array,
	 * for i below the stored count. With count 2 and a type key of "1;2", the items get types 1
	 * and 2. On a fresh file the count is 0, so the loop never runs and an empty Vector is
	 * returned.
	 */
	public Vector<AudioVideoMailItem> getListOfAudioVideoMails() {
		Vector<AudioVideoMailItem> avMailsList = new Vector<AudioVideoMailItem>();

		int listSize = mAVMailManagementPreferences.getInt(AVMAIL_LIST_SIZE, 0);

		// The -1 limit keeps trailing empty strings, so an item whose text field is empty still
		// gets its own slot.
		String[] dURIs = mAVMailManagementPreferences.getString(AVMAIL_DOWNLOAD_URI, "").split(LIST_DELIMITER, -1);
		String[] sNumbers = mAVMailManagementPreferences.getString(AVMAIL_SENDER_NUMBER, "").split(LIST_DELIMITER, -1);
		String[] dStrings = mAVMailManagementPreferences.getString(AVMAIL_DATE_STRING, "").split(LIST_DELIMITER, -1);;
		String[] cTypes = mAVMailManagementPreferences.getString(AVMAIL_CONTENT_TYPE, "").split(LIST_DELIMITER);;
		String[] cSizes = mAVMailManagementPreferences.getString(AVMAIL_CONTENT_SIZE, "").split(LIST_DELIMITER);;
		String[] cPaths = mAVMailManagementPreferences.getString(AVMAIL_CONTENT_PATH, "").split(LIST_DELIMITER, -1);;
		String[] iGreetings = mAVMailManagementPreferences.getString(AVMAIL_IS_GREETING, "").split(LIST_DELIMITER);

		for (int i = 0; i < listSize; i++) {
			// Integer.decode parses the numeric fields; a non-numeric value throws
			// NumberFormatException, and a count larger than any array throws
			// ArrayIndexOutOfBoundsException.
			AudioVideoMailItem aItem = new AudioVideoMailItem(
					dURIs[i], sNumbers[i], dStrings[i], Integer.decode(cTypes[i]).intValue(), 
					Integer.decode(cSizes[i]).intValue(), cPaths[i], Integer.decode(iGreetings[i]).intValue());
			avMailsList.add(aItem);
		}

		return avMailsList;
	}

	/**
	 * Inserts at index 0, so the list is kept newest first and every existing item's position
	 * moves up by one.
	 */
	public void addItemToTheListOfAudioVideoMails(AudioVideoMailItem item) {
		Vector<AudioVideoMailItem> listOfAvMailsEntries = getListOfAudioVideoMails();
		// Add the first position of the list the new entry
		listOfAvMailsEntries.insertElementAt(item, 0);
		// Save the current list of AV mails to preferences
		saveCurrentStateToPreferences(listOfAvMailsEntries);
	}

	/**
	 * position indexes the current list; it is not a stored identifier. A value outside 0..size-1
	 * throws before any file is touched.
	 */
	public void deleteOneItemAndContent(int position) {
		Vector<AudioVideoMailItem> listOfAvMailsEntries = getListOfAudioVideoMails();
		// Remove the file where the content is located...
		String path = listOfAvMailsEntries.get(position).getContentPath();
		// The length check skips null and empty paths, and also any one-character path.
		if (path != null && path.length() > 1) {
			File contentFile = new File(path);
			if (contentFile.exists()) {
				contentFile.delete();
			}
		}
		// remove item from list
		listOfAvMailsEntries.remove(position);
		// Save the current list of AV mails to preferences
		saveCurrentStateToPreferences(listOfAvMailsEntries);
	}

	/**
	 * The count is taken once from this snapshot; each deleteOneItemAndContent(0) call then
	 * reloads, shrinks and rewrites the stored list, so n items cost n full read-write cycles.
	 */
	public void deleteAllItemsAndDownloadedContent() {
		Vector<AudioVideoMailItem> listOfAvMailsEntries = getListOfAudioVideoMails();
		for (int i = 0; i < listOfAvMailsEntries.size(); i++) {
			// Each deletion shifts the stored list, so always remove the first item
			deleteOneItemAndContent(0);
		}
	}

	/**
	 * Rebuilds every field string from scratch; a delimiter goes between entries but not after the
	 * last, so two items with sizes 10 and 20 give "10;20". An empty list writes empty strings and
	 * a count of 0.
	 */
	private void saveCurrentStateToPreferences(Vector<AudioVideoMailItem> listOfAvMailsEntries) {
		int listCurrentSize = listOfAvMailsEntries.size();
		String dURIs = "";
		String sNumbers = "";
		String dStrings = "";
		String cTypes = "";
		String cSizes = "";
		String cPaths = "";
		String iGreetings = "";

		for (int i = 0; i < listCurrentSize; i++) {
			// String concatenation turns a null field into the text "null", which is what a later
			// read returns.
			dURIs += listOfAvMailsEntries.get(i).getDownloadURIString();
			sNumbers += listOfAvMailsEntries.get(i).getSenderNumber();
			dStrings += listOfAvMailsEntries.get(i).getDateString();
			cTypes += listOfAvMailsEntries.get(i).getContentType();
			cSizes += listOfAvMailsEntries.get(i).getContentSize();
			cPaths += listOfAvMailsEntries.get(i).getContentPath();
			iGreetings += listOfAvMailsEntries.get(i).getThisIsGreeting();
			if (i < listCurrentSize-1) {
				dURIs += LIST_DELIMITER;
				sNumbers += LIST_DELIMITER;
				dStrings += LIST_DELIMITER;
				cTypes += LIST_DELIMITER;
				cSizes += LIST_DELIMITER;
				cPaths += LIST_DELIMITER;
				iGreetings += LIST_DELIMITER;
			}
		}

		// Commit the resulted string to preferences
		SharedPreferences.Editor editor = mAVMailManagementPreferences.edit();
		editor.putString(AVMAIL_DOWNLOAD_URI, dURIs);
		editor.putString(AVMAIL_SENDER_NUMBER, sNumbers);
		editor.putString(AVMAIL_CONTENT_TYPE, cTypes);
		editor.putString(AVMAIL_DATE_STRING, dStrings);
		editor.putString(AVMAIL_CONTENT_SIZE, cSizes);
		editor.putString(AVMAIL_CONTENT_PATH, cPaths);
		editor.putString(AVMAIL_IS_GREETING, iGreetings);
		editor.putInt(AVMAIL_LIST_SIZE, listCurrentSize);

		editor.commit();
	}


	/**
	 * Formats as two-digit day, three-letter English month, year, then 24-hour HH:mm, using the
	 * device's default time zone. Day 5, hour 9 and minute 7 come out as "05", "09" and "07".
	 */
	public static String getDateString(int _timeStamp) {
		final Calendar calendar = Calendar.getInstance();
		// The long literal makes the seconds-to-milliseconds multiply happen in long arithmetic,
		// so large second counts do not overflow int.
		calendar.setTimeInMillis(_timeStamp * 1000L);
		StringBuffer sb = new StringBuffer();
		
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
			sb.append("0");
		}
		sb.append(calendar.get(Calendar.DAY_OF_MONTH));
		sb.append(" ");

		switch (calendar.get(Calendar.MONTH)) {
		case 0: sb.append("Jan"); break;
		case 1: sb.append("Feb"); break;
		case 2: sb.append("Mar"); break;
		case 3: sb.append("Apr"); break;
		case 4: sb.append("May"); break;
		case 5: sb.append("Jun"); break;
		case 6: sb.append("Jul"); break;
		case 7: sb.append("Aug"); break;
		case 8: sb.append("Sep"); break;
		case 9: sb.append("Oct"); break;
		case 10: sb.append("Nov"); break;
		case 11: sb.append("Dec"); break;
		}
		sb.append(" ");
		sb.append(calendar.get(Calendar.YEAR));
		sb.append(" ");
		
		if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
			sb.append("0");
		}
		sb.append(calendar.get(Calendar.HOUR_OF_DAY));
		sb.append(":");
		if (calendar.get(Calendar.MINUTE) < 10) {
			sb.append("0");
		}
		sb.append(calendar.get(Calendar.MINUTE));
		return sb.toString();
	}

	// A single audio/video mail entry
	public static class AudioVideoMailItem {
		/**
		 * Fields mirror the stored keys one to one; the int fields are written as decimal text and
		 * read back with Integer.decode.
		 */
		private String mDownloadURIString;
		private int mContentType;
		private int mContentSize;
		private String mSenderNumber;
		private String mDateString;
		private String mContentPath;
		private int mThisIsGreeting;

		/**
		 * Arguments arrive in a different order from the stored keys; getListOfAudioVideoMails
		 * passes them in this order.
		 */
		public AudioVideoMailItem(String downloadURIString, String senderNumber, String dateString, 
				int contentType, int contentSize, String contentPath, int thisIsGreeting) {
			setDownloadURIString(downloadURIString);
			setSenderNumber(senderNumber);
			setDateString(dateString);
			setContentType(contentType);
			setContentSize(contentSize);
			setContentPath(contentPath);
			setThisIsGreeting(thisIsGreeting);
		}

		public String getDownloadURIString() {
			return mDownloadURIString;
		}

		public void setDownloadURIString(String downloadURIString) {
			this.mDownloadURIString = downloadURIString;
		}

		public String getSenderNumber() {
			return mSenderNumber;
		}

		public void setSenderNumber(String senderNumber) {
			this.mSenderNumber = senderNumber;
		}

		public String getDateString() {
			return mDateString;
		}

		public void setDateString(String dateString) {
			this.mDateString = dateString;
		}

		public int getContentType() {
			return mContentType;
		}

		public void setContentType(int contentType) {
			this.mContentType = contentType;
		}

		public int getContentSize() {
			return mContentSize;
		}

		public void setContentSize(int contentSize) {
			this.mContentSize = contentSize;
		}

		public String getContentPath() {
			return mContentPath;
		}

		public void setContentPath(String contentPath) {
			this.mContentPath = contentPath;
		}

		public int getThisIsGreeting() {
			return mThisIsGreeting;
		}

		public void setThisIsGreeting(int thisIsGreeting) {
			this.mThisIsGreeting = thisIsGreeting;
		}
	}
	
	
	// Configuration values
	
	
	public String getConfigMailFeatureTag() {
		// Returns an empty string when no tag has been stored.
		return mAVMailManagementPreferences.getString(AVMAIL_CONFIG_MAIL_FEATURE_TAG, "");
	}

	/**
	 * Each config setter commits its own single-key edit immediately and synchronously.
	 */
	public void setConfigMailFeatureTag(String featureTag) {
		SharedPreferences.Editor editor = mAVMailManagementPreferences.edit();
		editor.putString(AVMAIL_CONFIG_MAIL_FEATURE_TAG, featureTag);
		editor.commit();
	}

	public String  getConfigGreetingsFeatureTag() {
		return mAVMailManagementPreferences.getString(AVMAIL_CONFIG_GREETINGS_FEATURE_TAG, "");
	}

	public void setConfigGreetingsFeatureTag(String featureTag) {
		SharedPreferences.Editor editor = mAVMailManagementPreferences.edit();
		editor.putString(AVMAIL_CONFIG_GREETINGS_FEATURE_TAG, featureTag);
		editor.commit();
	}

	public int getConfigSIPCodeTrigger() {
		// Returns 480 when no trigger has been stored.
		return mAVMailManagementPreferences.getInt(AVMAIL_CONFIG_SIP_CODE_TRIGGER, 480);
	}

	public void setConfigSIPCodeTrigger(int trigger) {
		SharedPreferences.Editor editor = mAVMailManagementPreferences.edit();
		editor.putInt(AVMAIL_CONFIG_SIP_CODE_TRIGGER, trigger);
		editor.commit();
	}
	
	public int getConfigAudioCodec() {
		// Returns 2 when no codec has been stored.
		return mAVMailManagementPreferences.getInt(AVMAIL_CONFIG_AUDIO_CODEC, 2);
	}

	public void setConfigAudioCodec(int audioCodec) {
		SharedPreferences.Editor editor = mAVMailManagementPreferences.edit();
		editor.putInt(AVMAIL_CONFIG_AUDIO_CODEC, audioCodec);
		editor.commit();
	}
	
	public int getConfigMaximumVideoSizeMB() {
		// Returns 100 when no maximum has been stored.
		return mAVMailManagementPreferences.getInt(AVMAIL_CONFIG_MAXIMUM_VIDEO_SIZE_MB, 100);
	}

	public void setConfigMaximumVideoSizeMB(int maximumVideoSizeMB) {
		SharedPreferences.Editor editor = mAVMailManagementPreferences.edit();
		editor.putInt(AVMAIL_CONFIG_MAXIMUM_VIDEO_SIZE_MB, maximumVideoSizeMB);
		editor.commit();
	}

	public int getConfigVideoQuality() {
		return mAVMailManagementPreferences.getInt(AVMAIL_CONFIG_VIDEO_QUALITY, VIDEO_QUALITY_HIGH);
	}

	public void setConfigVideoQuality(int videoQuality) {
		SharedPreferences.Editor editor = mAVMailManagementPreferences.edit();
		editor.putInt(AVMAIL_CONFIG_VIDEO_QUALITY, videoQuality);
		editor.commit();
	}
	
}
