/*
 * Builds Android intents for instant messaging and dispatches them in two directions. Request
 * helpers name the InstantMessagingService class explicitly and call startService. Event helpers
 * restrict the intent to the caller's own package and call sendBroadcast, so only receivers inside
 * this app see them. The action strings and extra keys below are the contract both sides read, so
 * renaming a value here silently breaks any sender or receiver that still uses the old string. A
 * file transfer starts with a long request ID; fileTransferId then pairs that ID with an int
 * transfer ID, which later cancel, accept, reject and progress traffic uses instead.
 */
package com.norlerel.android.rcs.im;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norlerel.androidui.utils.NorlerelUtils.FileType;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.MingleUtils;

import java.util.ArrayList;

/**
 * Holds no instance state: every helper creates a fresh Intent, fills it and sends it at once, so
 * calls are independent of each other and may be made in any order.
 */
public class InstantMessagingIntents
{
    /**
     * Actions in this first group mix both directions: most are broadcast to receivers in this
     * package, but ACTION_MESSAGE_DISPLAYED is sent to the service by messageDisplayed.
     */
    public static final String ACTION_RECIPIENT_COMPOSING = "com.norlerel.android.rcs.im.ACTION_RECIPIENT_COMPOSING";
    public static final String ACTION_RECIPIENTS_CHANGE = "com.norlerel.android.rcs.im.ACTION_RECIPIENTS_CHANGE";
    public static final String ACTION_FILE_TRANSFER_ID = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ID";
    public static final String ACTION_MESSAGE_DELETED = "com.norlerel.android.rcs.im.ACTION_MESSAGE_DELETED";
    public static final String ACTION_MESSAGE_DISPLAYED = "com.norlerel.android.rcs.im.ACTION_MESSAGE_DISPLAYED";
    public static final String ACTION_GROUP_CHAT_RECOVERY = "com.norlerel.android.rcs.im.ACTION_GROUP_CHAT_RECOVERY";

    // App Requests
    public static final String ACTION_MESSAGE_SEND_REQ = "com.norlerel.android.rcs.im.ACTION_MESSAGE_SEND_REQ";
    /**
     * A geolocation push carries a location to one recipient number; the pull request below sends
     * the same keys minus the location.
     */
    public static final String ACTION_GEOLOCATION_PUSH_REQ = "com.norlerel.android.rcs.im.ACTION_GEOLOCATION_PUSH_REQ";
    public static final String ACTION_GEOLOCATION_PULL_REQ = "com.norlerel.android.rcs.im.ACTION_GEOLOCATION_PULL_REQ";
    public static final String ACTION_FILE_TRANSFER_REQ = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_REQ";
    public static final String ACTION_FILE_TRANSFER_CANCEL = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCEL";
    /**
     * Accept and reject share their extras with cancel: an optional transfer ID, an optional
     * message ID and the owning app.
     */
    public static final String ACTION_FILE_TRANSFER_ACCEPT_INCOMING = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ACCEPT_INCOMING";
    public static final String ACTION_FILE_TRANSFER_REJECT_INCOMING = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_REJECT_INCOMING";
    public static final String ACTION_MESSAGE_CHANGED = "com.norlerel.android.rcs.im.ACTION_MESSAGE_CHANGED";
    public static final String ACTION_IMC_CONFIGURE_REQ = "com.norlerel.android.rcs.im.ACTION_IMC_CONFIGURE_REQ";
    public static final String ACTION_CONVERSATION_LEAVE_REQ = "com.norlerel.android.rcs.im.ACTION_CONVERSATION_LEAVE_REQ";
    public static final String ACTION_COMPOSING_IND_SEND_REQ = "com.norlerel.android.rcs.im.ACTION_COMPOSING_IND_SEND_REQ";
    public static final String ACTION_GROUP_REJOIN_REQ = "com.norlerel.android.rcs.im.ACTION_GROUP_REJOIN_REQ";
    public static final String ACTION_CONVERSATION_EXTEND_REQ = "com.norlerel.android.rcs.im.ACTION_CONVERSATION_EXTEND_REQ";
    public static final String ACTION_MESSAGE_RESEND_REQ = "com.norlerel.android.rcs.im.ACTION_MESSAGE_RESEND_REQ";
    public static final String ACTION_CONVERSATION_SESSION_CLOSE_REQ = "com.norlerel.android.rcs.im.ACTION_CONVERSATION_SESSION_CLOSE_REQ";
    
