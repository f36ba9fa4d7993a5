package com.norlerel.android.rcs.im;

import com.norlerel.androidui.utils.NorlerelUtils.FileType;

import java.nio.ByteBuffer;

/**
 * Java side of the native instant messaging layer. Methods declared native are requests into
 * native code. Each public non-native method receives a result or indication and forwards it to
 * the one observer given at construction. The file fields are packed into a FileInfo where one is
 * expected. The int constants below travel across these calls as plain ints, so changing a value
 * changes what the other side receives.
 */
public class InstantMessagingAdapter {
	private InstantMessagingObserver mObserver = null;

    /**
     * Application codes 0–4 for a file transfer. They reuse the same small numbers as
     * FGIMC_FILE_TYPE_xxx, so an int from one family must not be passed where the other is
     * expected.
     */
    public static final int FGIMC_FILE_APP_MESSAGING_SHARE = 0;
    public static final int FGIMC_FILE_APP_IN_CALL_SHARE = 1;
    public static final int FGIMC_FILE_APP_AUDIO_VIDEO_MAIL = 2;
    public static final int FGIMC_FILE_APP_AUDIO_VIDEO_GREETING = 3;
    public static final int FGIMC_FILE_APP_GEOLOCATION_SHARE = 4;

    /* Image file type */
    public static final int FGIMC_FILE_TYPE_IMAGE   = 0;
    /* Audio file type */
    public static final int FGIMC_FILE_TYPE_AUDIO   = 1;
    /* Video file type */
    public static final int FGIMC_FILE_TYPE_VIDEO   = 2;
    /* Text file type */
    public static final int FGIMC_FILE_TYPE_TXT     = 3;
    /* pdf file type */
    public static final int FGIMC_FILE_TYPE_PDF     = 4;
    /* Zip file type */
    public static final int FGIMC_FILE_TYPE_ZIP     = 5;
    /* vCard file type */
    public static final int FGIMC_FILE_TYPE_VCARD   = 6;
    /* Geolocation Push Message */
    public static final int FGIMC_FILE_TYPE_GEOLOCATION_PUSH = 7;
    /* Multipart type */
    public static final int FGIMC_FILE_TYPE_MULTIPART_MIXED = 8;
    /* Other file type */
    public static final int FGIMC_FILE_TYPE_OTHER   = 9;

    /* No approach specified */
    public static final int FGIMC_FILE_ICON_UNKNOWN = 0;
    /* Web source for icon */
    public static final int FGIMC_FILE_ICON_URL     = 1;
    /* MIME part ID source for icon */
    public static final int FGIMC_FILE_ICON_CID     = 2;

    /* No date attribute specified */
    public static final int FGIMC_FILE_DATE_UNDEFINED = 0;
    /* Date when the file was created */
    public static final int FGIMC_FILE_DATE_CREATED   = 1;
    /* Date when the file was last modified */
    public static final int FGIMC_FILE_DATE_MODIFIED  = 2;
    /* Date when the file was last read */
    public static final int FGIMC_FILE_DATE_READ      = 3;

    /* No hash algorithm specified */
    public static final int FGIMC_FILE_HASH_ALGORITHM_NOT_SPECIFIED = 0;
    /* SHA-1 algorithm is used to check the file's integrity */
    public static final int FGIMC_FILE_HASH_ALGORITHM_SHA_1 = 1;    
    
	/**
	 * The message content types
	 */
	public static final int CONTENT_TYPE_TEXT_PLAIN      = 0;
	public static final int CONTENT_TYPE_TEXT_HTML       = 1;
	public static final int CONTENT_TYPE_TEXT_PLAIN_UTF_8= 2;
	public static final int CONTENT_TYPE_TEXT_HTML_UTF_8 = 3;
	public static final int CONTENT_TYPE_GEOLOCATION_PUSH= 4;

	/**
	 * The messaging modes
	 */
	public static final int FGIMC_MESSAGING_MODE_STANDALONE = 0;
	/**
	 * Value for the messagingMode argument of fileTransferReq, messageSendReq and
	 * groupChatRecoveryReq. 0 is standalone (burst, per the parameter docs) and 1 is session
	 * based.
	 */
	public static final int FGIMC_MESSAGING_MODE_SESSION = 1;


    public static final int FGIMC_RECIPIENT_IDLE      = 0;
    public static final int FGIMC_RECIPIENT_CONNECTED = 1;
    public static final int FGIMC_RECIPIENT_REJECTED  = 2;
    public static final int FGIMC_RECIPIENT_FAILED    = 3;
    public static final int FGIMC_RECIPIENT_DEPARTED  = 4;
    public static final int FGIMC_RECIPIENT_BOOTED    = 5; 
    
