/*
 * Bridges Java code and the messaging engine in both directions. Each request method, including
 * init and exit, calls the static MessagingEngine with this instance as its first argument, so the
 * engine knows which adapter to answer. Each callback method passes its arguments unchanged to the
 * single observer fixed at construction. The adapter keeps no other state and does no thread
 * switching, so observer methods run on whatever thread the engine calls back on.
 */
package com.norlerel.android.messaging.service;

/**
 * Java side of the messaging engine (SIP MESSAGE and SMS over IP), like InstantMessagingAdapter
 * and PresenceAdapter: the request methods go to the engine, and the engine answers through the
 * public callback methods, which hand each result to the observer given at construction.
 */
public class MessagingAdapter {

	/**
	 * Equals the statusType that MessagingObserver documents for a delivery report in
	 * sipSmsStatusInd.
	 */
	public static final int FGSIMM_STATUS_SMS_DELIVERY = 1;

	private final MessagingObserver mObserver;

	public MessagingAdapter(MessagingObserver observer) {
		mObserver = observer;
	}

	public void init() {
		MessagingEngine.init(this);
	}

	public void exit() {
		MessagingEngine.exit(this);
	}

	public void setSmsSettingsReq(String displayName, String smsc, int referenceNumber, boolean deliveryReport,
			int validity, int encodingNationalNumbers, int encodingInternationalNumbers) {
		MessagingEngine.setSmsSettingsReq(this, displayName, smsc, referenceNumber, deliveryReport, validity,
				encodingNationalNumbers, encodingInternationalNumbers);
	}

	public void sipMessageSendReq(int messageId, int messageDataLength, String message, String contentType,
			int nRecipients, String[] recipientUris, String[] recipientNames) {
		// messageDataLength and nRecipients are forwarded as the caller gives them. Nothing here
		// derives them from message or from the array lengths.
		MessagingEngine.sipMessageSendReq(this, messageId, messageDataLength, message, contentType, nRecipients,
				recipientUris, recipientNames);
	}

	public void sipSmsSendReq(int messageId, int messageDataLength, String message, int nRecipients,
			boolean[] deliveryReport, String[] recipients, String[] serviceCenters) {
		// The three arrays are passed through unchanged, beside the separate nRecipients count.
		MessagingEngine.sipSmsSendReq(this, messageId, messageDataLength, message, nRecipients, deliveryReport,
				recipients, serviceCenters);
	}

	public void sipMessageSendCnf(int errorCode, int messageId) {
		mObserver.sipMessageSendCnf(errorCode, messageId);
	}

	public void sipMessageSendResp(int respStatusType, String senderUri, String displayName) {
		mObserver.sipMessageSendResp(respStatusType, senderUri, displayName);
	}

	public void sipMessageReceivedInd(int errorCode, int messageDataLength, String message, String contentType,
			String senderUri, String senderDisplayName) {
		mObserver.sipMessageReceivedInd(errorCode, messageDataLength, message, contentType, senderUri, senderDisplayName);
	}

	public void sipSmsSendCnf(int messageId, int errorCode, int nRecipients, int[] recipientErrors, String[] addresses,
			int[] refFirst, int[] refLast) {
		// The per-recipient arrays reach the observer exactly as the engine supplied them.
		mObserver.sipSmsSendCnf(messageId, errorCode, nRecipients, recipientErrors, addresses, refFirst, refLast);
	}

	public void sipSmsStatusInd(int statusType, int errorCode, int ref, String address) {
		mObserver.sipSmsStatusInd(statusType, errorCode, ref, address);
	}

	public void sipSmsReceivedInd(int indicationType, int messageDataLength, boolean storeMessage, String message,
			String senderAddress) {
		mObserver.sipSmsReceivedInd(indicationType, messageDataLength, storeMessage, message, senderAddress);
	}
}
