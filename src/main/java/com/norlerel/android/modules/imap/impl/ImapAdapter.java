package com.norlerel.android.modules.imap.impl;

/**
 * The native methods bind to the native library by class and method name. The library must be
 * loaded before the first call, or the JVM throws UnsatisfiedLinkError. Renaming a method or
 * moving the class needs the same change on the native side.
 */
public abstract class ImapAdapter {
    /** Native requests */

    public native void initJni();

    /**
     * Pairs with initJni; requests are made between the two calls.
     */
    public native void exitJni();

    /**
     * Native request to log in to the IMAP server.
     * 
     * @param login
     *            - login string
     * @param password
     *            - password string
     * @param auth
     *            - SIT auth value
     */
    public native void usrLoginReqJni(String login, String password,
            String auth);

    /**
     * Native logout request.
     * 
     * @param auth
     *            - SIT auth value
     */
    public native void logoutReqJni(String auth);

    /**
     * Native request for the folder list.
     * 
     * @param rootFolder
     *            , auth
     */
    public native void getFolderListReqJni(String rootFolder, String auth);

    /** Native request to delete a message by sequence and UID number */

    public native void deleteMessageReqJni(String folderName, int seqNumber,
            int uidNumber, String auth);

    /** Native request to get a message from the server */

    public native void getMessageReqJni(String folderName, int seqNumber,
            int uidNumber, String auth);

    /** Native request to get all messages */

    public native void getAllMessagesReqJni(String folderName, int beginUid,
            int endUid, String auth);

    /**
     * Same request as getAllMessagesReqJni without the auth argument.
     */
    public native void getAllMessagesReqJnia(String folderName, int beginUid,
            int endUid);

    /** Native request to set message flags */

    public native void SetMsgFlagsReqJni(String folderName, int flags,
            int seqNumber, int uidNumber, long requestId, String auth);

    /** Native request to change the voicemail PIN */

    public native void SetVMPinChangeReqJni(int newPin, int oldPin,
            long requestId, String auth);

    /**
     * Native request to configure the connection.
     * 
     * @param login
     *            - login string
     * @param password
     *            - password string
     * @param server
     *            - server name
     * @param port
     *            - port number
     * @param secured
     *            - connection flag (true/false)
     * @param localFolder
     *            - local folder path
     * @param auth
     *            - SIT auth value
     */
    public native void configureReqJni(String login, String password,
            String server, int port, boolean secured, String localFolder,
            String auth);

    public native void sendGreetingReqJni(String folderName, String to,
            String from, String subject, long date, String text,
            String fileName, String mediaType, String description, int duration,
            int callerUid, String auth);

    /** Callbacks from the native layer */

    public abstract void configureCnfJni(int errorCode);

    /**
     * Native code invokes these callbacks by name and signature, so changing a name, a parameter
     * type or the parameter order compiles cleanly but breaks the lookup at run time. Subclasses
     * supply the handling.
     */
    public abstract void usrLoginCnfJni(int errorCode);

    public abstract void deleteMessageCnfJni(int errorCode, String folderName,
            int seqNumber, int uidNumber);

    public abstract void getMessageCnfJni(int errorCode, int seqNumber,
            int uidNumber, int callerUid, ImapMsg imapMsgDescriptor);

    public abstract void getFolderListConfJni(int errorCode,
            int folderCount, String[] folderNames,
            String[] folderPaths, boolean[] selectable, boolean[] hasChildren,
            boolean[] marked, int[] messageCounts);

    public abstract void getAllMessagesCnfJni(int errorCode, int messageCount,
            ImapMsg[] imapMsgDescriptors);

    public abstract void saveImapMessage(ImapMsg imapMsgDescriptor);

    public abstract void SetVMPinNumberCnfJni(int errorCode, int pinNumber,
            long requestId);

    public abstract void SetMsgFlagsCnfJni(int errorCode, int seqNumber,
            int uidNumber, long requestId);

    public abstract void sendGreetingCnfJni(int errorCode, int seqNumber,
            int uidNumber, int requestId);

    public abstract void logoutCnfJni(int errorCode);

    /** IMAP error codes */
    public static final int IMAP_SUCCESS = 0;
    /**
     * These values arrive from native code as plain ints and must stay in step with the native
     * side. 0 is success and any other value is a failure. IMAP_ERR_GENERIC (99) is also the
     * default the intents client uses when a confirmation carries no code.
     */
    public static final int IMAP_COMMAND_ERROR = 1;
    public static final int IMAP_INVALID_RESPONSE = 2;
    public static final int IMAP_URL_MALFORMAT = 3;
    public static final int IMAP_ATTACH_SIZE_EXCEEDED = 4;
    public static final int IMAP_AUTHENTICATION_ERROR = 5;
    public static final int IMAP_CONN_GREETING_ERROR = 6;
    public static final int IMAP_COULDNT_CONNECT = 7;
    public static final int IMAP_LOGIN_DENIED = 8;
    public static final int IMAP_FILESYSTEM_ERROR = 9;
    public static final int IMAP_QUOTE_ERROR = 10;
    public static final int IMAP_WRITE_ERROR = 11;
    public static final int IMAP_UPLOAD_FAILED = 12;
    public static final int IMAP_READ_ERROR = 13;
    public static final int IMAP_OUT_OF_MEMORY = 14;
    public static final int IMAP_OPERATION_TIMEDOUT = 15;
    public static final int IMAP_SSL_CONNECT_ERROR = 16;
    public static final int IMAP_FUNCTION_NOT_FOUND = 17;
    public static final int IMAP_BAD_FUNCTION_ARGUMENT = 18;
    public static final int IMAP_PEER_FAILED_VERIFICATION = 19;
    public static final int IMAP_SSL_ENGINE_SETFAILED = 20;
    public static final int IMAP_SSL_CERTPROBLEM = 21;
    public static final int IMAP_SSL_CIPHER = 22;
    public static final int IMAP_SSL_CACERT = 23;
    public static final int IMAP_SSL_ENGINE_INITFAILED = 24;
    public static final int IMAP_SEND_ERROR = 25;
    public static final int IMAP_RECV_ERROR = 26;
    public static final int IMAP_DELETE_ERROR = 27;
    public static final int IMAP_INVALID_INPUT = 28;
    public static final int IMAP_SOCKET_EXCEPTION = 29;
    public static final int IMAP_MESSSAGE_NOT_FOUND = 30;
    public static final int IMAP_MESSSAGE_COUNT_ZERO = 31;
    public static final int IMAP_ERR_GENERIC = 99;
    /**
     * Sits above every defined code.
     */
    public static final int IMAP_LAST = 100;

    /**
     * Plain holder for the connection settings; fields are public and not checked.
     */
    public static class ImapDetails {
        public String imapLoginID;
        public String imapLoginPass;
        public String imapServerAddr;
        public int imapServerPort;
        public boolean imapSecuredConn;

        public ImapDetails(String imapLoginID, String imapLoginPass,
                String imapServerAddr, int imapServerPort,
                boolean imapSecuredConn) {
            this.imapLoginID = imapLoginID;
            this.imapLoginPass = imapLoginPass;
            this.imapServerAddr = imapServerAddr;
            this.imapServerPort = imapServerPort;
            this.imapSecuredConn = imapSecuredConn;
        }

        @Override
        public String toString() {
            return "ImapDetails [imapLoginID=" + imapLoginID
                    + ", imapLoginPass=" + imapLoginPass + ", imapServerAddr="
                    + imapServerAddr + ", imapServerPort=" + imapServerPort
                    + ", imapSecuredConn=" + imapSecuredConn + "]";
        }
    }

}
