/*
 * Maps the app's MessagesData and ConversationData model onto the platform SMS/MMS provider
 * tables. Conversation reads follow three steps: numbersOf splits a conversation id into numbers,
 * getThreadId turns them into a thread, and fromSmsCursor or fromMmsCursor rebuild each row,
 * recovering the conversation id from the thread's canonical addresses. The sign of a message id
 * selects its table, and uriOf turns an id back into a row URI for per-message updates and
 * deletes. The only state is the context and its resolver. Operations with no platform column
 * return 0 or null, or do nothing.
 */
package com.norlerel.android.messaging.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mirilor.mobile.android.fgvoipcommon.ConversationData;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The message store of MessagesRepositoryInterface over the platform's SMS/MMS provider, used
 * when this app is the default SMS app. Texts are rows of content://sms; a file is an MMS
 * (content://mms) with one part, and its id is handed out negative so that the two id spaces stay
 * apart. A conversation is a platform thread, its id the thread's addresses joined by ';'. What the
 * platform cannot hold (group-chat headers, session URIs, reporter lists) is derived or dropped.
 */
public class MessagesNativeInterface {

	private static final Uri SMS = Telephony.Sms.CONTENT_URI;
	private static final Uri MMS = Telephony.Mms.CONTENT_URI;
	/**
	 * Projection for SMS reads. fromSmsCursor looks columns up by name, so order does not matter,
	 * but every column it reads must be listed here.
	 */
	private static final String[] SMS_COLUMNS = { "_id", "thread_id", "address", "date", "type", "status", "read",
			"body", "subject", "locked", "protocol" };

	private final Context mContext;
	private final ContentResolver mResolver;

	public MessagesNativeInterface(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
	}

	/** Writes an incoming SMS to the inbox; read is true when the user has already seen it. */
	public static Uri saveMessageToInbox(Context context, ContentValues values, boolean read) {
		if (read) {
			values.put("read", 1);
			values.put("seen", 1);
		}
		return context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
	}

	/**
	 * A "replace short message" replaces the inbox message with the same sender and protocol
	 * identifier (3GPP TS 23.040); with none, the message is saved as a new one.
	 */
	public static Uri replaceMessageInInbox(Context context, ContentValues values, boolean read) {
		ContentResolver resolver = context.getContentResolver();
		// The first inbox row with the same address and protocol is overwritten in place with all
		// of values, keeping its row id.
		Cursor cursor = resolver.query(Telephony.Sms.Inbox.CONTENT_URI, new String[] { "_id" }, "address=? AND protocol=?",
				new String[] { values.getAsString("address"), values.getAsString("protocol") }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				Uri uri = ContentUris.withAppendedId(SMS, cursor.getLong(0));
				if (read) {
					values.put("read", 1);
					values.put("seen", 1);
				}
				resolver.update(uri, values, null, null);
				return uri;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return saveMessageToInbox(context, values, read);
	}

	// ---- conversations and threads

	private static List<String> numbersOf(String conversationId) {
		List<String> numbers = new ArrayList<String>();
		if (conversationId != null) {
			// Anything after '$' is dropped before splitting, and blank entries are skipped.
			// Example: " 123; ;456$x" gives [123, 456].
			int line = conversationId.indexOf('$');
			for (String n : (line >= 0 ? conversationId.substring(0, line) : conversationId).split(";"))
				if (n.trim().length() > 0)
					numbers.add(n.trim());
		}
		return numbers;
	}

	/** The platform thread of a conversation, made when it has none; -1 without numbers. */
	private long getThreadId(String conversationId) {
		List<String> numbers = numbersOf(conversationId);
		if (numbers.isEmpty())
			return -1;
		// The set removes duplicate numbers before the thread is looked up or created.
		return Telephony.Threads.getOrCreateThreadId(mContext, new HashSet<String>(numbers));
	}

	/** The conversation id of a thread: its addresses joined by ';'. */
	private String getConversationIdOfThread(long threadId) {
		String recipientIds = null;
		Cursor cursor = mResolver.query(Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build(),
				new String[] { "recipient_ids" }, "_id=?", new String[] { Long.toString(threadId) }, null);
		try {
			if (cursor != null && cursor.moveToFirst())
				recipientIds = cursor.getString(0);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// A missing thread, or one without recipients, gives "" rather than null.
		if (TextUtils.isEmpty(recipientIds))
			return "";
		List<String> addresses = new ArrayList<String>();
		// recipient_ids holds space-separated canonical address ids. Each costs one query, and ids
		// with no canonical row are left out, so the joined order follows the thread's recipient
		// order.
		for (String id : recipientIds.split(" ")) {
			Cursor c = mResolver.query(Telephony.Threads.CANONICAL_ADDRESSES_URI, new String[] { "address" }, "_id=?",
					new String[] { id }, null);
			try {
				if (c != null && c.moveToFirst())
					addresses.add(c.getString(0));
			} finally {
				if (c != null)
					c.close();
			}
		}
		return TextUtils.join(";", addresses);
	}

	// ---- mapping between MessagesData and the platform columns

	private static int smsTypeOf(MessagesData data) {
		// Status wins over direction: drafts, sending and failed messages take their box from the
		// status. Only the remaining statuses use the message type to choose between inbox and
		// sent.
		switch (data.mMessageStatus) {
		case MessagesData.MESSAGE_STATUS_SAVED_TO_DRAFTS:
			return Telephony.Sms.MESSAGE_TYPE_DRAFT;
		case MessagesData.MESSAGE_STATUS_SENDING_INITIATED:
			return Telephony.Sms.MESSAGE_TYPE_OUTBOX;
		case MessagesData.MESSAGE_STATUS_SENDING_ERROR:
		case MessagesData.MESSAGE_STATUS_ERROR:
			return Telephony.Sms.MESSAGE_TYPE_FAILED;
		default:
			return data.mMessageType == MessagesData.MESSAGE_TYPE_INCOMING || data.mMessageType == MessagesData.MESSAGE_TYPE_FILE_INCOMING
					? Telephony.Sms.MESSAGE_TYPE_INBOX : Telephony.Sms.MESSAGE_TYPE_SENT;
		}
	}

	/**
	 * Builds the type, read and status columns shared by inserts and status updates. Example: a
	 * sent message with DELIVERY_REPORT_REQUESTED that is not confirmed gets status pending; once
	 * a report is received it becomes complete, whatever its type.
	 */
	private static ContentValues statusValues(int type, int status, int deliveryReport) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		// Only the two unread statuses store read as 0; every other status, outgoing ones
		// included, is stored as read.
		boolean unread = status == MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD || status == MessagesData.MESSAGE_STATUS_INCOMING_UNREAD;
		values.put("read", unread ? 0 : 1);
		if (status == MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION || deliveryReport == MessagesData.DELIVERY_REPORT_RECEIVED)
			values.put("status", Telephony.Sms.STATUS_COMPLETE);
		else if (type == Telephony.Sms.MESSAGE_TYPE_SENT && deliveryReport == MessagesData.DELIVERY_REPORT_REQUESTED)
			values.put("status", Telephony.Sms.STATUS_PENDING);
		else
			values.put("status", Telephony.Sms.STATUS_NONE);
		return values;
	}

	/**
	 * Maps platform columns back to MessagesData statuses. Queued rows also map to sending. Sent
	 * rows and any other box split on whether the delivery status is complete.
	 */
	private static int messageStatusOf(int type, int status, int read) {
		switch (type) {
		case Telephony.Sms.MESSAGE_TYPE_INBOX:
			return read == 0 ? MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD : MessagesData.MESSAGE_STATUS_RECEIVED_AND_READ;
		case Telephony.Sms.MESSAGE_TYPE_DRAFT:
			return MessagesData.MESSAGE_STATUS_SAVED_TO_DRAFTS;
		case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
		case Telephony.Sms.MESSAGE_TYPE_QUEUED:
			return MessagesData.MESSAGE_STATUS_SENDING_INITIATED;
		case Telephony.Sms.MESSAGE_TYPE_FAILED:
			return MessagesData.MESSAGE_STATUS_SENDING_ERROR;
		default:
			return status == Telephony.Sms.STATUS_COMPLETE ? MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION
					: MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED;
		}
	}

	private MessagesData fromSmsCursor(Cursor c) {
		int type = c.getInt(c.getColumnIndexOrThrow("type"));
		int status = c.getInt(c.getColumnIndexOrThrow("status"));
		boolean incoming = type == Telephony.Sms.MESSAGE_TYPE_INBOX;
		// The platform status column is folded back into the app's three delivery-report states.
		int deliveryReport = status == Telephony.Sms.STATUS_COMPLETE ? MessagesData.DELIVERY_REPORT_RECEIVED
				: status == Telephony.Sms.STATUS_PENDING ? MessagesData.DELIVERY_REPORT_REQUESTED : MessagesData.DELIVERY_REPORT_NOT_REQUESTED;
		int protocol = c.getInt(c.getColumnIndexOrThrow("protocol"));
		String address = c.getString(c.getColumnIndexOrThrow("address"));
		// Rebuilding the conversation id costs one thread query plus one query per recipient for
		// every message read.
		String conversationId = getConversationIdOfThread(c.getLong(c.getColumnIndexOrThrow("thread_id")));
		// Only the SIP SMS and IM protocol values are kept; any other protocol value becomes
		// legacy SMS.
		MessagesData data = new MessagesData(c.getString(c.getColumnIndexOrThrow("_id")), conversationId,
				incoming ? MessagesData.MESSAGE_TYPE_INCOMING : MessagesData.MESSAGE_TYPE_OUTGOING,
				messageStatusOf(type, status, c.getInt(c.getColumnIndexOrThrow("read"))),
				c.getString(c.getColumnIndexOrThrow("body")), c.getLong(c.getColumnIndexOrThrow("date")),
				nonNull(c.getString(c.getColumnIndexOrThrow("subject"))), address, "",
				protocol == MessagesData.MESSAGE_PROTOCOL_SIP_SMS || protocol == MessagesData.MESSAGE_PROTOCOL_IM ? protocol
						: MessagesData.MESSAGE_PROTOCOL_LEGACY_SMS,
				"", c.getInt(c.getColumnIndexOrThrow("locked")), deliveryReport, "", "", "", 0L, 0, 0, 0L, false, "", "",
				MessagesData.CONTENT_TYPE_MESSAGE, "", numbersOf(conversationId).size() > 1 ? MessagesData.MESSAGE_GROUP_TYPE_SMS
						: MessagesData.MESSAGE_GROUP_TYPE_NONE, MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE, "", "");
		// The numeric id is set as well, so callers using either the reference string or the id
		// reach the same row.
		data.id = c.getInt(c.getColumnIndexOrThrow("_id"));
		return data;
	}

	/**
	 * The first part row supplies the file name and MIME type. The MIME type becomes the message
	 * body, matching saveMessageData, which stores the body in the part's ct column.
	 */
	private MessagesData fromMmsCursor(Cursor c) {
		int box = c.getInt(c.getColumnIndexOrThrow("msg_box"));
		long id = c.getLong(c.getColumnIndexOrThrow("_id"));
		String conversationId = getConversationIdOfThread(c.getLong(c.getColumnIndexOrThrow("thread_id")));
		String fileName = "";
		String mimeType = "";
		Cursor part = mResolver.query(Uri.withAppendedPath(ContentUris.withAppendedId(MMS, id), "part"),
				new String[] { "name", "ct" }, null, null, null);
		try {
			if (part != null && part.moveToFirst()) {
				fileName = nonNull(part.getString(0));
				mimeType = nonNull(part.getString(1));
			}
		} finally {
			if (part != null)
				part.close();
		}
		boolean incoming = box == Telephony.Sms.MESSAGE_TYPE_INBOX;
		// A null st column is read as no status, so the box alone decides, and a sent box then
		// maps to sending confirmed.
		int status = messageStatusOf(box, c.isNull(c.getColumnIndexOrThrow("st")) ? Telephony.Sms.STATUS_NONE
				: c.getInt(c.getColumnIndexOrThrow("st")), c.getInt(c.getColumnIndexOrThrow("read")));
		// MMS dates are kept in seconds, so they are scaled by 1000 here and divided on save. The
		// id string and id are negated to mark the row as MMS, and the conversation id also fills
		// the correspondent number field.
		MessagesData data = new MessagesData(Long.toString(-id), conversationId,
				incoming ? MessagesData.MESSAGE_TYPE_FILE_INCOMING : MessagesData.MESSAGE_TYPE_FILE_OUTGOING, status, mimeType,
				c.getLong(c.getColumnIndexOrThrow("date")) * 1000, nonNull(c.getString(c.getColumnIndexOrThrow("sub"))),
				conversationId, "", MessagesData.MESSAGE_PROTOCOL_LEGACY_SMS, "", c.getInt(c.getColumnIndexOrThrow("locked")),
				MessagesData.DELIVERY_REPORT_NOT_REQUESTED, "", "", fileName, c.getLong(c.getColumnIndexOrThrow("m_size")), 0, 0,
				0L, false, "", "", MessagesData.CONTENT_TYPE_FILE, "", numbersOf(conversationId).size() > 1
						? MessagesData.MESSAGE_GROUP_TYPE_SMS : MessagesData.MESSAGE_GROUP_TYPE_NONE,
				MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE, "", "");
		data.id = (int) -id;
		return data;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** The row of a message id: sms for positive ids, mms for negative ones. */
	private static Uri uriOf(int messageId) {
		// Example: id 12 is SMS row 12 and id -7 is MMS row 7. Zero falls on the SMS side.
		return messageId < 0 ? ContentUris.withAppendedId(MMS, -messageId) : ContentUris.withAppendedId(SMS, messageId);
	}

	// ---- the store

	public Uri saveMessageData(MessagesData data) {
		// An SMS that SmsReceiverService has just written to the inbox is not stored twice.
		if (data.mMessageType == MessagesData.MESSAGE_TYPE_INCOMING && TextUtils.isDigitsOnly(nonNull(data.mMessageReferenceStr))
				&& !TextUtils.isEmpty(data.mMessageReferenceStr)) {
			// The reference string is treated as an SMS row id. The row counts as the same message
			// only when address and body also match; its URI is then returned without inserting.
			Cursor c = mResolver.query(SMS, new String[] { "_id" }, "_id=? AND address=? AND body=?",
					new String[] { data.mMessageReferenceStr, nonNull(data.mCorrespondentPhoneNumber), nonNull(data.mMessageBody) }, null);
			try {
				if (c != null && c.moveToFirst())
					return ContentUris.withAppendedId(SMS, c.getLong(0));
			} finally {
				if (c != null)
					c.close();
			}
		}
		// May create a thread as a side effect. With no numbers the value is -1 and is stored as
		// it is.
		long threadId = getThreadId(data.mConversationId);
		int type = smsTypeOf(data);
		ContentValues values = statusValues(type, data.mMessageStatus, data.mDeliveryReportStatus);
		values.put("thread_id", threadId);
		values.put("locked", data.mLockedMessage);
		// seen copies read, so a message stored as read is not counted as new either.
		values.put("seen", values.getAsInteger("read"));
		// A file is stored as an MMS: the SMS type and status columns are renamed to msg_box and
		// st, the date becomes seconds, and the part and one addr row per number follow the
		// insert.
		if (data.mContentType == MessagesData.CONTENT_TYPE_FILE) {
			values.put("msg_box", values.getAsInteger("type"));
			values.remove("type");
			values.put("st", values.getAsInteger("status"));
			values.remove("status");
			values.put("date", data.mMessageTime / 1000);
			values.put("sub", data.mMessageSubject);
			values.put("m_size", data.mFileSize);
			values.put("ct_t", "application/vnd.wap.multipart.related");
			Uri uri = mResolver.insert(MMS, values);
			long id = ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(data.mFileName)) {
				ContentValues part = new ContentValues();
				part.put("name", new File(data.mFileName).getName());
				part.put("cl", new File(data.mFileName).getName());
				part.put("ct", data.mMessageBody);
				mResolver.insert(Uri.withAppendedPath(uri, "part"), part);
			}
			for (String number : numbersOf(data.mConversationId)) {
				ContentValues addr = new ContentValues();
				addr.put("address", number);
				addr.put("type", type == Telephony.Sms.MESSAGE_TYPE_INBOX ? 137 : 151); // PduHeaders FROM / TO
				mResolver.insert(Uri.withAppendedPath(uri, "addr"), addr);
			}
			// The returned URI ends in the negated row id, the form this class uses for MMS ids.
			return ContentUris.withAppendedId(MMS, -id);
		}
		List<String> numbers = numbersOf(data.mConversationId);
		// A single-number conversation stores that number. Otherwise the correspondent number is
		// stored, or the whole ';'-joined conversation id when that number is empty.
		values.put("address", numbers.size() == 1 ? numbers.get(0) : TextUtils.isEmpty(data.mCorrespondentPhoneNumber) ? data.mConversationId
				: data.mCorrespondentPhoneNumber);
		values.put("date", data.mMessageTime);
		values.put("body", data.mMessageBody);
		// Empty subjects are stored as null.
		values.put("subject", TextUtils.isEmpty(data.mMessageSubject) ? null : data.mMessageSubject);
		values.put("protocol", data.mMessageProtocol);
		return mResolver.insert(SMS, values);
	}

	public MessagesData getMessageDataById(int messageId) {
		// A null projection returns every column, which fromMmsCursor needs because it reads
		// msg_box, st, sub and m_size.
		Cursor c = mResolver.query(uriOf(messageId), messageId < 0 ? null : SMS_COLUMNS, null, null, null);
		try {
			if (c != null && c.moveToFirst())
				return messageId < 0 ? fromMmsCursor(c) : fromSmsCursor(c);
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	public MessagesData getMessageDataByReferenceStr(String messageReferenceStr) {
		try {
			// The reference string is the decimal message id, so a negative value reaches an MMS.
			// Text that does not parse gives null.
			return getMessageDataById(Integer.parseInt(messageReferenceStr));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Ids of a conversation's messages, SMS and MMS together, oldest first. */
	private List<Integer> getIds(String conversationId, String smsWhere, String[] smsArgs, boolean withMms) {
		List<Integer> ids = new ArrayList<Integer>();
		long threadId = getThreadId(conversationId);
		if (threadId < 0)
			return ids;
		// Each entry is {time in ms, signed id}. MMS seconds are scaled to ms so both tables sort
		// on one clock.
		List<long[]> dated = new ArrayList<long[]>();
		String thread = Long.toString(threadId);
		// smsWhere is ANDed after the thread filter and its arguments follow the thread id, so its
		// placeholders must appear in that order.
		Cursor c = mResolver.query(SMS, new String[] { "_id", "date" }, "thread_id=?" + (smsWhere == null ? "" : " AND " + smsWhere),
				concat(thread, smsArgs), null);
		try {
			while (c != null && c.moveToNext())
				dated.add(new long[] { c.getLong(1), c.getLong(0) });
		} finally {
			if (c != null)
				c.close();
		}
		if (withMms) {
			c = mResolver.query(MMS, new String[] { "_id", "date" }, "thread_id=?", new String[] { thread }, null);
			try {
				while (c != null && c.moveToNext())
					dated.add(new long[] { c.getLong(1) * 1000, -c.getLong(0) });
			} finally {
				if (c != null)
					c.close();
			}
		}
		java.util.Collections.sort(dated, new java.util.Comparator<long[]>() {
			public int compare(long[] a, long[] b) {
				// Ties on time fall back to the absolute row id. Example: at the same instant, SMS
				// 5 sorts before MMS -9.
				return a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(Math.abs(a[1]), Math.abs(b[1]));
			}
		});
		for (long[] d : dated)
			ids.add((int) d[1]);
		return ids;
	}

	private static String[] concat(String first, String[] rest) {
		List<String> all = new ArrayList<String>();
		all.add(first);
		if (rest != null)
			all.addAll(Arrays.asList(rest));
		return all.toArray(new String[0]);
	}

	public List<Integer> getConversationMessageIds(String conversationId) {
		return getIds(conversationId, null, null, true);
	}

	public int getTotalNumberOfMessagesForConversation(String conversationId) {
		return getConversationMessageIds(conversationId).size();
	}

	public int getNumberOfUnreadMessagesForConversation(String conversationId) {
		// Counts SMS only, because withMms is false.
		return getIds(conversationId, "type=? AND read=0", new String[] { Integer.toString(Telephony.Sms.MESSAGE_TYPE_INBOX) }, false).size();
	}

	/**
	 * Covers all threads; the result is unread inbox SMS ids in row-id order.
	 */
	public List<Integer> getIdsOfUnreadMessages() {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor c = mResolver.query(Telephony.Sms.Inbox.CONTENT_URI, new String[] { "_id" }, "read=0", null, "_id");
		try {
			while (c != null && c.moveToNext())
				ids.add(c.getInt(0));
		} finally {
			if (c != null)
				c.close();
		}
		return ids;
	}

	public List<Integer> getListOfConversationMessagesContainingSearchString(String conversationId, String searchString) {
		// Drafts are excluded, and reversing the oldest-first list returns the matches newest
		// first.
		List<Integer> ids = getIds(conversationId, "type!=? AND body LIKE ?",
				new String[] { Integer.toString(Telephony.Sms.MESSAGE_TYPE_DRAFT), "%" + searchString + "%" }, false);
		java.util.Collections.reverse(ids);
		return ids;
	}

	public MessagesData getLastConversationDraft(String conversationId) {
		List<Integer> drafts = getIds(conversationId, "type=?", new String[] { Integer.toString(Telephony.Sms.MESSAGE_TYPE_DRAFT) }, false);
		// The last id of the oldest-first list is the newest draft.
		return drafts.isEmpty() ? null : getMessageDataById(drafts.get(drafts.size() - 1));
	}

	public int deleteDrafts(String conversationId) {
		long threadId = getThreadId(conversationId);
		// Only SMS drafts are removed. The result is the provider's count of deleted rows, or 0
		// when the conversation has no numbers.
		return threadId < 0 ? 0 : mResolver.delete(SMS, "thread_id=? AND type=?",
				new String[] { Long.toString(threadId), Integer.toString(Telephony.Sms.MESSAGE_TYPE_DRAFT) });
	}

	/** The conversations, newest first; a conversation's name is looked up by its callers. */
	public List<ConversationData> getAllMessagesInList() {
		List<ConversationData> conversations = new ArrayList<ConversationData>();
		Cursor c = mResolver.query(Telephony.Threads.CONTENT_URI, new String[] { "_id" }, null, null, "date DESC");
		try {
			while (c != null && c.moveToNext()) {
				// Threads whose rebuilt id yields no messages are skipped. The id of the newest
				// message, the last of the oldest-first list, is passed on.
				String conversationId = getConversationIdOfThread(c.getLong(0));
				List<Integer> ids = getConversationMessageIds(conversationId);
				if (ids.isEmpty())
					continue;
				conversations.add(new ConversationData(conversationId, "", ids.get(ids.size() - 1), conversationId, null,
						numbersOf(conversationId).size() > 1 ? MessagesData.MESSAGE_GROUP_TYPE_SMS : MessagesData.MESSAGE_GROUP_TYPE_NONE,
						MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE));
			}
		} finally {
			if (c != null)
				c.close();
		}
		return conversations;
	}

	public void markMessagesAsReadForConversation(String conversationId) {
		long threadId = getThreadId(conversationId);
		if (threadId < 0)
			return;
		ContentValues values = new ContentValues();
		values.put("read", 1);
		values.put("seen", 1);
		// Both tables are marked, unlike the unread count, which covers SMS only.
		mResolver.update(SMS, values, "thread_id=? AND read=0", new String[] { Long.toString(threadId) });
		mResolver.update(MMS, values, "thread_id=? AND read=0", new String[] { Long.toString(threadId) });
	}

	public void deleteConversation(String conversationId, boolean includeLockedMessages) {
		long threadId = getThreadId(conversationId);
		if (threadId >= 0)
			mResolver.delete(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId), includeLockedMessages ? null : "locked=0", null);
	}

	public void deleteOldestConversationMessagesExceedingMaxNum(String conversationId, int maxNum) {
		List<Integer> ids = getConversationMessageIds(conversationId);
		// Example: 12 messages with maxNum 10 remove the ids at positions 0 and 1, the two oldest.
		// A maxNum at or above the count removes nothing.
		for (int i = 0; i < ids.size() - maxNum; i++)
			removeMessagesData(ids.get(i));
	}

	public void removeMessagesData(int messageId) {
		mResolver.delete(uriOf(messageId), null, null);
	}

	private void update(int messageId, ContentValues values) {
		mResolver.update(uriOf(messageId), values, null, null);
	}

	public void changeMessageLockValue(int messageId, boolean isLocked) {
		ContentValues values = new ContentValues();
		values.put("locked", isLocked ? 1 : 0);
		update(messageId, values);
	}

	public void updateMessageStatus(int messageId, int messageStatus) {
		MessagesData data = getMessageDataById(messageId);
		if (data == null)
			return;
		data.mMessageStatus = messageStatus;
		// The type is recomputed from the new status and the stored direction, so moving a message
		// to drafts or failed also moves it between boxes.
		ContentValues values = statusValues(smsTypeOf(data), messageStatus, data.mDeliveryReportStatus);
		// MMS rows use msg_box and st in place of type and status.
		if (messageId < 0) {
			values.put("msg_box", values.getAsInteger("type"));
			values.remove("type");
			values.put("st", values.getAsInteger("status"));
			values.remove("status");
		}
		update(messageId, values);
	}

	public void updateDeliveryReportStatusForMessageToReceived(int messageId) {
		ContentValues values = new ContentValues();
		values.put(messageId < 0 ? "st" : "status", Telephony.Sms.STATUS_COMPLETE);
		update(messageId, values);
	}

	/** The platform keeps no per-recipient list: a delivered recipient completes the message. */
	public void updateLastMessageSendingSuccessListForMessageId(int messageId, String recipient) {
		if (!TextUtils.isEmpty(recipient))
			updateDeliveryReportStatusForMessageToReceived(messageId);
	}

	public void updateMessageText(int messageId, String text) {
		ContentValues values = new ContentValues();
		// For an MMS the text is stored as its subject.
		values.put(messageId < 0 ? "sub" : "body", text);
		update(messageId, values);
	}

	public void updateMessageFileSize(int messageId, long fileSize) {
		// SMS rows have no size column, so positive ids are ignored.
		if (messageId < 0) {
			ContentValues values = new ContentValues();
			values.put("m_size", fileSize);
			update(messageId, values);
		}
	}

	public void updateMessageFileNameValue(int messageId, String fileName) {
		if (messageId < 0) {
			ContentValues values = new ContentValues();
			values.put("name", new File(fileName).getName());
			// Every part row of the MMS gets the new name, and only the last path segment of
			// fileName is kept.
			mResolver.update(Uri.withAppendedPath(uriOf(messageId), "part"), values, null, null);
		}
	}

	/** The platform store keeps none of these: transfer progress, file type, reports of chats. */
	public void updateMessageBytesTransfered(int messageId, long bytes) {
	}

	public void updateMessageFileTypeValue(int messageId, int fileType) {
	}

	public void updateDisplayReportRequest(int messageId, boolean set, String requestId) {
	}

	public void updateDisplayReportStatusForMessageToSent(int messageId) {
	}

	public void updateDisplayReportStatusForMessageToReceived(int messageId) {
	}

	public int cancelActveFileTransfers() {
		return 0;
	}

	// ---- group conversations: the platform has threads, not headers

	/** A conversation of several numbers has a header made from its thread. */
	public MessagesData getConversationHeader(String conversationId) {
		List<String> numbers = numbersOf(conversationId);
		// Conversations of fewer than two numbers have no header. The header's id is the thread
		// id, created if needed.
		if (numbers.size() < 2)
			return null;
		MessagesData header = new MessagesData("", conversationId, MessagesData.MESSAGE_TYPE_CONVERSATION_HEAD, 0, "", 0L, "",
				conversationId, "", MessagesData.MESSAGE_PROTOCOL_LEGACY_SMS, "", 0, 0, "", "", "", 0L, 0, 0, 0L, false, "", "",
				MessagesData.CONTENT_TYPE_NATIVE_GROUP_MESSAGE, "", MessagesData.MESSAGE_GROUP_TYPE_SMS,
				MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE, "", "");
		header.id = (int) getThreadId(conversationId);
		return header;
	}

	public MessagesData getConversationHeaderBySessionUri(String sessionUri) {
		return null;
	}

	public int updateConversationSessionUri(String conversationId, String sessionUri) {
		return 0;
	}

	/** Makes the thread of the recipients; its conversation id is theirs joined by ';'. */
	public String createGroupChat(String conversationId, String sessionUri, MessageRecipients recipients, String subject, boolean closed) {
		// Only the recipients are used: a thread is created for them, and their numbers string
		// becomes the conversation id.
		String id = recipients.getRecipientsNumbersAsString();
		getThreadId(id);
		return id;
	}

	public void addUsersToGroupChat(MessagesData conversationHeader, ArrayList<String> numbers) {
		List<String> all = numbersOf(conversationHeader.mConversationId);
		for (String n : numbers)
			if (!all.contains(n))
				all.add(n);
		// The merged number list gets its own thread, while the header's conversation id is left
		// as it was.
		getThreadId(TextUtils.join(";", all));
	}

	public int updateRecipients(int messageId, String numbers, String names, String statuses, ArrayList<String> oldNumbers,
			ArrayList<String> removedNumbers) {
		getThreadId(numbers);
		return 0;
	}

	public int closeConversation(MessagesData messageData) {
		return 0;
	}

	public int reopenConversation(MessagesData messageData, MessageRecipients recipients) {
		return 0;
	}

	// ---- MMS parts

	/** The file of a message's MMS part, copied to the cache under its name. */
	public File readMmsPart(int messageId, String fileName) throws IOException {
		// Only the first part is read, and a message with no part raises IOException.
		Cursor c = mResolver.query(Uri.withAppendedPath(uriOf(messageId), "part"), new String[] { "_id" }, null, null, null);
		long partId;
		try {
			if (c == null || !c.moveToFirst())
				throw new IOException("no part for message " + messageId);
			partId = c.getLong(0);
		} finally {
			if (c != null)
				c.close();
		}
		// Only the last segment of fileName is used, so the copy lands directly in the cache
		// directory and overwrites any earlier file of that name.
		File file = new File(mContext.getCacheDir(), new File(fileName).getName());
		InputStream in = mResolver.openInputStream(ContentUris.withAppendedId(Uri.parse("content://mms/part"), partId));
		try {
			copy(in, new FileOutputStream(file));
		} finally {
			in.close();
		}
		return file;
	}

	/**
	 * Stores the file as the content of the message's MMS part; a null file (a multipart already
	 * unpacked into its parts) stores nothing.
	 */
	public void writeMmsPart(File file, int messageId) {
		if (file == null)
			return;
		Cursor c = mResolver.query(Uri.withAppendedPath(uriOf(messageId), "part"), new String[] { "_id" }, null, null, null);
		Uri partUri;
		try {
			// The content goes into the first existing part; when there is none, a part named
			// after the file is created.
			if (c != null && c.moveToFirst()) {
				partUri = ContentUris.withAppendedId(Uri.parse("content://mms/part"), c.getLong(0));
			} else {
				ContentValues part = new ContentValues();
				part.put("name", file.getName());
				part.put("cl", file.getName());
				partUri = mResolver.insert(Uri.withAppendedPath(uriOf(messageId), "part"), part);
			}
		} finally {
			if (c != null)
				c.close();
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				copy(in, mResolver.openOutputStream(partUri));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			android.util.Log.e("MessagesNativeInterface", "writeMmsPart " + file, e);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			// The loop ends when read returns 0 or -1, and both streams are closed in every case.
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}
}
