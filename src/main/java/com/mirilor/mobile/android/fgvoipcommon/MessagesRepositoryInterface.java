/*
 * Stores, reads, updates and deletes chat and file-transfer message rows through an Android
 * ContentResolver. Single rows go through MessagesRepository.Common.CONTENT_URI and
 * per-conversation summaries through MessagesRepository.ConversationsView.CONTENT_URI. Rows become
 * MessagesData objects in getMessagesDataFromCursor and go back to columns in
 * getPackedContentValues; message_time is held in seconds in the table and in milliseconds in
 * MessagesData. A group conversation is marked by a header row of type
 * MESSAGE_TYPE_CONVERSATION_HEAD, which createGroupChat inserts and which the header lookups, the
 * session-URI update and the recipient changes later find. Per-recipient confirmations live as
 * token lists in the string columns delivery_reporter_ids and unconfirmed_sending_success, which
 * are edited in place until no entry is pending, and then the row's status column is advanced.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only the resolver and caches no results, so every read asks the provider again.
 */
public class MessagesRepositoryInterface {

    private final static String TAG = "MessagesRepositoryInterface";
    /**
     * Placed between the recipients string and the local SIP name when a conversation id is built,
     * so the same recipients on two different local SIP names give two different conversation ids.
     */
    private static final char CID_SEPARATOR = '$';

    /**
     * Obtained once from the Context passed to the constructor; every query, insert, update and
     * delete in this class goes through it.
     */
    private ContentResolver mMessagesContentResolver = null;

    public MessagesRepositoryInterface(Context context) {
        mMessagesContentResolver = context.getContentResolver();
    }

    /**
     * Returns the recipients string unchanged when localSIPName is null or empty; otherwise it
     * appends '$' and the name, so recipients "R" with name "L" give "R$L". The char separator
     * becomes text because it is concatenated with a String.
     */
    public String getConversationId(MessageRecipients recipients, String localSIPName) {
        String conversationId = recipients.getRecipientsNumbersAsString();
        if (!TextUtils.isEmpty(localSIPName)) {
            conversationId += CID_SEPARATOR + localSIPName;
        }
        return conversationId;
    }