	public static final int FGIMC_LOGOUT_UNKNOWN         = 0;
	public static final int FGIMC_LOGOUT_NETWORK         = 1;
	public static final int FGIMC_LOGOUT_CONN_BROKE      = 2;
	public static final int FGIMC_LOGOUT_TIMEOUT         = 3;

	
	/* SIP Response codes may (and some will) be used */
	/* OK */
	public static final int FGIMC_OK = 0;
	/* general error, typically something that's not expected */
	public static final int FGIMC_ERR_GENERAL = 1;
	/* general error with the IMC SIP server, IMS core or backend network */
	public static final int FGIMC_ERR_SERVER = 2; 
	/* General setup error, probably userUri setup issue */
	public static final int FGIMC_ERR_SETUP = 3;
	/* Operation on an invalid state */
	public static final int FGIMC_ERR_INVALID_STATE = 4;
	/* message sending failed because the session is not established / unavailable */
	public static final int FGIMC_ERR_INVALID_SESSION = 5;
	/* message sending failed because the content is invalid */
	public static final int FGIMC_ERR_NOT_SENT = 6;
	/* error that the message / event was already sent */
	public static final int FGIMC_ERR_ALREADY_SENT = 7;
	/* error that the message / event was already received */
	public static final int FGIMC_ERR_ALREADY_RECEIVED = 8;
	/* error that the method is called and the user was already logged in/registered */
	public static final int FGIMC_ERR_ALREADY_LOGGED_IN = 9;
	/* error that the user's messaging server is got an error because of insufficient storage */
	public static final int FGIMC_ERR_INSUFFICIENT_STORAGE = 10;
	/* connection error, such as connection time out was happened (mainly for IMS) */
	public static final int FGIMC_ERR_CONNECTION = 11;
	/* error that some of the parameter(s) are not as expected */
	public static final int FGIMC_ERR_BAD_PARAMETER = 12;
	/* File or message size exceeded */
	public static final int FGIMC_ERR_FILESIZE_EXCEEDED = 13;
	/* fatal MSRP errors, such as crash dump or reading closed socket */
	public static final int FGIMC_ERR_MSRP             = 14;
	/* unknown error */
	public static final int FGIMC_ERR_UNKNOWN          = 15;
        
    /**
     * Catch-all code outside the 0–15 FGIMC_ERR range, and different from every response value
     * listed below.
     */
    public static final int FGIMC_ERR_CODE_OTHER = 607; // other error code
    
    /* Client Error, 400-499 */
    public static final int FGIMC_400_BAD_REQUEST = 400;
    /**
     * Each response constant uses the SIP response code itself as its value, e.g.
     * FGIMC_486_BUSY_HERE is 486. A raw code received as an int therefore compares equal to the
     * constant without any translation.
     */
    public static final int FGIMC_401 = 401; // Unauthorized
    public static final int FGIMC_402 = 402;
    public static final int FGIMC_403_FORBIDDEN = 403;
    public static final int FGIMC_404_NOT_FOUND = 404;
    public static final int FGIMC_405_METHOD_NOT_ALLOWED = 405;
    public static final int FGIMC_406_NOT_ACCEPTABLE = 406;
    public static final int FGIMC_408_REQUEST_TIMEOUT = 408;
    public static final int FGIMC_410_GONE = 410;
    public static final int FGIMC_413_REQUEST_ENTITY_TOO_LARGE = 413;
    public static final int FGIMC_414_REQUESTURI_TOO_LARGE = 414;
    public static final int FGIMC_415_UNSUPPORTED_MEDIA_TYPE = 415;
    public static final int FGIMC_416_UNSUPPORTED_URI_SCHEME = 416;
    public static final int FGIMC_420_BAD_EXTENSION = 420;
    public static final int FGIMC_421_EXTENSION_REQUIRED = 421;
    public static final int FGIMC_423_INTERVAL_TOO_BRIEF = 423;
    public static final int FGIMC_480_TEMPORARILY_NOT_AVAILABLE  = 480;
    public static final int FGIMC_481_TRANSACTION_DOES_NOT_EXIST = 481;
    public static final int FGIMC_482_LOOP_DETECTED     = 482;
    public static final int FGIMC_483_TOO_MANY_HOPS     = 483;
    public static final int FGIMC_486_BUSY_HERE         = 486;
    public static final int FGIMC_487_REQUEST_TERMINATED= 487;
    public static final int FGIMC_491_REQUEST_PENDING   = 491;
    public static final int FGIMC_494_SECURITY_AGREEMENT_REQUIRED = 494;
    /* Server Failure, 500-599 */
    public static final int FGIMC_500_INTERNAL_SERVER_ERROR = 500;
    public static final int FGIMC_501_NOT_IMPLEMENTED = 501;
    public static final int FGIMC_502_BAD_GATEWAY = 502;
    public static final int FGIMC_503_SERVICE_UNAVAILABLE = 503;
    public static final int FGIMC_504_SERVER_TIMEOUT = 504;
    public static final int FGIMC_505_SIP_VERSION_NOT_SUPPORTED = 505;
    public static final int FGIMC_506_ANOTHER_SESSION_ESTABLISHED = 506;
    
    public static final int FGIMC_513_MESSAGE_TOO_LARGE = 513;
    /* Global Failure, 600-699 */
    public static final int FGIMC_600_BUSY_EVERYWHERE = 600;
    public static final int FGIMC_603_DECLINE = 603;
    public static final int FGIMC_604_DOES_NOT_EXIST_ANYWHERE = 604;
    public static final int FGIMC_606_NOT_ACCEPTABLE = 606;
    /* Redirection, 300-399 */
    public static final int FGIMC_300_MULTIPLE_CHOICES  = 300;
    public static final int FGIMC_301_MOVED_PERMANENTY  = 301;
    public static final int FGIMC_302_MOVED_TEMPORARILY = 302;
    public static final int FGIMC_305_USE_PROXY        = 305;
    public static final int FGIMC_380_ALTERNATIVE_SERVICE = 380;    
	
