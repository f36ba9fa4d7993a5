/*
 * Defines the contract of an IMAP module: a request interface whose calls each end with an auth
 * string, a listener interface that receives an error code and results per operation, message flag
 * bits, numeric error codes, and a helper class that packs each request and confirmation into an
 * Android Intent. Every Intent built in Intents starts from getIntent, so each one is addressed to
 * ModulesService and tagged with MODULE_ID. The action string names the operation and the extras
 * carry its arguments. Extra keys such as the folder name and the sequence and UID numbers are
 * shared by several actions, so a receiver must branch on the action before reading extras.
 */
package com.norlerel.android.modules.imap;

import android.content.Context;
import android.content.Intent;

import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.modules.ModulesService;
import com.norlerel.android.modules.imap.impl.ImapMsg;

public interface IMAPModule {

	
	/**
	 * Intents.getIntent writes this value under the key EXTRA_MODULE_ID on every intent it builds.
	 */
	String MODULE_ID = "IMAPModule";
	
	/**
	 * Each request here has a confirmation in ImapListener with a matching name, and every call
	 * takes auth as its last argument.
	 */
	void usrLoginReq(String loginId, String pswd, String auth);
	void getFolderListReqJni(String rootFolder, String auth);
	void deleteMessageReqJni(String folderName, int seqNum, int uidNum, String auth);
	/**
	 * flags is a single int, so several IMAPMsgFlags bits can be OR-ed into one call. The
	 * transaction id also appears in SetMsgFlagsCnfJni, which lets a caller pair the answer with
	 * this request.
	 */
	void SetMsgFlagsReqJni(String folderName, int flags, int seqNum, int uidNum,long aTransactionId, String auth);
	/**
	 * Both PINs travel as int, so leading zeros cannot survive. For example, a PIN typed as 0123
	 * reaches the callee as 123.
	 */
	void SetVMPinChangeReqJni(int new_pin,int old_pin, long transactionId, String auth);
	void getMessageReqJni(String folderName, int seqNum, int uidNum, String auth);
	/**
	 * begin and end bound the messages to fetch. The Intents builder for this call stores them
	 * under EXTRA_BEGIN_UID and EXTRA_END_UID.
	 */
	void getAllMessagesReqJni(String folderName, int begin, int end, String auth);
	void sendGreetingReqJni(String folderName, String to, String from, String subject, long date,
			String text, String msgFileName, String type, String description, int duration, int uidNum, String auth);
	void logoutReqJni(String auth);
	void registerListener(ImapListener listener);
	void unregisterListener(ImapListener listener);

	/**
	 * Each callback receives errorCode as its first argument. Among the constants below,
	 * ERR_IMAP_SUCCESS is 0.
	 */
	interface ImapListener {
		void usrLoginCnf(int errorCode);
		/**
		 * Folder details arrive as separate arrays alongside folderNamesCount rather than as one
		 * object per folder.
		 */
		void getFolderListConfJni(int errorCode, int folderNamesCount, 
				String[] folderNames, String[] folderPaths, boolean[] isSelectableTable, 
				boolean[] hasChildrenTable, boolean[] isMarkedTable, int[] folderSizesTable);
		void deleteMessageCnfJni(int errorCode, String FullMailBoxPath, int seqNumber, int uidNumber);
		void SetMsgFlagsCnfJni(int errorCode, int seqNumber, int uidNumber, long aTransactionId);
		void SetVMPinChangeCnfJni(int errorCode,long transactionId);
		/**
		 * folderType is the only confirmation field here that has no counterpart among the
		 * request's arguments.
		 */
		void getMessageCnfJni(int errorCode, int folderType, int seqNumber, int uidNumber, ImapMsg msg);
		void getAllMessagesCnfJni(int errorCode, int msgsCount, ImapMsg[] msgList);
		void sendGreetingCnfJni(int errorCode, int seqNumber, int uidNumber);
		void logoutCnfJni(int errorCode);
	}
	
	
	/**
	 * Each constant holds a distinct single bit, so values combine without overlap. For example,
	 * FLAG_SEEN | FLAG_DELETED is 0x01 | 0x04 = 0x05, and FLAG_DRAFT is the highest bit at 0x40.
	 */
	enum IMAPMsgFlags {
		/** Message is "read" */
		FLAG_SEEN(0x00000001),
		/** Message is "recent" */
		FLAG_RECENT(0x00000002),
		/** Message is "deleted" */
		FLAG_DELETED(0x00000004),
		/** Message is "replied" */
		FLAG_REPLIED(0x00000008),
		/** Message is "flagged" */
		FLAG_MARKED(0x00000010),
		/**Message is marked as passed*/
		FLAG_PASSED(0x00000020),
		/**Message is marked as draft*/
		FLAG_DRAFT(0x00000040);
		/**
		 * The lone semicolon is an empty member declaration, which Java allows after the constant
		 * list.
		 */
		;