    /**
     * Base of the three setMessageValue overloads: writes one column of the row whose _id equals
     * messageId and ignores the update count, so an unknown id changes nothing and raises no
     * error. The int and long overloads turn their value into a decimal string before delegating
     * here.
     */
    private void setMessageValue(int messageId, String messageValueKey, String data) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(messageValueKey, data);
        String where = "_id=?";
        String[] whereArgs = { Integer.toString(messageId) };
        mMessagesContentResolver.update(MessagesRepository.Common.CONTENT_URI, updateValues, where, whereArgs);
    }

    /**
     * Stores mstoreUid in the message_reference column of row messageId. getPackedContentValues
     * inserts every row with message_reference 0, and updateVoicemailURI and
     * getMessageVoicemailURI later find rows by the value written here.
     */
    public void updateMessageId(int messageId, int mstoreUid) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("message_reference", Integer.valueOf(mstoreUid));
        String where = "_id=?";
        String[] whereArgs = { Integer.toString(messageId) };
        mMessagesContentResolver.update(MessagesRepository.Common.CONTENT_URI, updateValues, where, whereArgs);
    }

    /**
     * Returns true when a row matches both the mstore_uid and the message_uri. If nothing matches
     * and messageUidStr is not null, a second query looks only for message_reference_str equal to
     * messageUidStr, and the result is true if that query returns any row. With messageUidStr
     * null, the outcome rests on the first query alone.
     */
    public boolean isMessageIdExist(int mstoreUid, String messageUri, String messageUidStr) {
        String[] columns = { "message_uri" };
        String where = "mstore_uid=? and message_uri=?";
        String[] whereArgs = { String.valueOf(mstoreUid), messageUri };
        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, null);

        boolean result = false;

        // if no message matches the message uri, try again with the message reference string
        if ((messageUidStr != null) && ((cursor == null) || (cursor.getCount() == 0))) {

            where = "message_reference_str=?";
            whereArgs = new String[] { messageUidStr };

            // Closed before the variable is reassigned, because the reference to the first cursor
            // is lost once cursor points at the second query.
            if (cursor != null) {
                cursor.close();
            }
            cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, null);

            if ((cursor == null) || (cursor.getCount() == 0)) {
                result = false;
            }

            else if (cursor.getCount() > 0) {
                // the message exists
                result = true;
            }

        } else if (cursor.getCount() > 0) {
            // the message exists
            result = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    private void setMessageValue(int messageId, String messageValueKey, int data) {
        setMessageValue(messageId, messageValueKey, Integer.toString(data));
    }

    private void setMessageValue(int messageId, String messageValueKey, long data) {
        setMessageValue(messageId, messageValueKey, Long.toString(data));
    }

    /**
     * Reads one column of the row with this _id as a string. Returns null both when no row has the
     * id and when the column is SQL NULL, unlike getStringFieldValueFromCursor, which gives an
     * empty string for NULL. getColumnIndexOrThrow throws IllegalArgumentException if the column
     * is not in the result.
     */
    private String getMessageStringValue(int messageId, String messageValueKey) {
        String data = null;
        String[] columns = { messageValueKey };
        String where = "_id=?";
        String[] whereArgs = { Integer.toString(messageId) };
        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, null);
        try {
            if (cursor.moveToNext()) {
                int cursorColumnIdx = cursor.getColumnIndexOrThrow(messageValueKey);
                if (!cursor.isNull(cursorColumnIdx)) {
                    data = cursor.getString(cursorColumnIdx);
                }
            }
        } finally {
            cursor.close();
        }
        return data;
    }

    /**
     * Maps every persisted MessagesData field to its column for an insert. message_reference is
     * always written as 0, whatever the object holds, and is filled in later by updateMessageId.
     * conversation_closed is stored from a boolean and read back by getBooleanFieldValueFromCursor
     * as true for any non-zero integer.
     */
    private ContentValues getPackedContentValues(MessagesData messageData) {
        ContentValues values = new ContentValues();

        values.put("message_reference", Integer.valueOf(0));
        values.put("message_reference_str", messageData.mMessageReferenceStr);
        values.put("conversation_id", messageData.mConversationId);
        values.put("message_type", Integer.valueOf(messageData.mMessageType));
        values.put("message_status", Integer.valueOf(messageData.mMessageStatus));
        values.put("message_body", messageData.mMessageBody);
        values.put("message_time", Long.valueOf(messageData.mMessageTime));
        values.put("message_subject", messageData.mMessageSubject);
        values.put("correspondent_phone_number", messageData.mCorrespondentPhoneNumber);
        values.put("correspondent_name", messageData.mCorrespondentName);
        values.put("message_protocol", Integer.valueOf(messageData.mMessageProtocol));
        values.put("accompanied_media", messageData.mAccompaniedMedia);
        values.put("locked_message", Integer.valueOf(messageData.mLockedMessage));
        values.put("delivery_report", Integer.valueOf(messageData.mDeliveryReportStatus));
        values.put("delivery_reporter_ids", messageData.mReportersIndividualIds);
        values.put("unconfirmed_sending_success", messageData.mUnconfirmedSendingSuccess);
        values.put("file_name", messageData.mFileName);
        values.put("file_size", Long.valueOf(messageData.mFileSize));
        values.put("file_type", Integer.valueOf(messageData.mFileType));
        values.put("display_report", Integer.valueOf(messageData.mDisplayReportStatus));
        values.put("bytes_trasfered", Long.valueOf(messageData.mBytesTransfered));
        values.put("conversation_closed", Boolean.valueOf(messageData.mConversationClosed));
        values.put("conversation_session_uri", messageData.mConversationSessionUri);
        values.put("correspondent_status", messageData.mCorrespondentStatus);
        values.put("content_type", Integer.valueOf(messageData.mContentType));
        values.put("content", messageData.mContent);
        values.put("message_group_type", messageData.mMessageGroupType);
        values.put("group_chat_max_size", messageData.mGroupChatMaxSize);
        values.put("imdn_record_r1", messageData.mImdnRecordR1);
        values.put("imdn_record_r2", messageData.mImdnRecordR2);

        return values;
    }

    /**
     * Turns mMessageTime from milliseconds into seconds by integer division before packing. The
     * division is done on the caller's object, which keeps the seconds value afterwards. Example:
     * 5,250 ms is stored as 5, and getMessagesDataFromCursor later returns 5,000 ms, so sub-second
     * precision is lost. Returns the URI of the inserted row as given by the resolver.
     */
    public Uri saveMessageData(MessagesData messageData) {
        Uri insertedRowURI = null;

        messageData.mMessageTime /= 1000;
        insertedRowURI = mMessagesContentResolver.insert(MessagesRepository.Common.CONTENT_URI, getPackedContentValues(messageData));

        return insertedRowURI;
    }

    public void updateMessageBody(int messageId, String messageBody) {
        setMessageValue(messageId, "message_body", messageBody);
    }

    /**
     * Builds a MessagesData from the current cursor row. The cursor must already be on a row and
     * must contain every named column, or getColumnIndexOrThrow throws. NULL columns become 0,
     * false or an empty string through the helper readers. message_group_type and
     * group_chat_max_size are not read from the row: the object always gets
     * MESSAGE_GROUP_TYPE_NONE and MESSAGE_GROUP_CHAT_MAX_SIZE. The row's _id is set on the id
     * field after construction.
     */
    private MessagesData getMessagesDataFromCursor(Cursor cursor) {
        MessagesData messagesData = new MessagesData(getStringFieldValueFromCursor(cursor, "message_reference_str"),
                getStringFieldValueFromCursor(cursor, "conversation_id"),
                getIntegerFieldValueFromCursor(cursor, "message_type"),
                getIntegerFieldValueFromCursor(cursor, "message_status"),
                getStringFieldValueFromCursor(cursor, "message_body"),
                (getLongFieldValueFromCursor(cursor, "message_time") * 1000), // message time is stored in the DB in secs and returned here in millisecs
                getStringFieldValueFromCursor(cursor, "message_subject"),
                getStringFieldValueFromCursor(cursor, "correspondent_phone_number"),
                getStringFieldValueFromCursor(cursor, "correspondent_name"),
                getIntegerFieldValueFromCursor(cursor, "message_protocol"),
                getStringFieldValueFromCursor(cursor, "accompanied_media"),
                getIntegerFieldValueFromCursor(cursor, "locked_message"),
                getIntegerFieldValueFromCursor(cursor, "delivery_report"),
                getStringFieldValueFromCursor(cursor, "delivery_reporter_ids"),
                getStringFieldValueFromCursor(cursor, "unconfirmed_sending_success"),
                getStringFieldValueFromCursor(cursor, "file_name"),
                getLongFieldValueFromCursor(cursor, "file_size"),
                getIntegerFieldValueFromCursor(cursor, "file_type"), getIntegerFieldValueFromCursor(cursor, "display_report"),
                getLongFieldValueFromCursor(cursor, "bytes_trasfered"), getBooleanFieldValueFromCursor(cursor, "conversation_closed"),
                getStringFieldValueFromCursor(cursor, "conversation_session_uri"), getStringFieldValueFromCursor(cursor, "correspondent_status"),
                getIntegerFieldValueFromCursor(cursor, "content_type"), getStringFieldValueFromCursor(cursor, "content"), MessagesData.MESSAGE_GROUP_TYPE_NONE, MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE,
                getStringFieldValueFromCursor(cursor, "imdn_record_r1"), getStringFieldValueFromCursor(cursor, "imdn_record_r2"));

        messagesData.id = getIntegerFieldValueFromCursor(cursor, "_id");

        return messagesData;
    }

    /**
     * Queries every column (null projection) for the given _id and maps only the first row;
     * returns null when no row has that id.
     */
    public MessagesData getMessageDataById(int messageId) {
        MessagesData mesageData = null;
        String[] columns = null;
        String where = "_id=?";
        String[] whereArgs = new String[] { Integer.toString(messageId) };

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, null);
        try {
            // The break makes the loop run at most once, so it acts as a check on the first row
            // only.
            while (cursor.moveToNext()) {
                mesageData = getMessagesDataFromCursor(cursor);
                break;
            }
        } finally {
            cursor.close();
        }
        return mesageData;
    }

    /**
     * Same as getMessageDataById, but a row whose content_type equals CONTENT_TYPE_SPAM_MESSAGE is
     * also excluded, so null means either that there is no such id or that the message is spam.
     */
    public MessagesData getMessageDataByIdExcludingSpam(int messageId) {
        MessagesData mesageData = null;
        String[] columns = null;
        String where = "_id=? AND content_type!= ?";
        String[] whereArgs = new String[] { Integer.toString(messageId), Integer.toString(MessagesData.CONTENT_TYPE_SPAM_MESSAGE) };

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, null);
        try {
            while (cursor.moveToNext()) {
                mesageData = getMessagesDataFromCursor(cursor);
                break;
            }
        } finally {
            cursor.close();
        }
        return mesageData;
    }

    /**
     * Returns the first row whose message_reference_str equals the argument, or null. No sort
     * order is given, so when several rows share the string, the provider's default order decides
     * which one comes first.
     */
    public MessagesData getMessageDataByReferenceStr(String messageReferenceStr) {
        MessagesData mesageData = null;
        String[] columns = null;
        String where = "message_reference_str=?";
        String[] whereArgs = new String[] { messageReferenceStr };

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, null);
        try {
            while (cursor.moveToNext()) {
                mesageData = getMessagesDataFromCursor(cursor);
                break;
            }
        } finally {
            cursor.close();
        }
        return mesageData;
    }

    /**
     * The typed readers and getBooleanFieldValueFromCursor give a default (0, 0L, "" or false) for
     * SQL NULL instead of passing NULL through, so a caller cannot tell a stored zero or empty
     * string from a missing value. Each throws IllegalArgumentException when the column is not in
     * the cursor.
     */
    private int getIntegerFieldValueFromCursor(Cursor cursor, String columnName) {
        int tempValue = 0;

        int cursorColumnIdx = cursor.getColumnIndexOrThrow(columnName);
        if (!cursor.isNull(cursorColumnIdx)) {
            tempValue = cursor.getInt(cursorColumnIdx);
        }

        return tempValue;
    }

    private long getLongFieldValueFromCursor(Cursor cursor, String columnName) {
        long tempValue = 0;

        int cursorColumnIdx = cursor.getColumnIndexOrThrow(columnName);
        if (!cursor.isNull(cursorColumnIdx)) {
            tempValue = cursor.getLong(cursorColumnIdx);
        }

        return tempValue;
    }

    private String getStringFieldValueFromCursor(Cursor cursor, String columnName) {
        String tempValue = "";

        int cursorColumnIdx = cursor.getColumnIndexOrThrow(columnName);
        if (!cursor.isNull(cursorColumnIdx)) {
            tempValue = cursor.getString(cursorColumnIdx);
        }

        return tempValue;
    }

    /**
     * Any non-zero integer, negatives included, reads as true; NULL reads as false because the
     * integer reader returns 0 for it.
     */
    private boolean getBooleanFieldValueFromCursor(Cursor cursor, String columnName) {
        return (0 != getIntegerFieldValueFromCursor(cursor, columnName));
    }

    /**
     * Deletes the single row with this _id, whatever its type or lock value; deleting an id that
     * does not exist does nothing.
     */
    public void removeMessagesData(int messageId) {
        String where = "_id=?";
        String[] whereArgs = { Integer.toString(messageId) };

        mMessagesContentResolver.delete(MessagesRepository.Common.CONTENT_URI, where, whereArgs);
    }

    /**
     * A null selection deletes every row of the messages table, including conversation header rows
     * and locked messages.
     */
    public void clearDatabseData() {
        mMessagesContentResolver.delete(MessagesRepository.Common.CONTENT_URI, null, null);
    }

    /**
     * Reads every conversation summary from the conversations view, highest message_max_id first,
     * and builds one ConversationData per row with the seven-argument constructor, which takes no
     * line id. The list is replaced by one sized to the row count, so a view with no rows gives an
     * empty list rather than null. Values come straight from getString and getInt, not through the
     * default-filling helpers used for message rows.
     */
    public List<ConversationData> getListOfConversations() {

        List<ConversationData> conversationsList = new ArrayList<ConversationData>(0);

        String[] projection = { "conversation_id", "message_max_id",
                "conversation_subject", "conversation_correspondent_number",
                "conversation_correspondent_name", "message_group_type",
                "group_chat_max_size", };

        String sortOrder = "message_max_id DESC";

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.ConversationsView.CONTENT_URI, projection, null, null, sortOrder);

        try {
            conversationsList = new ArrayList<ConversationData>(cursor.getCount());

            int conversationIdColumnIdx = cursor.getColumnIndexOrThrow("conversation_id");
            int messageMaxIdColumnIdx = cursor.getColumnIndexOrThrow("message_max_id");
            int conversationSubjectColumnIdx = cursor.getColumnIndexOrThrow("conversation_subject");
            int correspondentNumberColumnIdx = cursor.getColumnIndexOrThrow("conversation_correspondent_number");
            int correspondentNameColumnIdx = cursor.getColumnIndexOrThrow("conversation_correspondent_name");
            int messageGroupTypeColumnIdx = cursor.getColumnIndexOrThrow("message_group_type");
            int chatMaxsizeColumnIdx = cursor.getColumnIndexOrThrow("group_chat_max_size");
            while (cursor.moveToNext()) {

                ConversationData conversationData = new ConversationData(cursor.getString(conversationIdColumnIdx), cursor.getString(conversationSubjectColumnIdx),
                        cursor.getInt(messageMaxIdColumnIdx), cursor.getString(correspondentNumberColumnIdx), cursor.getString(correspondentNameColumnIdx),
                        cursor.getString(messageGroupTypeColumnIdx), cursor.getString(chatMaxsizeColumnIdx));

                conversationsList.add(conversationData);
            }
        } finally {
            cursor.close();
        }

        return conversationsList;
    }

    /**
     * Same as getListOfConversations, but the caller supplies the selection and its arguments,
     * which go to the provider unchanged. line_id is also read and passed to the eight-argument
     * ConversationData constructor. A null where returns all rows of the view.
     */
    public List<ConversationData> getListOfConversationsWithFilter(String where, String[] selectionArgs) {
        List<ConversationData> conversationsList = new ArrayList<ConversationData>(0);

        String[] projection = { "conversation_id",
                "message_max_id",
                "conversation_subject",
                "conversation_correspondent_number",
                "conversation_correspondent_name",
                "line_id",
                "message_group_type",
                "group_chat_max_size"};

        String sortOrder = "message_max_id DESC";

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.ConversationsView.CONTENT_URI, projection,
                where, selectionArgs, sortOrder);

        try {
            conversationsList = new ArrayList<ConversationData>(cursor.getCount());

            int conversationIdColumnIdx = cursor.getColumnIndexOrThrow("conversation_id");
            int lineIdColumnIdx = cursor.getColumnIndexOrThrow("line_id");
            int messageMaxIdColumnIdx = cursor.getColumnIndexOrThrow("message_max_id");
            int conversationSubjectColumnIdx = cursor.getColumnIndexOrThrow("conversation_subject");
            int correspondentNumberColumnIdx = cursor.getColumnIndexOrThrow("conversation_correspondent_number");
            int correspondentNameColumnIdx = cursor.getColumnIndexOrThrow("conversation_correspondent_name");
            int messageGroupTypeColumnIdx = cursor.getColumnIndexOrThrow("message_group_type");
            int chatMaxsizeColumnIdx = cursor.getColumnIndexOrThrow("group_chat_max_size");
            while (cursor.moveToNext()) {
                ConversationData conversationData = new ConversationData(cursor.getString(conversationIdColumnIdx),
                        cursor.getString(lineIdColumnIdx),
                        cursor.getString(conversationSubjectColumnIdx),
                        cursor.getInt(messageMaxIdColumnIdx),
                        cursor.getString(correspondentNumberColumnIdx),
                        cursor.getString(correspondentNameColumnIdx),
                        cursor.getString(messageGroupTypeColumnIdx),
                        cursor.getString(chatMaxsizeColumnIdx));
                conversationsList.add(conversationData);
            }
        } finally {
            cursor.close();
        }

        return conversationsList;
    }

    /**
     * Returns the _id of every row in the conversation except the header row, in ascending _id
     * order, or an empty list when there are none. deleteOldestConversationMessagesExceedingMaxNum
     * relies on this ascending order when it deletes from the front of the list.
     */
    public List<Integer> getConversationMessageIds(String conversationId) {
        List<Integer> messageIdsList = null;

        String[] from = { "_id" };
        String where = "conversation_id=?  and message_type not in (?)";
        String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_TYPE_CONVERSATION_HEAD) };
        String sortOrder = "_id";

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, from, where, whereArgs, sortOrder);
        try {
            messageIdsList = new ArrayList<Integer>(cursor.getCount());

            int idColumnIdx = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {

                messageIdsList.add(Integer.valueOf(cursor.getInt(idColumnIdx)));
            }
        } finally {
            cursor.close();
        }

        return messageIdsList;
    }

    /**
     * Returns the ids of the conversation's rows whose status is MESSAGE_STATUS_SAVED_TO_DRAFTS,
     * ascending by _id, or an empty list when there are none.
     */
    public List<Integer> getConversationDraftMessageIds(String conversationId) {

        List<Integer> messageIdsList = null;

        String[] from = { "_id" };
        String where = "conversation_id=?  and message_status = ?";
        String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_STATUS_SAVED_TO_DRAFTS) };
        String sortOrder = "_id";

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, from, where, whereArgs, sortOrder);
        try {
            messageIdsList = new ArrayList<Integer>(cursor.getCount());

            int idColumnIdx = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {

                messageIdsList.add(Integer.valueOf(cursor.getInt(idColumnIdx)));
            }
        } finally {
            cursor.close();
        }

        return messageIdsList;
    }

    /**
     * Maps the last draft row in cursor order, or returns null when the conversation has no draft.
     * No sort order is passed, so "last" follows the provider's default row order.
     */
    public MessagesData getLastConversationDraft(String conversationId) {

        MessagesData mesageData = null;
        String[] columns = null;
        String where = "conversation_id=?  and message_status = ?";
        String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_STATUS_SAVED_TO_DRAFTS) };

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, null);

        try {
            if (cursor.moveToLast()) {
                mesageData = getMessagesDataFromCursor(cursor);
            }
        } finally {
            cursor.close();
        }

        return mesageData;
    }

    /**
     * Counts the rows in either unread state, MESSAGE_STATUS_RECEIVED_UNREAD or
     * MESSAGE_STATUS_INCOMING_UNREAD. Only the row count is used, so a one-column projection is
     * enough.
     */
    public int getNumberOfUnreadMessagesForConversation(String conversationId) {
        int numOfUnreadMessages = 0;

        String[] from = { "_id" };

        String where = "conversation_id=? and message_status in (?, ?)";
        String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD), Integer.toString(MessagesData.MESSAGE_STATUS_INCOMING_UNREAD) };

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, from, where, whereArgs, null);
        try {
            numOfUnreadMessages = cursor.getCount();
        } finally {
            cursor.close();
        }

        return numOfUnreadMessages;
    }

    /**
     * Unlike the conversation-level id lists, returns null rather than an empty list when no row
     * matches, so callers must check for null. Only MESSAGE_STATUS_RECEIVED_UNREAD is matched,
     * across all conversations; rows in MESSAGE_STATUS_INCOMING_UNREAD are left out. Ids come in
     * ascending order.
     */
    public List<Integer> getIdsOfUnreadMessages() {

        List<Integer> messageIdsList = null;

        String[] from = { "_id", "message_status" };
        String where = "message_status=?";
        String[] whereArgs = { Integer.toString(MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD) };
        String sortOrder = "_id";

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, from, where, whereArgs, sortOrder);
        try {
            int cursorCount = cursor.getCount();

            if (cursorCount > 0) {
                int idColumnIdx = cursor.getColumnIndexOrThrow("_id");
                messageIdsList = new ArrayList<Integer>(cursorCount);
                while (cursor.moveToNext()) {

                    messageIdsList.add(Integer.valueOf(cursor.getInt(idColumnIdx)));
                }
            }
        } finally {
            cursor.close();
        }

        return messageIdsList;
    }

    /**
     * Returns null when nothing is unread; otherwise returns full MessagesData objects, highest
     * _id first. The first query only collects ids, and each message is then loaded by its own
     * getMessageDataById query, so n unread messages cost n + 1 queries. A row deleted in between
     * would add a null entry.
     */
    public List<MessagesData> getUnreadMessages() {

        List<MessagesData> unreadMessages = null;

        String[] from = { "_id", "message_status" };
        String where = "message_status=?";
        String[] whereArgs = { Integer.toString(MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD) };
        String sortOrder = "_id DESC";

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, from, where, whereArgs, sortOrder);
        try {
            int cursorCount = cursor.getCount();

            if (cursorCount > 0) {
                int idColumnIdx = cursor.getColumnIndexOrThrow("_id");
                unreadMessages = new ArrayList<MessagesData>(cursorCount);
                while (cursor.moveToNext()) {

                    unreadMessages.add(getMessageDataById(cursor.getInt(idColumnIdx)));
                }
            }
        } finally {
            cursor.close();
        }

        return unreadMessages;
    }

    /**
     * Collects the conversation's incoming and outgoing file messages (MESSAGE_TYPE_FILE_INCOMING
     * and MESSAGE_TYPE_FILE_OUTGOING), highest _id first, loading each one through
     * getMessageDataById. Returns null, not an empty list, when the conversation has none.
     */
    public List<MessagesData> getMediaFileMessages(String conversationId) {
        List<MessagesData> imagesMessages = null;

        String[] from = { "_id" };
        String where = "conversation_id=? and message_type in (?, ?)";
        String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_TYPE_FILE_INCOMING), Integer.toString(MessagesData.MESSAGE_TYPE_FILE_OUTGOING) };
        String sortOrder = "_id DESC";

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, from, where, whereArgs, sortOrder);
        try {
            int cursorCount = cursor.getCount();

            if (cursorCount > 0) {
                int idColumnIdx = cursor.getColumnIndexOrThrow("_id");
                imagesMessages = new ArrayList<MessagesData>(cursorCount);
                while (cursor.moveToNext()) {

                    imagesMessages.add(getMessageDataById(cursor.getInt(idColumnIdx)));
                }
            }
        } finally {
            cursor.close();
        }

        return imagesMessages;
    }

    /**
     * Runs two updates on the conversation. MESSAGE_STATUS_RECEIVED_UNREAD becomes
     * MESSAGE_STATUS_RECEIVED_AND_READ, and then MESSAGE_STATUS_INCOMING_UNREAD becomes
     * MESSAGE_STATUS_INCOMING. Returns the sum of both update counts; for example, 3 rows in the
     * first state and 2 in the second give 5.
     */
    public int markMessagesAsReadForConversation(String conversationId) {
        int affectedRowes = 0;

        String where = "conversation_id=? and message_status=?";
        String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD) };

        ContentValues contentValues = new ContentValues();
        contentValues.put("message_status", Integer.valueOf(MessagesData.MESSAGE_STATUS_RECEIVED_AND_READ));

        affectedRowes = mMessagesContentResolver.update(MessagesRepository.Common.CONTENT_URI, contentValues, where, whereArgs);

        // The second update reuses the same selection array and ContentValues. Only the status
        // argument and the new status value are overwritten, so the conversation id stays in
        // place.
        whereArgs[1] = Integer.toString(MessagesData.MESSAGE_STATUS_INCOMING_UNREAD);
        contentValues.put("message_status", Integer.valueOf(MessagesData.MESSAGE_STATUS_INCOMING));
        affectedRowes += mMessagesContentResolver.update(MessagesRepository.Common.CONTENT_URI, contentValues, where, whereArgs);

        return affectedRowes;
    }

    /**
     * Sets the status of the first row whose message_reference_str equals messageUidStr. Nothing
     * happens when no row matches, and only that first row changes even if several share the
     * reference string.
     */
    public void updateLastMessageSendingStatus(String messageUidStr, int newMessageStatus) {
        String[] columns = { "_id" };
        String where = "message_reference_str=?";
        String[] whereArgs = { messageUidStr };
        String sortOrder = null;

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, sortOrder);
        try {
            if (cursor.moveToFirst()) {

                int cursorColumnIdx = cursor.getColumnIndexOrThrow("_id");
                int messageId = cursor.getInt(cursorColumnIdx);
                setMessageValue(messageId, "message_status", newMessageStatus);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes recipient from the semicolon-separated unconfirmed_sending_success list of the first
     * row with this message_reference_str. Example: "a;b;c" with recipient "b" becomes "a;c". When
     * no other entry remains, the column is cleared to an empty string and message_status becomes
     * MESSAGE_STATUS_CONFIRMED_RECEPTION. Nothing changes when no row matches or the stored list
     * is null or empty.
     */
    public void updateLastMessageSendingSuccessList(String messageUidStr, String recipient) {
        String[] columns = { "_id" };
        String where = "message_reference_str=?";
        String[] whereArgs = { messageUidStr };
        String sortOrder = null;

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, sortOrder);
        try {
            int cursorColumnIdx = cursor.getColumnIndexOrThrow("_id");
            int cursorCount = cursor.getCount();

            if ((cursorColumnIdx > -1) && (cursorCount > 0) && cursor.moveToFirst()) {
                if (!cursor.isNull(cursorColumnIdx)) {
                    int messageId = cursor.getInt(cursorColumnIdx);

                    // The list is read by a second query on _id, because the first cursor only
                    // projects _id.
                    String currentUnconfirmedSendingSuccess = getMessageStringValue(messageId, "unconfirmed_sending_success");
                    StringBuffer newUnconfirmedSendingSuccess = new StringBuffer();
                    if ((currentUnconfirmedSendingSuccess != null) && (currentUnconfirmedSendingSuccess.length() > 0)) {
                        boolean othersUnconfirmed = false;
                        // split drops trailing empty strings but keeps inner ones, which the
                        // length check then skips; "a;;b" gives "a", "", "b" and is rebuilt as
                        // "a;b".
                        String[] receipientsTable = currentUnconfirmedSendingSuccess.split(";");

                        for (int i = 0; i < receipientsTable.length; i++) {

                            if ((receipientsTable[i] != null) && (receipientsTable[i].length() > 0) && (!receipientsTable[i].equals(recipient))) {
                                newUnconfirmedSendingSuccess.append(receipientsTable[i]);
                                if ((receipientsTable.length > 1) && (i < receipientsTable.length - 1)) {
                                    newUnconfirmedSendingSuccess.append(";");
                                }

                                othersUnconfirmed = true;
                            }
                        }

                        // The status only advances when no entry other than recipient was kept,
                        // that is, when recipient was the last one still unconfirmed.
                        if (othersUnconfirmed) {
                            setMessageValue(messageId, "unconfirmed_sending_success", newUnconfirmedSendingSuccess.toString());
                        } else {
                            setMessageValue(messageId, "unconfirmed_sending_success", "");
                            setMessageValue(messageId, "message_status", MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION);
                        }
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Does the same edit as updateLastMessageSendingSuccessList but for a known _id, and it judges
     * completion by whether the rebuilt list is empty rather than by a flag. A null or empty
     * recipient, or a null or empty stored list, leaves the row untouched. Example: "a;b" with
     * recipient "a" becomes "b"; then "b" with recipient "b" becomes "", and the status moves to
     * MESSAGE_STATUS_CONFIRMED_RECEPTION.
     */
    public void updateLastMessageSendingSuccessListForMessageId(int messageId, String recipient) {
        if (!TextUtils.isEmpty(recipient)) {
            String currentUnconfirmedSendingSuccess = getMessageStringValue(messageId, "unconfirmed_sending_success");
            if (!TextUtils.isEmpty(currentUnconfirmedSendingSuccess)) {
                StringBuffer newUnconfirmedSendingSuccess = new StringBuffer();
                String[] receipientsTable = currentUnconfirmedSendingSuccess.split(";");
                for (int i = 0; i < receipientsTable.length; i++) {
                    if (!TextUtils.isEmpty(receipientsTable[i]) && (!recipient.equals(receipientsTable[i]))) {
                        newUnconfirmedSendingSuccess.append(receipientsTable[i]);
                        if ((receipientsTable.length > 1) && (i < receipientsTable.length - 1)) {
                            newUnconfirmedSendingSuccess.append(";");
                        }
                    }
                }

                if (newUnconfirmedSendingSuccess.length() > 0) {
                    setMessageValue(messageId, "unconfirmed_sending_success", newUnconfirmedSendingSuccess.toString());
                } else {
                    setMessageValue(messageId, "unconfirmed_sending_success", "");
                    setMessageValue(messageId, "message_status", MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION);
                }
            }
        }
    }

    /**
     * With bIncludeLockedMessages true, every row of the conversation is deleted, the header row
     * included. Otherwise only rows whose locked_message equals MESSAGE_NOT_LOCKED are deleted.
     * Rows holding MESSAGE_LOCKED remain, and so do rows with a NULL lock value, because NULL
     * never equals a value in SQL.
     */
    public void deleteConversation(String conversationId, boolean bIncludeLockedMessages) {
        if (bIncludeLockedMessages) {
            // delete all messages in this conversation, including locked ones
            String where = "conversation_id=?";
            String[] whereArgs = { conversationId };
            mMessagesContentResolver.delete(MessagesRepository.Common.CONTENT_URI, where, whereArgs);
        } else {
            // delete unlocked messages in this conversation
            String where = "conversation_id=? AND locked_message=?";
            String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_NOT_LOCKED) };
            mMessagesContentResolver.delete(MessagesRepository.Common.CONTENT_URI, where, whereArgs);
        }
    }

    /**
     * Deletes the conversation's draft rows and returns how many were removed, 0 when there were
     * none.
     */
    public int deleteDrafts(String conversationId) {
        String where = "conversation_id=?  and message_status = ?";
        String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_STATUS_SAVED_TO_DRAFTS) };

        return mMessagesContentResolver.delete(MessagesRepository.Common.CONTENT_URI, where, whereArgs);
    }

    /**
     * Trims the conversation to maxNum non-header messages by deleting the lowest _id values
     * first, with one delete call per row. Example: 12 ids and maxNum 10 give deleteNumber 2, so
     * the ids at list positions 0 and 1 are removed. Nothing is deleted when the count is at or
     * below maxNum.
     */
    public void deleteOldestConversationMessagesExceedingMaxNum(String conversationId, int maxNum) {
        List<Integer> messageIds = getConversationMessageIds(conversationId);
        if (messageIds.size() > maxNum) {
            int deleteNumber = messageIds.size() - maxNum;
            for (int i = 0; i < deleteNumber; i++) {
                removeMessagesData(messageIds.get(i).intValue());
            }
        }
    }

    /**
     * Applies the per-conversation limit to every conversation returned by getListOfConversations,
     * in that list's order.
     */
    public void maxAllowedNumOfMessagesPerConversationDecreased(int maxAllowedNumOfMessagesPerConversation) {
        List<ConversationData> conversationList = getListOfConversations();
        for (ConversationData conversationData : conversationList) {
            deleteOldestConversationMessagesExceedingMaxNum(conversationData.conversationId, maxAllowedNumOfMessagesPerConversation);
        }
    }

    /**
     * Stores MESSAGE_LOCKED or MESSAGE_NOT_LOCKED; deleteConversation called without locked
     * messages removes only rows holding MESSAGE_NOT_LOCKED.
     */
    public void changeMessageLockValue(int messageId, boolean isLocked) {
        if (isLocked) {
            setMessageValue(messageId, "locked_message", MessagesData.MESSAGE_LOCKED);
        } else {
            setMessageValue(messageId, "locked_message", MessagesData.MESSAGE_NOT_LOCKED);
        }
    }

    public void updateMessageFileNameValue(int messageId, String newFileName) {
        setMessageValue(messageId, "file_name", newFileName);
    }

    public void updateMessageFileTypeValue(int messageId, int newFileType) {
        setMessageValue(messageId, "file_type", newFileType);
    }

    /**
     * Returns the ids of the conversation's non-header messages whose body contains searchString,
     * highest _id first, or an empty list when none match. The string is wrapped in '%' and bound
     * as a LIKE argument, so any '%' or '_' inside it acts as a LIKE wildcard rather than a
     * literal character.
     */
    public List<Integer> getListOfConversationMessagesContainingSearchString(String conversationId, String searchString) {

        List<Integer> messageIdsList = null;

        String[] from = { "_id" };
        String where = "conversation_id=? AND message_type not in (?) AND message_body LIKE ?";
        String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_TYPE_CONVERSATION_HEAD), "%" + searchString + "%" };
        String sortOrder = "_id DESC";

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, from, where, whereArgs, sortOrder);
        try {
            messageIdsList = new ArrayList<Integer>(cursor.getCount());

            int idColumnIdx = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {

                messageIdsList.add(Integer.valueOf(cursor.getInt(idColumnIdx)));
            }
        } finally {
            cursor.close();
        }

        return messageIdsList;
    }

    /**
     * Counts the conversation's rows other than the header row; message_status is in the
     * projection but is not read.
     */
    public int getTotalNumberOfMessagesForConversation(String conversationId) {
        int numberOfConversationMessages = 0;

        String[] from = { "_id", "message_status" };
        String where = "conversation_id=?  and message_type not in (?)";
        String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_TYPE_CONVERSATION_HEAD) };

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, from, where, whereArgs, null);
        try {
            numberOfConversationMessages = cursor.getCount();
        } finally {
            cursor.close();
        }

        return numberOfConversationMessages;
    }

    /**
     * Builds the token for one reporter as '-', then the id, then ';', so 34 gives "-34;". The
     * leading '-' marks a pending report, and updateDeliveryReportStatusForMessage turns it into
     * '+'. The trailing ';' keeps the token for 1 from matching inside "-12;", where the character
     * after "1" is '2'.
     */
    public String getIndividualDeliveryReporterString(int individualId) {
        StringBuffer individualReporterStringBuffer = new StringBuffer();
        individualReporterStringBuffer.append("-");
        individualReporterStringBuffer.append(individualId);
        individualReporterStringBuffer.append(";");

        return individualReporterStringBuffer.toString();
    }

    /**
     * The token is wrapped in '%' wildcards, so LIKE matches any delivery_reporter_ids value that
     * contains it, ignoring case. Of the matches, the last row in cursor order is used. Its reporter status
     * is updated before the row is re-read, so the returned data already shows the '+'. Returns
     * null when nothing matches.
     */
    public MessagesData getMessageDataRelatedToDeliveryReportReceived(int individualId) {
        MessagesData messageData = null;

        String[] columns = { "_id" };
        String where = "delivery_reporter_ids LIKE ?";
        // Tokens read "-34;" while pending and "+34;" once received, so this pattern only finds
        // rows where this reporter is still pending.
        String[] whereArgs = { "%" + getIndividualDeliveryReporterString(individualId) + "%" };
        String sortOrder = null;

        Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, sortOrder);
        int cursorColumnIdx = cursor.getColumnIndexOrThrow("_id");
        int cursorCount = cursor.getCount();

        // messageId stays -1 when no row matches or the _id is NULL, and then neither the update
        // nor the re-read runs.
        int messageId = -1;
        if ((cursorColumnIdx > -1) && (cursorCount > 0) && cursor.moveToLast()) {
            if (!cursor.isNull(cursorColumnIdx)) {
                messageId = cursor.getInt(cursorColumnIdx);
            }
        }
        cursor.close();

        if (messageId != -1) {
            updateDeliveryReportStatusForMessage(messageId, individualId);
            messageData = getMessageDataById(messageId);
        }

        return messageData;
    }

    /**
     * Sets DELIVERY_REPORT_RECEIVED directly and leaves delivery_reporter_ids as it is, unlike the
     * per-reporter path, which sets it only once no '-' token remains.
     */
    public void updateDeliveryReportStatusForMessageToReceived(int messageId) {
        setMessageValue(messageId, "delivery_report", MessagesData.DELIVERY_REPORT_RECEIVED);
    }

    /**
     * Replaces the '-' in front of this reporter's token with '+'. Example: with "-12;-34;" and id
     * 34, indexOf("-34;") is 4, so the result is "-12;" + "+" + "34;" = "-12;+34;". The '-' left
     * in "-12;" keeps delivery_report unchanged; a later report for 12 gives "+12;+34;", which has
     * no '-' and so sets DELIVERY_REPORT_RECEIVED. Nothing changes if the token is not found.
     */
    private void updateDeliveryReportStatusForMessage(int messageId, int individualId) {
        String individualReporterString = getIndividualDeliveryReporterString(individualId);
        String deliveryReporterIds = getMessageStringValue(messageId, "delivery_reporter_ids");
        int deliveryReportersStartIdx = deliveryReporterIds.indexOf(individualReporterString);

        if ((deliveryReportersStartIdx > -1) && (deliveryReportersStartIdx < deliveryReporterIds.length()) && (deliveryReporterIds.charAt(deliveryReportersStartIdx) == '-')) {
            StringBuffer updatedDeliveryReporterIdsBuffer = new StringBuffer();

            // Add all chars that come before the individual id and its preceding '-'
            if (deliveryReportersStartIdx > 0) {
                updatedDeliveryReporterIdsBuffer.append(deliveryReporterIds.substring(0, deliveryReportersStartIdx));
            }
            // Mark the individual id with a plus sign
            updatedDeliveryReporterIdsBuffer.append("+");
            // move the deliveryReportersStartIdx forward, to skip the '-'
            deliveryReportersStartIdx++;
            updatedDeliveryReporterIdsBuffer.append(deliveryReporterIds.substring(deliveryReportersStartIdx, deliveryReporterIds.length()));
            setMessageValue(messageId, "delivery_reporter_ids", updatedDeliveryReporterIdsBuffer.toString());

            // Any '-' left anywhere in the string counts as a pending reporter, so the
            // message-level status only moves to received once every token has been switched.
            if (updatedDeliveryReporterIdsBuffer.toString().indexOf("-") < 0) {
                setMessageValue(messageId, "delivery_report", MessagesData.DELIVERY_REPORT_RECEIVED);
            }
        }
    }

    /**
     * This method, updateDisplayReportStatusForMessageToReceived and updateDisplayReportRequest
     * move display_report between the NOT_REQUESTED, REQUESTED, SENT and RECEIVED values. Each
     * write replaces the column without checking the previous value.
     */
    public void updateDisplayReportStatusForMessageToSent(int messageId) {
        setMessageValue(messageId, "display_report", MessagesData.DISPLAY_REPORT_SENT);
    }

    public void updateDisplayReportStatusForMessageToReceived(int messageId) {
        setMessageValue(messageId, "display_report", MessagesData.DISPLAY_REPORT_RECEIVED);
    }

    public void updateMessageStatus(int messageId, int messageStatus) {
        setMessageValue(messageId, "message_status", messageStatus);
    }

    /**
     * Writes message_body exactly as updateMessageBody does.
     */
    public void updateMessageText(int messageId, String text) {
        setMessageValue(messageId, "message_body", text);
    }

    /**
     * Writes two columns in two separate updates. display_report becomes DISPLAY_REPORT_REQUESTED
     * or DISPLAY_REPORT_NOT_REQUESTED, and message_reference_str is replaced by
     * displayReportRequestId, with null stored as "". isMessageIdExist,
     * getMessageDataByReferenceStr and the sending-status updates look rows up by
     * message_reference_str, so this also changes how the row is found afterwards.
     */
    public void updateDisplayReportRequest(int messageId, boolean bSetDisplayReportRequest, String displayReportRequestId) {
        String uidStr = displayReportRequestId;
        if (uidStr == null) {
            uidStr = "";
        }

        setMessageValue(messageId, "display_report", (bSetDisplayReportRequest ? MessagesData.DISPLAY_REPORT_REQUESTED : MessagesData.DISPLAY_REPORT_NOT_REQUESTED));
        setMessageValue(messageId, "message_reference_str", uidStr);
    }

    /**
     * Sets MESSAGE_STATUS_CANCELED in one update on every row whose message_type is in the first
     * literal set and whose status is outside the second, and returns the number of rows changed.
     * The selection has no bound arguments; both sets are literal numbers in the SQL text.
     */
    public int cancelActveFileTransfers() {
        int affectedRowes = 0;

        ContentValues contentValues = new ContentValues();
        contentValues.put("message_status", Integer.valueOf(MessagesData.MESSAGE_STATUS_CANCELED));
        String sqlWhereString = "message_type in (4, 3) and message_status not in (15, 13, 16, 11)";

        affectedRowes = mMessagesContentResolver.update(MessagesRepository.Common.CONTENT_URI, contentValues, sqlWhereString, null);
        return affectedRowes;
    }

    /**
     * Stored through the long overload of setMessageValue, which writes the value's decimal string
     * form; updateMessageFileSize works the same way.
     */
    public void updateMessageBytesTransfered(int messageId, long bytesTransfered) {
        setMessageValue(messageId, "bytes_trasfered", bytesTransfered);
    }

    public void updateMessageFileSize(int messageId, long fileSize) {
        setMessageValue(messageId, "file_size", fileSize);
    }

    /**
     * Computes an HMAC-SHA1 of baseString, using keyString's bytes as the key; getBytes() converts
     * both strings with the platform default charset. The two checked exceptions from getInstance
     * and init are logged with baseString and rethrown unchecked, so callers only see
     * RuntimeException. The result is the raw 20-byte MAC.
     */
    private static byte[] computeSignature(String baseString, String keyString) {
        SecretKeySpec secretKey = null;

        byte[] keyBytes = keyString.getBytes();
        secretKey = new SecretKeySpec(keyBytes, "HmacSHA1");

        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "computeSignature text: " + baseString, e);
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "computeSignature text: " + baseString, e);
            throw new RuntimeException(e);
        }

        byte[] text = baseString.getBytes();

        return mac.doFinal(text);
    }

    /**
     * Inserts a group chat's header row and returns its conversation id. A non-null conversationId
     * is used as given, with no check for an existing header. With null, the loop below generates
     * candidates; the first one with no existing header is kept, and a RuntimeException is thrown
     * after 100 collisions. The attempt index i is part of the key, so two attempts in the same
     * millisecond still give different ids.
     */
    public String createGroupChat(String conversationId, String sessionUri, MessageRecipients recipientsList, String subject, boolean retrictedParticipants, int contentType,
            String messageGroupType) {
        String groupChatConversationId = conversationId;

        if (groupChatConversationId == null) {
            // create a unique conversation id from an HMAC of the current time, keyed with the subject and attempt number
            for (int i = 0; i < 100; i++) {
                long time = System.currentTimeMillis();
                String timestamp = Long.toString(time);

                // A null subject is concatenated here as the text "null", because the ""
                // substitution for the header is made only after this loop.
                String text = "text sample for group chat " + subject + " - " + i;
                byte[] signature = computeSignature(timestamp, text);
                groupChatConversationId = MingleUtils.Convert.toHexString(signature, '\0');

                // Each attempt costs one header query. On a collision the candidate is reset to
                // null, so the check after the loop can tell that no attempt succeeded.
                if (getConversationHeader(groupChatConversationId) == null) {
                    break;
                }

                groupChatConversationId = null;
            }

            if (groupChatConversationId == null) {
                throw new RuntimeException("can not create unique conversation id");
            }
        }

        // A null subject or session URI is stored as an empty string in the header row.
        String tmpSubject = "";
        if (subject != null) {
            tmpSubject = subject;
        }

        String tmpSessionUri = "";
        if (sessionUri != null) {
            tmpSessionUri = sessionUri;
        }

        MessagesData conversationHeader = null;
        // contentType only chooses between 7 and 0 for the argument in the content_type
        // position. Any value other than 7 stores 0. The row is written with message_type 5, the
        // type that getConversationHeader looks for.
        if (contentType == MessagesData.CONTENT_TYPE_NATIVE_GROUP_MESSAGE) {
            // retrictedParticipants sits in the argument position that getMessagesDataFromCursor
            // fills from conversation_closed, so it is stored in that column. The header's time is
            // the current time in milliseconds, which saveMessageData turns into seconds.
            conversationHeader = new MessagesData("", groupChatConversationId, MessagesData.MESSAGE_TYPE_CONVERSATION_HEAD, 0, "", System
                    .currentTimeMillis(), tmpSubject, "", "", 0, "", 0, 0, "", "", "", 0L, 0, 0, 0L, retrictedParticipants, tmpSessionUri, "",
                    MessagesData.CONTENT_TYPE_NATIVE_GROUP_MESSAGE, "", messageGroupType, MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE, "", "");
        } else {
            conversationHeader = new MessagesData("", groupChatConversationId, MessagesData.MESSAGE_TYPE_CONVERSATION_HEAD, 0, "", System
                    .currentTimeMillis(), tmpSubject, "", "", 0, "", 0, 0, "", "", "", 0L, 0, 0, 0L, retrictedParticipants, tmpSessionUri, "",
                    MessagesData.CONTENT_TYPE_MESSAGE, "", messageGroupType, MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE, "", "");
        }

        // setRecipients runs before saveMessageData, so whatever it sets on the header object is
        // part of the inserted row. The URI returned by the insert is discarded; only the
        // conversation id is returned.
        recipientsList.setRecipients(conversationHeader);
        saveMessageData(conversationHeader);

        return groupChatConversationId;
    }

    /**
     * Returns the conversation's header row, or null when none exists. A null or empty
     * conversationId also returns null, without running a query. createGroupChat treats a null
     * result as proof that a generated id is unused.
     */
    public MessagesData getConversationHeader(String conversationId) {

        MessagesData conversationHeaderData = null;

        if (!TextUtils.isEmpty(conversationId)) {
            String[] columns = null;
            String where = "conversation_id = ? AND message_type = ?";
            String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_TYPE_CONVERSATION_HEAD) };

            Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, null);

            try {
                while (cursor.moveToNext()) {
                    conversationHeaderData = getMessagesDataFromCursor(cursor);
                    break;
                }
            } finally {
                cursor.close();
            }
        }

        return conversationHeaderData;
    }

    /**
     * Same lookup as getConversationHeader, keyed by conversation_session_uri. A null or empty
     * sessionUri returns null without a query, and if several headers share the URI the first in
     * provider order is returned.
     */
    public MessagesData getConversationHeaderBySessionUri(String sessionUri) {

        MessagesData conversationHeaderData = null;

        if (!TextUtils.isEmpty(sessionUri)) {
            String[] columns = null;
            String where = "conversation_session_uri = ? AND message_type = ?";
            String[] whereArgs = { sessionUri, Integer.toString(MessagesData.MESSAGE_TYPE_CONVERSATION_HEAD) };

            Cursor cursor = mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, columns, where, whereArgs, null);

            try {
                while (cursor.moveToNext()) {
                    conversationHeaderData = getMessagesDataFromCursor(cursor);
                    break;
                }
            } finally {
                cursor.close();
            }
        }

        return conversationHeaderData;
    }

    /**
     * Updates only the conversation's header row and returns the number of rows changed, 0 when
     * the conversation has no header.
     */
    public int updateConversationSessionUri(String conversationId, String sessionUri) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("conversation_session_uri", sessionUri);
        String where = "conversation_id=? AND message_type=?";
        String[] whereArgs = { conversationId, Integer.toString(MessagesData.MESSAGE_TYPE_CONVERSATION_HEAD) };

        return mMessagesContentResolver.update(MessagesRepository.Common.CONTENT_URI, updateValues, where, whereArgs);
    }

    /**
     * Writes the three correspondent columns of the row with this _id in a single update and
     * returns the number of rows changed.
     */
    public int updateRecipients(int messageId, String numbers, String names, String status) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("correspondent_phone_number", numbers);
        updateValues.put("correspondent_name", names);
        updateValues.put("correspondent_status", status);

        String where = "_id=?";
        String[] whereArgs = { Integer.toString(messageId) };

        return mMessagesContentResolver.update(MessagesRepository.Common.CONTENT_URI, updateValues, where, whereArgs);
    }

    /**
     * Matches rows by message_reference, the value set by updateMessageId, not by _id. Every row
     * sharing that reference gets the new file_name, and the count of changed rows is returned.
     */
    public int updateVoicemailURI(int messageReference, String fileName) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("file_name", fileName);

        String where = "message_reference=?";
        String[] whereArgs = { Integer.toString(messageReference) };

        return mMessagesContentResolver.update(MessagesRepository.Common.CONTENT_URI, updateValues, where, whereArgs);
    }

    /**
     * Returns an open cursor over file_name for rows with this message_reference. Unlike the other
     * readers, this method does not close it, so the caller must close it.
     */
    public Cursor getMessageVoicemailURI(int messageReference) {
        String[] from = new String[] { "file_name" };
        String where = "message_reference=?";
        String[] whereArgs = { Integer.toString(messageReference) };

        return mMessagesContentResolver.query(MessagesRepository.Common.CONTENT_URI, from, where, whereArgs, null);
    }

    /**
     * Sets MESSAGE_STATUS_CONVERSATION_CLOSED both on the passed object and on the row with its
     * id. The object's id must therefore match a stored row, as it does for objects built by
     * getMessagesDataFromCursor. Returns the update count.
     */
    public int closeConversation(MessagesData messageData) {

        messageData.mMessageStatus = MessagesData.MESSAGE_STATUS_CONVERSATION_CLOSED;

        ContentValues updateValues = new ContentValues();
        updateValues.put("message_status", Integer.valueOf(messageData.mMessageStatus));

        String where = "_id=?";
        String[] whereArgs = { Integer.toString(messageData.id) };

        return mMessagesContentResolver.update(MessagesRepository.Common.CONTENT_URI, updateValues, where, whereArgs);
    }

    /**
     * Sets status 0 on the object, lets recipients write into the object, and then saves the
     * object's three correspondent fields and its status in one update. setRecipients must run
     * first, because the ContentValues are filled from the object's fields afterwards.
     */
    public int reopenConversation(MessagesData messageData, MessageRecipients recipients) {

        messageData.mMessageStatus = 0;

        recipients.setRecipients(messageData);

        ContentValues updateValues = new ContentValues();
        updateValues.put("correspondent_phone_number", messageData.mCorrespondentPhoneNumber);
        updateValues.put("correspondent_name", messageData.mCorrespondentName);
        updateValues.put("correspondent_status", messageData.mCorrespondentStatus);
        updateValues.put("message_status", Integer.valueOf(messageData.mMessageStatus));

        String where = "_id=?";
        String[] whereArgs = { Integer.toString(messageData.id) };

        return mMessagesContentResolver.update(MessagesRepository.Common.CONTENT_URI, updateValues, where, whereArgs);
    }

    /**
     * Reads the current recipients from the header object, adds the new numbers with status 0,
     * writes them back into the object and then saves the three correspondent columns. The
     * database changes only through updateRecipients by conversationHeader.id, so the object must
     * carry the header row's id; the object itself also holds the new recipients afterwards.
     */
    public void addUsersToGroupChat(MessagesData conversationHeader, ArrayList<String> numbers) {
        MessageRecipients recipientsList = MessageRecipients.getRecipients(conversationHeader);

        recipientsList.addNumbersWithStatus(numbers, 0);
        recipientsList.setRecipients(conversationHeader);

        updateRecipients(conversationHeader.id, conversationHeader.mCorrespondentPhoneNumber, conversationHeader.mCorrespondentName, conversationHeader.mCorrespondentStatus);
    }

}