    /* Successful, 200-299 */
    public static final int FGIMC_2XX = 200;

	/**
	 * Every callback dereferences this observer without a null check. A null observer is accepted
	 * here, but the first callback then throws NullPointerException.
	 */
	public InstantMessagingAdapter(InstantMessagingObserver observer) {
		mObserver = observer;
	}

	/**
	 * Configure the cofigurations. This method is just used for configuring
	 * user's setting after opening the application
	 * 
	 * @param requestId The request ID
	 * @param userUri   The user's URI on the current profile
	 * @param  displayName  The display name, could be used in the subject field later
	 * @param  isAutoLogin New login information is provided, will login with these parameters
	 * @param  isSecure HTTP or HTTPS
	 * @param is_tls Enable/disable TLS
	 * @param  proxyAddr the proxy server address
	 * @param  enable_log Do we want to enable logging
	 * @param  chunk_max_size_in_kb the max chunk size for file transfer.
	 * @param  isSmsFb whether SMS fall back is allowed for the current user.
	 * 
	 */
	public native void configureReq(int requestId,String userUri,String displayName,boolean isAutoLogin, boolean isSecure,boolean is_tls,String proxyAddr,boolean enable_log,int chunk_max_size_in_kb, boolean isSmsFb);
	
	
	/**
	 * Callback which notify the status of configuring request
	 *
	 * @param result IImCallbackConstant.RESULT_SUCCESS If configuring is a success
     *          IImCallbackConstant.RESULT_FAILED If configuring is failed
	 */
	public void configureCnf(int result) {
		mObserver.configureCnf(result);
	}

	/**
	 * This method will send a file transfer request to the server.
	 *
	 * @param sessionId The sessionId
	 * @param recipientUri   The defined recipient URI for the session context
	 * @param requestId The request ID of the file transfer
	 * @param fileInfo The info of the file
	 * @param subject The text that is shown to the recipient(s)
	 * @param recipientUriList  The recipient URI list for STANDALONE de-multiplexing of the session
	 * @param messagingMode Mode for of the file transfer (file sent with burst or session based)
	 * @param isGroup  Single (point to point) or group chat mode
	 * @param statusReport is report needed/not
	 */
	public void fileTransferReq(String sessionId, String recipientUri,int requestId, FileInfo fileInfo,String subject, String[] recipientUriList, int messagingMode, boolean isGroup, boolean statusReport) {
		// Unpacks FileInfo into the native overload's separate arguments, in that overload's
		// order. fileInfo must be non-null because its fields are read directly. A field added to
		// FileInfo only reaches native code if it is also added here and to the native signature.
		fileTransferReq(sessionId, recipientUri, requestId, fileInfo.eFileType, fileInfo.strFileName, fileInfo.nFileSize,fileInfo.strFileHash, fileInfo.eFileHashAlgorithm, 
				fileInfo.eFileDateAttribute, fileInfo.strFileDate, fileInfo.eFileIconApproach, fileInfo.strFileIconValue, subject, recipientUriList, messagingMode, isGroup, statusReport);
	}

	/**
	 * Native form taking the file description as separate fields. The FileInfo overload above
	 * calls it.
	 */
	public native void fileTransferReq(String sessionId, String recipientUri,int requestId, int eFileType, String strFileName, long nFileSize,String strFileHash, int eFileHashAlgorithm, 
			int eFileDateAttribute, String strFileDate, int eFileIconApproach, String strFileIconValue, String subject, String[] recipientUriList, int messagingMode, boolean isGroup, boolean statusReport);
	
	/**
	 * Callback which notify the status of a file transfer request
	 *
	 * @param requestId The request ID of the file transfer
	 * @param result The result for the request. One of IImCallbackConstant.RESULT_xxx
	 * @param fileTransferId The ID of the file transfer
	 * @param fgimcErrCode The error code
	 */
	public void fileTransferCnf(int requestId, int result, String fileTransferId,int fgimcErrCode) {
		mObserver.fileTransferCnf(requestId, result, fileTransferId,fgimcErrCode);
	}

	/**
	 *  This notification indicates to sender that the next chunk needs to be sent
	 *
	 * @param requestId The request ID of the file transfer
	 * @param  chunkNumber Number of the chunk
	 * @param  offset Offset of the chunk
	 * @param  chunkSize Size of the chunk to be sent
	 * @param bufferData The data to be sent
	 */
	public void fileTransferNextChunkNeededInd(int requestId, int chunkNumber,int offset, int chunkSize, ByteBuffer bufferData) {
		// The buffer is passed on exactly as received, without resetting position or limit. This
		// differs from the incoming-chunk path, so the observer must rely on offset and chunkSize
		// to know which part of the file the chunk covers.
		mObserver.fileTransferNextChunkNeededInd(requestId, chunkNumber, offset, chunkSize, bufferData);
	}

	/**
	 * This notification indicates that the file has been sent successfully
	 *
	 * @param requestId The request ID of the file transfer
	 */
	public void fileTransferCompletedInd(int requestId) {
		mObserver.fileTransferCompletedInd(requestId);
	}