    // App Events   
    public static final String ACTION_FILE_TRANSFER_INCOMING_IND = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_INCOMING_IND";
    /**
     * Sent with the same extras as the first incoming indication except EXTRA_RECEIVING_REQUEST.
     */
    public static final String ACTION_FILE_TRANSFER_INCOMING_UPDATED_IND = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_INCOMING_UPDATED_IND";
    public static final String ACTION_FILE_TRANSFER_CNF = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CNF";
    public static final String ACTION_FILE_TRANSFER_ACCEPTED_IND = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ACCEPTED_IND";
    public static final String ACTION_FILE_TRANSFER_REJECTED_IND = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_REJECTED_IND";
    public static final String ACTION_FILE_TRANSFER_PROGRESS_IND = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_PROGRESS_IND";
    public static final String ACTION_FILE_TRANSFER_CANCEL_CNF = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCEL_CNF";
    public static final String ACTION_FILE_TRANSFER_CANCELED_IND = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCELED_IND";
    public static final String ACTION_FILE_TRANSFER_COMPLETED_IND = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_COMPLETED_IND";
    public static final String ACTION_FILE_TRANSFER_ERROR_IND = "com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ERROR_IND";
    
    // Intents extra keys
    public static final String EXTRA_OWNING_APP = "EXTRA_OWNING_APP";
    /**
     * Stored as a long by every helper that sets it, so a receiver has to read it with
     * getLongExtra; reading it as an int finds no int under this key and returns the default.
     */
    public static final String EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID";
    /**
     * The conversation ID travels as a String; messageChange omits it when the caller passes null.
     */
    public static final String EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID";
    public static final String EXTRA_MESSAGE_TYPE = "EXTRA_MESSAGE_TYPE";
    /**
     * Filled with putStringArrayListExtra, so it must be read back with getStringArrayListExtra
     * rather than as a String array.
     */
    public static final String EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY = "EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY";
    public static final String EXTRA_MESSAGE_TEXT = "EXTRA_MESSAGE_TEXT";
    /**
     * The geolocation object is placed with putExtra, so the Geolocation type must be one the
     * Intent can carry.
     */
    public static final String EXTRA_GEOLOCATION = "EXTRA_GEOLOCATION";
    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
    public static final String EXTRA_FILE_TYPE = "EXTRA_FILE_TYPE";
    /**
     * Holds a parcelable list of FileInfo and is added only when fileTransferCompleted gets a
     * non-empty list.
     */
    public static final String EXTRA_FILES_INFO_ARRAY = "EXTRA_FILES_INFO_ARRAY";
    /**
     * Transfer and message IDs are put as ints; the request helpers treat -1 as "not given" and
     * leave the key out.
     */
    public static final String EXTRA_TRANSFER_ID = "EXTRA_TRANSFER_ID";
    public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    public static final String EXTRA_FILE_SENDER_URI = "EXTRA_FILE_SENDER_URI";
    /**
     * The byte count is an int, so it can express at most 2,147,483,647 bytes.
     */
    public static final String EXTRA_BYTES_TRANSFERRED = "EXTRA_BYTES_TRANSFERRED";
    public static final String EXTRA_FILE_INFO = "EXTRA_FILE_INFO";
    public static final String EXTRA_RECEIVING_REQUEST = "EXTRA_RECEIVING_REQUEST";
    /**
     * A boolean; fileTransferCompleted puts it only when true, so a receiver reading it with a
     * default of false sees the same result in both cases.
     */
    public static final String EXTRA_MESSAGE_DISPLAY_NOTIF = "EXTRA_MESSAGE_DISPLAY_NOTIF";
    public static final String EXTRA_SENDER_MESSAGE_ID = "EXTRA_SENDER_MESSAGE_ID";
    /**
     * Left out by messageChange when the status argument is -1.
     */
    public static final String EXTRA_MESSAGE_STATUS = "EXTRA_MESSAGE_STATUS";
    public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
    /**
     * A single recipient number, used by the geolocation requests and the composing broadcast,
     * unlike the recipient list key above.
     */
    public static final String EXTRA_RECIPIENT_NUMBER = "EXTRA_RECIPIENT_NUMBER";
    public static final String EXTRA_MESSAGE_DELIVERY_RECEIVED = "EXTRA_MESSAGE_DELIVERY_RECEIVED"; 
    public static final String EXTRA_GENERATE_BROADCAST_NOTIFICATIONS = "EXTRA_GENERATE_BROADCAST_NOTIFICATIONS";
    
