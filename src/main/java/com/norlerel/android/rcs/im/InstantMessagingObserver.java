package com.norlerel.android.rcs.im;

/**
 * The single observer an InstantMessagingAdapter is built with. Because it extends the file
 * transfer callbacks, one implementation must handle every confirmation and indication the adapter
 * receives. Each method is called from the adapter's matching callback and forwards the ints,
 * strings and arrays as they arrived: no translation of result or error codes, no copying of
 * arrays, and no null checks. Any String or array argument can therefore reach the observer as
 * null whenever the adapter was called with null. The participant URI and communication state
 * arrays of groupChatNotifyInd are not checked for equal length before arriving here. A null
 * observer passed to the adapter is not rejected when the adapter is built, and fails with
 * NullPointerException on the first callback.
 */
public interface InstantMessagingObserver extends InstantMessagingFileTransferObserver {

    /**
     * Callback which notify the status of configuring request
     *
     * @param result IImCallbackConstant.RESULT_SUCCESS If configuring is a success
     * 				 IImCallbackConstant.RESULT_FAILED If configuring is failed
     */
    public void configureCnf(int result);

    /**
     * Callback which notify the status of a message send request
     * 
     * @param sessionId The sessionId of the message
     * @param contactUri The recipientUri of the message
     * @param result The result for the request. One of IImCallbackConstant.RESULT_xx
     * @param errorCode The error code
     */
    public void messageSendCnf(String sessionId, String contactUri, String reason, String requestId, int result, int errorCode);
    
    /**
     * This notification tells to rejoin the group conversation
     *
     * @param sessionId The ID of the session 
     * @param sharedUri The URI of the conversation to rejoin
     * @param conversationId The ID of the conversation to rejoin
     * @param contactUri The conversation URI
     * @param result The result for the request. One of IImCallbackConstant.RESULT_xx
     */
    public void groupChatRejoinInd(String sessionId, String conversationId, String sharedUri, String contactUri, int result);

    /**
     * This notification tells that the message has been delivered
     * 
     * @param sessionId The ID of the session 
     * @param contactUri The defined recipient URI for the session context
     * @param messageId The ID of the message
     * @param status return the status of IMDN
     * @param timestamp The date time stamp, e.g. 2012-02-06T12:42:34Z
     */
    public void messageDeliveredInd(String sessionId, String contactUri, String messageId, int status, String timestamp);

    /**
     * This notification tells that the message has been displayed
     * 
     * @param sessionId The ID of the session 
     * @param contactUri The defined recipient URI for the session context
     * @param messageId The ID of the message
     * @param status Return the status of IMDN
     * @param timestamp The date time stamp, e.g. 2012-02-06T12:42:34Z
     * @param reader The endpoint/participant who read the message
     */
    public void messageDisplayedInd(String sessionId, String contactUri, String messageId, int status, String timestamp, String reader);
    

    /**
     * Response indicating that the message received from binding process and the result of this request
     * 
     * @param sessionId The ID of the session by which the messages are sent
     * @param contactUri The recipientUri (the sender)
     * @param messageId The ID of the message
     * @param result Return the status of the operation
     * @param errorCode The error code of the operation
     */
    public void messageReceivedResCnf(String sessionId, String contactUri, String messageId, int result, int errorCode);

    
    /**
     * Callback used to notify that a message has been received
     * 
     * @param sessionId The ID of the session by which the message has been received 
     * @param contactUri The contactUri (the sender)
     * @param requestId The ID to identify sending request. It shall be newly created by the AUI when message sending is requested.
     * @param messageLength The plain text message content length (null terminated)
     * @param contentType The content type of the message
     * @param displayName  The name which is displayed, should be null anyway
     * @param isBurstMode If the session is 1:1 burst-mode or not
     * @param chatId ID of the conversation, a MSRP session and message conversation can be linked
     */
	public void messageReceivedInd(String sessionId, String contactUri, String requestId, int messageLength, int contentType, String displayName, String reason, String timestamp, boolean isBurstMode, String chatId, String serviceId);
	
	/**
	 * This notification tells that the state of the message has changed
	 * 
	 * @param sessionId The ID of the session 
	 * @param contactUri The defined recipient URI for the session context
     * @param stateOfMsg The state of the message 
	 */
	public void messageComposingInd(String sessionId, String contactUri, String stateOfMsg);
	
	/**
	 * Result of the send composing event request
	 * 
	 * @param sessionId The ID of the session 
	 * @param contactUri The defined recipient URI for the session context
	 */
	public void messageComposingIndSendCnf(String sessionId, String contactUri, int result, int errorCode);
	
	/**
	 * The group chat is invited
	 * 
	 * @param sessionId The ID of the session 
	 * @param sharedUri The defined recipient URI for the session context
	 * @param inviterUri The URI of the inviter
	 * @param isAdhoc Whether the session is adhoc or not
	 * @param isAutoAccept Whether the session is autoaccept or not
	 * @param subject The conversation subject
	 * @param participantUri The participants URI list
	 */
	public void groupChatIncomingInd(String sessionId, String sharedUri, String inviterUri, boolean isAdhoc, boolean isAutoAccept, String subject, String[] participantUri);
	
	/**
	 * This notification tells that a group chat participant has joined, left or the sate has changed
	 *
	 * @param sessionId The ID of the session 
	 * @param sharedUri  Shared URI
	 * @param participantUris Participant URIs
	 * @param communicationStates participants' communication states
	 * @param displayName The display name for the participant
	 * @param originatorUri The details of the participant(csMSISDN)
	 * 
	 */
	public void groupChatNotifyInd(String sessionId, String sharedUri, String[] participantUris, int[] communicationStates, String displayName, String originatorUri);
	
	/**
	 * This callback is to notify the group chat extension actions has expired
	 * 
	 * @param sessionId The ID of the session 
	 * @param sharedUri The defined recipient URI for the session context
	 */
	public void groupChatExtendCnf(int result, String sessionId, String sharedUri, String origoBusinessMsgType, String origoNote);
	
	/**
	 * This callback is to notify the group chat session status
	 *
	 * @param sessionId The session ID for the IM session context
	 */
	public void groupChatLeaveCnf(int result, String sessionId, String sharedUri, String code);
	
}