	/**
	 * This notification tells that the file transfer has failed
	 *
	 * @param requestId The request ID of the file transfer
	 * @param eFTError error code reported by the transport
	 * @param httpCode The HTTP code for the transport error is used to tear down a transfer session.
	 */
	public void fileTransferErrorInd(int requestId, int eFTError,int httpCode) {
		// The HTTP code is handed to the observer's third parameter.
		mObserver.fileTransferErrorInd(requestId, eFTError, httpCode);
	}

	/**
	 * Callback used to notify the result of canceling a file transfer
	 *
	 * @param requestId The request ID of the file transfer
	 * @See fileTransferCancelReq
	 */
	public void fileTransferCancelCnf(int requestId,int result) {
		mObserver.fileTransferCancelCnf(requestId, result);
	}

	/**
	 * File transfer accepted
	 *
	 * @param requestId The request ID of the file transfer
	 * @param fileTransferId The ID of the file transfer
	 * @param fileType The type of the file. One of FileType
	 * @param filename The filename 
	 * @param filesize The filesize 
	 * @param filehash The filehash  
	 * @param fileHashAlgorithm One of the IMC_FILE_HASH_ALGORITHM_xxx
	 * @param eFileDateAttribute The enum to indicate which date the file has
	 * @param fileDate The date of the file with ISO 8601 format
	 * @param eFileIconApproach One of the IMC_FILE_ICON_xxx to indicate the type of the icon
	 * @param fileIcon The value of the file icon in the same format as defined by eFileIconApproach
	 */
	public void fileTransferAcceptedInd(int requestId, String fileTransferId,int fileType, String filename, long filesize, String filehash,
			                            int fileHashAlgorithm, int eFileDateAttribute, String fileDate, int eFileIconApproach, String fileIcon) {
		// A new FileInfo is built from the flat fields for each indication, so no instance is
		// shared between callbacks.
		FileInfo fileInfo = new FileInfo(fileType, filename, filesize, filehash, fileHashAlgorithm, eFileDateAttribute, fileDate, eFileIconApproach, fileIcon);
		mObserver.fileTransferAcceptedInd(requestId, fileTransferId, fileInfo);		
	}

	/**	 
	 * Callback used to notify that the file transfer user has rejected
	 *
	 * @param requestId The request ID of the file transfer
	 * @param eFTAction The action
	 */
	public void fileTransferRejectedInd(int requestId, String eFTAction) {
		mObserver.fileTransferRejectedInd(requestId, eFTAction);
	}

	
	/**
	 * This notification tells the arrival of incoming file
	 *
	 * @param sessionId The sessionID of the file transfer
	 * @param fileTransferId The fileTransferID of the file transfer
	 * @param requestId The request ID of the file transfer
	 * @param fileType The type of the file. One of FileType
	 * @param filename The filename 
	 * @param filesize The filesize 
	 * @param filehash The filehash  
	 * @param fileHashAlgorithm One of the IMC_FILE_HASH_ALGORITHM_xxx
	 * @param eFileDateAttribute The enum to indicate which date the file has
	 * @param fileDate The date of the file with ISO 8601 format
	 * @param eFileIconApproach One of the IMC_FILE_ICON_xxx to indicate the type of the icon
	 * @param fileIcon The value of the file icon in the same format as defined by eFileIconApproach
	 * @param originatorUri The URI of originator
	 * @param displayName The name which is displayed
	 * @param messagingMode  Mode of the file transfer (burst or session based)
	 * @param isGroupChat  Indication of group chat, so that AUI knows the look of the chat window
	 * @param chatId  ID of the conversation, a standalone MSRP session cannot be hooked to a message conversation
	 * @param recipientUriList  The recipient URI list for STANDALONE de-multiplexing of the session
	 */
	public void fileTransferIncomingInd(String sessionId, String fileTransferId, int requestId, int fileType, String filename, long filesize, String filehash,
			int fileHashAlgorithm, int eFileDateAttribute, String fileDate, int eFileIconApproach, String fileIcon, String originatorUri, String displayName,
			int messagingMode, boolean isGroupChat, String chatId, String[] recipientUriList) {
		// Same packing as the accepted indication, with a new FileInfo for every call.
		FileInfo fileInfo = new FileInfo(fileType, filename, filesize, filehash, fileHashAlgorithm, eFileDateAttribute, fileDate, eFileIconApproach, fileIcon);
		mObserver.fileTransferIncomingInd(sessionId, fileTransferId, requestId, fileInfo, originatorUri, displayName, messagingMode, isGroupChat, chatId, recipientUriList);
	}

	
	/**
	 * This notification tells that the file transfer user has updated
	 */	 
	public void fileTransferIncomingUpdatedInd(int requestId, String fileTransferId, String originatorUri, String recipientUri, int updateReason){
		mObserver.fileTransferIncomingUpdatedInd(requestId, fileTransferId, originatorUri, recipientUri, updateReason);
	}
	