    /**
     * Send an IM file to a conversation
     * 
     * @param ctx
     * @param requestId
     *            A numeric reference for the request.
     * @param conversationId
     *            The ID of the conversation the file will be attached to.
     * @param filePath
     *            The path of the file to send.
     * @param recipientsNumberStringArrayList
     *            The recipients of the conversation.
     * @param fileType
     *            The type of file being sent.
     * @param owningApp
     */
    public static void fileTransferRequest(Context ctx, long requestId, String conversationId, String filePath,
            ArrayList<String> recipientsNumberStringArrayList, int fileType, int owningApp,
            boolean displayNotif) {
        MingleUtils.getFileExt(filePath);
        // a 3gp file holds either video (2) or audio (1)
        if (MingleUtils.getFileExt(filePath).equals("3gp")) {
            // The 3gp container is probed to tell video from audio, because the extension alone
            // does not say which the file holds.
            FileType type = MingleUtils.getFileType3gp(ctx, filePath);
            // Any probe result other than Video maps to the audio constant, so a 3gp file the
            // probe cannot classify is still sent as audio.
            fileType = type == FileType.Video ? InstantMessagingAdapter.FGIMC_FILE_TYPE_VIDEO : InstantMessagingAdapter.FGIMC_FILE_TYPE_AUDIO;
        }
        // setClassName with a Context pairs that Context's package name with the class name, so
        // the service has to belong to the same package as the caller.
        Intent fileTransferIntent = new Intent();
        fileTransferIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        fileTransferIntent.setAction(ACTION_FILE_TRANSFER_REQ);
        fileTransferIntent.putExtra(EXTRA_REQUEST_ID, requestId);
        fileTransferIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        fileTransferIntent.putExtra(EXTRA_FILE_PATH, filePath);
        fileTransferIntent.putExtra(EXTRA_FILE_TYPE, fileType);
        fileTransferIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        // The recipient list is stored as given; a null list is stored as a null extra rather than
        // raising an error here.
        fileTransferIntent.putStringArrayListExtra(EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY, recipientsNumberStringArrayList);
        fileTransferIntent.putExtra(EXTRA_MESSAGE_DISPLAY_NOTIF, displayNotif);
        // The service receives the intent asynchronously; this method returns before the transfer
        // starts and reports nothing back, so callers learn the transfer ID only from the later
        // ACTION_FILE_TRANSFER_ID broadcast.
        ctx.startService(fileTransferIntent);
    }

    /**
     * Convenience overload that sends the same request with displayNotif fixed to false.
     */
    public static void fileTransferRequest(Context ctx, long requestId, String conversationId, String filePath,
            ArrayList<String> recipientsNumberStringArrayList, int fileType, int owningApp) {
        // Delegates so that the 3gp type check and extra layout live in one place.
        fileTransferRequest(ctx, requestId, conversationId, filePath, recipientsNumberStringArrayList, fileType, owningApp, false);
    }

