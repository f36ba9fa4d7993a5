package com.norlerel.android.rcs.im;

import java.nio.ByteBuffer;

/**
 * File transfer callbacks that InstantMessagingAdapter forwards one at a time, each with no return
 * value; requestId ties every call to its transfer. fileTransferAcceptedInd and
 * fileTransferIncomingInd receive a FileInfo built new for that call. In
 * fileTransferNextChunkNeededInd the buffer arrives with its position and limit exactly as the
 * adapter received them, so offset and chunkSize describe the chunk. In
 * fileTransferIncomingNextChunkReceivedInd the buffer arrives at position 0 with its limit equal
 * to size, and reading it moves the shared position. The third argument of fileTransferErrorInd
 * carries the adapter's HTTP code.
 */
public interface InstantMessagingFileTransferObserver {
    /**
     * Callback which notify the status of a file transfer request
     * 
     * @param requestId The request ID of the file transfer
     * @param result The result for the request. One of IImCallbackConstant.RESULT_xxx
     * @param fileTransferId The ID of the file transfer
     * @param errorCode The error code
     */
    public void fileTransferCnf(int requestId, int result, String fileTransferId, int errorCode);

    /**
     * This notification indicates to sender that the next chunk needs to be sent
     * 
     * @param requestId Request ID
     * @param chunkNo Number of the chunk
     * @param offset Offset of the nput data
     * @param chunkSize Size of the chunk to be sent
     * @param buffer Buffer of the data
     */
    public void fileTransferNextChunkNeededInd(int requestId, int chunkNo, int offset, int chunkSize,
            ByteBuffer buffer);

    /**
     * This notification indicates that the file has been sent successfully
     * 
     * @param requestId The request ID of the file transfer
     */
    public void fileTransferCompletedInd(int requestId);

    /**
     * This notification tells that the file transfer has failed
     * 
     * @param requestId The request ID of the file transfer
     * @param errorCode error code reported by the transport
     * @param errorReason the error reason
     */
    public void fileTransferErrorInd(int requestId, int errorCode, int errorReason);

    /**
     * Callback used to notify the result of canceling a file transfer
     * 
     * @param requestId The request ID of the file transfer
     * @see fileTransferCancelReq
     */
    public void fileTransferCancelCnf(int requestId, int result);

    /**
     * File transfer accepted
     * 
     * @param requestId The request ID of the file transfer
     * @param fileTransferId The ID of the file transfer
     * @param fileInfo The info of the file
     */
    public void fileTransferAcceptedInd(int requestId, String fileTransferId, FileInfo fileInfo);

    /**
     * Callback used to notify that the file transfer user has rejected
     * 
     * @param messageId The request ID of the file transfer
     * @param reason
     */
    public void fileTransferRejectedInd(int messageId, String reason);

    /**
     * This notification tells the arrival of incoming file
     * 
     * @param fileTransferId The fileTransferID of the file transfer
     * @param sessionId The sessionID of the file transfer
     * @param requestId The request ID of the file transfer
     * @param fileInfo The info of the file
     * @param originatorUri The URI of originator
     * @param displayName The name which is displayed
     * @param messagingMode Mode of the file transfer (burst or session based)
     * @param isGroupChat Indication of group chat, so that AUI knows the look of the chat window
     * @param chatId ID of the conversation, a standalone MSRP session cannot be hooked to a message
     *            conversation
     * @param recipientUriList The recipient URI list for STANDALONE de-multiplexing of the session
     */
    public void fileTransferIncomingInd(String fileTransferId, String sessionId, int requestId,
            FileInfo fileInfo, String originatorUri, String displayName, int messagingMode,
            boolean isGroupChat, String chatId, String[] recipientUriList);

    /**
     * This notification tells that the file transfer user has updated
     */
    public void fileTransferIncomingUpdatedInd(int requestId, String fileTransferId,
            String originatorUri, String recipientUri, int updateReason);

    /**
     * Callback from AAI which indicates that AAI has a chunk of data after a chunk need has been
     * sent by the IAI.
     * 
     * @param requestId The request ID of the file transfer
     * @param chunkNo The chunk number is an identifier of each chunks (from 0 up to X)
     * @param size The chunk size to be sent
     * @param buffer The data to be sent
     */
    public void fileTransferIncomingNextChunkReceivedInd(int requestId, int chunkNo, int size,
            ByteBuffer buffer);

    /**
     * This notification indicates that the incoming file transfer has completed
     */
    public void fileTransferIncomingCompletedInd(int requestId, boolean displayNotificationRequested, String senderMessageId);

    /**
     * An incoming file transfer has been canceled by the other side.
     * 
     * @param requestId
     * @param reason the canceling reason
     */
    public void fileTransferIncomingCanceledInd(int requestId, int reason);

}