	/**
	 * Sending response for incoming burst file transfer from the server to confirm whether user accept to receive the file or not.
	 * @param requestId	The request ID of the file transfer
	 * @param response True if the file transfer was accepted or False if the file transfer was not accepted.
	 * @param fileInfo	The info of the file
	 */
    public void fileTransferIncomingRes(int requestId, boolean response, FileInfo fileInfo) {
        // Mirrors the fileTransferReq wrapper. fileInfo must be non-null, and its fields go to the
        // native overload in that overload's order.
        fileTransferIncomingRes(requestId, response, fileInfo.eFileType, fileInfo.strFileName, fileInfo.nFileSize, fileInfo.strFileHash,
                fileInfo.eFileHashAlgorithm, fileInfo.eFileDateAttribute, fileInfo.strFileDate, fileInfo.eFileIconApproach,
                fileInfo.strFileIconValue);
    }
    
    /**
     * Sending response for incoming burst file transfer from the server to confirm whether user accept to receive the file or not.
     * @param requestId	The request ID of the file transfer
     * @param responseBool True if the file transfer was accepted or False if the file transfer was not accepted.
     */
    public void fileTransferIncomingRes(int requestId, boolean responseBool) {
        // Accepts or rejects without file metadata. The type is OTHER (9), the name, hash, date
        // and icon value are null, and the size is 0. Hash algorithm, date and icon are set to
        // their "not specified", "undefined" and "unknown" codes, all 0.
        fileTransferIncomingRes(requestId, responseBool, InstantMessagingAdapter.FGIMC_FILE_TYPE_OTHER, null, 0, null, InstantMessagingAdapter.FGIMC_FILE_HASH_ALGORITHM_NOT_SPECIFIED, InstantMessagingAdapter.FGIMC_FILE_DATE_UNDEFINED, null, InstantMessagingAdapter.FGIMC_FILE_ICON_UNKNOWN, null);
    }
    
    /**
     * Native form that both Java overloads above end in.
     */
    public native void fileTransferIncomingRes(int requestId, boolean responseBool, int fileType, String fileName, long fileSize, String fgimcSha1, int fileHashAlgorithm, int fileDateType, String fgimcISO8601Date, int fileIconType, String fileIconValue);
    
    /**
     * Callback from AAI which indicates that AAI has a chunk of data after a
     * chunk need has been sent by the IAI.
     * 
     * @param requestId
     *            The request ID of the file transfer
     * @param chunkNumber
     *            The chunk number is an identifier of each chunks (from 0 up to X)
     * @param chunkSize
     *            The chunk size to be sent
     * @param bufferData
     *            The data to be sent
     */
    public void fileTransferIncomingNextChunkReceivedInd(int requestId, int chunkNumber, int chunkSize, ByteBuffer bufferData) {
        // Restricts the view to the bytes of this chunk. chunkSize must lie within 0..capacity, or
        // ByteBuffer.limit throws IllegalArgumentException. Example: capacity 65536 and chunkSize
        // 1200 leaves 1200 readable bytes.
        bufferData.limit(chunkSize);
        // Rewinds so reading starts at byte 0, whatever position the buffer held before. Setting
        // the limit first is harmless because position 0 is never past any limit.
        bufferData.position(0);

        // The observer gets this same buffer object. Reading from it advances the position seen by
        // anyone else holding it.
        mObserver.fileTransferIncomingNextChunkReceivedInd(requestId, chunkNumber, chunkSize, bufferData);
    }
	
	/**
	 * This notification indicates that the incoming file transfer has completed
	 */
    public void fileTransferIncomingCompletedInd(int requestId, boolean displayNotificationRequested, String senderMessageId) {
        mObserver.fileTransferIncomingCompletedInd(requestId, displayNotificationRequested, senderMessageId);
    }

	/**
	 * This notification tells that the incoming file transfer has been canceled
	 */	 
	public void fileTransferIncomingCanceledInd(int requestId,int CaneledReason){
		mObserver.fileTransferIncomingCanceledInd(requestId, CaneledReason);
	}

	/**
	 * Maps a FGIMC_FILE_TYPE_xxx code to its FileType.
	 */
	public static FileType getFileTypeFromCode(int fileTypeCode) {
		// Inverse of getFileTypeFromType for codes 0–8. Any other int maps to FileType.Other,
		// including 9 (FGIMC_FILE_TYPE_OTHER) and out-of-range values such as -1 or 42.
		switch (fileTypeCode) {
			case FGIMC_FILE_TYPE_IMAGE:
				return FileType.Image;
			case FGIMC_FILE_TYPE_AUDIO:
				return FileType.Audio;
			case FGIMC_FILE_TYPE_VIDEO:
				return FileType.Video;
			case FGIMC_FILE_TYPE_TXT:
				return FileType.Txt;
			case FGIMC_FILE_TYPE_PDF:
				return FileType.Pdf;
			case FGIMC_FILE_TYPE_ZIP:
				return FileType.Zip;
			case FGIMC_FILE_TYPE_VCARD:
				return FileType.VCard;
			case FGIMC_FILE_TYPE_GEOLOCATION_PUSH:
				return FileType.GeoLoc;
			case FGIMC_FILE_TYPE_MULTIPART_MIXED:
				return FileType.MultipartMixed;
			default:
				return FileType.Other;
		}
	}

