package com.norlerel.android.messaging.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.messaging.provider.Telephony;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

/**
 *
 * The class represent message. Includes logic to map sms/mms database row to
 * message object also provide helpful methods for sms/mms to manipulate with
 * the message.
 *
 *
 */
public class Message {

    /** The Constant TAG for Logger class. */
    private static final String TAG = "Message";

    /** Message types. */
    private static final String MESSAGE_TYPE_SMS = "sms";
    private static final String MESSAGE_TYPE_MMS = "mms";

    /** Types of message browse and their values. */
    public static final int INCOMING_ITEM_TYPE_SMS = 0;
    public static final int OUTGOING_ITEM_TYPE_SMS = 1;
    public static final int INCOMING_ITEM_TYPE_MMS = 2;
    public static final int OUTGOING_ITEM_TYPE_MMS = 3;

    /** Extended projection covering both SMS and MMS columns. */
    public static final String[] PROJECTION_EXT = {"transport_type", "_id", "thread_id", "address", "body", "date",
            "date_sent", "read", "type", "status", "locked", "error_code", "sub", "sub_cs", "date", "date_sent", "read",
            "m_type", "msg_box", "d_rpt", "rr", "err_type", "locked", "st"};

    /** Map of cursor columns position. */
    public static class ColumnsMap {

        /** The column position of column contains type of the message. */
        public int mColumnMsgType;

        /** The column position of column contains id of the message. */
        public int mColumnMsgId;

        /** The column position of column contains conversation id of the message. */
        public int mColumnConversationId;

        /** The column position of column contains recipient address of the message. */
        public int mColumnSmsAddress;

        /** The column position of column contains body of the message. */
        public int mColumnSmsBody;

        /** The column position of column contains message date. */
        public int mColumnSmsDate;

        /** The column position of column contains message sent date. */
        public int mColumnSmsDateSent;

        /** The column position of column contains message status (read/unread). */
        public int mColumnSmsRead;

        /** The column position of column contains message type (outbox, inbox). */
        public int mColumnSmsType;

        /** The column position of column contains message status (sent, failed, none). */
        public int mColumnSmsStatus;

        /** The column position of column contains status if the message is locked. */
        public int mColumnSmsLocked;

        /** The column position of column contains error code of the message. */
        public int mColumnSmsErrorCode;

        /** The column position of column contains subject of the message. */
        public int mColumnMmsSubject;

        /** The column position of column contains subject charset of the message. */
        public int mColumnMmsSubjectCharset;

        /** The column position of column contains date sent/received. */
        public int mColumnMmsDate;

        /** The column position of column contains date sent. */
        public int mColumnMmsDateSent;

        /** The column position of column contains status of read value. */
        public int mColumnMmsRead;

        /** The column position of column contains message type. */
        public int mColumnMmsMessageType;

        /** The column position of column contains message box (sent, received). */
        public int mColumnMmsMessageBox;

        /** The column position of column contains delivery report. */
        public int mColumnMmsDeliveryReport;

        /** The column position of column contains read report. */
        public int mColumnMmsReadReport;

        /** The column position of column contains error type. */
        public int mColumnMmsErrorType;

        /** The column position of column contains locked indicator. */
        public int mColumnMmsLocked;

        /** The column position of column contains status of sending result. */
        public int mColumnMmsStatus;

        /** The column position of column contains information if MMS contains only text. */
        public int mColumnMmsTextOnly;

        /**
         * Instantiates a new columns map with the default column positions.
         */
        public ColumnsMap() {
            // Positions 0 to 23 match PROJECTION_EXT entry for entry. Reordering or inserting a
            // name in that array means changing these numbers too.
            mColumnMsgType = 0;
            mColumnMsgId = 1;
            mColumnConversationId = 2;
            mColumnSmsAddress = 3;
            mColumnSmsBody = 4;
            mColumnSmsDate = 5;
            mColumnSmsDateSent = 6;
            mColumnSmsRead = 7;
            mColumnSmsType = 8;
            mColumnSmsStatus = 9;
            mColumnSmsLocked = 10;
            mColumnSmsErrorCode = 11;
            mColumnMmsSubject = 12;
            mColumnMmsSubjectCharset = 13;
            mColumnMmsDate = 14;
            mColumnMmsDateSent = 15;
            mColumnMmsRead = 16;
            mColumnMmsMessageType = 17;
            mColumnMmsMessageBox = 18;
            mColumnMmsDeliveryReport = 19;
            mColumnMmsReadReport = 20;
            mColumnMmsErrorType = 21;
            mColumnMmsLocked = 22;
            mColumnMmsStatus = 23;
            mColumnMmsTextOnly = 24;
        }

