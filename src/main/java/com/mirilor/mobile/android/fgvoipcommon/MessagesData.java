/*
 * Carries one message record as a flat set of public fields, filled through a single constructor,
 * plus integer and string codes for status, report, protocol, content and type values. Its natural
 * order puts newer messages first by mMessageTime. The correspondent number, name and status
 * fields hold ';'-joined lists that MessageRecipients parses and rebuilds, with entries aligned by
 * position.
 */
package com.mirilor.mobile.android.fgvoipcommon;

public class MessagesData  implements Comparable<MessagesData>
{
	/**
	 * Status values are not contiguous: 8 to 10 and 19 are unused, and the geolocation codes 110
	 * to 113 are declared out of numeric order.
	 */
	public final static int MESSAGE_STATUS_UNKNOWN = 0;
	public final static int MESSAGE_STATUS_SENDING_INITIATED = 1;
	public final static int MESSAGE_STATUS_SENDING_CONFIRMED = 2;
	public final static int MESSAGE_STATUS_CONFIRMED_RECEPTION = 3;
	public final static int MESSAGE_STATUS_RECEIVED_UNREAD = 4;
	public final static int MESSAGE_STATUS_RECEIVED_AND_READ = 5;
	public final static int MESSAGE_STATUS_SAVED_TO_DRAFTS = 6;
	public final static int MESSAGE_STATUS_SENDING_ERROR = 7;
	public final static int MESSAGE_STATUS_REJECTED = 11;
	public final static int MESSAGE_STATUS_IN_TRANSFER = 12;
	public final static int MESSAGE_STATUS_COMPLETED = 13;
	public final static int MESSAGE_STATUS_CANCELING = 14;
	public final static int MESSAGE_STATUS_CANCELED = 15;
	public final static int MESSAGE_STATUS_ERROR = 16;
	public final static int MESSAGE_STATUS_INCOMING = 17;
	public final static int MESSAGE_STATUS_INCOMING_UNREAD = 18;
	public final static int MESSAGE_STATUS_CONVERSATION_CLOSED = 20;
	public final static int MESSAGE_STATUS_USER_ENTER = 100;
	public final static int MESSAGE_STATUS_USER_EXIT = 101;
	public final static int MESSAGE_STATUS_USER_REJECTED = 102;
	public final static int MESSAGE_STATUS_GEOLOC_CANCELED = 112;
	public final static int MESSAGE_STATUS_GEOLOC_ERROR = 113;
	public final static int MESSAGE_STATUS_GEOLOC_REJECTED = 111;
	public final static int MESSAGE_STATUS_GEOLOC_REQUESTED = 110;

	/**
	 * Delivery and display reports share 0 to 2 for the same three stages. Only display reports
	 * have a fourth value, 3.
	 */
	public final static int DELIVERY_REPORT_NOT_REQUESTED = 0;
	public final static int DELIVERY_REPORT_REQUESTED = 1;
	public final static int DELIVERY_REPORT_RECEIVED = 2;
	public final static int DISPLAY_REPORT_NOT_REQUESTED = 0;
	public final static int DISPLAY_REPORT_REQUESTED = 1;
	public final static int DISPLAY_REPORT_RECEIVED = 2;
	public final static int DISPLAY_REPORT_SENT = 3;
	
	public final static int MESSAGE_PROTOCOL_UNKNOWN = 0;
	public final static int MESSAGE_PROTOCOL_SIP_SMS = 1;
	public final static int MESSAGE_PROTOCOL_LEGACY_SMS = 2;
	public final static int MESSAGE_PROTOCOL_IM = 3;
	
	public final static int CONTENT_TYPE_MESSAGE  = 0;					// text message
	public final static int CONTENT_TYPE_FILE     = 1;					// multimedia file
	public final static int CONTENT_TYPE_GEOLOC   = 2;					// geolocalisation data
	public final static int CONTENT_TYPE_CALL     = 3;					// call
	public final static int CONTENT_TYPE_VOICEMAIL= 4;					// voicemail
	/**
	 * Content type values skip 5.
	 */
	public static final int CONTENT_TYPE_SPAM_MESSAGE = 6;
	public static final int CONTENT_TYPE_NATIVE_GROUP_MESSAGE = 7;
	
	/**
	 * Type codes reuse numbers across groups: 1 is both MESSAGE_TYPE_OUTGOING and
	 * MESSAGE_TYPE_CALL_INCOMING, and 2 is both INCOMING and CALL_OUTGOING, so a stored type value
	 * alone does not tell which group it belongs to.
	 */
	public final static int MESSAGE_TYPE_UNKNOWN  				= 0;	// undefined
	public final static int MESSAGE_TYPE_OUTGOING 				= 1;
	public final static int MESSAGE_TYPE_INCOMING 				= 2;
	public final static int MESSAGE_TYPE_CALL_INCOMING 			= 1;	// phone call
	public final static int MESSAGE_TYPE_CALL_OUTGOING 			= 2;	// phone call
	public final static int MESSAGE_TYPE_CALL_MISSED 			= 3;	// phone call
	public final static int MESSAGE_TYPE_CALL_MISSED_OUTGOING	= 4;	// phone call
	public final static int MESSAGE_TYPE_CONVERSATION_HEAD 		= 5;
	public final static int MESSAGE_TYPE_STATUS_INCOMING		= 6;	// status message
	public final static int MESSAGE_TYPE_STATUS_OUTGOING		= 7;	// status message
	public final static int MESSAGE_TYPE_VOICEMAIL_INCOMING     = 8;	// Voice mail
	public final static int MESSAGE_TYPE_VOICEMAIL_OUTGOING     = 9;    // Voice mail
	public final static int MESSAGE_TYPE_FAX_INCOMING           = 10;
	public final static int MESSAGE_TYPE_FAX_OUTGOING           = 11;
	public final static int MESSAGE_TYPE_SMS_INCOMING           = 12;   // phone message
	public final static int MESSAGE_TYPE_SMS_OUTGOING           = 13;   // phone message
	public final static int MESSAGE_TYPE_MMS_INCOMING           = 14;   // phone message
	public final static int MESSAGE_TYPE_MMS_OUTGOING           = 15;   // phone message
	