	/**
	 * Maps a FileType to its FGIMC_FILE_TYPE_xxx code.
	 */
	public static int getFileTypeFromType(FileType fileType) {
		// Switching on a null enum throws NullPointerException, so fileType must be non-null. A
		// constant without a case here falls back to FGIMC_FILE_TYPE_OTHER.
		switch (fileType) {
			case Image:
				return FGIMC_FILE_TYPE_IMAGE;
			case Audio:
				return FGIMC_FILE_TYPE_AUDIO;
			case Video:
				return FGIMC_FILE_TYPE_VIDEO;
			case Txt:
				return FGIMC_FILE_TYPE_TXT;
			case Pdf:
				return FGIMC_FILE_TYPE_PDF;
			case Zip:
				return FGIMC_FILE_TYPE_ZIP;
			case VCard:
				return FGIMC_FILE_TYPE_VCARD;
			case GeoLoc:
				return FGIMC_FILE_TYPE_GEOLOCATION_PUSH;
			case MultipartMixed:
				return FGIMC_FILE_TYPE_MULTIPART_MIXED;
			default:
				return FGIMC_FILE_TYPE_OTHER;
		}
	}

	/**
	 * Derives a FGIMC_FILE_TYPE_xxx code from a MIME content type.
	 */
	public static int getFileTypeCodeFromContentTypeString(String contentType) {
		// Starts from OTHER, so unmatched types such as "text/html" or "application/json" return
		// 9. contentType must be non-null because startsWith is called on it. Matching is
		// case-sensitive, so "Image/png" also gives 9.
		int fileTypeCode = FGIMC_FILE_TYPE_OTHER;
		// A prefix match covers every subtype, so "image/jpeg" and "image/gif" both give 0.
		if (contentType.startsWith("image")) {
			fileTypeCode = FGIMC_FILE_TYPE_IMAGE;
		} else if (contentType.startsWith("audio")) {
			fileTypeCode = FGIMC_FILE_TYPE_AUDIO;
		} else if (contentType.startsWith("video")) {
			fileTypeCode = FGIMC_FILE_TYPE_VIDEO;
		} else if (contentType.startsWith("application/pdf")) {
			// Prefix match, so parameters after the subtype still match, e.g. "application/pdf;
			// name=a" gives 4.
			fileTypeCode = FGIMC_FILE_TYPE_PDF;
		} else if (contentType.startsWith("application/zip")) {
			fileTypeCode = FGIMC_FILE_TYPE_ZIP;
		} else if (contentType.startsWith("multipart/")) {
			fileTypeCode = FGIMC_FILE_TYPE_MULTIPART_MIXED;
		}
		// Separate check after the chain. A "text" prefix never matches any branch above, so this
		// only sets a value and cannot override one. Text types are matched by suffix:
		// "text/plain" gives 3 and "text/vcard" gives 6. "text/plain; charset=utf-8" ends with
		// neither and stays 9.
		if (contentType.startsWith("text")) {
			if (contentType.endsWith("plain")) {
				fileTypeCode = FGIMC_FILE_TYPE_TXT;
			} else if (contentType.endsWith("vcard") || contentType.endsWith("x-vcard")) {
				fileTypeCode = FGIMC_FILE_TYPE_VCARD;
			}
		}
		return fileTypeCode;
	}

	/**
	 * Derives a file extension from a MIME content type, "tmp" when it cannot be determined.
	 */
	public static String getFileExtensionFromContentTypeString(String contentType) {
		// Fallback for null input, wildcard types and anything not recognised below, e.g.
		// "text/html" gives "tmp".
		String extension = "tmp";
		if (contentType != null && !contentType.endsWith("*")) {
			// Only used in the media branch. It is -1 when there is no slash, and the substring
			// then returns the whole string, e.g. "video" gives "video".
			int lastSlashIndex = contentType.lastIndexOf("/");
			// Non-media types get fixed extensions. image, audio and video types take everything
			// after the last slash, e.g. "image/jpeg" gives "jpeg" and "audio/amr" gives "amr".
			if (!contentType.startsWith("image") && !contentType.startsWith("audio") && !contentType.startsWith("video")) {
				if (contentType.startsWith("application/pdf")) {
					extension = "pdf";
				} else if (contentType.startsWith("application/zip")) {
					extension = "zip";
				} else if (contentType.startsWith("text")) {
					if (contentType.endsWith("plain")) {
						extension = "txt";
					} else if (contentType.endsWith("vcard")) {
						// Both "text/vcard" and "text/x-vcard" end with "vcard", so both give
						// "vcf".
						extension = "vcf";
					}
				}
			} else {
				// media types use their subtype as extension
				extension = contentType.substring(lastSlashIndex + 1, contentType.length());
			}
		}
		return extension;
	}
	
	
	/**
	 * Send message request used to send any message type.
	 * 
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  recipientUri   The defined recipient URI for the session context
	 * @param  messagingMode Mode for of the message ( sent with burst or session based)
	 */
	public native void messageSendReq(String sessionId, String recipientUri, String messageId,boolean isGroupChat, String requestId, String text, int messagingMode, int sessionId2, String recipientUri2, String text2, String[] participants,boolean statusReport);
	
	/**
	 * Callback which notify the status of a message send request
	 *
	 * @param sessionId The sessionID of the message
	 * @param recipientUri   The recipientUri of the message
	 * @param messageId The ID to identify sending request. It shall be newly created by the AUI when message sending is requested.
	 * @param result The result for the request. One of IImCallbackConstant.RESULT_xx
	 * @param fgimcErrCode The FGIMC error 
	 * @param dateTime The date time stamp, e.g. 2012-02-06T12:42:34Z
	 */
    public void messageSendCnf(String sessionId, String recipientUri, String messageId,
                               String dateTime, int result, int fgimcErrCode) {
        mObserver.messageSendCnf(sessionId, recipientUri, messageId, dateTime, result,
                fgimcErrCode);
    }
    