		private int imapMsgFlags;

		private IMAPMsgFlags(int imapMsgFlags) {
			this.imapMsgFlags = imapMsgFlags;
		}
		/**
		 * Returns the raw bit, which is what the int flags parameter of SetMsgFlagsReqJni expects
		 * once values are OR-ed together.
		 */
		public int GetImapMsgFlags()
		{
			return imapMsgFlags;
		}
	}
	
	/**
	 * The codes run without gaps from 0 to 31. The hex values end at 0x0009 = 9, and decimal
	 * numbering continues at 10, so a switch or range check can treat 0 through 31 as one block.
	 */
	static final int ERR_IMAP_SUCCESS = 0x0;
	static final int ERR_IMAP_COMMAND_ERROR             = 0x0001;
	static final int ERR_IMAP_INVALID_RESPONSE          = 0x0002;
	static final int ERR_IMAP_URL_MALFORMAT             = 0x0003;
	static final int ERR_IMAP_ATTACH_SIZE_EXCEEDED      = 0x0004;
	static final int ERR_IMAP_AUTHENTICATION_ERROR      = 0x0005;
	static final int ERR_IMAP_CONN_GREETING_ERROR       = 0x0006;
	static final int ERR_IMAP_COULDNT_CONNECT           = 0x0007;
	static final int ERR_IMAP_LOGIN_DENIED              = 0x0008;
	static final int ERR_IMAP_FILESYSTEM_ERROR          = 0x0009;
	static final int ERR_IMAP_QUOTE_ERROR               = 10;
	static final int ERR_IMAP_WRITE_ERROR               = 11;
	static final int ERR_IMAP_UPLOAD_FAILED             = 12;
	static final int ERR_IMAP_READ_ERROR                = 13;
	static final int ERR_IMAP_OUT_OF_MEMORY             = 14;
	static final int ERR_IMAP_OPERATION_TIMEDOUT        = 15;
	static final int ERR_IMAP_SSL_CONNECT_ERROR         = 16;
	static final int ERR_IMAP_FUNCTION_NOT_FOUND        = 17;
	static final int ERR_IMAP_BAD_FUNCTION_ARGUMENT     = 18;
	static final int ERR_IMAP_PEER_FAILED_VERIFICATION  = 19;
	static final int ERR_IMAP_SSL_ENGINE_SETFAILED      = 20;
	static final int ERR_IMAP_SSL_CERTPROBLEM           = 21;
	static final int ERR_IMAP_SSL_CIPHER                = 22;
	static final int ERR_IMAP_SSL_CACERT                = 23;
	static final int ERR_IMAP_SSL_ENGINE_INITFAILED     = 24;
	static final int ERR_IMAP_SEND_ERROR                = 25;
	static final int ERR_IMAP_RECV_ERROR                = 26;
	static final int ERR_IMAP_DELETE_ERROR              = 27;
	static final int ERR_IMAP_INVALID_INPUT             = 28;
	static final int ERR_IMAP_SOCKET_EXCEPTION          = 29;
	static final int ERR_IMAP_MESSSAGE_NOT_FOUND        = 30;
	static final int ERR_IMAP_MESSSAGE_COUNT_ZERO       = 31;
	/**
	 * 99 and 100 stand apart from the 0 to 31 block. A range check that stops at 31 therefore
	 * misses ERR_IMAP_GENERIC and ERR_IMAP_LAST.
	 */
	static final int ERR_IMAP_GENERIC                   = 99;	
	static final int ERR_IMAP_LAST                      = 100;
	

