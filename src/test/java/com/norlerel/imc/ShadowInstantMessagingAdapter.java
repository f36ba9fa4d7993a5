/*
 * Replaces InstantMessagingAdapter's native methods under Robolectric by forwarding each call to
 * the ImcEngine singleton. Most forwards pass the real adapter instance as the first argument;
 * three of them (groupChatIncomingRes, conversationSessionCloseReq,
 * fileTransferIncomingCompletedRes) pass none. Each method hands on only the arguments the engine
 * takes and drops the rest. Robolectric applies a shadow method only when its name and parameter
 * types match the real method, so a signature change on the adapter must be copied here.
 */
package com.norlerel.imc;

import com.norlerel.android.rcs.im.InstantMessagingAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Hands InstantMessagingAdapter's native requests to the engine stand-in (stubs/ ImcEngine) under
 * Robolectric, for the tests and the start (robolectric.properties lists it). Arguments are named
 * as the service passes them.
 */
@Implements(InstantMessagingAdapter.class)
public class ShadowInstantMessagingAdapter {
	/**
	 * Robolectric injects the adapter instance this shadow belongs to.
	 */
	@RealObject
	InstantMessagingAdapter real;

	/**
	 * The engine is looked up on every call, not cached, so each call reaches whatever
	 * ImcEngine.get() returns at that moment.
	 */
	private static ImcEngine engine() {
		return ImcEngine.get();
	}

	@Implementation
	protected void init() {
		engine().init(real);
	}

	@Implementation
	protected void exit() {
		engine().exit(real);
	}

	@Implementation
	protected void configureReq(int requestId, String mailTag, String greetingTag, boolean cpmChat, boolean cpmFt,
			boolean cpmStandalone, String groupChatFactoryUri, boolean mobility, int timer, boolean sessionClose) {
		// Every configuration value is dropped; the engine receives only the adapter.
		engine().configureReq(real);
	}

	@Implementation
	protected void messageSendReq(String confSessionUri, String conversationId, String line, boolean closed, String subject,
			String msgId, int msgType, int length, String text, String date, String[] recipients, boolean wantReport) {
		// Of the send arguments, line, closed, subject, msgType, length and date are not passed
		// on.
		engine().messageSendReq(real, confSessionUri, conversationId, msgId, text, recipients, wantReport);
	}

	@Implementation
	protected void messageReceivedRes(String conversationUri, String line, String msgRef, String date, String senderUri,
			int error, String imdnRecord1, String imdnRecord2) {
		engine().messageReceivedRes(real, conversationUri, msgRef, senderUri);
	}

	@Implementation
	protected void messageComposingIndSendReq(String uri, String line) {
		engine().messageComposingIndSendReq(real, uri);
	}

	@Implementation
	protected void groupChatIncomingRes(String conversationId, boolean accept) {
		engine().groupChatIncomingRes(conversationId, accept);
	}

	@Implementation
	protected void groupChatExtendReq(String confSessionUri, String conversationId, String line, String[] uris) {
		engine().groupChatExtendReq(real, confSessionUri, conversationId, uris);
	}

	@Implementation
	protected void groupChatLeaveReq(String confSessionUri, String conversationId, String line) {
		engine().groupChatLeaveReq(real, confSessionUri, conversationId);
	}

	@Implementation
	protected void groupChatRecoveryReq(String confSessionUri, String conversationId, String line, boolean closed,
			String subject, String displayName, int mode, int capExchange, String businessType, String note, String[] uris,
			boolean reInvite) {
		// Recovery forwards only the conversation id and the member URIs; unlike extend and leave,
		// the conference session URI is not passed.
		engine().groupChatRecoveryReq(real, conversationId, uris);
	}

	@Implementation
	protected void conversationSessionCloseReq(String uri, String message) {
		engine().conversationSessionCloseReq(uri);
	}

	@Implementation
	protected void fileTransferReq(String conversation, String line, int transferId, int fileType, String fileName,
			long fileSize, String fileHash, int hashAlgorithm, int dateAttribute, String fileDate, int iconApproach,
			String icon, String transferIdString, String[] recipients, int owningApp, boolean isPullRequest,
			boolean wantReport) {
		// Both the numeric transferId and transferIdString are forwarded; the hash algorithm,
		// dates, icon and owning app are dropped.
		engine().fileTransferReq(real, conversation, transferId, fileType, fileName, fileSize, fileHash, transferIdString,
				recipients, isPullRequest, wantReport);
	}

	@Implementation
	protected void fileTransferNextChunkNeededRes(int transferId, int offset, int bytesPlaced) {
		engine().fileTransferNextChunkNeededRes(real, transferId, offset, bytesPlaced);
	}

	@Implementation
	protected void fileTransferIncomingRes(int transferId, boolean accept, int fileType, String fileName, long fileSize,
			String fileHash, int hashAlgorithm, int dateAttribute, String fileDate, int iconApproach, String icon) {
		// Only the accept decision and the file size reach the engine; the other file description
		// fields are dropped.
		engine().fileTransferIncomingRes(real, transferId, accept, fileSize);
	}

	@Implementation
	protected void fileTransferIncomingNextChunkReceivedRes(int transferId, int totalBytes, int status) {
		engine().fileTransferIncomingNextChunkReceivedRes(real, transferId, totalBytes, status);
	}

	@Implementation
	protected void fileTransferIncomingCompletedRes(String conversation, String msgRef, String date, String senderUri,
			int error) {
		// Passes neither the adapter nor the conversation, only msgRef and senderUri.
		engine().fileTransferIncomingCompletedRes(msgRef, senderUri);
	}

	@Implementation
	protected void fileTransferCancelReq(int transferId) {
		engine().fileTransferCancelReq(real, transferId);
	}
}
