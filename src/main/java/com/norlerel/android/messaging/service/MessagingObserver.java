package com.norlerel.android.messaging.service;

/**
 * Receives the messaging engine's confirmations and indications through MessagingAdapter.
 * Error codes are 0 on success.
 */
public interface MessagingObserver {

	void sipMessageSendCnf(int errorCode, int messageId);

	/** One per recipient, senderUri exactly as the request gave it; respStatusType 0 = delivered. */
	void sipMessageSendResp(int respStatusType, String senderUri, String displayName);

	void sipMessageReceivedInd(int errorCode, int messageDataLength, String message, String contentType, String senderUri, String senderDisplayName);

	void sipSmsSendCnf(int messageId, int errorCode, int nRecipients, int[] recipientErrors, String[] addresses, int[] refFirst, int[] refLast);

	/** statusType 1 = delivery report for reference ref. */
	void sipSmsStatusInd(int statusType, int errorCode, int ref, String address);

	void sipSmsReceivedInd(int indicationType, int messageDataLength, boolean storeMessage, String message, String senderAddress);
}
