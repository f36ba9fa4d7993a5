package com.norlerel.android.messaging.service;

import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the native messaging engine (SIP MESSAGE and SMS over IP), which cannot be had.
 * It answers each request through the adapter's callbacks, as the engine would, computed from the
 * request: a sent message is confirmed with its id and each recipient with a number answers; an SMS
 * gets one reference number per 160-character part and, where asked, a delivery report. It also
 * plays the network: deliverSipMessage and deliverSms bring an incoming message from a number.
 */
public final class MessagingEngine {

	public static final String DOMAIN = "localhost";
	private static final int SMS_PART_LENGTH = 160;

	private static MessagingAdapter sAdapter;
	private static int sReferenceNumber;
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private MessagingEngine() {
	}

	static void init(MessagingAdapter adapter) {
		sAdapter = adapter;
	}

	static void exit(MessagingAdapter adapter) {
		if (sAdapter == adapter)
			sAdapter = null;
	}

	public static boolean isRunning() {
		return sAdapter != null;
	}

	static void setSmsSettingsReq(MessagingAdapter adapter, String displayName, String smsc, int referenceNumber,
			boolean deliveryReport, int validity, int encNat, int encIntl) {
		sReferenceNumber = referenceNumber;
	}

	private static boolean reachable(String address) {
		return address != null && address.matches(".*\\d.*");
	}

	static void sipMessageSendReq(final MessagingAdapter adapter, final int messageId, int length, String message,
			String contentType, final int nRecipients, final String[] uris, final String[] names) {
		sHandler.post(new Runnable() {
			public void run() {
				adapter.sipMessageSendCnf(0, messageId);
				for (int i = 0; i < nRecipients; i++)
					adapter.sipMessageSendResp(reachable(uris[i]) ? 0 : 1, uris[i], names[i]);
			}
		});
	}

	static void sipSmsSendReq(final MessagingAdapter adapter, final int messageId, int length, String message,
			final int nRecipients, final boolean[] deliveryReport, final String[] recipients, String[] smscs) {
		int parts = Math.max(1, (length + SMS_PART_LENGTH - 1) / SMS_PART_LENGTH);
		final int[] errors = new int[nRecipients];
		final int[] refFirst = new int[nRecipients];
		final int[] refLast = new int[nRecipients];
		for (int i = 0; i < nRecipients; i++) {
			errors[i] = reachable(recipients[i]) ? 0 : 1;
			refFirst[i] = sReferenceNumber + 1;
			sReferenceNumber += parts;
			refLast[i] = sReferenceNumber;
		}
		sHandler.post(new Runnable() {
			public void run() {
				adapter.sipSmsSendCnf(messageId, 0, nRecipients, errors, recipients, refFirst, refLast);
				for (int i = 0; i < nRecipients; i++)
					if (deliveryReport[i] || errors[i] != 0)
						adapter.sipSmsStatusInd(MessagingAdapter.FGSIMM_STATUS_SMS_DELIVERY, errors[i], refLast[i], recipients[i]);
			}
		});
	}

	/** The network: a SIP MESSAGE from the number arrives. False when no engine runs. */
	public static boolean deliverSipMessage(String fromNumber, String displayName, String text) {
		if (sAdapter == null)
			return false;
		sAdapter.sipMessageReceivedInd(0, text.length(), text, "text/plain", "sip:" + fromNumber + "@" + DOMAIN, displayName);
		return true;
	}

	/** The network: an SMS over IP from the number arrives. False when no engine runs. */
	public static boolean deliverSms(String fromNumber, String text) {
		if (sAdapter == null)
			return false;
		sAdapter.sipSmsReceivedInd(0, text.length(), true, text, fromNumber);
		return true;
	}
}
