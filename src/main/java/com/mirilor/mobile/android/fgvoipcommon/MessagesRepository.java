/*
 * Declares the contract of a content provider under a fixed authority: the URIs, MIME types and
 * column names that clients use for the common message rows and the conversations view. Each
 * nested class groups the names of one source and extends BaseColumns, so it also exposes the
 * standard _ID and _COUNT column names. The classes only hold constants and are not instantiated
 * from outside.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import android.net.Uri;
import android.provider.BaseColumns;

public class MessagesRepository
{
	/**
	 * Both CONTENT_URI values are built from this string, so it must equal the authority the
	 * provider is registered under, or resolver calls on these URIs will not reach it.
	 */
	public static final String AUTHORITY = "com.mirilor.provider.MessagesRepository";

	/**
	 * Protected, so only subclasses and classes in this package can create instances.
	 */
	protected MessagesRepository()
	{
	}
	
	public static class Common implements BaseColumns
	{
        /**
         * The path segment "common" selects the per-message rows.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/common");
        /**
         * CONTENT_TYPE and CONTENT are column names, separate from the MIME types
         * CONTENT_ITEM_TYPE and CONTENT_DIR_TYPE, which use Android's single-item and directory
         * cursor prefixes.
         */
        public static final String CONTENT_TYPE = "content_type";
        public static final String CONTENT = "content";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mirilor.provider.messages.common";
        public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.mirilor.provider.messages.common";
        public static final String DEFAULT_SORT_ORDER = "modified DESC";
        
        public static final String MESSAGE_REFERENCE = "message_reference";
        public static final String CONVERSATION_ID = "conversation_id";
        public static final String MESSAGE_TYPE = "message_type";
        public static final String MESSAGE_STATUS = "message_status";
        public static final String MESSAGE_BODY = "message_body";
        public static final String MESSAGE_URI = "message_uri";
        public static final String MESSAGE_TIME = "message_time";
        public static final String CORRESPONDENT_PHONE_NUMBER = "correspondent_phone_number";
        public static final String CORRESPONDENT_NAME = "correspondent_name";
        public static final String MESSAGE_SUBJECT = "message_subject";
        public static final String MESSAGE_PROTOCOL = "message_protocol";
        public static final String MESSAGE_GROUP_TYPE = "message_group_type";
        public static final String ACCOMPANIED_MEDIA = "accompanied_media";	    
        public static final String LOCKED_MESSAGE = "locked_message";
        public static final String DELIVERY_REPORT = "delivery_report";
        public static final String MSTORE_UID = "mstore_uid";
        public static final String DELIVERY_REPORTER_IDS = "delivery_reporter_ids";
        public static final String UNCONFIRMED_SENDING_SUCCESS = "unconfirmed_sending_success";
        public static final String FILE_NAME = "file_name";
        public static final String FILE_TYPE = "file_type";
        public static final String GROUP_CHAT_MAX_SIZE = "group_chat_max_size";
        public static final String FILE_SIZE = "file_size";
        public static final String DISPLAY_REPORT = "display_report";
        public static final String BYTES_TRANSFERED = "bytes_trasfered";
        public static final String MESSAGE_REFERENCE_STR = "message_reference_str";
        public static final String CONVERSATION_CLOSED = "conversation_closed";
        public static final String CONVERSATION_SESSION_URI = "conversation_session_uri";
        public static final String CORRESPONDENT_STATUS = "correspondent_status";
        public static final String ISSPAM = "is_spam";
        public static final String IMDN_RECORDR1 = "imdn_record_r1";
        public static final String IMDN_RECORDR2 = "imdn_record_r2";
        
        /**
         * Private constructors keep these constant holders from being instantiated.
         */
        private Common() {}
	}
	
	public static class ConversationsView implements BaseColumns
	{
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/conversationsview");
        /**
         * The URI path segment and the table name are the same string.
         */
        public static final String CONTENT_TABLE = "conversationsview";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mirilor.provider.messages.conversationsview";
        public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.mirilor.provider.messages.conversationsview";

        public static final String MESSAGE_MIN_ID = "message_min_id";
        public static final String MESSAGE_MAX_ID = "message_max_id";
        public static final String CONVERSATION_ID = "conversation_id";
        /**
         * These two columns carry a "message." prefix, so in SQL they name the columns of the
         * source called message rather than unqualified ones.
         */
        public static final String MESSAGE_TYPE = "message.message_type";
        public static final String MESSAGE_STATUS = "message.message_status";
        public static final String MESSAGE_COUNT = "message_count";
        public static final String CONVERSATION_SUBJECT = "conversation_subject";
        public static final String LINE_ID = "line_id";
        public static final String GROUP_CHAT_MAX_SIZE = "group_chat_max_size";
        public static final String CONVERSATION_CORRESPONDENT_NAME = "conversation_correspondent_name";
        public static final String CONVERSATION_CORRESPONDENT_NUMBER = "conversation_correspondent_number";
        public static final String MESSAGE_GROUP_TYPE = "message_group_type";
        public static final String IMDN_RECORDR1 = "imdn_record_r1";
        public static final String IMDN_RECORDR2 = "imdn_record_r2";
        
        private ConversationsView() {}
	}
}
