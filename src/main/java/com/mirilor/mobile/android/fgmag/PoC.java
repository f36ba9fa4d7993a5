/*
 * Drives native session code the same way PM does. Public native methods send requests and return
 * nothing. Private methods pass each confirmation or indication, unchanged, to the PoCObserver
 * given to the constructor. Connection and user details each have their own request, while
 * loginReq and logoutReq take no arguments, so login can only use state already held on the native
 * side. Like PM, the class loads no library itself.
 */
package com.mirilor.mobile.android.fgmag;

public class PoC
{
	/**
	 * A null observer is stored as is and makes the first callback throw NullPointerException.
	 */
	public PoC(PoCObserver observer)
	{
		mObserver = observer;
	}
	
	public native void setConnectionInfoReq(String pubUri, 
			int transport, boolean tlsEnabled, int sipPort, String server, int responseSize, String domain, String userAgent,
			int retryTime, int retryTimeSD, boolean loginRetry, int maxUsers, int sessionType, int preesablishedSession, boolean sessionOpen, int hwAcc);
	public native void setUserInfoReq(String sipServerURI, String imei, String password, String identity);
	public native void loginReq();
	public native void logoutReq();
	public native void groupAdSendReq(String groupName, String toName, String fromName, int adGroupType, String description);
	
	private void setConnectionInfoCnf(int error_code)
	{
		mObserver.setConnectionInfoCnf(error_code);
	}
	private void setUserInfoCnf(int error_code)
	{
		mObserver.setUserInfoCnf(error_code);
	}
	/**
	 * Forwards to loginPoCCnf, named apart from PMObserver's login callback.
	 */
	private void loginCnf(int error_code)
	{
		mObserver.loginPoCCnf(error_code);
	}
	private void logoutCnf(int error_code, int reasonCode)
	{
		mObserver.logoutPoCCnf(error_code, reasonCode);
	}
	/**
	 * The confirmation echoes groupName, toName, adGroupType and description but not fromName;
	 * groupAdReceivedInd carries the creator's name and ID instead.
	 */
	private void groupAdSendCnf(int error_code, String groupName, String toName, int adGroupType, String description)
	{
		mObserver.groupAdSendCnf(error_code, groupName,toName,adGroupType,description);
	}
	private void groupAdReceivedInd(String groupName, String toName, String adGroupCreatorName, String adGroupCreatorID, 
			int adGroupType, String description)
	{
		mObserver.groupAdReceivedInd(groupName,toName,adGroupCreatorName,adGroupCreatorID,adGroupType,description);
	}
	
	
	private PoCObserver mObserver;

    /**
     * Ends at "@" with no host part.
     */
    public final static String DUMMY_URI = "sip:dummy@";
    public static final int ERR_OK = 0;
    public static final int ERR_GENERAL = 1;
    public static final int ERR_ALREADY_LOGGED_IN = 2;
    public static final int ERR_NOT_LOGGED_IN = 3;
    public static final int ERR_CONNECTION=4;
    public static final int ERR_AUTHENTICATION=5;
    public static final int ERR_WRONG_PARAMETERS=6;
    public static final int ERR_ACTION_NOT_ALLOWED=7;
    public static final int ERR_LOGIN_OK_BUT_EARLY_SESSION_FAILED=8;
    public static final int ERR_SESSION_NOT_FOUND=9;
    public static final int ERR_FAILED_TO_GET_AMR_CAPABILITIES=10;
    public static final int ERR_MAXIMAL_NUMBER_OF_USERS_EXCEEDED = 11;
    public static final int ERR_TIMEOUT = 12;
    
    /**
     * ERR_SIP sits apart from the consecutive codes 0 to 12.
     */
    public static final int ERR_SIP = 1000;

    public static final int REASON_CODE_UNKNOPWN = 0;
    public static final int REASON_CODE_USER_REQUESTED = 1;
    public static final int REASON_CODE_CONNECTION_BROKE = 2;
    public static final int REASON_CODE_TIMEOUT = 3;
    public static final int REASON_CODE_NETWORK_INITIATED = 4;

    /**
     * Same values as PM's SIP_TRANSPORT constants.
     */
    public static final int SIP_TRANSPORT_TCP = 0;  // TCP protocol should be used, only
    public static final int SIP_TRANSPORT_UDP = 1;   // UDP protocol should be used, only
    
    public static final int SIP_TRANSPORT_DEFAULT = 2;

    public static final int PREESTABLISHED_SESSION_NOT_SUPPORTED = 0;
    public static final int PREESTABLISHED_SESSION_NOT_USED = 1;
    public static final int PREESTABLISHED_SESSION_USED = 2;
    
    public static final int ADVERTISEMENT_DIALED_IN_GROUP_TYPE = 0;
    public static final int ADVERTISEMENT_DIALED_OUT_GROUP_TYPE = 1;
}