	/**
	 * A class nested in an interface is implicitly public and static, so callers use
	 * IMAPModule.Intents.* without an IMAPModule instance. Every builder is a static method that
	 * returns a fresh Intent and keeps no state.
	 */
	class Intents {

		public static final Class<?> MODULIMAP_SERVICE_CLASS = ModulesService.class;

		/**
		 * An explicit Intent aimed at MODULIMAP_SERVICE_CLASS with MODULE_ID attached. Each
		 * request and confirmation builder below calls it first, so confirmations are addressed to
		 * the same service class as requests.
		 */
		public static Intent getIntent(Context context) {
			Intent intent = new Intent(context, MODULIMAP_SERVICE_CLASS);
			intent.putExtra("EXTRA_MODULE_ID", MODULE_ID);
			return intent;
		}

		/*****************IMAP request and responses***************************************/
		//login
		
		public static final String ACTION_IMAP_LOGIN_REQ = "ACTION_IMAP_LOGIN_REQ";
		public static final String EXTRA_IMAP_LOGINID = "EXTRA_IMAP_LOGINID";
		public static final String EXTRA_IMAP_LOGIN_PASSWD = "EXTRA_IMAP_LOGIN_PASSWD";
		/**
		 * Every request builder stores its auth argument under this key, including logout,
		 * which carries nothing else.
		 */
		public static final String EXTRA_IMAP_SIT_AUTH_VAL = "EXTRA_IMAP_SIT_AUTH_VAL";
		/**
		 * This key holds a long, written by both the flag and PIN requests and by their
		 * confirmations, so the receiving side must read it as a long.
		 */
		public static final String EXTRA_IMAP_REQUEST_ID = "EXTRA_IMAP_REQUEST_ID";

		/**
		 * The login id, the password and auth go into three separate extras. The action alone
		 * marks this as a login request.
		 */
		public static Intent imapLoginReq(Context context, String loginId,
				String pswd, String auth) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_LOGIN_REQ);

			intent.putExtra(EXTRA_IMAP_LOGINID, loginId);
			intent.putExtra(EXTRA_IMAP_LOGIN_PASSWD, pswd);
			intent.putExtra(EXTRA_IMAP_SIT_AUTH_VAL, auth);