    /**
     * This notification tells to rejoin the group conversation
     *
     * @param  sessionId The ID of the session (only one session at a time is allowed, the
	 *         previous one needs to be torn down or prepared
     * @param  conversationId The ID of the conversation to rejoin
     * @param  sipSessionId The SIP dialog session Id for the recovery of the session, required
     *         for SIP user agent to recover the dialog
     * @param  contactUri   The conversation URI
     * @param  result The result for the request. One of IImCallbackConstant.RESULT_xx
     */
	public void groupChatRejoinInd(String sessionId, String conversationId, String sipSessionId, String contactUri, int result){
		mObserver.groupChatRejoinInd(sessionId, conversationId, sipSessionId, contactUri, result);
	}
	
	/**
	 * This notification tells that the message has been delivered
	 *
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  recipientUri   The defined recipient URI for the session context
	 * @param  messageId The ID of the message
	 * @param  imdnStatus return the status of IMDN
	 * @param  timestamp The date time stamp, e.g. 2012-02-06T12:42:34Z
	 */
	public void messageDeliveredInd(String sessionId, String recipientUri, String messageId, int imdnStatus, String timestamp) {
		mObserver.messageDeliveredInd(sessionId, recipientUri, messageId, imdnStatus, timestamp);
	}
	
	
	/**
	 * This notification tells that the message has been displayed
	 *
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  recipientUri   The defined recipient URI for the session context
	 * @param  messageId The ID of the message
	 * @param   imdnStatus return the status of IMDN
	 * @param   timestamp The date time stamp, e.g. 2012-02-06T12:42:34Z
	 * @param  reader The endpoint/participant who read the message
	 */
	public void messageDisplayedInd(String sessionId, String recipientUri, String messageId, int imdnStatus, String timestamp, String reader) {
		mObserver.messageDisplayedInd(sessionId, recipientUri, messageId, imdnStatus, timestamp, reader);
	}
	
	
	/**
	 * Response IM message received from binding process.
	 * 
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  recipientUri   The defined recipient URI for the session context
	 * @param  messageId The ID of the message
	 * @param  fileId the fileId in case of a burst file transfer
	 * @param  timestamp The date time stamp, e.g. 2012-02-06T12:42:34Z
	 * @param  result Return the status of the operation
	 * @param  reason The reason of rejecting the IM message, might be the IMDN status when not accepting
	 * @param  description Rejecting reason description
	 */
	public native void messageReceivedRes(String sessionId, String recipientUri, String messageId, String fileId, String timestamp, int result, String reason, String description);

	/**
	 * Result of the message received response
	 *
	 * @param  sessionId The ID of the session
	 * @param  recipientUri   The defined recipient URI for the session context
	 * @param  messageId The ID of the message
	 * @param  result Return the status of the operation
	 * @param  fgimcErrCode The FGIMC error
	 */
	public void messageReceivedResCnf(String sessionId, String recipientUri, String messageId, int result, int fgimcErrCode) {
		mObserver.messageReceivedResCnf(sessionId, recipientUri, messageId, result, fgimcErrCode);
	}
	
	
	/**
	 * Callback used to notify that a message has been received
	 * 
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  recipientUri   The defined recipient URI for the session context
	 * @param  messageId The ID of the message
	 * @param  messageLength The plain text message content length (null terminated)
	 * @param  contentType The content type of the message
	 * @param  contactUri The URI of the sender
	 * @param  fileId the fileId in case of a burst file transfer
	 * @param  timestamp The date time stamp
	 * @param  isGroupChat  Indication of group chat, so that AUI knows the look of the chat window
	 * @param  conversationId  ID of the conversation, a MSRP session and message conversation can be linked
	 * @param  subject The subject of the conversation
	 */
	public void messageReceivedInd(String sessionId, String recipientUri, String messageId, int messageLength,
			                       int contentType, String contactUri, String fileId, String timestamp, boolean isGroupChat, 
			                       String conversationId, String subject){
		// Carries only metadata and the content length. There is no message text argument on this
		// callback.
		mObserver.messageReceivedInd(sessionId, recipientUri, messageId, messageLength,
                contentType, contactUri, fileId, timestamp, isGroupChat, 
                conversationId, subject);
	}
	 
	
	/**
	 * Result of the send composing event request
	 * 
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  recipientUri   The defined recipient URI for the session context
	 */
	public void messageComposingIndSendCnf(String sessionId, String recipientUri, int result, int fgimcErrCode){
		mObserver.messageComposingIndSendCnf(sessionId, recipientUri, result, fgimcErrCode);
	}
	
	/**
	 * This notification tells that the state of the message has changed
	 * 
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  recipientUri   The defined recipient URI for the session context
	 * @param  stateOfMsg The state of the message
	 */
	public void messageComposingInd(String sessionId, String recipientUri, String stateOfMsg){
		mObserver.messageComposingInd(sessionId, recipientUri, stateOfMsg);
	}
	