	public final static int MESSAGE_NOT_LOCKED = 0;
	public final static int MESSAGE_LOCKED = 1;
	
	/**
	 * These reuse 3 and 4, the values of MESSAGE_TYPE_CALL_MISSED and
	 * MESSAGE_TYPE_CALL_MISSED_OUTGOING.
	 */
	public final static int MESSAGE_TYPE_FILE_OUTGOING  = 3;
	public final static int MESSAGE_TYPE_FILE_INCOMING = 4;

	/**
	 * Group type and group chat size codes are strings, matching the String fields
	 * mMessageGroupType and mGroupChatMaxSize.
	 */
	public final static String MESSAGE_GROUP_TYPE_NONE = "1";
	public final static String MESSAGE_GROUP_TYPE_SMS = "2";
	public final static String MESSAGE_GROUP_TYPE_CHAT  = "3";
	public final static String MESSAGE_GROUP_CHAT_MAX_SIZE = "0";
	
	/**
	 * id and addUriId are not set by the constructor and keep these initial values until a caller
	 * assigns them.
	 */
	public int id = 0;
	public String addUriId = "";
	public String mMessageReferenceStr;
	public String mConversationId;
	public int mMessageType;
	public int mMessageStatus;
	public String mMessageBody;
	public long mMessageTime;
	public String mMessageSubject;
	/**
	 * Holds the ';'-joined recipient numbers. mCorrespondentName and mCorrespondentStatus hold the
	 * matching names and statuses at the same positions.
	 */
	public String mCorrespondentPhoneNumber;
	public String mCorrespondentName;
	public int mMessageProtocol;
	public String mAccompaniedMedia;
	public int mLockedMessage;
	public int mDeliveryReportStatus;
	public String mReportersIndividualIds;
	public String mUnconfirmedSendingSuccess;
	public String mFileName;
	public long mFileSize;
	public int mFileType;
	public int mDisplayReportStatus;
	public long mBytesTransfered;
	public boolean mConversationClosed;
	public String mConversationSessionUri;
	public String mCorrespondentStatus;
	public int mContentType;
	public String mContent;
	public String mMessageGroupType;
	public String mGroupChatMaxSize;
	public String mImdnRecordR1;
	public String mImdnRecordR2;
	
	/**
	 * Copies each argument into the field of the same name, one to one, with no checks or
	 * defaults. Many neighbouring parameters share a type, so a swapped argument still compiles;
	 * callers must follow this exact order.
	 */
	public MessagesData(String messageReferenceStr, String conversationId,
						int messageType, int messageStatus,
						String messageBody, long messageTime,
						String messageSubject, String correspondentPhoneNumber,
						String correspondentName, int messageProtocol,
						String accompaniedMedia, int lockedMessage,
						int deliveryReportStatus, String reportersIndividualIds,
						String unconfirmedSendingSuccess, String fileName,
						long fileSize, int fileType,
						int displayReportStatus, long bytesTransfered,
						boolean conversationClosed, String conversationSessionUri,
						String correspondentStatus, int contentType,
						String content, String messageGroupType,
						String groupChatMaxSize, String imdnRecordR1,
						String imdnRecordR2)
	{
		super();

		mMessageReferenceStr = messageReferenceStr;
		mConversationId = conversationId;
		mMessageType = messageType;
		mMessageStatus = messageStatus;
		mMessageBody = messageBody;
		mMessageTime = messageTime;
		mMessageSubject = messageSubject;
		mCorrespondentPhoneNumber = correspondentPhoneNumber;
		mCorrespondentName = correspondentName;
		mMessageProtocol = messageProtocol;
		mAccompaniedMedia = accompaniedMedia;
		mLockedMessage = lockedMessage;
		mDeliveryReportStatus = deliveryReportStatus;
		mReportersIndividualIds = reportersIndividualIds;
		mUnconfirmedSendingSuccess = unconfirmedSendingSuccess;
		mFileName = fileName;
		mFileSize = fileSize;
		mFileType = fileType;
		mDisplayReportStatus = displayReportStatus;
		mBytesTransfered = bytesTransfered;
		mConversationClosed = conversationClosed;
		mConversationSessionUri = conversationSessionUri;
		mCorrespondentStatus = correspondentStatus;
		mContentType = contentType;
		mContent = content;
		mMessageGroupType = messageGroupType;
		mGroupChatMaxSize = groupChatMaxSize;
		mImdnRecordR1 = imdnRecordR1;
		mImdnRecordR2 = imdnRecordR2;
	}

	@Override
	public int compareTo(MessagesData messagesData)
	{
		// Orders by descending time: a message at 200 against one at 100 returns -1, so the later
		// message sorts first. Equal times give 0.
		if (mMessageTime > messagesData.mMessageTime)
		{
			return -1;
		}
		else if (mMessageTime < messagesData.mMessageTime)
		{
			return 1;
		}
		
		return 0;
	}

	/** Read state of a voicemail message, as the IMAP module derives it from the server's flags. */
	public static class VoiceMessageReadOrUnread {
		public static final int _NONE = 0;
		public static final int MESSAGE_UNREAD = 1;
		public static final int MESSAGE_READ = 2;
	}
}
