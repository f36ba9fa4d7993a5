/*
 * Carries a geolocation over the instant-messaging file-transfer machinery, with the location held
 * as UTF-8 XML in an in-memory ByteBuffer rather than a file. A push serializes the location in
 * initForCaller, while a pull passes no content and expects the location back. Incoming pull
 * requests are put in service.activeFileTransfers, and one shared notification shows the earliest
 * pending one. Accepting hands the transfer to the service, which answers through
 * handleAllowedPullRequestLocation. On the requesting side, the terminal callbacks store a status
 * message in the native store or the app repository, depending on whether the app is the default
 * messaging app, and then broadcast a message change.
 */
package com.norlerel.android.rcs.im;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.mirilor.mobile.android.fgvoipcommon.MessagingService;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.rcs.activities.GeolocPullRequestActivity;
import com.norlerel.android.settings.ClientSettingsDefaults;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.androidui.model.contacts.ContactLookup;
import com.norlerel.androidui.utils.NorlerelUtils;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FileTransferGeolocation extends FileTransfer {

	/**
	 * Set by initForCaller, by a received location being parsed, or by the answer to a pull
	 * request; may still be null when notifyCompleted passes it to the completion broadcast.
	 */
	Geolocation geolocation = null;

	public FileTransferGeolocation(InstantMessagingService service) {
		super(service);
	}

	public void initForCaller(long callerId, int transferId, boolean pullgeoloc,
			String conversation, ArrayList<String> recipientUrisList,
			ArrayList<String> recipientNumbersList, boolean deliveryReport,
			Geolocation geolocation) throws UnsupportedEncodingException {
		byte[] geolocXml = null;
		// A push must carry a location, but a pull may pass null; in that case geolocXml stays
		// null and no content goes to the base init.
		if (!pullgeoloc && geolocation == null) {
			throw new IllegalArgumentException(
					"location not specified for push");
		}
		this.geolocation = geolocation;
		if (!pullgeoloc) {
			geolocXml = geolocation.toGeolocationPushPullXml().getBytes("UTF-8");
		}
		super.initForCaller(callerId, InstantMessagingAdapter.FGIMC_FILE_APP_GEOLOCATION_SHARE,
				transferId, pullgeoloc, conversation, recipientUrisList,
				recipientNumbersList, deliveryReport,
				InstantMessagingAdapter.FGIMC_FILE_TYPE_GEOLOCATION_PUSH,
				(String) null, geolocXml);
	}

	/**
	 * Recomputes the single pull-request notification from scratch on each call, so callers invoke
	 * it after any change to a pending request.
	 */
	protected static void showGeolocationPullRequestNotification(
			InstantMessagingService service) {

		// find the pending pull request with the lowest transfer id
		FileTransfer earliestPullRequest = null;
		int nrActivePullRequests = 0;
		for (FileTransfer ft : service.activeFileTransfers.values()) {
			if (ft.incoming && ft.contextId == InstantMessagingAdapter.FGIMC_FILE_APP_GEOLOCATION_SHARE) {
				if (!ft.finished) {
					// A transfer whose recipientNumbers was nulled during a call is left out of
					// both the count and the choice of request to show.
					if (ft.recipientNumbers == null) {
						// set to null while in a call with that number
						continue;
					}
					++nrActivePullRequests;
					// Strict comparison keeps the lowest transfer id; with pending ids 7 and 4, id
					// 4 is shown and the count is 2.
					if ((earliestPullRequest == null)
							|| (earliestPullRequest.transferId > ft.transferId)) {
						earliestPullRequest = ft;
					}
				}
			}
		}

		// With nothing pending, the notification is removed; id 3002 is the same id used by notify
		// below, so each call replaces the previous notification rather than stacking.
		if (earliestPullRequest == null) {
			service.notificationManager
					.cancel(3002);
			return;
		}

		Intent appIntent = new Intent(service, GeolocPullRequestActivity.class);
		// The transfer id in the data URI makes Intents differ per request, so the PendingIntent
		// for one request is not reused with another request's data.
		appIntent.setData(Uri.parse("content://geolocation/pullrequest/"
				+ earliestPullRequest.transferId));
		appIntent.putExtra("EXTRA_PHONE_NUMBER",
				earliestPullRequest.recipientNumbers);
		appIntent.putExtra("EXTRA_NAME",
				earliestPullRequest.senderName);
		appIntent.putExtra("EXTRA_TRANSFER_ID",
				earliestPullRequest.transferId);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(service, 0,
				appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
		builder.setSmallIcon(R.drawable.statusbar_icon);
		builder.setContentIntent(pendingIntent);
		// Sound is cleared first so that only the branches below decide it; an empty custom
		// ringtone setting leaves the notification silent with lights and vibration.
		builder.setSound(null);
		String notificationRingtone = ClientSettingsInterface.General
				.getNotificationRingtone();
		boolean defaultRingtone = notificationRingtone
				.equals(ClientSettingsDefaults.SMS_NOTIFICATIONS_RINGTONE);
		if (defaultRingtone) { // to get default notifications from manufacturers
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		else {
			builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
			if (notificationRingtone.length() > 0) {
				builder.setSound(Uri.parse(notificationRingtone));
			}
		}

		String notificationText = earliestPullRequest.recipientNumbers;
		String name = earliestPullRequest.senderName;
		// When no sender name came with the request, the contact list is searched by number; if
		// that finds nothing, the text is the bare number, otherwise it reads "name, number".
		if (TextUtils.isEmpty(name)) {
			name = null;
			ContactLookup lookup = PhoneNumberLookupUtils
					.getNameOnlyFromPhoneNumber(service,
							earliestPullRequest.recipientNumbers);
			if (lookup.displayName != null) {
				name = lookup.displayName;
			}
		}
		if (name != null) {
			notificationText = name + ", " + notificationText;
		}
		String ticker = "Location request from " + notificationText;
		builder.setTicker(ticker);

		// With two pending requests the title names the earliest sender and the text reads "1
		// more".
		if (nrActivePullRequests == 1) {
			builder.setContentTitle("Location request");
			builder.setContentText("From " + notificationText);
		} else {
			builder.setContentTitle("Location request from " + notificationText);
			builder.setContentText((nrActivePullRequests - 1) + " more");
		}

		// Neither ongoing nor auto-cancelled, so the notification stays until a recount finds no
		// pending request.
		builder.setOngoing(false);
		builder.setAutoCancel(false);

		service.notificationManager.notify(
				3002, builder.build());
	}

	/**
	 * Records the final status of a request this side sent as a message in the conversation;
	 * incoming transfers record nothing here.
	 */
	protected void handleGeolocationTerminated(int state) {
		Log.d("InstantMessagingService-FileTransfer", "handleGeolocationTerminated: mTransferId: " + transferId
				+ ", status: " + state);
		if (!incoming) {
			String convId = recipientNumbers;
			// A null number means the peer was in a call when the request arrived; no message is
			// stored then.
			if (convId == null) {
				return;
			}

			// incoming is false on this path, so the number always comes from the first recipient
			// URI.
			String recipNum = MingleUtils.Number.extractNumberFromUri((incoming ? remoteUri
					: recipientUris[0]));
			Log.d("InstantMessagingService-FileTransfer", "handleGeolocationTerminated: recipientNum: " + recipNum
					+ " convID: " + convId);
			Log.d("InstantMessagingService-FileTransfer", "handleGeolocationTerminated: mConvID: " + conversation);
			int messageType = receivingRequest ? 6
					: 7;
			MessagesData md = new MessagesData("", conversation,
					messageType, state, "",
					System.currentTimeMillis(), "", recipNum, "",
					0, "", 0, 0, "",
					"", "", 0, 0, 0, 0, false, "", "", 0, "", "1", "0", "", "");

			boolean isDefapp = FgVoIP.getInstance().isDefaultMessagingApp();
			// The message goes to the native store when this app is the default messaging app,
			// otherwise to the app's own repository; the new row id is parsed from the returned
			// URI.
			long messageId = ContentUris
					.parseId(isDefapp ? service.nativeMessagesInterface
							.saveMessageData(md) : service.messagesRepository
							.saveMessageData(md));
			// The id is range-checked before it is narrowed into the int messageId field.
			if (messageId > Integer.MAX_VALUE) {
				throw new IllegalStateException(
						"new long message id is too big for int" + messageId);
			}
			this.messageId = (int) messageId;
			InstantMessagingIntents.messageChange(service,
					this.messageId, md.mMessageStatus, convId);
		}
	}

	/**
	 * answersOwnPullRequest is true when this side requested the location and is now receiving the
	 * answer.
	 */
	private void handleGeolocationReceivingCompleted(boolean answersOwnPullRequest)
			throws UnsupportedEncodingException {
		Log.d("InstantMessagingService-FileTransfer", "handleGeolocationCompleted: mTransferId: " + transferId);

		// The whole backing array is decoded, so the buffer must be sized to exactly the payload,
		// as fileTransferAcceptedInd and the accept path do from nFileSize.
		if ((buffer == null) || (buffer.capacity() == 0)) {
			throw new IllegalStateException(
					"handleGeolocationCompleted: mInMemoryContent is empty");
		}

		// convert geolocation
		String geoloc = new String(buffer.array(), "UTF-8");
		Log.d("InstantMessagingService-FileTransfer", "handleGeolocationCompleted: xml: " + geoloc);

		geolocation = Geolocation.fromGeolocationPushPullXml(geoloc);
		// Any exception thrown here is caught and logged by notifyCompleted, so the completion
		// broadcast still goes out.
		if (geolocation == null) {
			throw new IllegalStateException(
					"handleGeolocationCompleted: invalid geolocation received: "
							+ geoloc);
		}
		Log.d("InstantMessagingService-FileTransfer", "handleGeolocationCompleted: " + geolocation);

		// In the in-call case the parsed geolocation is still kept for the completion broadcast,
		// but no message is stored.
		String convId = recipientNumbers;
		if (convId == null) {
			return;
		}

		Log.d("InstantMessagingService-FileTransfer", "Geolocation: " + geolocation);
		String geolocmsg = geolocation.toJSONString();
		String uimsg = service.getGeolocationText(geolocation);
		Log.d("InstantMessagingService-FileTransfer", "Geolocation msg: " + uimsg);

		// The message is attributed to the number in the location's own entity URI, not to the
		// transfer peer.
		String entityNumber = MingleUtils.Number
				.extractNumberFromUri(geolocation.getEntitySipUri());

		MessagesData md = new MessagesData("", conversation,
				2,
				(answersOwnPullRequest ? 4
						: 5),
				uimsg, System.currentTimeMillis(), "", entityNumber, "",
				3, "", 0, 0, "", "", "",
				0, 0, 0, 0, false, "", "",
				2, geolocmsg, "1",
				"0", "", "");

		boolean isDefapp = FgVoIP.getInstance().isDefaultMessagingApp();
		long messageId = ContentUris
				.parseId(isDefapp ? service.nativeMessagesInterface
						.saveMessageData(md) : service.messagesRepository
						.saveMessageData(md));
		if (messageId > Integer.MAX_VALUE) {
			throw new IllegalStateException(
					"new long message id is too big for int" + messageId);
		}
		// Unlike handleGeolocationTerminated, the new id is not stored in the messageId field.
		InstantMessagingIntents.messageChange(service, (int) messageId,
				md.mMessageStatus, convId);

		// Only the answer to this side's own request refreshes the SMS notification through
		// MessagingService.
		if (answersOwnPullRequest) {
			// refresh the SMS notification
			Intent updateNotifications = new Intent(service,
					MessagingService.class);
			updateNotifications
					.setAction("InternalIntents.UpdateSmsNotification");
			service.startService(updateNotifications);
		}
	}

	/**
	 * For a pull request, a placeholder message with status 110 is saved before the base request
	 * is sent, and its change is broadcast only after the base request returns.
	 */
	@Override
	public void fileTransferReq() {
		MessagesData md = null;
		String recipNum = MingleUtils.Number
				.extractNumberFromUri(recipientUris[0]);
		Log.d("InstantMessagingService-FileTransfer", "fileTransferReq: recipNum: " + recipNum);
		Log.d("InstantMessagingService-FileTransfer", "fileTransferReq: mConversationId: " + conversation);
		String convId = recipientNumbers;
		Log.d("InstantMessagingService-FileTransfer", "fileTransferReq: conversationId: " + convId);
		if (receivingRequest && (convId != null)) {
			md = new MessagesData("", conversation,
					7,
					110, "",
					System.currentTimeMillis(), "", recipNum, "",
					0, "", 0, 0,
					"", "", "", 0, 0, 0, 0, false, "", "", 0, "", "1", "0", "",
					"");

			boolean isDefapp = FgVoIP.getInstance().isDefaultMessagingApp();
			long messageId = ContentUris
					.parseId(isDefapp ? service.nativeMessagesInterface
							.saveMessageData(md) : service.messagesRepository
							.saveMessageData(md));
			if (messageId > Integer.MAX_VALUE) {
				throw new IllegalStateException(
						"new long message id is too big for int" + messageId);
			}
			this.messageId = (int) messageId;
		}
		super.fileTransferReq();
		if (md != null) {
			// messageId here is the field set above; the local long of the same name is scoped to
			// the if block.
			InstantMessagingIntents.messageChange(service,
					messageId, md.mMessageStatus, convId);
		}
	}

	@Override
	public void fileTransferAcceptedInd(int nTransferId, String strRemoteUri,
			FileInfo acceptedFileInfo) {
		// The requester learns the payload size only from the peer's accepted file info, so the
		// receive buffer is allocated here.
		if (receivingRequest) { // pull request: the location is received in memory
			buffer = ByteBuffer.allocate(toBufferSize(acceptedFileInfo.nFileSize));
			info = acceptedFileInfo;
		}
		super.fileTransferAcceptedInd(nTransferId, strRemoteUri, acceptedFileInfo);
	}

	/**
	 * An incoming pull request arrives with receivingRequest set.
	 * Only pull requests are registered in activeFileTransfers and raise the notification here.
	 */
	@Override
	public void fileTransferIncomingInd(String convId, String contactId,
			int transferId, FileInfo info, String remoteUri, String contactName,
			int contextId, boolean receivingRequest, String sessionUri,
			String[] remoteImpu) {

		// A push must announce a size, but a pull request carries no content and may have size
		// zero.
		if (!receivingRequest && info.nFileSize == 0) {
			throw new IllegalArgumentException("no file size: " + info.nFileSize);
		}
		// Called only to reject a negative size or one above Integer.MAX_VALUE early; the result
		// is not used.
		toBufferSize(info.nFileSize);

		this.contextId = contextId;
		incoming = true;
		this.receivingRequest = receivingRequest;
		conversation = convId;
		threadName = null;
		this.transferId = transferId;
		// messageId starts out equal to the transfer id.
		messageId = transferId;
		this.info = info;
		fileSizeText = NorlerelUtils.getFileSizeForDisplay(info.nFileSize);
		this.remoteUri = remoteUri;
		senderName = "";

		// Remote IMPUs mean a group sender: recipientNumbers lists all numbers, and when no
		// conversation id was given it falls back to that list.
		if (remoteImpu != null) {
			MessageRecipients recipients = MessageRecipients
					.getRecipientsFromUris(remoteImpu);
			senderName = "";
			recipientNumbers = recipients.getRecipientsNumbersAsString();
			if (TextUtils.isEmpty(conversation)) {
				conversation = recipientNumbers;
			}
		} else {
			// 1-to-1
			senderName = contactName;
			recipientNumbers = MingleUtils.Number.extractNumberFromUri(remoteUri);
		}
		// Nulling the number hides the request from the notification and stops later message
		// storage while in a call with that peer.
		if (service.isInCallWith(recipientNumbers)) {
			recipientNumbers = null;
		}

		notifyIncoming();

		// incoming pull request: register it and show the notification
		if (receivingRequest) {
			service.activeFileTransfers.put(this.transferId, this);
			showGeolocationPullRequestNotification(service);
		}
	}

	@Override
	public void fileTransferAcceptOrRejectIncoming(boolean accept) {
		// pull request
		if (receivingRequest) {
			// finished is set before the recount below, so an accepted request drops out of the
			// notification at once.
			if (accept) {
				finished = true;
				service.handleAllowedGeolocationPullRequest(this);
			} else {
				service.imAdapter.fileTransferIncomingRes(transferId, accept);
				service.endActiveFileTransfer(this, false);
			}
			// Runs on both accept and reject, so the notification moves on to the next pending
			// request or disappears.
			showGeolocationPullRequestNotification(service);
		} else {
			if (accept == true) {
				// The buffer must exist before the accept response, so that incoming bytes have a
				// destination.
				buffer = ByteBuffer.allocate(toBufferSize(info.nFileSize));
			}
			service.imAdapter.fileTransferIncomingRes(transferId, accept);
			if (accept == false) {
				service.endActiveFileTransfer(this, false);
			}
		}
	}

	/**
	 * 5000 returns 5000; -1 or 3000000000 throws IllegalArgumentException rather than truncating.
	 */
	private static int toBufferSize(long fileSize) {
		if (fileSize < 0 || fileSize > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("invalid file size: " + fileSize);
		}
		return (int) fileSize;
	}

	public void handleAllowedPullRequestLocation(Geolocation geo)
			throws UnsupportedEncodingException {
		// A null location means the user allowed the request but no location was available, and
		// the request is rejected.
		if (geo != null) {
			geolocation = geo;

			String geoloc = geolocation.toGeolocationPushPullXml();
			Log.d("InstantMessagingService-FileTransfer", "handleAllowedPullRequestLocation: xml: " + geoloc);

			buffer = ByteBuffer.wrap(geoloc.getBytes("UTF-8"));
			// The new FileInfo keeps the old file name, which is read before info is reassigned,
			// and takes the XML byte count as its size.
			info = new FileInfo(InstantMessagingAdapter.FGIMC_FILE_TYPE_GEOLOCATION_PUSH, info.strFileName,
					buffer.capacity(), null, InstantMessagingAdapter.FGIMC_FILE_HASH_ALGORITHM_SHA_1,
					InstantMessagingAdapter.FGIMC_FILE_DATE_UNDEFINED, (String) null, InstantMessagingAdapter.FGIMC_FILE_ICON_UNKNOWN, null);
			// The hash is computed after buffer and info are replaced, so it covers the XML being
			// sent.
			info.strFileHash = computeFileHash();
			fileSizeText = NorlerelUtils.getFileSizeForDisplay(info.nFileSize);
			Log.d("InstantMessagingService-FileTransfer", "handleAllowedPullRequestLocation: accepting");
			service.imAdapter.fileTransferIncomingRes(transferId, true, info);
		} else {
			Log.d("InstantMessagingService-FileTransfer", "handleAllowedPullRequestLocation: rejecting - no location");
			service.imAdapter.fileTransferIncomingRes(transferId, false, info);
			// notifyCanceled runs the cancel path while the transfer is still registered, and only
			// then is it ended.
			notifyCanceled();
			service.endActiveFileTransfer(this, false);
		}
	}

	@Override
	protected void notifyError() {
		// Requester side only: error is recorded as state 113, cancel as 112 and reject as 111 in
		// the overrides below.
		if (receivingRequest && !incoming) {
			handleGeolocationTerminated(113);
		}

		super.notifyError();
	}

	@Override
	protected void notifyCompleted(boolean displayNotificationRequested, String senderMessageId) {
		// Stores a received location either for the receiver of a push or for the requester of a
		// pull; a sender of a push or the answering side of a pull stores nothing here.
		if ((!receivingRequest && incoming) || (receivingRequest && !incoming)) {
			try {
				handleGeolocationReceivingCompleted(receivingRequest && !incoming);
			} catch (Exception e) {
				Log.e("InstantMessagingService-FileTransfer", "handleGeolocationCompleted", e);
			}
		}

		InstantMessagingIntents.fileTransferCompleted(service, transferId,
				contextId, geolocation, displayNotificationRequested, senderMessageId);
	}

	@Override
	protected void notifyCancelConfirmed() {
		if (receivingRequest && !incoming) {
			handleGeolocationTerminated(112);
		}

		super.notifyCancelConfirmed();
	}

	@Override
	protected void notifyRejected() {
		if (receivingRequest && !incoming) {
			handleGeolocationTerminated(111);
		}

		super.notifyRejected();
	}

	@Override
	protected void notifyCanceled() {
		if (receivingRequest && !incoming) {
			handleGeolocationTerminated(112);
		}

		super.notifyCanceled();
	}
}