			return intent;
		}

		public static final String ACTION_IMAP_LOGIN_CNF = "ACTION_IMAP_LOGIN_CNF";
		/**
		 * Every confirmation builder stores its error argument under this key as an int.
		 */
		public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";

		public static Intent imapLoginCnf(Context context, int error) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_LOGIN_CNF);

			intent.putExtra(EXTRA_ERROR_CODE, error);

			return intent;
		}
		
		//getFolderList
		public static final String ACTION_IMAP_FOLDER_LIST_REQ = "ACTION_IMAP_FOLDER_LIST_REQ";
		/**
		 * Folder-list, delete, set-flags, get-message, get-all and send requests all reuse this
		 * key, and so does the delete confirmation.
		 */
		public static final String EXTRA_IMAP_FOLDER_NAME = "EXTRA_IMAP_FOLDER_NAME";
		public static final String EXTRA_IMAP_FOLDER_SIZE = "EXTRA_IMAP_FOLDER_SIZE";

		public static Intent getFolderListReq(Context context, String rootFolder,
				String auth) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_FOLDER_LIST_REQ);

			intent.putExtra(EXTRA_IMAP_FOLDER_NAME, rootFolder);
			intent.putExtra(EXTRA_IMAP_SIT_AUTH_VAL, auth);

			return intent;
		}

		public static final String ACTION_IMAP_FOLDER_LIST_CNF = "ACTION_IMAP_FOLDER_LIST_CNF";

		/**
		 * Only the error code travels in this intent. The folder arrays that
		 * ImapListener.getFolderListConfJni receives have no extra in this builder.
		 */
		public static Intent getFolderListCnf(Context context,int error) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_FOLDER_LIST_CNF);

			intent.putExtra(EXTRA_ERROR_CODE, error);

			return intent;
		}
		
		//deleteMessage
		public static final String ACTION_IMAP_DELETE_MESSAGE_REQ = "ACTION_IMAP_DELETE_MESSAGE_REQ";
		/**
		 * Sequence and UID numbers are stored as two separate int extras. The delete, flag,
		 * get-message and greeting intents, requests and confirmations alike, share these keys.
		 */
		public static final String EXTRA_IMAP_MSG_SEQ_NUM = "EXTRA_IMAP_MSG_SEQ_NUM";
		public static final String EXTRA_IMAP_MSG_UID_NUM = "EXTRA_IMAP_MSG_UID_NUM";

		public static Intent deleteMessageReqJni(Context context, String folderName,
				int msgSeqNum, int msgUIDNum, String auth) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_DELETE_MESSAGE_REQ);

			intent.putExtra(EXTRA_IMAP_FOLDER_NAME, folderName);
			intent.putExtra(EXTRA_IMAP_MSG_SEQ_NUM, msgSeqNum);
			intent.putExtra(EXTRA_IMAP_MSG_UID_NUM, msgUIDNum);
			intent.putExtra(EXTRA_IMAP_SIT_AUTH_VAL, auth);

			return intent;
		}

		public static final String ACTION_IMAP_DELETE_MESSAGE_CNF = "ACTION_IMAP_DELETE_MESSAGE_CNF";
		/**
		 * Echoes back the folder name, sequence number and UID it is given, so a receiver can tell
		 * which message the result refers to without keeping the request.
		 */
		public static Intent deleteMessageCnf(Context context,int error, String folderName, int msgSeqNum, int msgUIDNum) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_DELETE_MESSAGE_CNF);
			intent.putExtra(EXTRA_ERROR_CODE, error);

			intent.putExtra(EXTRA_IMAP_FOLDER_NAME, folderName);
			intent.putExtra(EXTRA_IMAP_MSG_SEQ_NUM, msgSeqNum);
			intent.putExtra(EXTRA_IMAP_MSG_UID_NUM, msgUIDNum);

			return intent;
		}

		//setMessageFlags
		public static final String ACTION_IMAP_SET_MESSAGE_FLAG_REQ = "ACTION_IMAP_SET_MESSAGE_FLAG_REQ";
		public static final String EXTRA_IMAP_MESSAGE_FLAG = "EXTRA_IMAP_MESSAGE_FLAG";

		/**
		 * msgFlag is stored as one int. It is expected to hold IMAPMsgFlags bits OR-ed together,
		 * for example 0x05 for seen plus deleted.
		 */
		public static Intent SetMsgFlagsReqJni(Context context, String folderName,
				int msgFlag, int msgSeqNum, int msgUIDNum, long aTransactionId,String auth) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_SET_MESSAGE_FLAG_REQ);

			intent.putExtra(EXTRA_IMAP_FOLDER_NAME, folderName);
			intent.putExtra(EXTRA_IMAP_MESSAGE_FLAG, msgFlag);
			intent.putExtra(EXTRA_IMAP_MSG_SEQ_NUM, msgSeqNum);
			intent.putExtra(EXTRA_IMAP_MSG_UID_NUM, msgUIDNum);
			intent.putExtra(EXTRA_IMAP_REQUEST_ID, aTransactionId);
			intent.putExtra(EXTRA_IMAP_SIT_AUTH_VAL, auth);

			return intent;
		}

		public static final String ACTION_IMAP_SET_MESSAGE_FLAG_CNF = "ACTION_IMAP_SET_MESSAGE_FLAG_CNF";
		/**
		 * Echoes the sequence number, the UID and the long transaction id under the same keys the
		 * request used.
		 */
		public static Intent SetMsgFlagsCnfJni(Context context,int error, int msgSeqNum, int msgUIDNum, long aTransactionId) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_SET_MESSAGE_FLAG_CNF);
			intent.putExtra(EXTRA_ERROR_CODE, error);

			intent.putExtra(EXTRA_IMAP_MSG_SEQ_NUM, msgSeqNum);
			intent.putExtra(EXTRA_IMAP_MSG_UID_NUM, msgUIDNum);
			intent.putExtra(EXTRA_IMAP_REQUEST_ID, aTransactionId);

			return intent;
		}
		
		//setVMPinChange
		public static final String ACTION_IMAP_SET_PIN_NUMBER_REQ = "ACTION_IMAP_SET_PIN_NUMBER_REQ";
		/**
		 * The key string differs from the constant's name, so readers must look it up through this
		 * constant rather than by spelling out a string.
		 */
		public static final String EXTRA_IMAP_NEW_PIN_NUMBER = "EXTRA_IMAP_PIN_NUMBER";
		public static final String EXTRA_IMAP_OLD_PIN_NUMBER = "EXTRA_IMAP_OLD_PIN_NUMBER";
		/**
		 * The new and old PINs go under separate keys as ints, and the transaction id goes under
		 * EXTRA_IMAP_REQUEST_ID as a long.
		 */
		public static Intent SetVMPinChangeReqJni(Context context,int new_pinNumber, int old_pinNumber, long transactionId,String auth) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_SET_PIN_NUMBER_REQ);
			
			intent.putExtra(EXTRA_IMAP_NEW_PIN_NUMBER, new_pinNumber);
			intent.putExtra(EXTRA_IMAP_OLD_PIN_NUMBER, old_pinNumber);
			intent.putExtra(EXTRA_IMAP_REQUEST_ID, transactionId);
			intent.putExtra(EXTRA_IMAP_SIT_AUTH_VAL, auth);
			
			return intent;
		}

		public static final String ACTION_IMAP_SET_PIN_NUMBER_CNF = "ACTION_IMAP_SET_PIN_NUMBER_CNF";
		/**
		 * Carries only the error code and the transaction id, so pairing with the request depends
		 * on that id alone.
		 */
		public static Intent SetVMPinChangeCnfJni(Context context,int error, long transactionId) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_SET_PIN_NUMBER_CNF);
			intent.putExtra(EXTRA_ERROR_CODE, error);

			intent.putExtra(EXTRA_IMAP_REQUEST_ID, transactionId);

			return intent;
		}

		//getMessage
		public static final String ACTION_IMAP_GET_MESSAGE_REQ = "ACTION_IMAP_GET_MESSAGE_REQ";
		

		/**
		 * Carries the same four extras as the delete request but with a different action, so only
		 * the action tells the two apart.
		 */
		public static Intent getMessageReqJni(Context context, String folderName,
				int msgSeqNum, int msgUIDNum,String auth) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_GET_MESSAGE_REQ);

			intent.putExtra(EXTRA_IMAP_FOLDER_NAME, folderName);
			intent.putExtra(EXTRA_IMAP_MSG_SEQ_NUM, msgSeqNum);
			intent.putExtra(EXTRA_IMAP_MSG_UID_NUM, msgUIDNum);
			intent.putExtra(EXTRA_IMAP_SIT_AUTH_VAL, auth);

			return intent;

		}
		public static final String ACTION_IMAP_GET_MESSAGE_CNF = "ACTION_IMAP_GET_MESSAGE_CNF";
		public static final String EXTRA_IMAP_MSG_TYPE = "EXTRA_IMAP_MSG_TYPE";
		public static final String EXTRA_IMAP_MSG_OBJECT = "EXTRA_IMAP_MSG_OBJECT";
		public static final String EXTRA_IMAP_MSG_EXPUNGED = "EXTRA_IMAP_MSG_EXPUNGED";
		public static final String EXTRA_IMAP_MSG_MOD_SEQ = "EXTRA_IMAP_MSG_MOD_SEQ";

		public static final String EXTRA_CODE = "EXTRA_CODE";
		/**
		 * mode is stored under EXTRA_IMAP_MSG_TYPE alongside the message's sequence number and
		 * UID.
		 */
		public static Intent getMessageCnf(Context context,int error,int mode, int msgSeqNum, int msgUIDNum,ImapMsg imap) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_GET_MESSAGE_CNF);

			intent.putExtra(EXTRA_ERROR_CODE, error);
		   intent.putExtra(EXTRA_IMAP_MSG_TYPE, mode);
			intent.putExtra(EXTRA_IMAP_MSG_SEQ_NUM, msgSeqNum);
			intent.putExtra(EXTRA_IMAP_MSG_UID_NUM, msgUIDNum);
			// The message is stored in the form MingleUtils.convert2ByteArray returns rather than
			// as the ImapMsg itself. A reader must convert it back, whereas getAllMessagesCnf
			// stores its array directly.
			intent.putExtra(EXTRA_IMAP_MSG_OBJECT, MingleUtils.convert2ByteArray(imap));
			return intent;
		}

		//getAllmessages
		public static final String ACTION_IMAP_GET_ALL_MESSAGES_REQ = "ACTION_IMAP_GET_ALL_MESSAGES_REQ";
		public static final String EXTRA_BEGIN_UID = "EXTRA_BEGIN_UID";
		public static final String EXTRA_END_UID = "EXTRA_END_UID";

		/**
		 * beginUid and endUid are stored as given, with no check that begin is less than or equal
		 * to end.
		 */
		public static Intent getAllMessagesReqJni(Context context, String folderName,
				int beginUid, int endUid, String auth) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_GET_ALL_MESSAGES_REQ);

			intent.putExtra(EXTRA_IMAP_FOLDER_NAME, folderName);
			intent.putExtra(EXTRA_BEGIN_UID, beginUid);
			intent.putExtra(EXTRA_END_UID, endUid);
			intent.putExtra(EXTRA_IMAP_SIT_AUTH_VAL, auth);

			return intent;
		}

		public static final String ACTION_IMAP_GET_ALL_MESSAGES_CNF = "ACTION_IMAP_GET_ALL_MESSAGES_CNF";
		public static final String EXTRA_IMAP_MSGS_COUNT = "EXTRA_IMAP_MSGS_COUNT";
		public static final String EXTRA_IMAP_MSGS_ARRAY = "EXTRA_IMAP_MSGS_ARRAY";

		/**
		 * msgCount is stored as passed and is not derived from msgArray's length. A reader that
		 * trusts the count over the array length should check that the two agree.
		 */
		public static Intent getAllMessagesCnf(Context context,int error, int msgCount, ImapMsg[] msgArray) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_GET_ALL_MESSAGES_CNF);

			intent.putExtra(EXTRA_ERROR_CODE, error);
			intent.putExtra(EXTRA_IMAP_MSGS_COUNT, msgCount);
			intent.putExtra(EXTRA_IMAP_MSGS_ARRAY, msgArray);
			return intent;
		}
		
		//sendGreeting

		public static final String ACTION_IMAP_SEND_MESSAGE_REQ = "ACTION_IMAP_SEND_MESSAGE_REQ";
		public static final String EXTRA_IMAP_TO_ADDR = "EXTRA_IMAP_TO_ADDR";
		public static final String EXTRA_IMAP_FROM_ADDR = "EXTRA_IMAP_FROM_ADDR";
		public static final String EXTRA_IMAP_MSG_SUBJECT = "EXTRA_IMAP_MSG_SUBJECT";
		public static final String EXTRA_IMAP_DATE = "EXTRA_IMAP_DATE";
		public static final String EXTRA_IMAP_TEXT = "EXTRA_IMAP_TEXT";
		public static final String EXTRA_IMAP_TEXT_SIZE = "EXTRA_IMAP_TEXT_SIZE";
		public static final String EXTRA_IMAP_MEDIA_TYPE = "EXTRA_IMAP_MEDIA_TYPE";
		public static final String EXTRA_IMAP_MEDIA_DUR = "EXTRA_IMAP_MEDIA_DUR";
		public static final String EXTRA_IMAP_MEDIA_DES = "EXTRA_IMAP_MEDIA_DES";
		public static final String EXTRA_IMAP_MEDIA_FILE_NAME = "EXTRA_IMAP_MEDIA_FILE_NAME";
		public static final String EXTRA_IMAP_SERVER_ADDR = "EXTRA_IMAP_SERVER_ADDR";
		public static final String EXTRA_IMAP_SERVER_PORT = "EXTRA_IMAP_SERVER_PORT";

		/**
		 * Each of the twelve arguments after context goes into its own extra. The date is stored
		 * as a long, the duration and UID as ints, and everything else as strings.
		 */
		public static Intent sendGreetingReqJni(Context context, String folderName,
				String pTOAddr, String pFROMAddr,String pSUBJECT, long pDate, String pText, 
				String msgFileName, String msgType,String msgDes,int msgDuration,int uidNum,String auth) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_SEND_MESSAGE_REQ);

			intent.putExtra(EXTRA_IMAP_FOLDER_NAME, folderName);
			intent.putExtra(EXTRA_IMAP_TO_ADDR, pTOAddr);
			intent.putExtra(EXTRA_IMAP_FROM_ADDR, pFROMAddr);
			intent.putExtra(EXTRA_IMAP_MSG_SUBJECT, pSUBJECT);
			intent.putExtra(EXTRA_IMAP_DATE, pDate);
			intent.putExtra(EXTRA_IMAP_TEXT, pText);
			intent.putExtra(EXTRA_IMAP_MEDIA_FILE_NAME, msgFileName);
			intent.putExtra(EXTRA_IMAP_MEDIA_TYPE, msgType);
			intent.putExtra(EXTRA_IMAP_MEDIA_DES, msgDes);
			intent.putExtra(EXTRA_IMAP_MEDIA_DUR, msgDuration);
			// The UID here shares its key with the delete and get-message intents, so the action
			// decides how it is read.
			intent.putExtra(EXTRA_IMAP_MSG_UID_NUM, uidNum);
			intent.putExtra(EXTRA_IMAP_SIT_AUTH_VAL, auth);

			return intent;
		}

		public static final String ACTION_IMAP_SEND_MESSAGE_CNF = "ACTION_IMAP_SEND_MESSAGE_CNF";
		/**
		 * Returns the sequence number and UID under the shared message keys together with the
		 * error code.
		 */
		public static Intent sendGreetingCnfJni(Context context,int error, int msgSeqNum, int msgUIDNum) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_SEND_MESSAGE_CNF);

			intent.putExtra(EXTRA_ERROR_CODE, error);
			intent.putExtra(EXTRA_IMAP_MSG_SEQ_NUM, msgSeqNum);
			intent.putExtra(EXTRA_IMAP_MSG_UID_NUM, msgUIDNum);

			return intent;
		}

		// Logout.
		public static final String ACTION_IMAP_LOGOUT_REQ = "ACTION_IMAP_LOGOUT_REQ";
		/**
		 * Besides the action, the auth value is the only extra.
		 */
		public static Intent imapLogoutReq(Context context,String auth) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_LOGOUT_REQ);
			
			intent.putExtra(EXTRA_IMAP_SIT_AUTH_VAL, auth);
			
			return intent;
		}

		public static final String ACTION_IMAP_LOGOUT_CNF = "ACTION_IMAP_LOGOUT_CNF";
		/**
		 * Like the login and folder-list confirmations, this carries only the error code.
		 */
		public static Intent imapLogoutCnf(Context context, int error) {
			Intent intent = getIntent(context);
			intent.setAction(ACTION_IMAP_LOGOUT_CNF);
			
			intent.putExtra(EXTRA_ERROR_CODE, error);
			return intent;
		}
			
}
	  
}