        /**
         * Instantiates a new columns map.
         * @param cursor
         */
        public ColumnsMap(final Cursor cursor) {
            // Each lookup has its own try, so a missing column leaves just that field at 0 and the
            // rest are still resolved. SMS and MMS fields that share a name, such as date, resolve
            // to the same index here.
            try {
                mColumnMsgType = cursor.getColumnIndexOrThrow("transport_type");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMsgId = cursor.getColumnIndexOrThrow("_id");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnConversationId = cursor.getColumnIndexOrThrow("thread_id");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnSmsAddress = cursor.getColumnIndexOrThrow("address");
            } catch (IllegalArgumentException e) {
            }

            try {
                mColumnSmsBody = cursor.getColumnIndexOrThrow("body");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnSmsDate = cursor.getColumnIndexOrThrow("date");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnSmsDateSent = cursor.getColumnIndexOrThrow("date_sent");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnSmsRead = cursor.getColumnIndexOrThrow("read");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnSmsType = cursor.getColumnIndexOrThrow("type");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnSmsStatus = cursor.getColumnIndexOrThrow("status");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnSmsLocked = cursor.getColumnIndexOrThrow("locked");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnSmsErrorCode = cursor.getColumnIndexOrThrow("error_code");
            } catch (IllegalArgumentException e) {
            }

            try {
                mColumnMmsSubject = cursor.getColumnIndexOrThrow("sub");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMmsSubjectCharset = cursor.getColumnIndexOrThrow("sub_cs");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMmsDate = cursor.getColumnIndexOrThrow("date");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMmsDateSent = cursor.getColumnIndexOrThrow("date_sent");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMmsRead = cursor.getColumnIndexOrThrow("read");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMmsMessageType = cursor.getColumnIndexOrThrow("m_type");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMmsMessageBox = cursor.getColumnIndexOrThrow("msg_box");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMmsDeliveryReport = cursor.getColumnIndexOrThrow("d_rpt");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMmsReadReport = cursor.getColumnIndexOrThrow("rr");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMmsErrorType = cursor.getColumnIndexOrThrow("err_type");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMmsLocked = cursor.getColumnIndexOrThrow("locked");
            } catch (IllegalArgumentException e) {
            }
            try {
                mColumnMmsStatus = cursor.getColumnIndexOrThrow("st");
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /** The default sort order. */
    public static final String DEFAULT_SORT_ORDER = "normalized_date ASC";

    /** The _id column */
    private long mMsgId;

    /** The thread_id column */
    private long mConversationId;

    /** The address column */
    private String mAddress;

    /** The body column */
    private String mBody;

    /** The date column */
    private long mDate;

    /** The date sent column */
    private long mDateSent;

    /** The delivery request indicator */
    private boolean mIsDeliverReportRequested = false;

    /** The read indicator */
    private boolean mIsRead;

    /** The type column */
    private int mType;

    /** The locked in indicator */
    private boolean mIsLocked;

    /** The message status column */
    private int mStatus;
    private int mMessageType;
    private int mErrorCode;

    private int mErrorType;
    private String mSubject;
    private String mSubjectCharset;
    private boolean mReadReport;
    private int mBoxId;
    private int mMessageSize;
    private int mMmsStatus;

    /** Content type */
    private String mContentType;
    private String mMmsId;
    private String mFileName;

    private String mMsgType;

    /** The message URI. */
    private Uri mMessageUri;

    /**
     * -1 means no view type has been assigned. The item type constants above use 0 to 3.
     */
    private int mItemViewType = -1;

    private ColumnsMap mColumnsMap;

    /**
     * This is null when the outgoing-message constructor is used, which also leaves mColumnsMap
     * null. fillFromCursor and the MMS lookup methods then fail, so one of the context
     * constructors is needed.
     */
    private Context mContext;

    /**
     * The constructor of outgoing message.
     *
     * @param conversationId
     *            : the conversation ID
     * @param address
     *            : the phone number of recipient
     * @param date
     *            : the date when message was sent
     * @param type
     *            : the content type of the message
     * @param body
     *            : the body of message
     */
    public Message(final long conversationId,
            final String address,
            final long date,
            final String type,
            final String body) {
        // remember the values
        mConversationId = conversationId;
        // mMsgType stays null here, so isSms and isMms are both false until setTypeDescriminator
        // is called.
        mAddress = address;
        mDate = date;
        mContentType = type;
        mBody = body;
    }

    /** The constructor
     * @param context.
     */
    public Message(final Context context) {
        mContext = context;
        mColumnsMap = new ColumnsMap();
    }

    /**
     * The constructor of Message from message ID
     * @param messageId
     * @param type
     */
    public Message(final Context context, final long messageId, final String type) {
        mContext = context;
        mColumnsMap = new ColumnsMap();
        // The load result is not checked. If nothing is loaded, the fields keep their defaults.
        loadFromMessageId(messageId, type);
    }

    /**
     * The constructor of Message from cursor
     *
     * @param context
     * @param cursor
     */
    public Message(final Context context, final Cursor cursor) {
        mContext = context;
        // Default positions are used, so the cursor must have the PROJECTION_EXT column order and
        // include transport_type at 0.
        mColumnsMap = new ColumnsMap();
        fillFromCursor(context, this, cursor, null);
    }

    /**
     * The constructor of Message from cursor
     *
     * @param context.
     * @param cursor.
     */
    public Message(final Context context, final Cursor cursor, final String msgType) {
        mContext = context;
        // Positions are found by name, so any column order works. A non-null msgType replaces the
        // transport_type column as the discriminator.
        mColumnsMap = new ColumnsMap(cursor);
        fillFromCursor(context, this, cursor, msgType);
    }

    /**
     * Load message from message ID
     * @param messageId
     * @param type
     * @return
     */
    private boolean loadFromMessageId(final long messageId, final String type) {
        boolean result = false;
        Cursor cursor = null;

        try {
            final ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(Telephony.Sms.CONTENT_URI, Telephony.Sms.PROJECTION, "_id=?",
                    new String[] { String.valueOf(messageId) }, null);
            // An empty result leaves the fields untouched and returns false. The columns are found
            // by name, since PROJECTION has no transport_type column.
            if (cursor != null && cursor.moveToFirst()) {
                mColumnsMap = new ColumnsMap(cursor);
                fillFromCursor(mContext, this, cursor, type);
                result = true;
            } else {
                Log.e(TAG, "loadFromMessageId: Can't find message ID "
                 + messageId);
            }

        } catch (final Exception e) {
            Log.e(TAG, "loadFromMessageId: Can't find message ID " + messageId);
            result = true;
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Fills the Message properties from cursor.
     *
     * @param cursor
     *            the cursor to build a Message
     * @param msg
     *            message to be filled
     * @param type
     *            the type of message or null
     */
    public void fillFromCursor(final Context context, final Message msg, final Cursor cursor, String type) {
        // Only msg's fields are written under msg's lock. Column positions come from this object's
        // mColumnsMap, so the cursor must match this map even when msg is a different object.
        synchronized (msg) {
            if (type == null) {
                msg.mMsgType = cursor.getString(mColumnsMap.mColumnMsgType);
            } else {
                msg.mMsgType = type;
            }
            // A null discriminator, whether passed in or read from a null transport_type value,
            // makes this equals call throw NullPointerException. Any value other than "sms" or
            // "mms" only logs and leaves msg unfilled.
            if (msg.getTypeDescriminator().equals(MESSAGE_TYPE_SMS)) {
                msg.mReadReport = false;
                msg.mMsgId = cursor.getLong(mColumnsMap.mColumnMsgId);
                msg.mConversationId = cursor.getLong(mColumnsMap.mColumnConversationId);

                msg.mAddress = cursor.getString(mColumnsMap.mColumnSmsAddress);

                msg.mBody = cursor.getString(mColumnsMap.mColumnSmsBody);
                msg.mDate = cursor.getLong(mColumnsMap.mColumnSmsDate);
                msg.mDateSent = cursor.getLong(mColumnsMap.mColumnSmsDateSent);
                msg.mIsRead = (cursor.getInt(mColumnsMap.mColumnSmsRead) != 0);
                msg.mType = cursor.getInt(mColumnsMap.mColumnSmsType);
                msg.mStatus = cursor.getInt(mColumnsMap.mColumnSmsStatus);
                msg.mIsLocked = (cursor.getInt(mColumnsMap.mColumnSmsLocked) != 0);

                // The id comes from this object's mMsgId, not msg's. The two agree when msg is
                // this, as in every constructor here.
                msg.mMessageUri =
                        ContentUris.withAppendedId(
                                Telephony.Sms.CONTENT_URI,
                                mMsgId);

            } else if (msg.getTypeDescriminator().equals(MESSAGE_TYPE_MMS)) {

                msg.mMsgId = cursor.getLong(mColumnsMap.mColumnMsgId);
                msg.mBoxId = cursor.getInt(mColumnsMap.mColumnMmsMessageBox);
                // The box (inbox 1, sent 2, outbox 4) is what the direction and status checks read.
                msg.mType = msg.mBoxId;
                msg.mMessageType = cursor.getInt(mColumnsMap.mColumnMmsMessageType);
                msg.mErrorCode = cursor.getInt(mColumnsMap.mColumnMmsErrorType);

                msg.mSubject = cursor.getString(mColumnsMap.mColumnMmsSubject);

                // MMS dates are stored in seconds
                msg.mDate = cursor.getLong(mColumnsMap.mColumnMmsDate) * 1000L;
                // Not scaled by 1000, unlike mDate just above.
                msg.mDateSent = cursor.getLong(mColumnsMap.mColumnMmsDateSent);
                msg.mIsRead = (cursor.getInt(mColumnsMap.mColumnMmsRead) != 0);

                msg.mIsLocked = (cursor.getInt(mColumnsMap.mColumnMmsLocked) != 0);
                msg.mReadReport = false;

                // Each MMS row triggers three more provider queries (addresses, file name, text),
                // all made while holding msg's lock.
                msg.mAddress = getAddressNumber(msg.mMsgId);
                msg.mFileName = getFileNameFromMms(msg.mMsgId);
                msg.mBody = getTextContentFromMms(msg.mMsgId);

                // Always 0 for messages filled from a cursor.
                msg.mMessageSize = 0;
                msg.mMmsStatus = cursor.getInt(mColumnsMap.mColumnMmsStatus);


                msg.mMessageUri =
                        ContentUris.withAppendedId(
                                Telephony.Mms.CONTENT_URI,
                                mMsgId);

            } else {

                Log.e(TAG, "Unknown type of message: " + msg.getTypeDescriminator());
            }
        }

    }

    /**
     *
     * @param id .
     * @return text.
     */
    public String getTextContentFromMms(final long id) {
        final String selectionPart = "mid=" + id;
        final Uri uri = Uri.parse("content://mms/part");
        Cursor cursor = null;
        String textContent = null;
        try {
            cursor = mContext.getContentResolver().query(
                    uri,
                    null,
                    selectionPart,
                    null,
                    null);
            // The parts are examined in order until the first text/plain one; the result is null
            // when the message has none.
            while (textContent == null && cursor != null && cursor.moveToNext()) {
                final String partId = cursor.getString(cursor.getColumnIndex("_id"));
                final String type = cursor.getString(cursor.getColumnIndex("ct"));
                if ("text/plain".equals(type)) {
                    final String data = cursor.getString(cursor.getColumnIndex("_data"));
                    // A non-null _data means the text is stored in a file and has to be streamed.
                    // Otherwise it is inline in the text column.
                    if (data != null) {
                        textContent = getMmsText(partId);
                    } else {
                        textContent = cursor.getString(cursor
                                .getColumnIndex("text"));
                    }
                }
            }
        } catch (final Exception e) {
            // The finally block checks isClosed, so closing here does not close twice. Exceptions
            // are swallowed, and the text found so far, or null, is returned.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return textContent;
    }

    /**
     *
     * @param id .
     * @return text.
     */
    private String getMmsText(final String id) {
        final Uri partURI = Uri.parse("content://mms/part/" + id);
        InputStream is = null;
        final StringBuilder sb = new StringBuilder();
        try {
            is = mContext.getContentResolver().openInputStream(partURI);
            if (is != null) {
                // Text is decoded as UTF-8. readLine drops line breaks, so "a\nb" comes back as
                // "ab". The result is "" when no stream opens or reading fails before any line.
                final InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                final BufferedReader reader = new BufferedReader(isr);
                String temp = reader.readLine();
                while (temp != null) {
                    sb.append(temp);
                    temp = reader.readLine();
                }
            }
        } catch (final IOException e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) { }
            }
        }
        return sb.toString();
    }

    /**
     *
     * @param id
     * @return bitmap.
     */
    public Bitmap getImageContentFromMms(final long id) {
        final String selectionPart = "mid=" + id;
        final Uri uri = Uri.parse("content://mms/part");
        Cursor cursor = null;
        Bitmap bitmap = null;
        try {
            cursor = mContext.getContentResolver().query(
                    uri,
                    null,
                    selectionPart,
                    null,
                    null);
            while (bitmap == null && cursor != null && cursor.moveToNext()) {
                final String partId = cursor.getString(cursor.getColumnIndex("_id"));
                final String type = cursor.getString(cursor
                        .getColumnIndex("ct"));
                // The first part of one of these five image types is decoded. Anything else gives
                // null.
                if ("image/jpeg".equals(type) || "image/bmp".equals(type)
                        || "image/gif".equals(type) || "image/jpg".equals(type)
                        || "image/png".equals(type)) {
                    bitmap = getMmsImage(partId);
                }
            }
        } catch (final Exception e) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bitmap;
    }

    /**
     *
     * @param mid
     * @return bitmap.
     */
    private Bitmap getMmsImage(final String mid) {
        final Uri partURI = Uri.parse("content://mms/part/" + mid);
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = mContext.getContentResolver().openInputStream(partURI);
            // The result is null when the stream cannot be decoded as an image.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (final IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     *
     * @param mid .
     * @return file name of MMS.
     */
    public String getFileNameFromMms(final long mid) {
        final String selectionPart = "mid=" + mid;
        final Uri uri = Uri.parse("content://mms/part");
        Cursor cursor = null;
        String textContent = null;
        try {
            cursor = mContext.getContentResolver().query(
                    uri,
                    null,
                    selectionPart,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // The fn column of the first part only. The result is null when the message has no
                // parts.
                textContent = cursor.getString(cursor.getColumnIndex("fn"));
            }
        } catch (final Exception e) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return textContent;
    }


    /**
     * Get Mms address number.
     * @param msgId - message ID
     * @return Mms address number from the message Id.
     */
    private String getAddressNumber(final long msgId) {
        String selectionPart = null;
        Cursor cursor = null;
        // Starts as "" rather than null, so callers get "" when no address is found.
        String address = "";
        selectionPart = new String("msg_id=" + msgId);

        // one number to get address of one message
        final Uri uri = Uri.parse(MessageFormat.format("content://mms/{0}/addr", String.valueOf(msgId)));
        try {
            cursor = mContext.getContentResolver().query(uri, null, selectionPart, null, null);
            if (cursor != null & cursor.moveToFirst()) {
                do {
                    String add = cursor.getString(cursor.getColumnIndex("address"));
                    if (add != null) {
                        try {
                            // An entry is appended only if it parses as a long once dashes are
                            // removed. For example, "555-0100" parses as 5550100 and is kept as
                            // "555-0100;". An entry that is not numeric, such as an e-mail
                            // sender, is kept only when it comes first.
                            Long.parseLong(add.replace("-", ""));
                            address += add;
                            address += ";";
                        } catch (final NumberFormatException nfe) {
                            if (address.isEmpty()) {
                                address = add + ";";
                            }
                        }
                    }
                } while (cursor.moveToNext());
                // Drops the trailing separator: "5550100;5550199;" becomes "5550100;5550199". If
                // nothing was appended, substring throws; the exception is caught below and "" is
                // returned.
                address = address.substring(0, address.lastIndexOf(";"));
            }
            return address;
        } catch (final Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return address;
    }

    /**
     * @return the message URI from DB.
     */
    public Uri getMessageUri() {
        // Falls back to an SMS URI only when no URI was set and the id is positive. Ids of 0 or
        // below, including the negative ids of combined-inbox messages, give null.
        if ((mMessageUri == null) && (mMsgId > 0)) {
            mMessageUri =
                    ContentUris.withAppendedId(
                            Telephony.Sms.CONTENT_URI,
                            mMsgId);
        }
        return mMessageUri;
    }

    /** Get the message Type Discriminator */
    public String getTypeDescriminator() {
        return mMsgType;
    }

    /** Set the message Type Discriminator */
    public void setTypeDescriminator(final String typeDescriminator) {
        mMsgType = typeDescriminator;
    }

    /**
     *
     * @return message ID.
     */
    public long getMsgId() {
        return mMsgId;
    }

    /**
     *
     * @param msgId - message ID.
     */
    public void setMsgId(final long msgId) {
        mMsgId = msgId;
    }

    /**
     *
     * @returns Conversation Id.
     */
    public long getConversationId() {
        return mConversationId;
    }

    /**
     *
     * @param id - conversation Id.
     */
    public void setConversationId(final long id) {
        mConversationId = id;
    }

    public boolean isNativeMessageInCombinedInbox() {
        // A negative id marks a native message, and only while the combined inbox is in use.
        return Telephony.USING_COMBINED_INBOX && mMsgId < 0;
    }

    /**
     *
     * @returns Address.
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     *
     * @param address .
     */
    public void setAddress(final String address) {
        mAddress = address;
    }

    /**
     *
     * @returns Body.
     */
    public String getBody() {
        return mBody;
    }

    /**
     *
     * @param body .
     */
    public void setBody(final String body) {
        mBody = body;
    }

    /** Set message Date (ms). */
    public void setDate(final long messageDate) {
        mDate = messageDate;
    }

    /** Set DateSent. */
    public void setDateSent(final long dateSent) {
        mDateSent = dateSent;
    }

    /** Get message DateSent (ms). */
    public long getDateSent() {
        return mDateSent;
    }

    /**
     * Get message Date (ms).
     *
     * @return
     */
    public long getDate() {
        return mDate;
    }

    /**
     *
     * @return MMS ID.
     */
    public String getMmsId() {
        return mMmsId;
    }

    public void setMmsId(final String mmsId) {
        mMmsId = mmsId;
    }

    /**
     *
     * @return content type.
     */
    public String getContentType() {
        return mContentType;
    }

    public void setContentType(final String contentType) {
        mContentType = contentType;
    }

    /**
     * File name of MMS.
     */
    public String getFileName() {
        return mFileName;
    }

    public void setFileName(final String fileName) {
        mFileName = fileName;
    }

    /** Return true if message already read. */
    public boolean isRead() {
        return mIsRead;
    }

    /**
     *
     * @param isRead
     */
    public void setIsRead(final boolean isRead) {
        mIsRead = isRead;
    }

    /** Return type of the message. */
    public int getType() {
        return mType;
    }

    /** Set type of the message. */
    public void setType(final int type) {
        mType = type;
    }

    /** Returns true if message is locked. */
    public boolean isLocked() {
        return mIsLocked;
    }

    /** Set message as locked. */
    public void setIsLocked(final boolean locked) {
        mIsLocked = locked;
    }

    /** Returns status of message. */
    public int getStatus() {
        return mStatus;
    }

    /** Set status of message. */
    public void setStatus(final int status) {
        mStatus = status;
    }

    /**
     *
     * @return subject.
     */
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(final String subject) {
        mSubject = subject;
    }

    public String getMessageSentTime() {
        return MingleUtils.Date.getMessageTimeStamp(mDate);
    }

    public boolean isMms() {
        return mMsgType != null && mMsgType.equals(MESSAGE_TYPE_MMS);
    }

    public boolean isSms() {
        return mMsgType != null && mMsgType.equals(MESSAGE_TYPE_SMS);
    }

    /**
     *  Returns true if message is from me, i.e. its type is neither inbox (1) nor all (0).
     */
    public boolean isMe(){
        // For MMS, mType holds the message box. With mMsgType null, both checks are false and
        // this returns true.
        final boolean isMmsIncoming =
                isMms() && (mType == 1 || mType == 0);

        final boolean isSmsIncoming =
                isSms() && (mType == Telephony.Sms.MESSAGE_TYPE_INBOX || mType == 0);

        return !(isMmsIncoming || isSmsIncoming);
    }

    /** Return true if message is outgoing - pending to be send or already sent. */
    public boolean isOutgoingMessage() {
        // MMS: outbox (4) or sent (2)
        final boolean isMmsMine =
                isMms() && (mType == 4 || mType == 2);

        // SMS: failed (5), outbox (4), queued (6) or sent (2)
        final boolean isSmsMine =
                isSms() && (
                        mType == Telephony.Sms.MESSAGE_TYPE_FAILED ||
                        mType == Telephony.Sms.MESSAGE_TYPE_OUTBOX ||
                        mType == Telephony.Sms.MESSAGE_TYPE_QUEUED ||
                        mType == Telephony.Sms.MESSAGE_TYPE_SENT);

        return isMmsMine || isSmsMine;
    }

    /**
     * Return true if message is being send .i.e message box is equal to outbox.
     */
    public boolean isSending() {
        // For SMS this holds for outbox (4) and queued (6). Failed (5) and sent (2) are excluded.
        return !isFailedMessage() && !isSentMessage() && isOutgoingMessage();
    }

    /** Return true if sending process is failed. */
    public boolean isFailedMessage() {
        // For MMS, mErrorCode holds err_type; 10 and above are permanent errors.
        final boolean isMmsFailed =
                isMms() && mErrorCode >= 10;

        final boolean isSmsFailed =
                isSms() && mType == Telephony.Sms.MESSAGE_TYPE_FAILED;

        return isMmsFailed || isSmsFailed;
    }

    /** Return true if message is sent. */
    public boolean isSentMessage() {
        final boolean isMmsSent =
                isMms() && mType == 2;

        final boolean isSmsSent =
                isSms() && mType == Telephony.Sms.MESSAGE_TYPE_SENT;

        return isMmsSent || isSmsSent;
    }

    /** Mark the message as failed. */
    public void setAsFailedMessage() {
        // The values written match the tests in isFailedMessage: type 5 for SMS, and an error code
        // of at least 10 for MMS. This does nothing while the discriminator is neither "sms" nor
        // "mms".
        if (isSms()) {
            mType = Telephony.Sms.MESSAGE_TYPE_FAILED;
        } else if (isMms()) {
            mErrorCode = 10;
        }

    }

    /**
     * Set message as delivery report requested.
     *
     * @param isDeliveryReportRequested
     */
    public void setDeliveryReport(final boolean isDeliveryReportRequested) {
        mIsDeliverReportRequested = isDeliveryReportRequested;
    }

    /**
     * Returns true if delivery report for message is enabled
     *
     * @return
     */
    public boolean isDeliveryReportRequested() {
        return mIsDeliverReportRequested;
    }

    public int getItemViewType() {
        return mItemViewType;
    }

    public void setItemViewType(final int itemViewType) {
        mItemViewType = itemViewType;
    }
}