	 /**
     * Sends a composing indication to the recipient
     */
	public native void messageComposingIndSendReq(String sessionId, String recipientUri);
	
	/**
	 * The group chat is invited
	 * 
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  recipientUri   The defined recipient URI for the session context
	 * @param  inviterUri The URI of the inviter
	 * @param  isAdhoc Whether the session is adhoc or not
	 * @param  isAutoAccept Whether the session is autoaccept or not
	 * @param  subject The conversation subject
	 * @param  participantsUri The participants URI list
	 */
	public void groupChatIncomingInd(String sessionId, String recipientUri, String inviterUri,boolean isAdhoc, boolean isAutoAccept, String subject, String[] participantsUri){
		mObserver.groupChatIncomingInd(sessionId, recipientUri, inviterUri, isAdhoc, isAutoAccept, subject, participantsUri);
	}

	/**
	 * Response to an incoming group chat invitation
	 *
	 * @param  sessionId The ID of the session
	 * @param  accept Whether the invitation is accepted
	 */
	public native void groupChatIncomingRes(String sessionId, boolean accept);
	
	/**
	 * This notification tells that a group chat participant has joined, left or the sate has changed
	 *
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  sharedUri   The defined recipient URI for the session context
	 * @param participantUris Participant URIs
	 * @param communicationStates participants' communication states
	 * @param displayName The display name for the participant
	 * @param originatorUri The details of the participant(csMSISDN)
	 * 
	 */
	public void groupChatNotifyInd(String sessionId, String sharedUri, String[] participantUris, int[] communicationStates,String originatorUri, String displayName){
		// Both arrays are forwarded as received, with no check here that their lengths match.
		mObserver.groupChatNotifyInd(sessionId, sharedUri, participantUris, communicationStates, originatorUri, displayName);
	}
	
	/**
	 * Request for extending the group conversation to a group chat
	 *
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  sharedUri The defined recipient URI for the session context
     * @param  subject The conversation subject
     * @param  participantsUri The participants URI list
	 */
	public native void groupChatExtendReq(String sessionId, String sharedUri, String subject, String[] participantsUri);
	
	/**
	 * This callback is to notify the group chat extension actions has expired
	 * 
	 * @param  result The result for the request
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 */
	public void groupChatExtendCnf(int result, String sessionId, String reason, String sharedUrl, String method){
		mObserver.groupChatExtendCnf(result, sessionId, reason, sharedUrl, method);
	}
	
	/**
	 * Leave a group chat
	 */
	public native void groupChatLeaveReq(String sessionId, String sharedUri, String participantUri);
	
	
	/**
	 * This callback is to notify the group chat session status 
	 * 
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  recipientUri   The defined recipient URI for the session context
	 */
	public void groupChatLeaveCnf(int result, String sessionId, String reason, String recipientUri){
		mObserver.groupChatLeaveCnf(result, sessionId, reason, recipientUri);
	}
	
	/**
	 * Request for establishing and restoring a group conversation from an existing server side conversation (e.g. after app restart).
	 * This call will be mapped to SIP re-INVITE
	 *
	 * @param  sessionId The ID of the session (only one session at a time is allowed, the previous one needs to be torn down or prepared
	 * @param  sharedUri The defined recipient URI for the session context
	 * @param  originalSessionId Optional value which needed when sip and msrp need to separately restored. The SIP session ID could be used to 
	 *         re-establish the SIP part for the same session
	 * @param  isAdhoc Whether the session is adhoc or not
     * @param  subject The conversation subject
	 * @param  displayName The display name for the sender
     * @param  messagingMode Mode for of the message ( sent with burst or session based)
     * @param  capExchangeDuration The duration in seconds of applying Capability Exchange on each and every participants of
     *          the conversation
     * @param businessMsgType The business message type 
     * @param note The additional note or description of the business message sent
     * @param participantsUri The participants URI list
     * @param isReInvite Whether it is a reinvite or re-INVITE 
     *  
	 */
	public native void groupChatRecoveryReq(String sessionId, String sharedUri, String originalSessionId, boolean isAdhoc, String subject,String displayName, int messagingMode,int capExchangeDuration, String businessMsgType, String note,  String[] participantsUri, boolean isReInvite);

	
	
	/**
	 * Exit from the service and datastore, free all resources and write all files.
	 */
	public native void exit();


	/**
	 * Init the service and datastore.
	 */
	public native void init();
	
	public native void conversationSessionCloseReq(String sessionId, String message);
	

	/**
	 * Acknowledges a received chunk of an incoming file transfer.
	 */
	public native void fileTransferIncomingNextChunkReceivedRes(int requestId, int chunkNumber, int chunkSize);
 
	/**
	 * Response to the completion of an incoming file transfer.
	 */
	public native void fileTransferIncomingCompletedRes(String sessionId, String fileTransferId, String fgimcReason, String result, int fgimcErrCode);
	
	/**
	 * Response to a request for the next chunk of an outgoing file transfer.
	 * @param requestId	    The request ID of the file transfer
	 */
	public native void fileTransferNextChunkNeededRes(int requestId, int chunkNumber, int chunkSize);


	/**
	 * This request is for file transfer from the client to cancel file transfer (both client originated and server a wake to receive).
	 * @param requestId	    The request ID of the file transfer
	 */
    public native void fileTransferCancelReq(int requestId);
}
