package com.norlerel.android.calllog;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The program's own call log: its voicemails (type 5; the calls go to the device's call log). Rows
 * are served by CallLogProvider under CONTENT_URI with the column names of
 * android.provider.CallLog.Calls, plus message_uri ("&lt;uid&gt; &lt;folder&gt;" of a voicemail on the
 * server) and voicemail_uri (the path of its local audio file).
 */
public final class CallLog {

	public static final String AUTHORITY = "com.norlerel.android.calllog";

	private CallLog() {
	}

	public static final class Calls implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/calls");

		public static final String TYPE = android.provider.CallLog.Calls.TYPE;
		public static final String NUMBER = android.provider.CallLog.Calls.NUMBER;
		public static final String CACHED_NAME = android.provider.CallLog.Calls.CACHED_NAME;
		public static final String CACHED_NUMBER_TYPE = android.provider.CallLog.Calls.CACHED_NUMBER_TYPE;
		public static final String CACHED_NUMBER_LABEL = android.provider.CallLog.Calls.CACHED_NUMBER_LABEL;
		public static final String DATE = android.provider.CallLog.Calls.DATE;
		public static final String DURATION = android.provider.CallLog.Calls.DURATION;
		public static final String NEW = android.provider.CallLog.Calls.NEW;
		public static final String MESSAGE_URI = "message_uri";
		public static final String VOICEMAIL_URI = "voicemail_uri";

		public static final int INCOMING_TYPE = android.provider.CallLog.Calls.INCOMING_TYPE;
		public static final int OUTGOING_TYPE = android.provider.CallLog.Calls.OUTGOING_TYPE;
		public static final int MISSED_TYPE = android.provider.CallLog.Calls.MISSED_TYPE;
		public static final int VOICEMAIL_TYPE = 5;

		private Calls() {
		}
	}
}