    /**
     * Broadcasts the pairing of a caller's request ID with the service's transfer ID; for example
     * requestId 7 and transferId 3 lets the screen that issued request 7 address later cancel or
     * accept calls with transfer ID 3.
     */
    public static void fileTransferId(Context ctx, long requestId, int transferId) {
        Intent fileTransferIntent = new Intent();
        fileTransferIntent.setAction(ACTION_FILE_TRANSFER_ID);
        fileTransferIntent.putExtra(EXTRA_REQUEST_ID, requestId);
        fileTransferIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        // Limiting the broadcast to this package keeps the request and transfer IDs from reaching
        // receivers in other apps.
        fileTransferIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferIntent);
    }

    /**
     * Either identifier may be -1 to mean "unknown"; for instance fileTransferCancel(ctx, -1, 42,
     * app) sends only EXTRA_MESSAGE_ID 42 and the owning app, and the service has to find the
     * transfer from the message.
     */
    public static void fileTransferCancel(Context ctx, int transferId, int messageId, int owningApp) {
        Intent fileTransferCancelIntent = new Intent();
        fileTransferCancelIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        fileTransferCancelIntent.setAction(ACTION_FILE_TRANSFER_CANCEL);
        // With both IDs at -1 the intent carries only the owning app, so the receiver must check
        // for the keys before reading them.
        if (transferId != -1) {
            fileTransferCancelIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        }
        if (messageId != -1) {
            fileTransferCancelIntent.putExtra(EXTRA_MESSAGE_ID, messageId);
        }
        // The owning app is always sent, whatever the ID sentinels were.
        fileTransferCancelIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        ctx.startService(fileTransferCancelIntent);
    }

    /**
     * Same extra layout and -1 sentinel rule as the cancel request, with the accept action.
     */
    public static void fileTransferAcceptIncoming(Context ctx, int transferId, int messageId, int owningApp) {
        Intent fileTransferAcceptIntent = new Intent();
        fileTransferAcceptIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        fileTransferAcceptIntent.setAction(ACTION_FILE_TRANSFER_ACCEPT_INCOMING);
        if (transferId != -1) {
            fileTransferAcceptIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        }
        if (messageId != -1) {
            fileTransferAcceptIntent.putExtra(EXTRA_MESSAGE_ID, messageId);
        }
        fileTransferAcceptIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        ctx.startService(fileTransferAcceptIntent);

    }

    /**
     * Same extra layout and -1 sentinel rule as the cancel request, with the reject action.
     */
    public static void fileTransferRejectIncoming(Context ctx, int transferId, int messageId, int owningApp) {
        Intent fileTransferRejectIntent = new Intent();
        fileTransferRejectIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        fileTransferRejectIntent.setAction(ACTION_FILE_TRANSFER_REJECT_INCOMING);
        if (transferId != -1) {
            fileTransferRejectIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        }
        if (messageId != -1) {
            fileTransferRejectIntent.putExtra(EXTRA_MESSAGE_ID, messageId);
        }
        fileTransferRejectIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        ctx.startService(fileTransferRejectIntent);
    }

    /**
     * Pushes one location to a single recipient number, unlike the geolocation overload of
     * messageSendRequest, which takes a recipient list and no request ID.
     */
    public static void geolocationPushRequest(Context ctx, long requestId, Geolocation geolocation, String conversationId, String recipientNumber,
            boolean displayNotif) {
        Intent geolocationPushIntent = new Intent();
        geolocationPushIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        geolocationPushIntent.setAction(ACTION_GEOLOCATION_PUSH_REQ);
        geolocationPushIntent.putExtra(EXTRA_REQUEST_ID, requestId);
        geolocationPushIntent.putExtra(EXTRA_GEOLOCATION, geolocation);
        geolocationPushIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        geolocationPushIntent.putExtra(EXTRA_RECIPIENT_NUMBER, recipientNumber);
        geolocationPushIntent.putExtra(EXTRA_MESSAGE_DISPLAY_NOTIF, displayNotif);
        ctx.startService(geolocationPushIntent);
    }

    /**
     * Asks for a location rather than sending one, so no geolocation extra is attached; the long
     * request ID lets the caller match the answer.
     */
    public static void geolocationPullRequest(Context ctx, long requestId, String conversationId, String recipientNumber) {
        Intent geolocationPullIntent = new Intent();
        geolocationPullIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        geolocationPullIntent.setAction(ACTION_GEOLOCATION_PULL_REQ);
        geolocationPullIntent.putExtra(EXTRA_REQUEST_ID, requestId);
        geolocationPullIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        geolocationPullIntent.putExtra(EXTRA_RECIPIENT_NUMBER, recipientNumber);
        ctx.startService(geolocationPullIntent);
    }

    /**
     * Configure IMC module
     * 
     * @param ctx
     */
    public static void configureImcModule(Context ctx) {
        // Carries no extras: the action alone tells the service to configure the module.
        Intent configureImcIntent = new Intent();
        configureImcIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        configureImcIntent.setAction(ACTION_IMC_CONFIGURE_REQ);
        ctx.startService(configureImcIntent);
    }

    /**
     * To report to the IM service that a message has been displayed
     * 
     * @param ctx
     * @param messageId
     */
    public static void messageDisplayed(Context ctx, int messageId) {
        // Only the message ID is sent; the service has to look up the conversation and sender from
        // it.
        Intent messageDisplayedIntent = new Intent();
        messageDisplayedIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        messageDisplayedIntent.setAction(ACTION_MESSAGE_DISPLAYED);
        messageDisplayedIntent.putExtra(EXTRA_MESSAGE_ID, messageId);
        ctx.startService(messageDisplayedIntent);
    }

    /**
     * Send a text message
     * 
     * @param ctx
     * @param conversationId
     * @param messageText
     * @param recipientsNumberStringArrayList
     */
    public static void messageSendRequest(Context ctx, String conversationId, String messageText, int messageType, ArrayList<String> recipientsNumberStringArrayList,
            boolean displayNotif) {
        // Sends a text message; no request ID is attached, so unlike file transfers the caller
        // gets no ID pairing for this send.
        Intent sendMessageIntent = new Intent();
        sendMessageIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        // Both messageSendRequest overloads use this one action, and the receiver can tell them
        // apart only by which extras are present: text and type here, geolocation in the other.
        sendMessageIntent.setAction(ACTION_MESSAGE_SEND_REQ);
        sendMessageIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        sendMessageIntent.putExtra(EXTRA_MESSAGE_TEXT, messageText);
        sendMessageIntent.putExtra(EXTRA_MESSAGE_TYPE, messageType);
        sendMessageIntent.putStringArrayListExtra(EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY, recipientsNumberStringArrayList);
        sendMessageIntent.putExtra(EXTRA_MESSAGE_DISPLAY_NOTIF, displayNotif);
        ctx.startService(sendMessageIntent);
    }

    /**
     * Rejoining a group reuses the send-message extras (conversation, type, recipient list,
     * notification flag) under its own action and carries no text.
     */
    public static void groupRejoinRequest(Context ctx, String conversationId, int messageType, ArrayList<String> recipientsNumberStringArrayList, boolean displayNotif) {
        Intent groupRejoinIntent = new Intent();
        groupRejoinIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        groupRejoinIntent.setAction(ACTION_GROUP_REJOIN_REQ);
        groupRejoinIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        groupRejoinIntent.putExtra(EXTRA_MESSAGE_TYPE, messageType);
        groupRejoinIntent.putStringArrayListExtra(EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY, recipientsNumberStringArrayList);
        groupRejoinIntent.putExtra(EXTRA_MESSAGE_DISPLAY_NOTIF, displayNotif);
        ctx.startService(groupRejoinIntent);
    }

    /**
     * A resend is keyed by message ID alone, so the service has to recover the conversation and
     * recipients from the stored message.
     */
    public static void messageResendRequest(Context ctx, int messageId, int messageType, boolean displayNotif) {
        Intent messageResendIntent = new Intent();
        messageResendIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        messageResendIntent.setAction(ACTION_MESSAGE_RESEND_REQ);
        messageResendIntent.putExtra(EXTRA_MESSAGE_ID, messageId);
        messageResendIntent.putExtra(EXTRA_MESSAGE_TYPE, messageType);
        messageResendIntent.putExtra(EXTRA_MESSAGE_DISPLAY_NOTIF, displayNotif);
        ctx.startService(messageResendIntent);
    }

    /**
     * Send a geolocation message
     * 
     * @param ctx
     * @param conversationId
     * @param geolocation
     * @param recipientsNumberStringArrayList
     */
    public static void messageSendRequest(Context ctx, String conversationId, Geolocation geolocation, ArrayList<String> recipientsNumberStringArrayList, boolean displayNotif) {
        // Geolocation variant of the send request: it carries a location instead of text and sets
        // no EXTRA_MESSAGE_TYPE, so a receiver reading that key gets its default.
        Intent sendMessageIntent = new Intent();
        sendMessageIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        sendMessageIntent.setAction(ACTION_MESSAGE_SEND_REQ);
        sendMessageIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        sendMessageIntent.putExtra(EXTRA_GEOLOCATION, geolocation);
        sendMessageIntent.putStringArrayListExtra(EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY, recipientsNumberStringArrayList);
        sendMessageIntent.putExtra(EXTRA_MESSAGE_DISPLAY_NOTIF, displayNotif);
        ctx.startService(sendMessageIntent);
    }

    /**
     * 
     * @param ctx
     * @param messageId
     * @param messageStatus
     *            -1 if it is not needed
     * @param conversationId
     *            null if it is not needed
     */
    public static void messageChange(Context ctx, int messageId, int messageStatus, String conversationId) {
        // Logs every change with all three values, including the -1 and null placeholders, before
        // anything is sent.
        Log.d("InstantMessagingIntent", "messageChange : mesageId=" + messageId + " messageStatus:" + messageStatus + " conversationId:" + conversationId);
        Intent messageChangeIntent = new Intent();
        // No component is set, so delivery relies on receivers registered for this action within
        // the package set below.
        messageChangeIntent.setAction(ACTION_MESSAGE_CHANGED);
        messageChangeIntent.putExtra(EXTRA_MESSAGE_ID, messageId);
        // A null conversation ID means the key is absent, so receivers must not assume it is
        // present.
        if (conversationId != null) {
            messageChangeIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        }
        // For example messageChange(ctx, 12, -1, "c1") broadcasts message ID 12 and conversation
        // "c1" with no status key.
        if (messageStatus != -1) {
            messageChangeIntent.putExtra(EXTRA_MESSAGE_STATUS, messageStatus);
        }
        messageChangeIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(messageChangeIntent);
    }

    /**
     * Reports a change to message ID only, using the -1 and null placeholders so neither optional
     * extra is sent.
     */
    public static void messageChange(Context ctx, int messageId) {
        messageChange(ctx, messageId, -1, null);
    }

    /**
     * Announces an incoming file to receivers in this package; receivingRequest is sent as given
     * and lets listeners tell a pending request apart from other incoming notices.
     */
    public static void fileTransferIncomingInd(Context ctx, int transferId, int owningApp, String senderUri, String filePath, FileInfo fileInfo,
            boolean receivingRequest) {
        Intent fileTransferIncomingIntent = new Intent();
        fileTransferIncomingIntent.setAction(ACTION_FILE_TRANSFER_INCOMING_IND);
        fileTransferIncomingIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        fileTransferIncomingIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        fileTransferIncomingIntent.putExtra(EXTRA_FILE_SENDER_URI, senderUri);
        fileTransferIncomingIntent.putExtra(EXTRA_FILE_PATH, filePath);
        fileTransferIncomingIntent.putExtra(EXTRA_FILE_INFO, fileInfo);
        fileTransferIncomingIntent.putExtra(EXTRA_RECEIVING_REQUEST, receivingRequest);
        fileTransferIncomingIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferIncomingIntent);
    }

    /**
     * Re-announces an incoming transfer with possibly new path or file info; the receiver matches
     * it to the first announcement by transfer ID.
     */
    public static void fileTransferIncomingUpdatedInd(Context ctx, int transferId, int owningApp, String senderUri, String filePath, FileInfo fileInfo) {
        Intent fileTransferIncomingIntent = new Intent();
        fileTransferIncomingIntent.setAction(ACTION_FILE_TRANSFER_INCOMING_UPDATED_IND);
        fileTransferIncomingIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        fileTransferIncomingIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        fileTransferIncomingIntent.putExtra(EXTRA_FILE_SENDER_URI, senderUri);
        fileTransferIncomingIntent.putExtra(EXTRA_FILE_PATH, filePath);
        fileTransferIncomingIntent.putExtra(EXTRA_FILE_INFO, fileInfo);
        fileTransferIncomingIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferIncomingIntent);
    }

    /**
     * Confirms an outgoing transfer by transfer ID and owning app only; it carries no request ID,
     * so the pairing from fileTransferId is needed to link it back.
     */
    public static void fileTransferConfirmed(Context ctx, int transferId, int owningApp) {
        Intent fileTransferConfirmedIntent = new Intent();
        fileTransferConfirmedIntent.setAction(ACTION_FILE_TRANSFER_CNF);
        fileTransferConfirmedIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        fileTransferConfirmedIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        fileTransferConfirmedIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferConfirmedIntent);
    }

    /**
     * Reports that the far side accepted the transfer, carrying only the transfer ID and owning
     * app.
     */
    public static void fileTransferAccepted(Context ctx, int transferId, int owningApp) {
        Intent fileTransferAcceptedIntent = new Intent();
        fileTransferAcceptedIntent.setAction(ACTION_FILE_TRANSFER_ACCEPTED_IND);
        fileTransferAcceptedIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        fileTransferAcceptedIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        fileTransferAcceptedIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferAcceptedIntent);
    }

    /**
     * Reports that the far side rejected the transfer, with the same two extras as the accepted
     * event.
     */
    public static void fileTransferRejected(Context ctx, int transferId, int owningApp) {
        Intent fileTransferRejectedIntent = new Intent();
        fileTransferRejectedIntent.setAction(ACTION_FILE_TRANSFER_REJECTED_IND);
        fileTransferRejectedIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        fileTransferRejectedIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        fileTransferRejectedIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferRejectedIntent);
    }

    /**
     * Broadcasts the progress of the file transfer with the given ID.
     * @param ctx
     * @param transferId
     * @param owningApp
     * @param bytesTransferred
     */
    public static void fileTransferProgressed(Context ctx, int transferId, int owningApp, int bytesTransferred) {
        // Each call sends one broadcast, so the caller decides how often progress is reported.
        Intent fileTransferProgressIntent = new Intent();
        fileTransferProgressIntent.setAction(ACTION_FILE_TRANSFER_PROGRESS_IND);
        fileTransferProgressIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        fileTransferProgressIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        fileTransferProgressIntent.putExtra(EXTRA_BYTES_TRANSFERRED, bytesTransferred);
        fileTransferProgressIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferProgressIntent);
    }

    /**
     * Confirms a cancel the app asked for, as distinct from the canceled indication below; both
     * carry the same two extras.
     */
    public static void fileTransferCancelCnf(Context ctx, int transferId, int owningApp) {
        Intent fileTransferCancelIntent = new Intent();
        fileTransferCancelIntent.setAction(ACTION_FILE_TRANSFER_CANCEL_CNF);
        fileTransferCancelIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        fileTransferCancelIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        fileTransferCancelIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferCancelIntent);
    }

    /**
     * Reports that the transfer ended as canceled, keyed by transfer ID and owning app.
     */
    public static void fileTransferCanceled(Context ctx, int transferId, int owningApp) {
        Intent fileTransferCanceledIntent = new Intent();
        fileTransferCanceledIntent.setAction(ACTION_FILE_TRANSFER_CANCELED_IND);
        fileTransferCanceledIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        fileTransferCanceledIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        fileTransferCanceledIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferCanceledIntent);
    }

    /**
     * Broadcasts that the file transfer with the given ID has completed.
     * @param ctx
     * @param transferId
     * @param owningApp
     * @param displayNotif
     * @param senderMessageId
     * @param files
     */
    public static void fileTransferCompleted(Context ctx, int transferId, int owningApp, boolean displayNotif, String senderMessageId, ArrayList<FileInfo> files) {
        Intent fileTransferCompletedIntent = new Intent();
        fileTransferCompletedIntent.setAction(ACTION_FILE_TRANSFER_COMPLETED_IND);
        fileTransferCompletedIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        fileTransferCompletedIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        // The sender message ID is sent only together with the notification flag; with
        // displayNotif false neither key is present, even if senderMessageId is non-null.
        if (displayNotif) {
            fileTransferCompletedIntent.putExtra(EXTRA_MESSAGE_DISPLAY_NOTIF, displayNotif);
            fileTransferCompletedIntent.putExtra(EXTRA_SENDER_MESSAGE_ID, senderMessageId);
        }
        // A null or empty list leaves the key out, so getParcelableArrayListExtra on the receiver
        // side returns null rather than an empty list.
        if (files != null && !files.isEmpty()) {
            fileTransferCompletedIntent.putParcelableArrayListExtra(EXTRA_FILES_INFO_ARRAY, files);
        }

        fileTransferCompletedIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferCompletedIntent);
    }

    /**
     * Shares its action with the file overload above, so receivers distinguish a completed
     * location exchange by the presence of EXTRA_GEOLOCATION; a null geolocation makes it look
     * like a file completion without files.
     */
    public static void fileTransferCompleted(Context ctx, int transferId, int owningApp, Geolocation geolocation, boolean displayNotif, String senderMessageId) {
        Intent fileTransferCompletedIntent = new Intent();
        fileTransferCompletedIntent.setAction(ACTION_FILE_TRANSFER_COMPLETED_IND);
        fileTransferCompletedIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        fileTransferCompletedIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        if (geolocation != null) {
            fileTransferCompletedIntent.putExtra(EXTRA_GEOLOCATION, geolocation);
        }
        if (displayNotif) {
            fileTransferCompletedIntent.putExtra(EXTRA_MESSAGE_DISPLAY_NOTIF, displayNotif);
            fileTransferCompletedIntent.putExtra(EXTRA_SENDER_MESSAGE_ID, senderMessageId);
        }
        fileTransferCompletedIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferCompletedIntent);
    }

    /**
     * Carries both the long request ID and the transfer ID, so a listener can match the failure by
     * whichever identifier it holds.
     */
    public static void fileTransferError(Context ctx, long requestId, int transferId, int owningApp) {
        Intent fileTransferErrorIntent = new Intent();
        fileTransferErrorIntent.setAction(ACTION_FILE_TRANSFER_ERROR_IND);
        fileTransferErrorIntent.putExtra(EXTRA_REQUEST_ID, requestId);
        fileTransferErrorIntent.putExtra(EXTRA_TRANSFER_ID, transferId);
        fileTransferErrorIntent.putExtra(EXTRA_OWNING_APP, owningApp);
        fileTransferErrorIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(fileTransferErrorIntent);
    }

    public static void recipientsChange(Context context, String conversationId) {
        // Passing the action to the constructor has the same effect as calling setAction on an
        // empty Intent.
        Intent intent = new Intent(InstantMessagingIntents.ACTION_RECIPIENTS_CHANGE);
        intent.putExtra(InstantMessagingIntents.EXTRA_CONVERSATION_ID, conversationId);
        // Like the other broadcasts, delivery is limited to this app's package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts deletion by message ID only; listeners must drop any cached state for that ID
     * themselves.
     */
    public static void messageDeleted(Context ctx, int messageId) {
        Intent messageDeletedIntent = new Intent();
        messageDeletedIntent.setAction(ACTION_MESSAGE_DELETED);
        messageDeletedIntent.putExtra(EXTRA_MESSAGE_ID, messageId);
        messageDeletedIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(messageDeletedIntent);
    }

    /**
     * To leave an existing multi-party chat.
     * 
     * @param ctx
     * @param conversationId
     */
    public static void leaveConversation(Context ctx, String conversationId) {
        // The service receives only the conversation ID, so it must already know the group's
        // session and members.
        Intent leaveConversationIntent = new Intent();
        leaveConversationIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        leaveConversationIntent.setAction(ACTION_CONVERSATION_LEAVE_REQ);
        leaveConversationIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        ctx.startService(leaveConversationIntent);
    }

    /**
     * Asks the IM service to send a composing indication for the conversation.
     */
    public static void messageComposingSend(Context ctx, String conversationId) {
        // Only the conversation ID is sent; the service decides whom to notify from the
        // conversation.
        Intent composingIndSendIntent = new Intent();
        composingIndSendIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        composingIndSendIntent.setAction(ACTION_COMPOSING_IND_SEND_REQ);
        composingIndSendIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        ctx.startService(composingIndSendIntent);
    }

    /**
     * Broadcasts that a recipient is composing a message.
     * 
     * @param ctx
     * @param conversationId
     * @param recipientNumber
     */
    public static void recipientIsComposing(Context ctx, String conversationId, String recipientNumber) {
        // Inbound counterpart of messageComposingSend: it broadcasts inside the package rather
        // than starting the service, and names which recipient is typing.
        Intent composingIndReceivedIntent = new Intent();
        composingIndReceivedIntent.setAction(ACTION_RECIPIENT_COMPOSING);
        composingIndReceivedIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        composingIndReceivedIntent.putExtra(EXTRA_RECIPIENT_NUMBER, recipientNumber);
        composingIndReceivedIntent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(composingIndReceivedIntent);

    }

    /**
     * To extend an existing conversation with further recipients.
     * 
     * @param ctx
     * @param conversationId
     * @param recipientsNumberStringArrayList
     */
    public static void extendConversation(Context ctx, String conversationId, ArrayList<String> recipientsNumberStringArrayList) {
        // The listed numbers are added to the conversation; the extras do not say whether they are
        // new or already members.
        Intent extendConversationIntent = new Intent();
        extendConversationIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        extendConversationIntent.setAction(ACTION_CONVERSATION_EXTEND_REQ);
        extendConversationIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        extendConversationIntent.putStringArrayListExtra(EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY, recipientsNumberStringArrayList);
        ctx.startService(extendConversationIntent);
    }

    /**
     * To ask the IM service to close the session of a particular conversation.
     * 
     * @param ctx
     * @param conversationId
     */
    public static void closeConversationSession(Context ctx, String conversationId) {
        // Only the session is closed by this request; leaving a conversation uses the separate
        // leave action above.
        Intent closeConversationSessionIntent = new Intent();
        closeConversationSessionIntent.setClassName(ctx, "com.norlerel.android.rcs.im.InstantMessagingService");
        closeConversationSessionIntent.setAction(ACTION_CONVERSATION_SESSION_CLOSE_REQ);
        closeConversationSessionIntent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        ctx.startService(closeConversationSessionIntent);
    }

}
