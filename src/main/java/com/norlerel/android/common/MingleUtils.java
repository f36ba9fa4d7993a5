package com.norlerel.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.preference.EditTextPreference;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.androidui.utils.MessageTimeStampBuilder;
import com.norlerel.androidui.utils.NorlerelUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The program's shared helpers: phone numbers and URIs, conversions, dates, files, arrays, vCards
 * and texts for accessibility. Where NorlerelUtils already does the work, the helper hands on to it.
 */
public class MingleUtils {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Registers a receiver of this program's own broadcasts, which other applications cannot send
	 * to it: not exported from Android 13, and before that open only to senders that hold this
	 * program's signature permission.
	 */
	public static Intent registerPrivateReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		return context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.PRIVATE_BROADCAST", null);
	}

	/** True when this client offers RCS chat or file transfer (capabilities settings). */
	public static boolean isRcsCapable() {
		return MingleOptions.getInstance().isRcsCapable();
	}

	/**
	 * The form of a number under which its conversation and capabilities are kept: the phone
	 * book's normalised (E.164) form when a contact holds the number, else the number normalised.
	 */
	public static String getNormalisedContactId(Context context, String number) {
		String normalised = Number.normalizeNumber(number);
		if (TextUtils.isEmpty(normalised)) {
			return normalised;
		}
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(normalised)),
				new String[] { PhoneLookup.NORMALIZED_NUMBER }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return normalised;
	}

	/** The first phone number of the contact, or null when it has none. */
	public static String getNumberFromContactId(Context context, String contactId) {
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The lower-case extension after the last dot; "" when there is none. */
	public static String getFileExt(String path) {
		String ext = NorlerelUtils.getFileExtensionLowerCase(path);
		return ext == null ? "" : ext;
	}

	/** In kB, the unit of the file transfer size limits it is compared with ("10000 kb"). */
	public static long getFileSize(String path) {
		return new File(path).length() / 1024;
	}

	/** A 3gp file holds video or audio only; it is Video when it has a video track. */
	public static NorlerelUtils.FileType getFileType3gp(Context context, String path) {
		return isVideoFile(new File(path)) ? NorlerelUtils.FileType.Video : NorlerelUtils.FileType.Audio;
	}

	public static boolean isVideoFile(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
		} catch (RuntimeException e) {
			return false;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				Log.w("MingleUtils", "isVideoFile: " + e);
			}
		}
	}

	public static void limitNumOfCharactersForEditTextPreference(EditTextPreference preference, int maxLength) {
		NorlerelUtils.limitNumOfCharactersForEditTextPreference(preference, maxLength);
	}

	/** Java serialisation of the object; null when it cannot be serialised. */
	public static byte[] convert2ByteArray(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			Log.e("MingleUtils", "convert2ByteArray: " + e);
			return null;
		}
		return bytes.toByteArray();
	}

	public static class Number {

		/** Keeps the digits only: "+1 (555) 010" gives "1555010". */
		public static String removeNonNumericChars(String number) {
			if (number == null) {
				return null;
			}
			StringBuilder digits = new StringBuilder(number.length());
			for (int i = 0; i < number.length(); i++) {
				char c = number.charAt(i);
				if (c >= '0' && c <= '9') {
					digits.append(c);
				}
			}
			return digits.toString();
		}

		/**
		 * The user part of a SIP or tel URI: "sip:+123@domain;user=phone", "&lt;tel:123&gt;" and
		 * "Name &lt;sip:123@domain&gt;" give "+123" and "123". A plain number comes back as it is.
		 */
		public static String extractNumberFromUri(String uri) {
			if (uri == null) {
				return null;
			}
			String s = uri.trim();
			int lt = s.indexOf('<');
			if (lt >= 0) {
				int gt = s.indexOf('>', lt);
				s = s.substring(lt + 1, gt > lt ? gt : s.length());
			}
			int colon = s.indexOf(':');
			int at = s.indexOf('@');
			if (colon >= 0 && (at < 0 || colon < at)) {
				s = s.substring(colon + 1);
			}
			for (char end : new char[] { '@', ';', '?' }) {
				int pos = s.indexOf(end);
				if (pos >= 0) {
					s = s.substring(0, pos);
				}
			}
			return s.trim();
		}

		/** The number before the domain of an address such as "+1555@vm.example"; "" for null. */
		public static String extractNumberFromDomain(String address) {
			return address == null ? "" : extractNumberFromUri(address);
		}

		public static String[] urisToNumbers(String[] uris) {
			String[] numbers = new String[uris.length];
			for (int i = 0; i < uris.length; i++) {
				numbers[i] = extractNumberFromUri(uris[i]);
			}
			return numbers;
		}

		/** "sip:NUMBER@domain" for each number; "tel:NUMBER" when there is no domain. */
		public static String[] numbersToUris(String[] numbers, String domain) {
			String[] uris = new String[numbers.length];
			for (int i = 0; i < numbers.length; i++) {
				String number = normalizeNumber(numbers[i]);
				uris[i] = TextUtils.isEmpty(domain) ? "tel:" + number : "sip:" + number + "@" + domain;
			}
			return uris;
		}

		/** A number or URI reduced to its dialable form: separators go, a leading "+" stays. */
		public static String normalizeNumber(String number) {
			if (number == null) {
				return null;
			}
			return PhoneNumberUtils.normalizeNumber(extractNumberFromUri(number));
		}

		public static String stripSeparators(String number) {
			return PhoneNumberUtils.stripSeparators(number);
		}

		/** No number, or one the network hid: "anonymous", "private", "unknown", "restricted". */
		public static boolean isNumberWithheld(String number) {
			if (TextUtils.isEmpty(number)) {
				return true;
			}
			String n = extractNumberFromUri(number).toLowerCase(Locale.US);
			return n.isEmpty() || n.equals("anonymous") || n.equals("private") || n.equals("unknown")
					|| n.equals("restricted") || n.startsWith("-");
		}

		/** At least two characters, all dialable, and neither "*" nor "#" (as NorlerelUtils checks). */
		public static boolean isValidNumber(String number) {
			String n = NorlerelUtils.removeAllConfusingCharactersFromNumber(number);
			if (n == null || n.length() < 2 || n.contains("*") || n.contains("#")) {
				return false;
			}
			for (int i = 0; i < n.length(); i++) {
				if (!PhoneNumberUtils.isReallyDialable(n.charAt(i))) {
					return false;
				}
			}
			return true;
		}
	}

	public static class Convert {

		public static boolean toBoolean(int value) {
			return value != 0;
		}

		public static int toInteger(boolean value) {
			return value ? 1 : 0;
		}

		public static String toHexString(byte[] data, char separator) {
			return NorlerelUtils.toHexString(data, separator);
		}

		/** Upper-case first letters of the first and the last word: "john van doe" gives "JD". */
		public static CharSequence getInitialsFromName(CharSequence name) {
			if (name == null) {
				return "";
			}
			String[] words = name.toString().trim().split("\\s+");
			StringBuilder initials = new StringBuilder(2);
			appendInitial(initials, words[0]);
			if (words.length > 1) {
				appendInitial(initials, words[words.length - 1]);
			}
			return initials.toString();
		}

		private static void appendInitial(StringBuilder initials, String word) {
			if (word.length() > 0 && Character.isLetter(word.charAt(0))) {
				initials.append(Character.toUpperCase(word.charAt(0)));
			}
		}
	}

	public static class Date {

		private static final Pattern RFC3339 = Pattern.compile(
				"(\\d{4}-\\d{2}-\\d{2})[Tt ](\\d{2}:\\d{2}:\\d{2})(\\.\\d+)?([Zz]|[+-]\\d{2}:?\\d{2})");

		/** RFC 3339 in UTC with milliseconds, e.g. "2014-01-01T11:11:00.000Z". */
		public static String formatInternetDateTime(long time) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.format(new java.util.Date(time));
		}

		/** Reads an RFC 3339 date-time (any fraction, "Z" or an offset); null when it is not one. */
		public static java.util.Date parseInternetDateTime(String text) {
			Matcher m = text == null ? null : RFC3339.matcher(text.trim());
			if (m == null || !m.matches()) {
				return null;
			}
			String millis = m.group(3) == null ? "000" : (m.group(3).substring(1) + "00").substring(0, 3);
			String zone = m.group(4).equalsIgnoreCase("Z") ? "+0000" : m.group(4).replace(":", "");
			return formatDateTime(m.group(1) + "T" + m.group(2) + "." + millis + zone, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		}

		/** Despite its name it parses: the text read with the pattern, or null when it does not fit. */
		public static java.util.Date formatDateTime(String text, String pattern) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			try {
				return format.parse(text);
			} catch (ParseException e) {
				return null;
			}
		}

		public static String getDate(long time) {
			return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new java.util.Date(time));
		}

		public static String getDate(long time, String pattern) {
			return new SimpleDateFormat(pattern, Locale.US).format(new java.util.Date(time));
		}

		public static String getTime(long time) {
			return android.text.format.DateFormat.getTimeFormat(FgVoIP.getInstance()).format(new java.util.Date(time));
		}

		/** A duration in seconds as "MM:SS" or "H:MM:SS". */
		public static String getElapsedTime(long seconds) {
			return DateUtils.formatElapsedTime(seconds);
		}

		public static String getMessageTimeStamp(long time) {
			return new MessageTimeStampBuilder(FgVoIP.getInstance()).buildTimestamp(time);
		}

		public static boolean isDateToday(long time) {
			return DateUtils.isToday(time);
		}

		public static boolean isDateYesterday(long time) {
			return DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS);
		}
	}

	public static class Files {

		public static NorlerelUtils.FileType getFileType(String fileName) {
			return NorlerelUtils.getFileType(fileName);
		}

		public static String getFirstMimeMappingForType(NorlerelUtils.FileType fileType) {
			return NorlerelUtils.getFirstMimeMappingForType(fileType);
		}
	}

	public static class Array {

		/** Splits at each separator and keeps empty fields: "a;;b;" gives [a, "", b, ""]; null gives []. */
		public static List<String> splitToList(String text, String separator) {
			if (text == null) {
				return new ArrayList<String>();
			}
			return new ArrayList<String>(Arrays.asList(text.split(Pattern.quote(separator), -1)));
		}

		public static int[] toIntArray(Collection<Integer> list) {
			int[] array = new int[list.size()];
			int i = 0;
			for (Integer value : list) {
				array[i++] = value;
			}
			return array;
		}

		public static String toString(int[] array) {
			return Arrays.toString(array);
		}

		public static String[] toStringArray(Collection<String> collection) {
			return collection.toArray(new String[collection.size()]);
		}
	}

	public static class VCard {

		/** The FN (else N) of the first vCard in the file; the fallback when there is none. */
		public static String getDisplayName(File file, String charset, String fallback) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
					charset == null ? "UTF-8" : charset))) {
				String name = null;
				String line;
				while ((line = reader.readLine()) != null) {
					String key = line.contains(":") ? line.substring(0, line.indexOf(':')).toUpperCase(Locale.US) : "";
					String value = line.substring(line.indexOf(':') + 1).trim();
					if ((key.equals("FN") || key.startsWith("FN;")) && value.length() > 0) {
						return value;
					}
					if (name == null && (key.equals("N") || key.startsWith("N;"))) {
						name = value.replace(";", " ").trim().replaceAll("\\s+", " ");
					}
				}
				return TextUtils.isEmpty(name) ? fallback : name;
			} catch (IOException e) {
				return fallback;
			}
		}

		public static String getDisplayName(String path, String charset, String fallback) {
			return getDisplayName(new File(path), charset, fallback);
		}

		/** Writes the contact as a vCard file in the cache folder; null when it cannot. */
		public static File saveAsVCard(Context context, Uri contactUri) {
			Cursor cursor = context.getContentResolver().query(contactUri,
					new String[] { ContactsContract.Contacts.LOOKUP_KEY }, null, null, null);
			String lookupKey = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					lookupKey = cursor.getString(0);
				}
				cursor.close();
			}
			if (lookupKey == null) {
				return null;
			}
			return saveAsVCardFromVCardUri(context,
					Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey));
		}

		/** Copies a vCard into "NAME.vcf" in the cache folder; null when it cannot be read. */
		public static File saveAsVCardFromVCardUri(Context context, Uri vCardUri) {
			File file = new File(context.getCacheDir(), "contact.vcf");
			try (InputStream in = context.getContentResolver().openInputStream(vCardUri);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} catch (IOException | RuntimeException e) {
				Log.e("MingleUtils", "saveAsVCardFromVCardUri: " + e);
				return null;
			}
			String name = getDisplayName(file, null, "contact").replaceAll("[^\\p{L}\\p{N} ._-]", "_");
			File named = new File(context.getCacheDir(), name + ".vcf");
			return file.renameTo(named) ? named : file;
		}
	}

	public static class Accessibility {

		/** "10:05" is read out as "10 05" instead of a ratio. */
		public static String getAccessibilityTime(String time) {
			return time == null ? "" : time.replace(':', ' ');
		}

		/** "555" is read out digit by digit as "5 5 5". */
		public static String getCharByCharReadability(String text) {
			if (text == null) {
				return "";
			}
			StringBuilder spaced = new StringBuilder(text.length() * 2);
			for (int i = 0; i < text.length(); i++) {
				if (i > 0) {
					spaced.append(' ');
				}
				spaced.append(text.charAt(i));
			}
			return spaced.toString();
		}
	}
}
