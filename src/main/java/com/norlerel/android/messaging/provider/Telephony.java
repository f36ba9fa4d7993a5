/*
 * Groups the constants and calls the messaging code needs from the platform message store under
 * nested holder classes laid out like android.provider.Telephony. Most fields are copied straight
 * from the platform class, so their values are those of the running platform, and the methods
 * either forward to the platform or run one query through a caller-supplied ContentResolver. No
 * state is kept, and every nested class has a private constructor, so all members are used
 * statically.
 */
package com.norlerel.android.messaging.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Set;

/**
 * The parts of the platform's android.provider.Telephony that the messaging code uses, in one
 * place, with the two members the platform does not make public (Sms.query, the canonical
 * addresses URI).
 */
public final class Telephony {

	/** Whether the list shows SMS and MMS of the platform store in one inbox. */
	public static final boolean USING_COMBINED_INBOX = true;

	private Telephony() {
	}

	public static final class Sms {
		public static final Uri CONTENT_URI = android.provider.Telephony.Sms.CONTENT_URI;
		/**
		 * The column order here is the column order of any cursor queried with this projection, so
		 * reads by index depend on it.
		 */
		public static final String[] PROJECTION = { "_id", "thread_id", "address", "body", "date", "date_sent", "read",
				"type", "status", "locked", "error_code", "protocol", "subject" };

		public static final int MESSAGE_TYPE_INBOX = android.provider.Telephony.Sms.MESSAGE_TYPE_INBOX;
		public static final int MESSAGE_TYPE_SENT = android.provider.Telephony.Sms.MESSAGE_TYPE_SENT;
		public static final int MESSAGE_TYPE_DRAFT = android.provider.Telephony.Sms.MESSAGE_TYPE_DRAFT;
		public static final int MESSAGE_TYPE_OUTBOX = android.provider.Telephony.Sms.MESSAGE_TYPE_OUTBOX;
		public static final int MESSAGE_TYPE_FAILED = android.provider.Telephony.Sms.MESSAGE_TYPE_FAILED;
		public static final int MESSAGE_TYPE_QUEUED = android.provider.Telephony.Sms.MESSAGE_TYPE_QUEUED;

		public static final int STATUS_NONE = android.provider.Telephony.Sms.STATUS_NONE;
		public static final int STATUS_COMPLETE = android.provider.Telephony.Sms.STATUS_COMPLETE;
		public static final int STATUS_PENDING = android.provider.Telephony.Sms.STATUS_PENDING;

		private Sms() {
		}

		/** All SMS, newest first. */
		public static Cursor query(ContentResolver resolver, String[] projection) {
			// Null selection and arguments return every row of the SMS table across all boxes, and
			// "date DESC" puts the newest first. ContentResolver.query may return null when the
			// provider cannot be reached, and callers get that null unchanged.
			return resolver.query(CONTENT_URI, projection, null, null, "date DESC");
		}

		public static final class Inbox {
			public static final Uri CONTENT_URI = android.provider.Telephony.Sms.Inbox.CONTENT_URI;

			private Inbox() {
			}
		}

		public static final class Intents {
			private Intents() {
			}

			public static android.telephony.SmsMessage[] getMessagesFromIntent(android.content.Intent intent) {
				// Parses the PDUs of an SMS-received broadcast into one SmsMessage per part.
				return android.provider.Telephony.Sms.Intents.getMessagesFromIntent(intent);
			}
		}
	}

	public static final class Mms {
		public static final Uri CONTENT_URI = android.provider.Telephony.Mms.CONTENT_URI;

		private Mms() {
		}
	}

	public static final class Threads {
		public static final Uri CONTENT_URI = android.provider.Telephony.Threads.CONTENT_URI;
		/**
		 * Built from a literal string rather than taken from a platform constant, unlike the other
		 * URIs here.
		 */
		public static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");

		private Threads() {
		}

		public static long getOrCreateThreadId(Context context, Set<String> recipients) {
			// Returns the thread id for exactly this set of recipients, and the platform creates a
			// thread when none exists yet.
			return android.provider.Telephony.Threads.getOrCreateThreadId(context, recipients);
		}
	}
}
