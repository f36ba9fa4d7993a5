package com.norlerel.android.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.android.calllog.CallLog;

/**
 * Writes the calls as they end to the device's call log (android.provider.CallLog.Calls), and the
 * voicemails, as the IMAP module finds and downloads them, to the program's own (CallLog.Calls).
 * voicemail_uri always holds the plain path of the audio file, the form its readers open; a value
 * given as "&lt;uid&gt; &lt;path&gt;" is stored as its path.
 */
public final class CallLogWriter {

	private static final String TAG = "CallLogWriter";

	private CallLogWriter() {
	}

	/** Adds a row; duration (seconds) may be null, as for a voicemail. Returns its URI, or null. */
	public static Uri write(String number, String name, int type, long date, Long duration,
			String voicemailUri, String messageUri) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, duration == null ? 0L : duration);
		values.put(CallLog.Calls.NEW, 1);
		values.put(CallLog.Calls.VOICEMAIL_URI, filePath(voicemailUri));
		boolean voicemail = type == CallLog.Calls.VOICEMAIL_TYPE;
		if (voicemail)
			values.put(CallLog.Calls.MESSAGE_URI, messageUri);
		try {
			return resolver().insert(voicemail ? CallLog.Calls.CONTENT_URI : android.provider.CallLog.Calls.CONTENT_URI, values);
		} catch (RuntimeException e) {
			Log.e(TAG, "write(): " + e, e);
			return null;
		}
	}

	/** Sets the "new" flag of the rows of this server message ("&lt;uid&gt; &lt;folder&gt;"). */
	public static int updateTypeSync(String messageUri, int isNew) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NEW, isNew);
		return resolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls.MESSAGE_URI + "=?",
				new String[] { messageUri });
	}

	/** Points the rows of this type that name the old file at the new one, with the new date. */
	public static int update(int type, long date, String newVoicemailUri, String oldVoicemailUri) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.VOICEMAIL_URI, filePath(newVoicemailUri));
		return resolver().update(CallLog.Calls.CONTENT_URI, values,
				CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.VOICEMAIL_URI + "=?",
				new String[] { String.valueOf(type), filePath(oldVoicemailUri) });
	}

	/** "42 /cache/1000.mp3" gives "/cache/1000.mp3"; a plain path is returned as it is. */
	static String filePath(String voicemailUri) {
		if (voicemailUri == null)
			return null;
		int space = voicemailUri.indexOf(' ');
		if (space > 0 && voicemailUri.substring(0, space).matches("\\d+"))
			return voicemailUri.substring(space + 1);
		return voicemailUri;
	}

	private static ContentResolver resolver() {
		return FgVoIP.getInstance().getContentResolver();
	}
}
