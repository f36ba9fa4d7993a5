/*
 * Connects app intents and the messaging adapter's callbacks for chat messages, file transfers,
 * location shares and group chats. Every storage step goes to the native message store when the
 * app is the default messaging app, and to the app repository otherwise. Startup happens in
 * stages: adapter creation is posted to mHandler, and configuration follows 4000 ms later. Intents
 * that arrive while imAdapter is null wait in mIntentQueue and are replayed after configuration.
 * Adapter callbacks are posted to mHandler and find per-transfer state in activeFileTransfers. The
 * dequeued* methods serve as messagingQueue's observer and make the actual adapter calls for
 * queued sends.
 */
package com.norlerel.android.rcs.im;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoipcommon.AudioVideoMailsRepositoryInterface;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipient;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.mirilor.mobile.android.fgvoipcommon.MessagingService;
import com.norlerel.android.common.CallManager;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleOptions;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.WorkerThreadService;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.android.rcs.accountmanager.MingleAccountContact;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.androidui.utils.NorlerelUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class InstantMessagingService extends WorkerThreadService implements CurrentLocationManager.OnCurrentLocationListener,
        InstantMessagingObserver, MessagingQueueImpl.EventsObserver {
    private static final String TAG = "InstantMessagingService";
    /**
     * Compile-time constant set to true, so every debug log guarded by it is emitted; setting it
     * to false lets the compiler drop those branches entirely.
     */
    private static final boolean LOG_DEBUG = true;

    /**
     * Pattern for the date-time strings sent with outgoing messages and reports. Every use pairs
     * it with Locale.ENGLISH, so day and month names stay English whatever the device locale is.
     * Each use also builds a new SimpleDateFormat instead of sharing one.
     */
    private static final String dateFormatRfc5322 = "E, dd MMM yyyy HH:mm:ss Z";

    /**
     * Holds the last transfer created by handleFileTransferReq and is overwritten on every such
     * request; activeFileTransfers is what keeps all live transfers reachable.
     */
    FileTransfer currentFileTransfer = null;
    /**
     * Created in onCreate, which runs on the main thread, so its posts run there;
     * extendConversationForOfflineUsers uses it to space out per-member extend requests.
     */
    private Handler mGroupChatExtendHandler = null;

    /**
     * Null until handleStartSDKInterface runs, and null again after onDestroy or onWorkerExit;
     * onHandleIntent treats null as "not ready" and queues intents instead of dispatching them.
     */
    protected InstantMessagingAdapter imAdapter = null;
    /**
     * This and nativeMessagesInterface offer matching calls; each storage step picks
     * nativeMessagesInterface when the app is the default messaging app and this repository
     * otherwise.
     */
    protected MessagesRepositoryInterface messagesRepository = null;
    protected MessagesNativeInterface nativeMessagesInterface = null;
    protected AudioVideoMailsRepositoryInterface avMailsRepository = null;
    /**
     * Replaced by a new Handler each time a transfer is parked for group chat recovery; it binds
     * to the looper of the thread running that code.
     */
    private Handler groupChatFailiureHandler = null;
    /**
     * All notifications are cleared on create and destroy; handleMessageDisplayed cancels single
     * entries by message-id tag and id 3001.
     */
    protected NotificationManager notificationManager = null;

    /**
     * Counter for locally started transfers: each outgoing file, file resend or location request
     * takes the current value and then increments it, so the first gets 0 and the next 1. It lives
     * only in memory and starts again at 0 with each new service instance.
     */
    private int mUniqueTransferID = 0;

    /**
     * Started by handleAllowedGeolocationPullRequest, reports back through onCurrentLocation, and
     * is stopped in onDestroy.
     */
    private CurrentLocationManager mCurrentLocationManager = null;

    /**
     * Intents received before imAdapter exists, kept in arrival order; executeQueuedRequests
     * replays them once and then clears the list.
     */
    private LinkedList<Intent> mIntentQueue = new LinkedList<Intent>();

    /**
     * Options singleton used only by getMessagingMode for per-number chat capability checks.
     */
    private MingleOptions mMingleOptions = MingleOptions.getInstance();

    /**
     * Built right after imAdapter in handleStartSDKInterface; every use still checks it for null
     * and skips the queued action when it is missing.
     */
    protected MessagingQueueImpl messagingQueue = null;

    // Restarts a file transfer in a recovered group chat
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing EXTRA_TRANSFER_ID gives 0, which is then looked up like any other transfer
            // id.
            int transferId = intent.getIntExtra("EXTRA_TRANSFER_ID", 0);
            // Returns at once; fileTransferForNewGroup posts the real lookup to mHandler, so the
            // transfer map is read on the handler thread.
            fileTransferForNewGroup(transferId);
            Log.d(TAG, "Alex transferid : " + transferId);
        }
    };

    public InstantMessagingService() {
        // The string is the name handed to the WorkerThreadService base class.
        super("InstantMessagingService");
        setIntentRedelivery(false);
    }

    /**
     * Lets an in-process client that binds to the service get the service object directly; onBind
     * always returns the single mBinder instance.
     */
    public class LocalBinder extends Binder {
        public InstantMessagingService getService() {
            return InstantMessagingService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "service created");

        // This only posts work: the adapter is created later on mHandler, immediately or after
        // 2000 ms, so the repositories created next already exist when it runs.
        startInstantMessagingAdapter();

        messagesRepository = new MessagesRepositoryInterface(this);
        nativeMessagesInterface = new MessagesNativeInterface(this);
        avMailsRepository = new AudioVideoMailsRepositoryInterface(this);
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes every notification this app has posted, so no notification from before this
        // service start stays visible.
        notificationManager.cancelAll();

        // The service passes itself as the listener, so location fixes arrive in
        // onCurrentLocation.
        mCurrentLocationManager = new CurrentLocationManager(this, mHandler, this);
        // A local broadcast stays inside the process; the matching unregisterReceiver call is in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.norlerel.android.rcs.im.ACTION_GROUP_CHAT_RECOVERY"));

        mGroupChatExtendHandler = new Handler();

        // activeFileTransfers starts empty in every new instance, so transfers the chosen store
        // still records as active have no live object here; they are cancelled in that store and
        // the count is logged.
        int nCancelledFileTransfers = 0;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	nCancelledFileTransfers = nativeMessagesInterface.cancelActveFileTransfers();
        }
        else{
        	nCancelledFileTransfers = messagesRepository.cancelActveFileTransfers();
        }
        Log.i(TAG, "Canceled previous active transfers: " + nCancelledFileTransfers);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops a pending configuration run and a pending queue timer check, so neither runs after
        // the adapter is released below.
        mHandler.removeCallbacks(handleConfigureIMC);
        mHandler.removeCallbacks(handleScheduledMessageQueueCheck);

        // Stops location updates that pull requests may have started.
        mCurrentLocationManager.stop();

        notificationManager.cancelAll();

        // The null check keeps exit from being called twice when onWorkerExit has already released
        // the adapter; nulling it makes any later onHandleIntent queue instead of using a closed
        // adapter.
        if (imAdapter != null) {
            imAdapter.exit();
            imAdapter = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        Log.i(TAG, "service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void startInstantMessagingAdapter() {
        if (LOG_DEBUG)
            Log.d(TAG, "startInstantMessagingAdapter");

        // With the call service already running, adapter creation runs as soon as mHandler reaches
        // it. Otherwise the services are started and creation waits a fixed 2000 ms. Adding the
        // 4000 ms configuration delay, queued intents are replayed about 6000 ms after a cold
        // start and 4000 ms after a warm one.
        if (FgVoIP.getInstance().isCallServiceRunning()) {
            Log.d(TAG, "Call service running");
            mHandler.post(handleStartSDKInterface);
        } else {
            Log.i(TAG, "CallService not running, starting it!");
            FgVoIP.getInstance().startServices();
            mHandler.postDelayed(handleStartSDKInterface, 2000);
        }
    }

    private Runnable handleStartSDKInterface = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "starting InstantMessagingAdapter");
            // Once imAdapter is set, onHandleIntent stops queuing, so intents that arrive in the
            // next 4000 ms are handled at once, before handleImcConfigureReq has sent the
            // configuration.
            imAdapter = new InstantMessagingAdapter(InstantMessagingService.this);
            imAdapter.init();
            // The queue gets this service as its events observer, which is how the dequeued*
            // methods are reached.
            messagingQueue = new MessagingQueueImpl(InstantMessagingService.this);
            Log.d(TAG, "InstantMessagingAdapter inited");
            // Configuration and the replay of queued intents follow 4000 ms after the adapter is
            // initialised.
            mHandler.postDelayed(handleConfigureIMC, 4000);
        }
    };

    private Runnable handleConfigureIMC = new Runnable() {
        @Override
        public void run() {
            handleImcConfigureReq();
            Log.d(TAG, "InstantMessagingAdapter configured");
            // Queued intents run only after the configure request has gone out, so requests made
            // during startup reach a configured adapter.
            executeQueuedRequests();
        }
    };

    /**
     * Runs on mHandler. Each queued intent goes through onHandleIntent again, and since imAdapter
     * is now set it is dispatched rather than queued again, so the loop never grows the list it
     * walks. A failure in one intent is logged and the rest still run; the list is cleared only
     * after all have been tried.
     */
    private void executeQueuedRequests() {
        if (mIntentQueue.isEmpty() == false) {
            Log.d(TAG, "executing queued requests");
            for (Intent intent : mIntentQueue) {
                try {
                    onHandleIntent(intent);
                } catch (Exception e) {
                    Log.e(TAG, "executeQueuedRequests", e);
                }
            }
            mIntentQueue.clear();
        }
    }

    @Override
    protected void onWorkerExit() {
        // Releases the adapter the same way onDestroy does; whichever of the two runs second finds
        // null and skips exit.
        if (imAdapter != null) {
            imAdapter.exit();
            imAdapter = null;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(LOG_DEBUG) Log.d(TAG, "onHandleIntent: " + intent);
        // While the adapter is missing, any intent, even a null one, is stored; on replay a null
        // intent falls through both branches and does nothing.
        if (imAdapter == null) {
            if(LOG_DEBUG) Log.d(TAG, "onHandleIntent: not ready yet, queuing intent");
            mIntentQueue.add(intent);
        } else if (intent != null) {
            // Actions are matched as exact strings and an unknown action is silently ignored. The
            // IllegalArgumentException each handler throws for missing extras is caught below and
            // only logged, so the sender never learns that the request failed.
            try {
                if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_REQ".equals(intent.getAction())) {
                    handleFileTransferReq(intent);
                } else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCEL".equals(intent.getAction())) {
                    handleFileTransferCancel(intent);
                } else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ACCEPT_INCOMING".equals(intent.getAction())) {
                    handleFileTransferAcceptOrRejectIncoming(intent, true);
                } else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_REJECT_INCOMING".equals(intent.getAction())) {
                    handleFileTransferAcceptOrRejectIncoming(intent, false);
                } else if ("com.norlerel.android.rcs.im.ACTION_GEOLOCATION_PULL_REQ".equals(intent.getAction())) {
                    handleGeolocationPullRequest(intent);
                } else if ("com.norlerel.android.rcs.im.ACTION_GEOLOCATION_PUSH_REQ".equals(intent.getAction())) {
                    handleGeolocationPushRequest(intent);
                } else if ("com.norlerel.android.rcs.im.ACTION_MESSAGE_DISPLAYED".equals(intent.getAction())) {
                    handleMessageDisplayed(intent);
                } else if ("com.norlerel.android.rcs.im.ACTION_MESSAGE_SEND_REQ".equals(intent.getAction())) {
                    handleMessageSendReq(intent);
                } else if ("com.norlerel.android.rcs.im.ACTION_MESSAGE_RESEND_REQ".equals(intent.getAction())) {
                    handleMessageContentResendReq(intent);
                } else if ("com.norlerel.android.rcs.im.ACTION_CONVERSATION_LEAVE_REQ".equals(intent.getAction())) {
                    handleConversationLeaveReq(intent);
                } else if ("com.norlerel.android.rcs.im.ACTION_CONVERSATION_EXTEND_REQ".equals(intent.getAction())) {
                    handleConversationExtendReq(intent);
                } else if ("com.norlerel.android.rcs.im.ACTION_IMC_CONFIGURE_REQ".equals(intent.getAction())) {
                    // Configuration can be sent again on request, not only during startup.
                    handleImcConfigureReq();
                } else if ("com.norlerel.android.rcs.im.ACTION_COMPOSING_IND_SEND_REQ".equals(intent.getAction())) {
                    handleComposingIndSendReq(intent);
                } else if ("com.norlerel.android.rcs.im.ACTION_CONVERSATION_SESSION_CLOSE_REQ".equals(intent.getAction())) {
                    handleConversationSessionCloseReq(intent);
                }else if ("com.norlerel.android.rcs.im.ACTION_GROUP_REJOIN_REQ".equals(intent.getAction())) {
                	handleGroupRejoinReq(intent);
                }
            } catch (Exception e) {
                Log.e(TAG, "onHandleIntent: " + e);
            }
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Handler messages are only logged; no message kind triggers any work.
        Log.d(TAG, "onHandleMessage: " + msg);
    }

    /**
     * Keyed by transfer id: outgoing entries use mUniqueTransferID values and incoming ones use
     * the adapter's nTransferId. endActiveFileTransfer is the only place in this class that
     * removes entries.
     */
    protected Map<Integer, FileTransfer> activeFileTransfers = new HashMap<Integer, FileTransfer>();
    /**
     * Transfers waiting for a group chat rejoin, one per conversation id, so parking a second
     * transfer for the same conversation replaces the first. groupChatRejoinInd takes the entry
     * out on success and on failure.
     */
    protected Map<String, FileTransfer> transfersByConversationId = new HashMap<String, FileTransfer>();
    private FileTransfer getActiveFileTransfer(int transferId) {
        // Unknown ids give null, which every callback below treats as "ignore".
        return activeFileTransfers.get(transferId);
    }

    /**
     * Linear scan that returns the first transfer with a matching messageId, used when a request
     * knows the message but not the transfer id; null when none match.
     */
    private FileTransfer getActiveFileTransferForMessageId(int messageId) {
        for (FileTransfer transfer : activeFileTransfers.values()) {
            if (transfer.messageId == messageId)
                return transfer;
        }
        return null;
    }

    protected void endActiveFileTransfer(FileTransfer transfer, boolean deleteOnError) {
        try {
            // Streams are closed first, and the map entry is removed even if closing throws,
            // because the IOException is caught and logged.
            transfer.closeFileStreams(deleteOnError);
        } catch (IOException e) {
            Log.e(TAG, "endActiveFT, closeInputStreams()", e);
        }

        activeFileTransfers.remove(transfer.transferId);
        Log.d(TAG, "endActiveFT: mActiveFileTransfers size=" + activeFileTransfers.size());
    }

    private void updateMessageStatus(int messageId, int msgStatus, String msgStatusStr, String conversationId, boolean deliveryReportReceived) {
    	// Writes the status to the active store, optionally marks the delivery report as received,
    	// and then broadcasts messageChange so listeners refresh. msgStatusStr is used only in the
    	// log line.
    	if(FgVoIP.getInstance().isDefaultMessagingApp()){
    		nativeMessagesInterface.updateMessageStatus(messageId, msgStatus);
    	}
    	else{
    		messagesRepository.updateMessageStatus(messageId, msgStatus);
    	}
        Log.d(TAG, "Status messageId=" + messageId + " -> " + msgStatusStr);

        if (deliveryReportReceived) {
        	if(FgVoIP.getInstance().isDefaultMessagingApp()){
        		nativeMessagesInterface.updateDeliveryReportStatusForMessageToReceived(messageId);
        	}
        	else{
        		messagesRepository.updateDeliveryReportStatusForMessageToReceived(messageId);
        	}
            Log.d(TAG, "deliveryReportStatus messageId=" + messageId + " -> received");
        }

        InstantMessagingIntents.messageChange(this, messageId, msgStatus, conversationId);
    }

    @SuppressWarnings("static-access")
    private String getUriForExt(String ext) {
        // Turns a bare number into a SIP or tel URI, depending on the URI format setting.
        StringBuffer buf = new StringBuffer();
        // With format 1, the first 4 characters of the call URI template are dropped and the rest
        // is appended after the number. Example: ext 12345 with a template of 4 leading characters
        // followed by suffix S gives sip:12345S; a template of 4 characters or fewer gives plain
        // sip:12345.
        if (ClientSettingsInterface.SIP.getUriFormat() == 1) {
            buf.append("sip:");
            String tmp = ClientSettingsInterface.Call.getCallUriTemplate();
            buf.append(ext);
            if (tmp.length() > 4) {
                buf.append(tmp.substring(4, tmp.length()));
            }
        } else {
            // Any other format value gives a tel URI, e.g. 12345 becomes tel:12345. The number is
            // used exactly as passed, so callers that want formatting characters removed strip
            // them first.
            buf.append("tel:");
            buf.append(ext);
        }
        return buf.toString();
    }

    private void checkDeletionOfOldMessages(String conversationId) {
        // With the setting off nothing is deleted. Callers run this after saving a new message, so
        // the new one counts toward the per-thread limit.
        if (ClientSettingsInterface.General.getDeleteOldMessages()) {
        	if(FgVoIP.getInstance().isDefaultMessagingApp()){
        		nativeMessagesInterface.deleteOldestConversationMessagesExceedingMaxNum(conversationId,
                        ClientSettingsInterface.General.getMsgPerThreadLimit());
        	}
        	else{
        		messagesRepository.deleteOldestConversationMessagesExceedingMaxNum(conversationId,
                        ClientSettingsInterface.General.getMsgPerThreadLimit());
        	}
        }
    }

    /**
     * File type 6 is always a vCard. File types -1 and 9 count as a vCard only when the file
     * name maps to one. File types 0 to 5, and any other value, never do.
     */
    protected boolean isVCardTransfer(int fileTypeCode, String fileName) {
        boolean fIsVCardTransfer = false;
        switch (fileTypeCode) {
            case InstantMessagingAdapter.FGIMC_FILE_TYPE_VCARD:
                fIsVCardTransfer = true;
                break;

            // -1 is also the default handleFileTransferReq uses when EXTRA_FILE_TYPE is absent, so
            // an untyped file is judged by its file name.
            case -1:
            case InstantMessagingAdapter.FGIMC_FILE_TYPE_OTHER:
                if (NorlerelUtils.FileType.VCard == NorlerelUtils.getFileType(fileName)) {
                    fIsVCardTransfer = true;
                }
                break;
            case InstantMessagingAdapter.FGIMC_FILE_TYPE_ZIP:
            case InstantMessagingAdapter.FGIMC_FILE_TYPE_IMAGE:
            case InstantMessagingAdapter.FGIMC_FILE_TYPE_AUDIO:
            case InstantMessagingAdapter.FGIMC_FILE_TYPE_VIDEO:
            case InstantMessagingAdapter.FGIMC_FILE_TYPE_TXT:
            case InstantMessagingAdapter.FGIMC_FILE_TYPE_PDF:
                fIsVCardTransfer = false;
                break;
        }
        return fIsVCardTransfer;
    }

    protected boolean isInCallWith(String number) {
        // Exact string comparison with the number of the current call party. False when no call is
        // active (null), and also false when the two strings differ only in formatting, such as a
        // leading plus.
        boolean inCallWithNumber = false;

        String inCallPartyNumber = CallManager.getInCallPartyNumber();
        if (inCallPartyNumber != null && inCallPartyNumber.equals(number)) {
            inCallWithNumber = true;
        }
        return inCallWithNumber;
    }

    private int getMessagingMode(MessageRecipients mRecipients) {
        // Starts at 1 and drops to 0 at the first recipient that lacks the chat capability; an
        // empty recipient set keeps 1. Example: with three recipients where the second lacks the
        // capability, the loop stops after two checks and returns 0.
        int messagingMode = 1;

        // CPM or standalone
        for (MessageRecipient recipient : mRecipients) {
            if (!mMingleOptions.hasRcsCpmChatCapability(this, recipient.number)) {
                messagingMode = 0;
                if(LOG_DEBUG) Log.d(TAG, "getMessagingMode: standalone because of " + recipient.number);
                break;
            }
        }
        if(LOG_DEBUG) Log.d(TAG, "getMessagingMode = " + messagingMode);
        return messagingMode;
    }

    private void handleFileTransferReq(Intent intent) {
        // Defaults to -1 when absent and is handed to the transfer as its request id.
        long requestId = intent.getLongExtra("EXTRA_REQUEST_ID", -1L);
        String conversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID");
        String filePath = intent.getStringExtra("EXTRA_FILE_PATH");

        ArrayList<String> recipients = intent
                .getStringArrayListExtra("EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY");

        // At least one recipient is required; the exception ends the request and is only logged by
        // onHandleIntent.
        if (recipients == null || recipients.size() == 0) {
            throw new IllegalArgumentException("EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY not specified");
        }

        // Each number has formatting characters removed and becomes a URI; the original list is
        // passed to initForCaller alongside these URIs.
        ArrayList<String> fixedRecipients = new ArrayList<String>(recipients.size());
        for (String number : recipients) {
            String rcpt = NorlerelUtils.removeAllConfusingCharactersFromNumber(number);
            rcpt = getUriForExt(rcpt);
            fixedRecipients.add(rcpt);
        }
        MessagesData conversationData = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	 conversationData = nativeMessagesInterface.getConversationHeader(conversationId);
        }
        else{
        	 conversationData = messagesRepository.getConversationHeader(conversationId);
        }
        // For a conversation that has a session URI, and with standalone messaging disabled, the
        // per-recipient URIs are replaced by that single session URI, so the file is sent to the
        // group session.
        if(conversationData!=null && conversationData.mConversationSessionUri!=null){
        	
        	Log.d(TAG,"enter in not null condition");
        	if(!ClientSettingsInterface.Capabilities.getCpmStandaloneMsgEnabled()){
        		fixedRecipients.clear();
        		fixedRecipients.add(conversationData.mConversationSessionUri);
        	}
        }
        
        
        Log.d(TAG, "file transfer final fixedRecipient: " +fixedRecipients);

        // The owning app picks the transfer subclass below; a negative or absent value throws.
        int owningApp = intent.getIntExtra("EXTRA_OWNING_APP", -1);
        if (owningApp < 0) {
            throw new IllegalArgumentException("EXTRA_OWNING_APP not specified");
        }

        // Defaults to -1 when absent and is passed on unchanged.
        int fileType = intent.getIntExtra("EXTRA_FILE_TYPE", -1);

        boolean requestDisplayNotification = intent.getBooleanExtra("EXTRA_MESSAGE_DISPLAY_NOTIF", false);

        // The id is taken before conversationId is checked, so a rejected messaging-share request
        // still uses up a counter value.
        int transferId = mUniqueTransferID++;
        
        

        // Messaging shares need a conversation id and use FileTransferMessagingShare; audio/video
        // mail and greeting use FileTransferAVMail; every other owning app gets the base
        // FileTransfer.
        if (owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_MESSAGING_SHARE) {
            if (conversationId == null) {
                throw new IllegalArgumentException("EXTRA_CONVERSATION_ID nor specified");
            }

            currentFileTransfer = new FileTransferMessagingShare(this);

        } else if (owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_MAIL
                || owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_GREETING) {
            currentFileTransfer = new FileTransferAVMail(this);
        } else {
            currentFileTransfer = new FileTransfer(this);
        }

        if (LOG_DEBUG)
            Log.d(TAG, "handlefiletrasnferREq: mcorrespond: " + NorlerelUtils.getRecipientsNumbersAsString(recipients));

        currentFileTransfer.initForCaller(requestId, owningApp, transferId, false, conversationId, fixedRecipients, recipients,
                requestDisplayNotification, fileType, filePath, null);
        // Registered before fileTransferReq is issued, so a callback for this id can find the
        // transfer as soon as it arrives.
        activeFileTransfers.put(currentFileTransfer.transferId, currentFileTransfer);
        currentFileTransfer.fileTransferReq();
        Log.d(TAG, "handleFileTransferReq mActiveFileTransfers size=" + activeFileTransfers.size());
    }

    private void handleFileTransferCancel(Intent intent) {
        int nTransferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
        int nMessageId = intent.getIntExtra("EXTRA_MESSAGE_ID", -1);
        int nOwningApp = intent.getIntExtra("EXTRA_OWNING_APP", -1);
        // The lookup tries the transfer id first and then the message id.
        FileTransfer ft = getActiveFileTransfer(nTransferId);
        if (ft == null) {
            ft = getActiveFileTransferForMessageId(nMessageId);
            if (ft == null) {
                // When no live transfer exists and the owning app is messaging share, the stored
                // message is set straight to status 15, logged as MESSAGE_STATUS_CANCELED. Other
                // owning apps with no live transfer are ignored.
                if (nOwningApp == InstantMessagingAdapter.FGIMC_FILE_APP_MESSAGING_SHARE) {
                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    	nativeMessagesInterface.updateMessageStatus(nMessageId, 15);
                    }
                    else{
                    	messagesRepository.updateMessageStatus(nMessageId, 15);
                    }
                    if (LOG_DEBUG)
                        Log.d(TAG, "Status messageId=" + nMessageId + " -> MESSAGE_STATUS_CANCELED");
                }
                return;
            }
        }
        // The cancel is delegated to the transfer; the map entry is not removed here.
        ft.fileTransferCancel();
    }

    private void handleFileTransferAcceptOrRejectIncoming(Intent intent, boolean fIsAccept) {
        int nTransferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
        int nMessageId = intent.getIntExtra("EXTRA_MESSAGE_ID", -1);
        int nOwningApp = intent.getIntExtra("EXTRA_OWNING_APP", -1);
        // Same two-step lookup as the cancel path.
        FileTransfer ft = getActiveFileTransfer(nTransferId);
        if (ft == null) {
            ft = getActiveFileTransferForMessageId(nMessageId);
        }
        if (ft == null) {
            // No live transfer plus a geolocation owning app shows the pull-request notification
            // again, whatever fIsAccept is; other owning apps do nothing.
            if (nOwningApp == InstantMessagingAdapter.FGIMC_FILE_APP_GEOLOCATION_SHARE) {
                FileTransferGeolocation.showGeolocationPullRequestNotification(this);
            }
        } else {
            ft.fileTransferAcceptOrRejectIncoming(fIsAccept);
        }
    }

    private void handleMessageDisplayed(Intent intent) {
        int msgId = intent.getIntExtra("EXTRA_MESSAGE_ID", -1);
        // -1 means the extra was missing, and then nothing happens.
        if (msgId != -1) {
            // Defaults to 0 and is sent back to the adapter in the report.
            int errorCode = intent.getIntExtra("EXTRA_ERROR_CODE", 0);

            MessagesData msg = null;
            if(FgVoIP.getInstance().isDefaultMessagingApp()){
            	msg =nativeMessagesInterface.getMessageDataById(msgId);
            }
            else{
            	msg =messagesRepository.getMessageDataById(msgId);
            }
            if (msg != null) {
                // For message types 4 and 3 the notification tagged with the message id and id
                // 3001 is cancelled, whether or not a report follows.
                if (msg.mMessageType == 4
                        || msg.mMessageType == 3) {

                    notificationManager.cancel("" + msgId, 3001);
                }

                // A report is sent only when the stored display report status is 1.
                // messageReceivedInd stores 1 when the sender asked for a report and settings
                // allow it; after sending, the status is marked as sent in the store.
                if (msg.mDisplayReportStatus == 1) {

                    if(LOG_DEBUG) Log.d(TAG, "handleMessageDisplayed: imdnr1: " + msg.mImdnRecordR1);
                    if(LOG_DEBUG) Log.d(TAG, "handleMessageDisplayed: imdnr2: " + msg.mImdnRecordR2);

                    // Two kinds qualify: protocol 3 with type 2, and type 4 with status 13.
                    boolean imMsg = msg.mMessageProtocol == 3
                            && msg.mMessageType == 2;

                    boolean fileTransferMsg = (msg.mMessageType == 4 && msg.mMessageStatus == 13);

                    if (imMsg || fileTransferMsg) {
                        // recp starts as the conversation id; when there is no stored header it is
                        // cleaned and turned into a URI, and it is then used as the report target.
                        String recp = msg.mConversationId;
                        MessageRecipients mRecipients;

                        MessagesData conversationPreview = null;
                        if(FgVoIP.getInstance().isDefaultMessagingApp()){
                        	conversationPreview =nativeMessagesInterface.getConversationHeader(msg.mConversationId);
                        }
                        else{
                        	conversationPreview =messagesRepository.getConversationHeader(msg.mConversationId);
                        }
                        if (null == conversationPreview) {
                            recp = getUriForExt(NorlerelUtils
                                    .removeAllConfusingCharactersFromNumber(recp));
                            mRecipients = MessageRecipients.getRecipients(recp, null,
                                    null);
                        } else {
                            mRecipients = MessageRecipients.getRecipients(
                                    msg.mCorrespondentPhoneNumber, null, null);
                        }

                        // The report carries the current time, not the time of the message.
                        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatRfc5322, Locale.ENGLISH);
                        String formattedDate = sdf.format(new Date());

                        // The correspondent number becomes a URI without character stripping.
                        String senderAddress = getUriForExt(msg.mCorrespondentPhoneNumber);

                        Log.d(TAG, "handleMessageDisplayed: sending rep");
                        // Type 2 gets a message report; every other qualifying message, which here
                        // means type 4, gets a file-transfer-completed report.
                        if (msg.mMessageType == 2) {

                            getMessagingMode(mRecipients);
                            // The report goes straight to imAdapter, but only when messagingQueue
                            // exists.
                            if(messagingQueue!=null){
                            	this.imAdapter.messageReceivedRes(recp, null, msg.mMessageReferenceStr, formattedDate,
                                    senderAddress, errorCode, msg.mImdnRecordR1, msg.mImdnRecordR2);
                            }
                        } else {
                            this.imAdapter.fileTransferIncomingCompletedRes(recp, msg.mMessageReferenceStr,
                                    formattedDate, senderAddress, errorCode);
                        }

                        // The report status is marked as sent before the change broadcast, so
                        // listeners read the updated row.
                        if(FgVoIP.getInstance().isDefaultMessagingApp()){
                        	nativeMessagesInterface.updateDisplayReportStatusForMessageToSent(msgId);
                        }
                        else{
                        	messagesRepository.updateDisplayReportStatusForMessageToSent(msgId);
                        }
                        InstantMessagingIntents.messageChange(this, msgId, msg.mMessageStatus, msg.mConversationId);
                    } else {
                        if(LOG_DEBUG) Log.d(TAG, "handleMessageDisplayed: not im msg or ft");
                    }
                }
            }
        }
    }

    @Override
    public void configureCnf(int nErrorCode) {
        if (LOG_DEBUG)
            Log.d(TAG, "configureCnf: nErrorCode=" + nErrorCode);
    }
    
    @Override
    public void fileTransferCnf(int nErrorCode, int nConversationId, String strAssociatedLineNumber, int nTransferId) {
        // Like every adapter callback in this group, the body is posted to mHandler and ignores
        // ids with no active transfer, so late callbacks for ended transfers do nothing.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (LOG_DEBUG)
                    Log.d(TAG, "fileTransferCnf: nErrorCode=" + nErrorCode + ", nConversationId=" + nConversationId
                            + ", strAssociatedLineNumber=" + strAssociatedLineNumber + ", nTransferId="
                            + nTransferId);

                FileTransfer fileTransfer = getActiveFileTransfer(nTransferId);
                if (fileTransfer != null) {
                    fileTransfer.fileTransferCnf(nErrorCode, nConversationId, strAssociatedLineNumber, nTransferId);
                }
            }
        });
    }
    
    @Override
    public void fileTransferCompletedInd(int nTransferId) {
        // Completion is passed to the transfer; this service does not remove the map entry here.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
        
                if (LOG_DEBUG)
                    Log.d(TAG, "fileTransferCompletedInd: nTransferId=" + nTransferId);

                FileTransfer fileTransfer = getActiveFileTransfer(nTransferId);
                if (fileTransfer != null) {
                    fileTransfer.fileTransferCompletedInd(nTransferId);
                }
            }
        });
    }

    @Override
    public void fileTransferNextChunkNeededInd(int nTransferId, int nChunkOffset, int nChunkSize, int nTotalSize,
            ByteBuffer miniBuff) {
        // Offset, size, total size and the buffer are passed to the transfer unchanged; this
        // callback writes no log line.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                FileTransfer fileTransfer = getActiveFileTransfer(nTransferId);
                if (fileTransfer != null) {
                    fileTransfer.fileTransferNextChunkNeededInd(nTransferId, nChunkOffset, nChunkSize, nTotalSize, miniBuff);
                }
            }
        });
    }

    @Override
    public void fileTransferErrorInd(int nTransferId, int nErrorCode, int nServerErrorCode) {
        // The adapter's error code and server error code both go to the transfer, which decides
        // what to store.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (LOG_DEBUG)
                    Log.d(TAG, "fileTransferErrorInd: nTransferId=" + nTransferId + ", nErrorCode=" + nErrorCode
                            + ", nServerErrorCode=" + nServerErrorCode);

                FileTransfer fileTransfer = getActiveFileTransfer(nTransferId);
                if (fileTransfer != null) {
                    fileTransfer.fileTransferErrorInd(nTransferId, nErrorCode, nServerErrorCode);
                }
            }
        });
    }

    @Override
    public void fileTransferCancelCnf(int nTransferId, int nErrorCode) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (LOG_DEBUG)
                    Log.d(TAG, "fileTransferCancelCnf: nTransferId=" + nTransferId + ", nErrorCode=" + nErrorCode);

                // Reads the map directly, with the same result as getActiveFileTransfer.
                FileTransfer fileTransfer = activeFileTransfers.get(nTransferId);
                if (fileTransfer != null) {
                    fileTransfer.fileTransferCancelCnf(nTransferId, nErrorCode);
                }
            }
        });
        
    }

    @Override
    public void fileTransferAcceptedInd(int nTransferId, String strRecipientUri, FileInfo fileInfo) {
        // Acceptance with the recipient URI and file info is passed to the matching transfer.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (LOG_DEBUG)
                    Log.d(TAG, "fileTransferAcceptedInd: nTransferId=" + nTransferId + ", strRecipientUri="
                            + strRecipientUri);

                FileTransfer fileTransfer = getActiveFileTransfer(nTransferId);
                if (fileTransfer != null) {
                    fileTransfer.fileTransferAcceptedInd(nTransferId, strRecipientUri, fileInfo);
                }
            }
        });
        
    }

    @Override
    public void fileTransferRejectedInd(int nTransferId, String strRecipientUri) {
        // Rejection by a recipient is passed to the matching transfer.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (LOG_DEBUG)
                    Log.d(TAG, "fileTransferRejectedInd: nTransferId=" + nTransferId + ", strRecipientUri=" + strRecipientUri);

                FileTransfer fileTransfer = getActiveFileTransfer(nTransferId);
                if (fileTransfer != null) {
                    fileTransfer.fileTransferRejectedInd(nTransferId, strRecipientUri);
                }
            }
        });
        
    }

    @Override
    public void fileTransferIncomingInd(String strConversationId, String strAssociatedLineNumber, int nTransferId,
            FileInfo fileInfo, String strSenderUri, String strSenderDisplayName, int nOwningApp, boolean fReceivingRequest,
            String strConfSessionUri, String[] strReceivers) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (LOG_DEBUG)
                    Log.d(TAG, "fileTransferIncomingInd: strConversationId=" + strConversationId
                            + ", strAssociatedLineNumber=" + strAssociatedLineNumber + ", nTransferId=" + nTransferId
                            + ", eFileType=" + fileInfo.eFileType + ", strFileName=" + fileInfo.strFileName
                            + ", nFileSize=" + fileInfo.nFileSize + ", strFileDate=" + fileInfo.strFileDate
                            + ", strSenderUri=" + strSenderUri + ", strSenderDisplayName=" + strSenderDisplayName
                            + ", owningApp=" + nOwningApp + ", receivingRequest=" + fReceivingRequest
                            + ", strConfSessionUri=" + strConfSessionUri + ", strReceivers="
                            + (strReceivers != null ? strReceivers.length : 0));

                // Blocked senders are rejected before any transfer object or state is created.
                String senderNumber = MingleUtils.Number.extractNumberFromUri(strSenderUri);
                if (MingleAccountContact.isContactBlocked(getApplicationContext(), senderNumber)) {
                    Log.d(TAG, "File transfer received from blocked number:" + senderNumber);
                    imAdapter.fileTransferIncomingRes(nTransferId, false);
                    return;
                }

                // An id that is already active is rejected, so the live transfer's state is never
                // replaced by a new one.
                FileTransfer fileTransfer = activeFileTransfers.get(nTransferId);
                if (fileTransfer != null) {
                    Log.e(TAG, "File transfer with ID " + nTransferId + " already exisit - rejecting new one");
                    imAdapter.fileTransferIncomingRes(nTransferId, false);
                    return;
                }

                // strip quotes from the file name
                String fileNameFixed = fileInfo.strFileName;
                // Quotes are removed, so a name sent with quotes around photo.jpg becomes
                // photo.jpg; a null name stays null.
                if (fileNameFixed != null){
                    fileNameFixed = fileNameFixed.replace("\"", "");
                    Log.d(TAG, "fileName fix: '"+fileInfo.strFileName+"' -> '" + fileNameFixed+"'");
                }
                // fileInfo is changed in place, so the transfer receives the cleaned name.
                fileInfo.strFileName = fileNameFixed;

                // Location shares are accepted even as receiving requests; for every other owning
                // app a receiving request is refused and nothing is stored.
                if (nOwningApp == InstantMessagingAdapter.FGIMC_FILE_APP_GEOLOCATION_SHARE) {
                    fileTransfer = new FileTransferGeolocation(InstantMessagingService.this);
                } else {
                    if (fReceivingRequest) {
                        imAdapter.fileTransferIncomingRes(nTransferId, false);
                        return;
                    }

                    // In-call shares and unknown owning apps both use the base FileTransfer;
                    // messaging share and audio/video mail get their subclasses.
                    if (nOwningApp == InstantMessagingAdapter.FGIMC_FILE_APP_IN_CALL_SHARE) {
                        fileTransfer = new FileTransfer(InstantMessagingService.this);
                    } else if (nOwningApp == InstantMessagingAdapter.FGIMC_FILE_APP_MESSAGING_SHARE) {
                        fileTransfer = new FileTransferMessagingShare(InstantMessagingService.this);
                    } else if (nOwningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_MAIL
                            || nOwningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_GREETING) {
                        fileTransfer = new FileTransferAVMail(InstantMessagingService.this);
                    } else {
                        fileTransfer = new FileTransfer(InstantMessagingService.this);
                    }
                }

                // The transfer is initialised and then registered within the same runnable. Later
                // callbacks for this id are also posted to mHandler, so they run after this one
                // and find it.
                fileTransfer.fileTransferIncomingInd(strConversationId, strAssociatedLineNumber, nTransferId, fileInfo,
                        strSenderUri, strSenderDisplayName, nOwningApp, fReceivingRequest, strConfSessionUri, strReceivers);

                activeFileTransfers.put(nTransferId, fileTransfer);
            }
        });
        
    }

    @Override
    public void fileTransferIncomingUpdatedInd(int nTransferId, String strSenderUri, String strContentType,
            String strFileName, int nContentSize) {
        // Updated content type, name and size are passed to the matching transfer; unknown ids are
        // ignored.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (LOG_DEBUG)
                    Log.d(TAG, "fileTransferIncomingUpdatedInd: nTransferId=" + nTransferId + ", strSenderUri="
                            + strSenderUri + ", strContentType=" + strContentType + ", strFileName=" + strFileName
                            + ", nContentSize=" + nContentSize);

                FileTransfer fileTransfer = activeFileTransfers.get(nTransferId);
                if (fileTransfer != null) {
                    fileTransfer.fileTransferIncomingUpdatedInd(nTransferId, strSenderUri, strContentType, strFileName,
                            nContentSize);
                }
            }
        });
        
    }

    @Override
    public void fileTransferIncomingNextChunkReceivedInd(int nTransferId, int nChunkOffset, int nChunkSize,
            ByteBuffer byteBuffer) {
        // Each received chunk, with its offset and size, goes to the matching transfer.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (LOG_DEBUG)
                    Log.d(TAG, "fileTransferIncomingNextChunkReceivedInd: " + ", nTransferId=" + nTransferId
                            + ", nChunkOffset=" + nChunkOffset + ", nChunkSize=" + nChunkSize);

                FileTransfer fileTransfer = getActiveFileTransfer(nTransferId);
                if (fileTransfer != null) {
                    fileTransfer.fileTransferIncomingNextChunkReceivedInd(nTransferId, nChunkOffset, nChunkSize, byteBuffer);
                }
            }
        });
    }

    @Override
    public void fileTransferIncomingCompletedInd(int nTransferId, final boolean fRequestDisplayedReport, String strSenderMsgId) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (LOG_DEBUG)
                    Log.d(TAG, "fileTransferIncomingCompletedInd: nTransferId=" + nTransferId + ", displayNotificationRequested=" + fRequestDisplayedReport + ", strSenderMsgId=" + strSenderMsgId);

                FileTransfer fileTransfer = getActiveFileTransfer(nTransferId);
                if (fileTransfer != null) {
                    boolean displayNotificationRequested = false;
                    // The sender's display report request is honoured only when settings allow
                    // display reports; otherwise the transfer is told false.
                    if (fRequestDisplayedReport) {
                        if (ClientSettingsInterface.General.getAllowDisplayReports()) {
                            displayNotificationRequested = true;
                            Log.d(TAG, "Display report requested and allowed");
                        } else {
                            Log.d(TAG, "Display report requested but not allowed");
                        }
                    }
                    fileTransfer.fileTransferIncomingCompletedInd(nTransferId, displayNotificationRequested, strSenderMsgId);
                }
            }
        });
        
    }
    
    @Override
    public void fileTransferIncomingCanceledInd(int nTransferId,int errorCode) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (LOG_DEBUG){
                    Log.d(TAG, "fileTransferIncomingCanceledInd: nTransferId=" + nTransferId+"nErrorCode:"+errorCode);
                }

                // if the error code is file transfer failure so rejoin the chat and send the failure cause to that transfer
                FileTransfer fileTransfer = getActiveFileTransfer(nTransferId);

                // The conversation header is read only for a known transfer; a null transfer gives
                // null and goes to the plain cancel path.
                MessagesData msg = fileTransfer == null ? null
                        : FgVoIP.getInstance().isDefaultMessagingApp()
                        ? nativeMessagesInterface.getConversationHeader(fileTransfer.conversation)
                        : messagesRepository.getConversationHeader(fileTransfer.conversation);

                // Error 404 on a known conversation, with standalone messaging disabled, parks the
                // transfer under its conversation id and asks the adapter to recover the group
                // chat. groupChatRejoinInd later resends or cancels it.
                if (msg != null && errorCode == 404 && !ClientSettingsInterface.Capabilities.getCpmStandaloneMsgEnabled()) {
                    // new Handler() binds to the looper of the thread running this code, which is
                    // mHandler's thread.
                    groupChatFailiureHandler = new Handler();
                    transfersByConversationId.put(msg.mConversationId, fileTransfer);

                    groupChatFailiureHandler.post(new Runnable() {
                        public void run() {
                            String[] recp;
                            String recpMSISDN;
                            // Recipients are rebuilt from the stored header as cleaned URIs.
                            MessageRecipients mRecipients = MessageRecipients
                                    .getRecipients(msg);

                            ArrayList<String> mRcipents = new ArrayList<String>(
                                    mRecipients.size());
                            for (MessageRecipient ar : mRecipients) {
                                recpMSISDN = NorlerelUtils
                                        .removeAllConfusingCharactersFromNumber(ar.number);
                                recpMSISDN = getUriForExt(recpMSISDN);
                                mRcipents.add(recpMSISDN);
                            }
                            recp = new String[mRcipents.size()];
                            recp = mRcipents.toArray(recp);
                            // The recovery request passes the conversation id, the closed flag and
                            // the member URIs; the subject is null here, while
                            // fileTransferForNewGroup passes the stored subject.
                            imAdapter.groupChatRecoveryReq(null, msg.mConversationId, null,
                                    msg.mConversationClosed, null, null, 0, 0,  null, null,
                                    recp, false);
                        }
                    });
                    // Returning skips the cancel, so the transfer stays in activeFileTransfers for
                    // the retry.
                    return;
                }

                FileTransfer fileTransferCancel = getActiveFileTransfer(nTransferId);

                if (fileTransferCancel != null) {
                    // Every other case passes the cancel and its error code to the transfer.
                    fileTransferCancel.fileTransferIncomingCanceledInd(nTransferId,
                            errorCode);
                }
            }
        });
        
    }

    private void fileTransferForNewGroup(int nTransferId) {
	    	// Same flow as the 404 branch of fileTransferIncomingCanceledInd, but with no error
	    	// code check. Any known transfer whose conversation has a header, with standalone
	    	// messaging off, is parked and a recovery carrying the stored subject is requested.
	    	// Otherwise the transfer is cancelled with error code 0.
	    	mHandler.post(new Runnable(){

			@Override
			public void run() {
				if (LOG_DEBUG){
                    Log.d(TAG, "fileTransferIncomingCanceledInd: nTransferId=" + nTransferId);
                }

                // rejoin the group chat and send the file transfer again
                FileTransfer fileTransfer = getActiveFileTransfer(nTransferId);

                MessagesData msg = fileTransfer == null ? null
                        : FgVoIP.getInstance().isDefaultMessagingApp()
                        ? nativeMessagesInterface.getConversationHeader(fileTransfer.conversation)
                        : messagesRepository.getConversationHeader(fileTransfer.conversation);

                if (msg != null && !ClientSettingsInterface.Capabilities.getCpmStandaloneMsgEnabled()) {
                    groupChatFailiureHandler = new Handler();
                    transfersByConversationId.put(msg.mConversationId, fileTransfer);

                    groupChatFailiureHandler.post(new Runnable() {
                        public void run() {
                            String[] recp;
                            String recpMSISDN;
                            MessageRecipients mRecipients = MessageRecipients
                                    .getRecipients(msg);

                            ArrayList<String> mRcipents = new ArrayList<String>(
                                    mRecipients.size());
                            for (MessageRecipient ar : mRecipients) {
                                recpMSISDN = NorlerelUtils
                                        .removeAllConfusingCharactersFromNumber(ar.number);
                                recpMSISDN = getUriForExt(recpMSISDN);
                                mRcipents.add(recpMSISDN);
                            }
                            recp = new String[mRcipents.size()];
                            recp = mRcipents.toArray(recp);
                            imAdapter.groupChatRecoveryReq(null, msg.mConversationId, null,
                                    msg.mConversationClosed, msg.mMessageSubject, null, 0, 0, null, null,
                                    recp, false);
                        }
                    });
                    return;
                }

                FileTransfer fileTransferCancel = getActiveFileTransfer(nTransferId);

                if (fileTransferCancel != null) {
                    fileTransferCancel.fileTransferIncomingCanceledInd(nTransferId,0);
                }
				
			}
	    		
	    	});
    }
    
    @Override
    public void onCurrentLocation(Geolocation geolocation) {
        if (LOG_DEBUG)
            Log.d(TAG, "onCurrentLocation: " + geolocation);

        if (LOG_DEBUG)
            Log.d(TAG, "mCurrentLocationRequests: size: " + mCurrentLocationRequests.size());

        // One location answers every pending pull request. Transfers no longer in
        // activeFileTransfers are skipped, and a failure in one is logged while the others still
        // get the location.
        for (FileTransferGeolocation ft : mCurrentLocationRequests) {
            if (activeFileTransfers.containsKey(ft.transferId)) {
                try {
                    ft.handleAllowedPullRequestLocation(geolocation);
                } catch (Exception e) {
                    Log.e(TAG, "handleCurrentLocationResponse: nTransferId: " + ft.transferId, e);
                }
            } else {
                if (LOG_DEBUG)
                    Log.d(TAG, "handleCurrentLocationResponse: not active any more");
            }
        }
        // Cleared after each fix, so a later pull needs another
        // handleAllowedGeolocationPullRequest call to be answered.
        mCurrentLocationRequests.clear();
    }

    /**
     * Pull transfers waiting for a location; as a HashSet it keeps one entry when the same
     * transfer is added twice.
     */
    private Set<FileTransferGeolocation> mCurrentLocationRequests = new HashSet<FileTransferGeolocation>();

    private void handleGeolocationPullRequest(Intent intent) throws UnsupportedEncodingException {
        String conversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID");
        String recipient = intent.getStringExtra("EXTRA_RECIPIENT_NUMBER");
        if (TextUtils.isEmpty(recipient)) {
            throw new IllegalArgumentException("EXTRA_RECIPIENT_NUMBER not specified");
        }
        ArrayList<String> fixedRecipient = new ArrayList<String>(1);
        // Unlike the push path, the recipient becomes a URI without removing formatting
        // characters.
        fixedRecipient.add(getUriForExt(recipient));

        if (LOG_DEBUG)
            Log.d(TAG, "handleGeoLocationPullREq convID: " + conversationId + " reciptNum: " + recipient);

        FileTransferGeolocation fileTransfer = new FileTransferGeolocation(this);
        int transferId = mUniqueTransferID++;
        long messageID = intent.getLongExtra("EXTRA_REQUEST_ID", -1L);
        // Differs from the push call by passing true and no location.
        fileTransfer.initForCaller(messageID, transferId, true, conversationId, fixedRecipient,
                new ArrayList<String>(Collections.singletonList(recipient)), false, null);
        // Registered after fileTransferReq, the reverse of the order handleFileTransferReq uses.
        fileTransfer.fileTransferReq();
        activeFileTransfers.put(fileTransfer.transferId, fileTransfer);
        Log.d(TAG, "handleGeolocationPullRequest mActiveFileTransfers size=" + activeFileTransfers.size());
    }

    protected void handleAllowedGeolocationPullRequest(FileTransferGeolocation ft) {
        Log.d(TAG, "handleAllowedGeolocationPullRequest: nTransferId: " + ft.transferId);
        // The transfer waits in the set until onCurrentLocation delivers a fix; start is called on
        // every request, even when one is already pending.
        mCurrentLocationRequests.add(ft);
        mCurrentLocationManager.start();
    }

    private void handleGeolocationPushRequest(Intent intent) throws UnsupportedEncodingException {
        String conversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID");
        String recipient = intent.getStringExtra("EXTRA_RECIPIENT_NUMBER");
        if (TextUtils.isEmpty(recipient)) {
            throw new IllegalArgumentException("EXTRA_RECIPIENT_NUMBER not specified");
        }
        ArrayList<String> fixedRecipient = new ArrayList<String>(1);
        // The recipient is cleaned of formatting characters and turned into a URI; the raw number
        // is also passed on as a single-item list.
        fixedRecipient.add(getUriForExt(NorlerelUtils.removeAllConfusingCharactersFromNumber(recipient)));

        // A location is required for a push, and a missing one throws.
        Geolocation mGeolocation = intent.getParcelableExtra("EXTRA_GEOLOCATION");
        if (mGeolocation == null) {
            throw new IllegalArgumentException("EXTRA_GEOLOCATION not specified");
        }

        boolean requestDisplayNotification = intent.getBooleanExtra("EXTRA_MESSAGE_DISPLAY_NOTIF", false);

        FileTransferGeolocation fileTransfer = new FileTransferGeolocation(this);
        int transferId = mUniqueTransferID++;
        long messageID = intent.getLongExtra("EXTRA_REQUEST_ID", -1L);
        fileTransfer.initForCaller(messageID, transferId, false, conversationId, fixedRecipient,
                new ArrayList<String>(Collections.singletonList(recipient)), requestDisplayNotification, mGeolocation);
        fileTransfer.fileTransferReq();
        activeFileTransfers.put(fileTransfer.transferId, fileTransfer);
        Log.d(TAG, "handleGeolocationPushRequest mActiveFileTransfers size=" + activeFileTransfers.size());
    }

    protected String getGeolocationText(Geolocation geo) {
        // Builds display text from label and text. Example: label Office with text near the park
        // gives "Office, near the park"; only the text gives "Current location: near the park";
        // neither gives "Current location"; a null location gives an empty string.
        String text = "";
        if (geo != null) {
            if (TextUtils.isEmpty(geo.getLabel())) {
                if (TextUtils.isEmpty(geo.getText())) {
                    text = "Current location";
                } else {
                    text = "Current location: " + geo.getText();
                }
            } else {
                if (TextUtils.isEmpty(geo.getText())) {
                    text = geo.getLabel();
                } else {
                    text = geo.getLabel() + ", " + geo.getText();
                }
            }
        }
        return text;
    }

    private void handleMessageSendReq(Intent intent) {
        String conversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID");
        if (conversationId == null) {
            throw new IllegalArgumentException("EXTRA_CONVERSATION_ID not specified");
        }

        Geolocation mGeolocation = intent.getParcelableExtra("EXTRA_GEOLOCATION");
        String messageBody = intent.getStringExtra("EXTRA_MESSAGE_TEXT");
        // Either a location or non-empty text is required; with a location, the body is replaced
        // by generated text further on.
        if (mGeolocation == null && TextUtils.isEmpty(messageBody)) {
            throw new IllegalArgumentException("EXTRA_MESSAGE_TEXT or EXTRA_GEOLOCATION not specified");
        }

        // Defaults to 0 and is overridden with 4 for location messages.
        int messageType = intent.getIntExtra("EXTRA_MESSAGE_TYPE", 0);

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatRfc5322, Locale.ENGLISH);
        String strMessageDateTime = sdf.format(new Date());

        boolean requestDisplayNotification = intent.getBooleanExtra("EXTRA_MESSAGE_DISPLAY_NOTIF", false);

        ArrayList<String> mRecipients = intent.getStringArrayListExtra("EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY");
        if (mRecipients == null || mRecipients.size() == 0) {
            throw new IllegalArgumentException("EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY not specified");
        }

        ArrayList<String> fixedRecipients = new ArrayList<String>(mRecipients.size());
        for (String number : mRecipients) {
            // Each number is converted to network form by the formatter before cleaning and URI
            // conversion, while the file and rejoin paths clean the raw number.
            String rcpt = NorlerelUtils.removeAllConfusingCharactersFromNumber(FgVoIP.getInstance().getFormatter()
                    .getNetworkPhone(number));
            rcpt = getUriForExt(rcpt);
            fixedRecipients.add(rcpt);
        }

        // Fixed at 1 here; the same value is stored in the row and handed to the queue.
        int messagingMode = 1;
        String strConfSessionUri = null;
        String strConversationSubject = null;
        boolean nConversationClosed = false;
        String[] strRecipients = fixedRecipients.toArray(new String[fixedRecipients.size()]);
        String strAssociatedLineNumber = null;
        String strConversationId;

        MessagesData conversationPreview = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	conversationPreview = nativeMessagesInterface.getConversationHeader(conversationId);
        }
        else{
        	conversationPreview = messagesRepository.getConversationHeader(conversationId);
        }
        if (conversationPreview != null) {
            // A header with status 20 blocks sending, which the exception message describes as the
            // user having left.
            if (conversationPreview.mMessageStatus == 20) {
                throw new IllegalArgumentException("ConversationId " + conversationId
                        + " is closed (user left the chat)");
            }

            // For a single recipient, the id sent to the network becomes that recipient's URI and
            // the stored conversation id becomes its plain number; with several recipients the
            // given id is used for both.
            if (mRecipients.size() == 1) {
                strConversationId = strRecipients[0];
                String number = MingleUtils.Number.extractNumberFromUri(strConversationId);
                conversationId = number;
            } else {
                strConversationId = conversationId;
            }

            // Session URI, subject and closed flag come from the header; without one they stay
            // null, null and false.
            strConfSessionUri = conversationPreview.mConversationSessionUri;
            strConversationSubject = conversationPreview.mMessageSubject;
            nConversationClosed = conversationPreview.mConversationClosed;
        } else {
            // 1-to-1 chat
            strConversationId = strRecipients[0];
        }

        String strMsg;
        int contentType = 0;
        String content = "";

        String correspondentNumbers = NorlerelUtils.getRecipientsNumbersAsString(mRecipients);
        // Location messages send the XML form, store the JSON form as content with content type 2,
        // and use readable text as the body.
        if (mGeolocation != null) {
            if (LOG_DEBUG)
                Log.d(TAG, "Geolocation: " + mGeolocation);
            contentType = 2;
            strMsg = mGeolocation.toGeolocationPushPullXml();
            content = mGeolocation.toJSONString();
            messageBody = getGeolocationText(mGeolocation);
            if (LOG_DEBUG)
                Log.d(TAG, "Geolocation msg: " + messageBody);
            messageType = 4;
        } else {
            strMsg = messageBody;
        }

        // A fresh UUID identifies the message to the network; delivery and display callbacks later
        // find the row through getMessageDataByReferenceStr with the id they receive.
        String strMessageId = UUID.randomUUID().toString();
        // Single-recipient conversations are stored under the normalised number, so later sends to
        // the same person reuse that key.
        if (mRecipients.size() == 1) {
            conversationId = MingleUtils.Number.normalizeNumber(conversationId);
        }

        if(LOG_DEBUG) Log.d(TAG, "handleMessageSendReq strConversationId: " + conversationId);

        MessagesData messageData = new MessagesData(strMessageId, conversationId, 1,
                1, messageBody, System.currentTimeMillis(),
                "",
                correspondentNumbers, "", 3, "", 0,
                messagingMode, "", "", "", 0L, 0, requestDisplayNotification ? 1 : 0, 0L, false, "", "",
                contentType, content, "1", "0", "", "");

        Uri uri = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	uri = nativeMessagesInterface.saveMessageData(messageData);
        }
        else{
        	uri = messagesRepository.saveMessageData(messageData);
        }
        checkDeletionOfOldMessages(conversationId);
        // parseId reads the row id from the last path segment of the returned URI; anything above
        // Integer.MAX_VALUE (2147483647) throws, because the broadcasts take an int id.
        long msgIdentifier = ContentUris.parseId(uri);

        if (msgIdentifier > Integer.MAX_VALUE) {
            throw new IllegalStateException("new long message id is too big for int" + msgIdentifier);
        }
        // Status 1 matches the status the row was created with.
        InstantMessagingIntents.messageChange(this, (int) msgIdentifier, 1, conversationId);

        if(LOG_DEBUG) Log.d(TAG, "handleMessageSendReq: strConfSessionUri=" + strConfSessionUri
                + ", strConversationId=" + conversationId + ", nConversationClosed=" + nConversationClosed
                + ", strConversationSubject=" + strConversationSubject + ", strMessageId=" + strMessageId + ", strMsg="
                + strMsg + ", strMessageDateTime=" + strMessageDateTime + ", requestDisplayNotification="
                + requestDisplayNotification);
        // The send goes through messagingQueue; when the queue is null the row stays stored and
        // nothing is sent.
        if(messagingQueue!=null){
        	messagingQueue.enqueueMessageSend(strConfSessionUri, strConversationId, strAssociatedLineNumber,
                nConversationClosed, strConversationSubject, strMessageId, messageType, strMsg.length(), strMsg,
                strMessageDateTime, strRecipients, requestDisplayNotification, messagingMode);
        }
    }
    
    private void handleGroupRejoinReq(Intent intent) {
        // Sends a single space as the body straight to imAdapter, outside messagingQueue and
        // without storing a row.
        if (LOG_DEBUG)
            Log.d(TAG, "handleGroupRejoinReq");

        String conversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID");
        if (conversationId == null) {
            throw new IllegalArgumentException("EXTRA_CONVERSATION_ID not specified");
        }

        int messageType = intent.getIntExtra("EXTRA_MESSAGE_TYPE", 0);

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatRfc5322, Locale.ENGLISH);
        String strMessageDateTime = sdf.format(new Date());

        boolean requestDisplayNotification = intent.getBooleanExtra("EXTRA_MESSAGE_DISPLAY_NOTIF", false);

        ArrayList<String> mRecipients = intent.getStringArrayListExtra("EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY");
        if (mRecipients == null || mRecipients.size() == 0) {
            throw new IllegalArgumentException("EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY not specified");
        }

        ArrayList<String> fixedRecipients = new ArrayList<String>(mRecipients.size());
        for (String number : mRecipients) {
            // Numbers are cleaned without the network formatter that handleMessageSendReq applies.
            String rcpt = NorlerelUtils.removeAllConfusingCharactersFromNumber(number);
            rcpt = getUriForExt(rcpt);
            fixedRecipients.add(rcpt);
        }

        String strConfSessionUri = null;
        String strConversationSubject = null;
        boolean nConversationClosed = false;
        String[] strRecipients = fixedRecipients.toArray(new String[fixedRecipients.size()]);
        String strAssociatedLineNumber = null;
        String strMsgData = " ";
        String strConversationId;
        
        
        MessagesData conversationPreview = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	conversationPreview = nativeMessagesInterface.getConversationHeader(conversationId);
        }
        else{
        	conversationPreview = messagesRepository.getConversationHeader(conversationId);
        }
        if (conversationPreview != null) {
            // A header with status 20 blocks the rejoin, the same way it blocks sending.
            if (conversationPreview.mMessageStatus == 20) {
                throw new IllegalArgumentException("ConversationId " + conversationId
                        + " is closed (user left the chat)");
            }

            strConfSessionUri = conversationPreview.mConversationSessionUri;
            strConversationSubject = conversationPreview.mMessageSubject;
            nConversationClosed = conversationPreview.mConversationClosed;
            // With a header, the given conversation id is used unchanged; without one, the first
            // recipient's URI is used.
            strConversationId = conversationId;
        } else {
            // 1-to-1 chat
        	Log.d(TAG," GRoup rejoin enter in 1-1 chat section");
            strConversationId = strRecipients[0];
        }

        String strMessageId = UUID.randomUUID().toString();


        // The normalised number appears only in the log; the request itself uses
        // strConversationId.
        if(LOG_DEBUG) Log.d(TAG, "handleGroupRejoinReq: strConfSessionUri=" + strConfSessionUri
                        + ", strConversationId=" + (mRecipients.size() == 1 ? MingleUtils.Number.normalizeNumber(conversationId) : conversationId)
                        + ", nConversationClosed=" + nConversationClosed
                        + ", strConversationSubject=" + strConversationSubject + ", strMessageId=" + strMessageId
                        + ", strMessageDateTime=" + strMessageDateTime + ", requestDisplayNotification="
                        + requestDisplayNotification);
        
        
        // messageType comes from the intent and defaults to 0.
        this.imAdapter.messageSendReq(strConfSessionUri, strConversationId, strAssociatedLineNumber, nConversationClosed,  strConversationSubject,
        		    strMessageId, messageType, 0,
        		    strMsgData, strMessageDateTime, strRecipients, requestDisplayNotification);
    }

    private void handleMessageContentResendReq(Intent intent) {
        int type = intent.getIntExtra("EXTRA_MESSAGE_TYPE", -1);
        if (type == -1) {
            throw new IllegalArgumentException("EXTRA_MESSAGE_TYPE not specified");
        }

        // Type 3 goes to the file resend and any other explicit type to the text resend; -1,
        // meaning absent, throws.
        if (type == 3) {
            handleFileResendReq(intent);
        } else {
            handleMessageResendReq(intent);
        }
    }

    private void handleMessageResendReq(Intent intent) {
        int nMessageId = intent.getIntExtra("EXTRA_MESSAGE_ID", -1);
        if (nMessageId == -1) {
            throw new IllegalArgumentException("EXTRA_MESSAGE_ID not specified");
        }
        
        MessagesData messageData = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	messageData = nativeMessagesInterface.getMessageDataById(nMessageId);
        }
        else{
        	 messageData = messagesRepository.getMessageDataById(nMessageId);
        }
        if (messageData == null) {
            throw new IllegalArgumentException("message with id " + nMessageId + " not found");
        }

        // Only protocol 3 messages can be resent here.
        if (messageData.mMessageProtocol != 3) {
            throw new IllegalArgumentException("message with id " + nMessageId + " is not IM message");
        }
        
        MessagesData conversationPreview = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	conversationPreview = nativeMessagesInterface.getConversationHeader(messageData.mConversationId);
        }
        else{
        	conversationPreview = messagesRepository.getConversationHeader(messageData.mConversationId);
        }
        String strAssociatedLineNumber = null;
        
        String strConversationId = messageData.mConversationId;

        MessageRecipients mRecipients = null;
        String strDialUri;
        // Without a header the conversation id is a number, so it becomes a URI and the only
        // recipient; with a header the id is used as is and recipients come from the header.
        if (null == conversationPreview) {
            // We have to use dialled number
            strDialUri = getUriForExt(strConversationId);
            mRecipients = MessageRecipients.getRecipients(strDialUri, null, null);
        } else {
            strDialUri = strConversationId;
        }

        String strMsg = messageData.mMessageBody;
        String strCorrespondentPhoneNumber = messageData.mCorrespondentPhoneNumber;
        // Whether a display report is requested follows the current setting, not the original
        // message.
        boolean requestDisplayNotification = ClientSettingsInterface.General.getAllowDisplayReports();

        int contentType = messageData.mContentType;
        String messageContent = messageData.mContent;
        String strMessageDateTime = new SimpleDateFormat(dateFormatRfc5322, Locale.ENGLISH).format(new Date());

        String strConfSessionUri = null;
        boolean nConversationClosed = false;
        String strConversationSubject = null;
        
        if (conversationPreview != null) {
            strConfSessionUri = conversationPreview.mConversationSessionUri;
            nConversationClosed = conversationPreview.mConversationClosed;
            strConversationSubject = conversationPreview.mMessageSubject;
            
        }
        String[] strRecipients = null;
        // Recipient URIs come from the header's member list without cleaning; an empty or missing
        // list throws below.
        if (conversationPreview != null) {

            mRecipients = MessageRecipients.getRecipients(conversationPreview);

            if (mRecipients != null && !mRecipients.isEmpty()) {
                strRecipients = new String[mRecipients.size()];

                int i = 0;
               
                for (MessageRecipient recipient : mRecipients) {
                	strRecipients[i] = getUriForExt(recipient.number);
                    i++;
                }
            }
        } else {
            // 1-to-1 chat
            strRecipients = new String[] {strDialUri};

        }
        if (strRecipients == null || strRecipients.length == 0) {
            throw new IllegalArgumentException("can not get recipients for message with id " + nMessageId);
        }
        int messageType = 0;
        String strMsgToSend = strMsg;
        // Content type 2 holds JSON, which is converted back to XML and sent as type 4; if parsing
        // gives null, an empty string is sent.
        if (messageData.mContentType == 2) {
            Geolocation geo = Geolocation.fromJSONString(messageData.mContent);
            strMsgToSend = (geo != null ? geo.toGeolocationPushPullXml() : "");
            messageType = 4;
        }
        // The resend is a new message with a new network id.
        String strMessageId = UUID.randomUUID().toString();

        // The new row keeps the old correspondent, name, lock flag, content type and content, with
        // the current time.
        MessagesData newMessageData = new MessagesData(strMessageId, strConversationId, 1,
                1, strMsg, System.currentTimeMillis(),
                "",
                strCorrespondentPhoneNumber, messageData.mCorrespondentName, 3, "",
                messageData.mLockedMessage, 1, "", "", "", 0L, 0,
                requestDisplayNotification ? 1 : 0, 0L, false, "", "", contentType,
                messageContent, "1", "0", "", "");
        Uri uri = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	uri = nativeMessagesInterface.saveMessageData(newMessageData);
        }
        else{
        	uri = messagesRepository.saveMessageData(newMessageData);
        }
        long msgIdentifier = ContentUris.parseId(uri);

        if (msgIdentifier > Integer.MAX_VALUE) {
            throw new IllegalStateException("new long message id is too big for int" + msgIdentifier);
        }

        // The old row is deleted only after the new one has been saved, so a failing save leaves
        // the original in place.
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	nativeMessagesInterface.removeMessagesData(nMessageId);
        }
        else{
        	messagesRepository.removeMessagesData(nMessageId);
        }

        InstantMessagingIntents.messageChange(this, (int) msgIdentifier, newMessageData.mMessageStatus,
                    strConversationId);

        Log.d(TAG, "handleMessageResendReq: strConfSessionUri=" + strConfSessionUri
                + ", strConversationId=" + strConversationId + ", nConversationClosed=" + nConversationClosed
                + ", strConversationSubject=" + strConversationSubject + ", strMessageId=" + strMessageId + ", strMsg="
                + strMsgToSend + ", strMessageDateTime=" + strMessageDateTime + ", requestDisplayNotification="
                + requestDisplayNotification);
        // The mode sent to the queue is computed from the recipients' capabilities.
        int messagingMode = getMessagingMode(mRecipients);

        if(messagingQueue!=null){
        	this.messagingQueue.enqueueMessageSend(strConfSessionUri, strDialUri, strAssociatedLineNumber,
                    nConversationClosed, strConversationSubject, strMessageId,
                    messageType,
                    strMsgToSend.length(), strMsgToSend, strMessageDateTime, strRecipients, requestDisplayNotification,
                    messagingMode);
        }
    }

    private void handleFileResendReq(Intent intent) {
        int nMessageId = intent.getIntExtra("EXTRA_MESSAGE_ID", -1);
        if (nMessageId == -1) {
            throw new IllegalArgumentException("EXTRA_MESSAGE_ID not specified");
        }
       
      
        MessagesData messageData = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	messageData = nativeMessagesInterface.getMessageDataById(nMessageId);
        }
        else{
        	 messageData = messagesRepository.getMessageDataById(nMessageId);
        }
        if (messageData == null) {
            throw new IllegalArgumentException("message with id " + nMessageId + " not found");
        }
        
        MessagesData conversationPreview = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	conversationPreview = nativeMessagesInterface.getConversationHeader(messageData.mConversationId);
        }
        else{
        	conversationPreview = messagesRepository.getConversationHeader(messageData.mConversationId);
        }

        String strConversationId = messageData.mConversationId;

        // We have to use dialed number
        String strDialUri = null == conversationPreview ? getUriForExt(strConversationId) : strConversationId;

        String strFileName = messageData.mFileName;
        int nFileType = messageData.mFileType;

        MessageRecipients mOldRecipients = null;

        String[] strRecipients = null;

        ArrayList<String> mRecipients = new ArrayList<String>();
        if (conversationPreview != null) {

            mOldRecipients = MessageRecipients.getRecipients(conversationPreview);

            if (mOldRecipients != null && !mOldRecipients.isEmpty()) {
                strRecipients = new String[mOldRecipients.size()];

                int i = 0;
                // strRecipients receives URIs and mRecipients the raw numbers, in the same order.
                for (MessageRecipient recipient : mOldRecipients) {
                    strRecipients[i] = getUriForExt(recipient.number);
                    i++;
                    mRecipients.add(recipient.number);
                }
            }
        } else {
            // 1-to-1 chat
            strRecipients = new String[] { strDialUri };
            // For one-to-one chats the raw number comes from the stored correspondent, while the
            // URI comes from the conversation id.
            mRecipients.add(messageData.mCorrespondentPhoneNumber);
        }
        if (strRecipients == null || strRecipients.length == 0) {
            throw new IllegalArgumentException("can not get recipients for message with id " + nMessageId);
        }

        ArrayList<String> fixedRecipient = new ArrayList<String>(strRecipients.length);
        for (String st : strRecipients) {
            fixedRecipient.add(st);
        }
        // If user is in group chat always use conv sess URI as to address
        if (conversationPreview != null && conversationPreview.mConversationSessionUri != null) {
            fixedRecipient.clear();
            fixedRecipient.add(conversationPreview.mConversationSessionUri);
        }

        // The current time in milliseconds is passed where handleFileTransferReq passes the
        // intent's request id.
        long msgIdentifier = System.currentTimeMillis();

        boolean requestDisplayNotification = intent.getBooleanExtra("EXTRA_MESSAGE_DISPLAY_NOTIF", false);

        int transferId = mUniqueTransferID++;

        if (strConversationId == null) {
            throw new IllegalArgumentException("EXTRA_CONVERSATION_ID nor specified");
        }

        // A resend is always a messaging share; file type and name come from the stored message.
        FileTransfer fileTransfer = new FileTransferMessagingShare(this);

        // The original row is deleted first; the resend then proceeds as a new transfer with a
        // fresh transfer id.
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	nativeMessagesInterface.removeMessagesData(nMessageId);
        }
        else{
        	messagesRepository.removeMessagesData(nMessageId);
        }

        fileTransfer.initForCaller(msgIdentifier, InstantMessagingAdapter.FGIMC_FILE_APP_MESSAGING_SHARE, transferId, false, strConversationId,
                fixedRecipient, mRecipients, requestDisplayNotification, nFileType, strFileName, null);
        fileTransfer.fileTransferReq();
        // Registered after fileTransferReq, like the location requests.
        activeFileTransfers.put(fileTransfer.transferId, fileTransfer);
        Log.d(TAG, "handleFileTransferReq mActiveFileTransfers size=" + activeFileTransfers.size());
    }

    @Override
    public void messageSendCnf(final String strConfSessionUri, final String strConversationId,
            final String strAssociatedLineNumber, final String strMsgId, final int nErrorCode, final int responseCode) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                Log.d(TAG, "messageSendCnf: strConfSessionUri=" + strConfSessionUri + ", strConversationId="
                        + strConversationId + ", strAssociatedLineNumber=" + strAssociatedLineNumber + ", strMsgId="
                        + strMsgId + ", nErrorCode=" + nErrorCode + " responseCode: " + responseCode);
                // The confirmation is handed to the queue, and dropped if the queue is null.
                if(messagingQueue!=null){
                	messagingQueue.processMessageSendCnf(strConfSessionUri, strConversationId, strAssociatedLineNumber, strMsgId, nErrorCode, responseCode);
                }
            }
        });
        
    }

    @Override
    public void messageDeliveredInd(final String strConversationId, final String strAssociatedLineNumber,
            final String strMsgId, final int nErrorCode, final String strUri) {
        
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                Log.d(TAG, "messageDeliveredInd: strConversationId=" + strConversationId + ", strAssociatedLineNumber="
                        + strAssociatedLineNumber + ", strMsgId=" + strMsgId + ", nErrorCode=" + nErrorCode + ", strUri="
                        + strUri);

                MessagesData messageData = null;
                if(FgVoIP.getInstance().isDefaultMessagingApp()){
                	messageData = nativeMessagesInterface.getMessageDataByReferenceStr(strMsgId);
                }
                else{
                	 messageData = messagesRepository.getMessageDataByReferenceStr(strMsgId);
                }
                
                // The network id is matched against stored reference strings; unknown ids are
                // logged and ignored.
                if (messageData == null) {
                    Log.e(TAG, "messageDeliveredInd: No message with id " + strMsgId + " for conversation id = "
                            + strConversationId);
                    return;
                }
                
                MessagesData conversationPreview = null;
                if(FgVoIP.getInstance().isDefaultMessagingApp()){
                	conversationPreview = nativeMessagesInterface.getConversationHeader(strConversationId);
                }
                else{
                	conversationPreview = messagesRepository.getConversationHeader(strConversationId);
                }
                // Delivery reports for a conversation with status 20 are ignored.
                if (conversationPreview != null
                        && conversationPreview.mMessageStatus == 20) {
                    Log.e(TAG, "messageDeliveredInd: ignoring for inactive group chat");
                    return;
                }

                // Type 3 messages keep their current status and only the delivery flag changes;
                // other messages move to 3, logged as MESSAGE_STATUS_CONFIRMED_RECEPTION.
                boolean isFileTransfer = messageData.mMessageType == 3;

                int statusToSet = isFileTransfer ? messageData.mMessageStatus
                        : 3;
                if (nErrorCode == 0) {
                    // Skipped entirely when the display report status is 2; on error the message
                    // becomes 16 with no delivery flag.
                    if (messageData.mDisplayReportStatus != 2) {
                        updateMessageStatus(messageData.id, statusToSet,
                                "MESSAGE_STATUS_CONFIRMED_RECEPTION", messageData.mConversationId, true);
                    }
                } else {
                    updateMessageStatus(messageData.id, 16, "MESSAGE_STATUS_ERROR",
                            messageData.mConversationId, false);
                }
            }
        });
    }

    @Override
    public void messageDisplayedInd(final String strConversationId, final String strAssociatedLineNumber,
            final String strMsgId, final int nErrorCode, final String strMessageDateTime, final String strUri) {
        
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                Log.d(TAG,
                        "messageDisplayedInd: strConversationId=" + strConversationId + ", strAssociatedLineNumber="
                                + strAssociatedLineNumber + ", strMsgId=" + strMsgId + ", nErrorCode=" + nErrorCode
                                + ", strMessageDateTime=" + strMessageDateTime + ", strUri=" + strUri);

                MessagesData messageData = null;
                if(FgVoIP.getInstance().isDefaultMessagingApp()){
                	messageData = nativeMessagesInterface.getMessageDataByReferenceStr(strMsgId);
                }
                else{
                	 messageData = messagesRepository.getMessageDataByReferenceStr(strMsgId);
                }
                if (messageData == null) {
                    Log.d(TAG, "messageDisplayedInd: message " + strMsgId + " not found!");
                    return;
                }

                // The qualifying kinds here are protocol 3 with type 1, or type 3; these differ
                // from the kinds handleMessageDisplayed checks.
                boolean imMsg = messageData.mMessageProtocol == 3
                        && messageData.mMessageType == 1;
                boolean fileTransferMsg = messageData.mMessageType == 3;

                if (!imMsg && !fileTransferMsg) {
                    Log.d(TAG, "messageDisplayedInd: message " + strMsgId + " is not IM message or ft!");
                    return;
                }

                if (nErrorCode == 0) {
                    Log.d(TAG, "messageDisplayedInd: message " + strMsgId + " updating to 'displayed'");
                    
                    // With the native store only the display flag is set. With the repository, the
                    // message is first marked as received (status 3, or unchanged for type 3)
                    // unless its delivery report status is 2, and then the display flag is set.
                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    	nativeMessagesInterface.updateDisplayReportStatusForMessageToReceived(messageData.id);
                    }
                    else{
                    	int statusToSet = fileTransferMsg ? messageData.mMessageStatus
                                    : 3;
                            if (messageData.mDeliveryReportStatus != 2) {
                                updateMessageStatus(messageData.id, statusToSet,
                                        "MESSAGE_STATUS_CONFIRMED_RECEPTION", messageData.mConversationId, true);
                            }
                            messagesRepository.updateDisplayReportStatusForMessageToReceived(messageData.id);
                    }
                    // The broadcast carries the status as read before any update above.
                    InstantMessagingIntents.messageChange(InstantMessagingService.this, messageData.id,
                            messageData.mMessageStatus, messageData.mConversationId);
                } else {
                    Log.d(TAG, "messageDisplayedInd: message " + strMsgId + " - ignoring error " + nErrorCode);
                }
            }
        });
    }

    @Override
    public void messageReceivedInd(final String strConversationId, final String strAssociatedLineNumber, final String strSenderMsgId,
            final int eMsgType, final int eMsgProtocol, final String strMsg, final String strMessageDateTime,
            final String strSenderUri, final boolean requestDisplayedReport, final String strImdnRecordR1, final String strImdnRecordR2) {
        
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                Log.d(TAG, "messageReceivedInd: strConversationId=" + strConversationId + ", strAssociatedLineNumber="
                        + strAssociatedLineNumber + ", strSenderMsgId=" + strSenderMsgId + ", eMsgType=" + eMsgType
                        + ", strMsg=" + strMsg + ", strMessageDateTime=" + strMessageDateTime + ", strSenderUri="
                        + strSenderUri + ", displayNotificationRequested=" + requestDisplayedReport);
                Log.d(TAG, "messageReceivedInd: imdnRR1: " + strImdnRecordR1 + " imdnRR2: " + strImdnRecordR2);
                String conversationId = null;
                boolean isBlocked = false;

                // Whitespace-only bodies are dropped before any lookup or storage.
                if (strMsg.trim().length() == 0) {
                    Log.d(TAG, "ignore the message as its received as empty");
                    return;
                }
                try {
                    // Blocked senders are still stored, but with status 5 and content type 6 in
                    // place of 4 and the detected type.
                    String senderNumber = MingleUtils.Number.extractNumberFromUri(strSenderUri);
                    if (MingleAccountContact.isContactBlocked(getApplicationContext(), senderNumber)) {
                        isBlocked = true;
                        Log.d(TAG, "Mingle message received from blocked number:" + senderNumber);
                    }
                    // Try to match the sender to existing conversation
                    if (strConversationId != null) {
                        MessagesData messagePreview = null;
                        if(FgVoIP.getInstance().isDefaultMessagingApp()){
                        	messagePreview = nativeMessagesInterface.getConversationHeader(strConversationId);
                        }
                        else{
                        	messagePreview = messagesRepository.getConversationHeader(strConversationId);
                        }
                        // A header with status 20 drops the message; otherwise the conversation id
                        // the network gave is used.
                        if (messagePreview != null) {
                            if (messagePreview.mMessageStatus == 20) {
                                Log.e(TAG, "messageReceivedInd: ignoring for inactive group chat");
                                return;
                            }

                            conversationId = strConversationId;
                        }
                    }
                    if (conversationId == null) {
                        // Without a usable conversation id, the sender's number is matched to an
                        // existing one-to-one thread.
                        conversationId = findMatchingConversation(senderNumber);
                    }

                    String msgBody = strMsg;
                    String msgData = "";
                    int contentType = 0;
                    // Type 4 is a location: the XML is parsed, stored as JSON content with content
                    // type 2, and the body becomes readable text.
                    if (eMsgType == 4) {
                        contentType = 2;
                        Geolocation geo = Geolocation.fromGeolocationPushPullXml(strMsg);
                        Log.d(TAG, "Geolocation: " + geo);
                        msgData = geo.toJSONString();
                        msgBody = getGeolocationText(geo);
                        Log.d(TAG, "Geolocation msg: " + msgBody);
                    }

                    int displayReportStatus = 0;
                    // Display report status 1 is stored only when the sender asked and settings
                    // allow it; handleMessageDisplayed later acts on that value.
                    if (requestDisplayedReport) {
                        if (ClientSettingsInterface.General.getAllowDisplayReports()) {
                            displayReportStatus = 1;
                            Log.d(TAG, "Display report requested and allowed");
                        } else {
                            Log.d(TAG, "Display report requested but not allowed");
                        }
                    }
                    // A missing sender id is only logged here; the row gets a random UUID in its
                    // place.
                    if (strSenderMsgId == null) {
                        Log.e(TAG,
                                "strSenderMsgId is NULL but creating rnd one for examplecarrier SMS interworking");
                    }
                    if (isBlocked) {
                        contentType = 6;
                    }
                    MessagesData msg = new MessagesData(
                            strSenderMsgId == null ? UUID.randomUUID().toString() : strSenderMsgId, conversationId,
                            2,
                            isBlocked ? 5 : 4, msgBody,
                            System.currentTimeMillis(),
                            "",
                            senderNumber, "", 3, "",
                            0, 0, "", "", "", 0L, 0, displayReportStatus, 0L,
                            false, "", "",  contentType, msgData, "1", "0", strImdnRecordR1 == null ? "" : strImdnRecordR1, strImdnRecordR2 == null ? "" : strImdnRecordR2);

                    Uri messageUri = null;
                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    	messageUri = nativeMessagesInterface.saveMessageData(msg);
                    }
                    else{
                    	messageUri = messagesRepository.saveMessageData(msg);
                    }

                    long msgIdentifier = ContentUris.parseId(messageUri);

                    // Same int range check as in the send paths, because the broadcast takes an
                    // int id.
                    if (msgIdentifier > Integer.MAX_VALUE) {
                        throw new IllegalStateException("new long message id is too big for int" + msgIdentifier);
                    }
                    InstantMessagingIntents.messageChange(InstantMessagingService.this, (int) msgIdentifier,
                            msg.mMessageStatus, conversationId);
                    // Starts MessagingService with an internal action so it refreshes the message
                    // notification.
                    Intent serviceIntent = new Intent(InstantMessagingService.this, MessagingService.class);
                    serviceIntent.setAction("InternalIntents.UpdateSmsNotification");
                    startService(serviceIntent);
                } catch (Exception e) {
                    Log.e(TAG, "messageReceivedInd " + e.getMessage());
                }
                // Runs even after a failure, when conversationId may still be null.
                checkDeletionOfOldMessages(conversationId);
            }
        });
        
    }

    @Override
    public void messageComposingIndSendCnf(String strConversationId, String strAssociatedLineNumber, int nErrorCode, int responseCode) {
        // Runs on the calling thread and only logs.
        Log.d(TAG, "messageComposingIndSendCnf: strConversationId=" + strConversationId
                + ", strAssociatedLineNumber=" + strAssociatedLineNumber + ", nErrorCode=" + nErrorCode);
    }

    @Override
    public void messageComposingInd(final String strConversationId, final String strAssociatedLineNumber, final String strComposerUri) {
        
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
            
                Log.d(TAG, "messageComposingInd: strConversationId=" + strConversationId
                        + ", strAssociatedLineNumber=" + strAssociatedLineNumber + ", strComposerUri=" + strComposerUri);
                String conversationId = strConversationId;

                MessagesData conversationPreview = null;
                if(FgVoIP.getInstance().isDefaultMessagingApp()){
                	conversationPreview = nativeMessagesInterface.getConversationHeader(strConversationId);
                }
                else{
                	conversationPreview = messagesRepository.getConversationHeader(strConversationId);
                }
                if (null == conversationPreview) {
                    // This is not group conversation - the conversation id is an uri
                    String number = MingleUtils.Number.extractNumberFromUri(conversationId);
                    conversationId = number;
                }

                // extract raw number from URIs
                String composerNumber = MingleUtils.Number.extractNumberFromUri(strComposerUri);

                // Broadcasts who is typing in which conversation; for one-to-one chats both ids
                // are plain numbers.
                InstantMessagingIntents.recipientIsComposing(InstantMessagingService.this, conversationId, composerNumber);
            }
        });
    }

    @Override
    public void messageReceivedResCnf(final String strConversationId, String strAssociatedLineNumber, final String strSenderMsgId,
            final int nErrorCode, int responseCode) {
        // Logged on the calling thread; no state changes.
        Log.d(TAG, "messageReceivedResCnf: strConversationId=" + strConversationId
                + ", strAssociatedLineNumber=" + strAssociatedLineNumber + ", strSenderMsgId=" + strSenderMsgId + ", nErrorCode=" + nErrorCode + ", nResponseCode=" + responseCode);
    }

    @Override
    public void groupChatIncomingInd(final String strConfSessionUri, final String strConversationId, String strAssociatedLineNumber,
            final boolean nConversationClosed, final boolean nGroupExtended, final String strConversationSubject,
            final String[] strReceivers) {
        
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                                Log.d(TAG, "groupChatIncomingInd: strConfSessionUri=" + strConfSessionUri
                                        + ", strConversationId=" + strConversationId + ", strAssociatedLineNumber="
                                        + strAssociatedLineNumber + ", nConversationClosed=" + nConversationClosed
                                        + ", nGroupExtended=" + nGroupExtended + ", strConversationSubject="
                                        + strConversationSubject + ", strReceivers[0]="
                                        + (strReceivers.length > 0 ? strReceivers[0] : null));
                                // An empty conversation id gets no answer to the adapter at all,
                                // while an empty receiver list is explicitly rejected.
                                if (strConversationId == null || strConversationId.length() == 0) {
                                    Log.e(TAG, "groupChatIncomingInd: invalid strConversationId = "
                                            + strConversationId + " - giving up");
                                } else if (strReceivers.length == 0) {
                                    Log.e(TAG, "groupChatIncomingInd: invalid strReceivers with length = 0 - rejecting");
                                    imAdapter.groupChatIncomingRes(strConversationId, false);
                                } else {
                                    MessagesData data = null;
                                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
                                    	data = nativeMessagesInterface.getConversationHeader(strConversationId);
                                    }
                                    else{
                                    	data = messagesRepository.getConversationHeader(strConversationId);
                                    }
                                    // For a known conversation with status 20 that the network has
                                    // extended, the member list is rebuilt from the receivers with
                                    // the user's own number removed. Returning members keep their
                                    // old status and new ones get 0; the conversation is reopened
                                    // and a history row with values 7 and 100 is saved.
                                    if (data != null) {
                                        // If conversation is in-active then accept the invite
                                        if (data.mMessageStatus == 20
                                                && nGroupExtended) {
                                            MessageRecipients mRecipients = MessageRecipients
                                                    .getRecipients(data);
                                            MessageRecipients mNewRecipients = MessageRecipients
                                                    .getRecipients(strReceivers, null,
                                                            null);
                                            mNewRecipients
                                                    .removeForNumber(FgVoIP.getInstance()
                                                            .getLoggedInUserId());
                                            for (MessageRecipient rr : mNewRecipients) {
                                                MessageRecipient oldRecipient = mRecipients
                                                        .getForNumber(rr.number);
                                                if (oldRecipient != null) {
                                                    rr.status = oldRecipient.status;
                                                } else {
                                                    rr.status = 0;
                                                }
                                            }
                                            
                                            if(FgVoIP.getInstance().isDefaultMessagingApp()){
                                            	nativeMessagesInterface.reopenConversation(data, mNewRecipients);
                                            }
                                            else{
                                            	messagesRepository.reopenConversation(data, mNewRecipients);
                                            }

                                            MessagesData msg = new MessagesData("", strConversationId,
                                                    7,
                                                    100,
                                                    "", System.currentTimeMillis(), "", "", "",
                                                    3, "",
                                                    0,
                                                    0, "", "", "", 0L, 0, 0, 0L, false, "", "",
                                                    0, "", "1", "0", "", "");
                                            
                                            if(FgVoIP.getInstance().isDefaultMessagingApp()){
                                            	nativeMessagesInterface.saveMessageData(msg);
                                            }
                                            else{
                                            	messagesRepository.saveMessageData(msg);
                                            }
                                            InstantMessagingIntents.recipientsChange(
                                                    InstantMessagingService.this, strConversationId);
                                            InstantMessagingIntents.messageChange(
                                                    InstantMessagingService.this, -1, -1,
                                                    strConversationId);
                                        }
                                        // Accepts only when the header's status is not 20, storing
                                        // the new session URI first; otherwise the invite is
                                        // rejected.
                                        boolean accept = false;
                                        if (data.mMessageStatus != 20) {
                                            accept = true;
                                            if(FgVoIP.getInstance().isDefaultMessagingApp()){
                                            	nativeMessagesInterface.updateConversationSessionUri(data.mConversationId,
                                                    strConfSessionUri);
                                            }
                                            else{
                                            	messagesRepository.updateConversationSessionUri(data.mConversationId,
                                                    strConfSessionUri);
                                            }
                                            
                                        } else {
                                            Log.i(TAG, "groupChatIncomingInd: rejecting closed conversation");
                                        }
                                        imAdapter.groupChatIncomingRes(data.mConversationId, accept);
                                    } else {
                                        // An unknown conversation becomes a new group chat with
                                        // every receiver at status 0 and an empty subject if none
                                        // was given. The adapter is answered with the name the
                                        // store returns rather than the conversation id.
                                        String conversationSubject = strConversationSubject;
                                        if (conversationSubject == null) {
                                            conversationSubject = "";
                                        }
                                        MessageRecipients mNewRecipients = MessageRecipients
                                                .getRecipients(strReceivers, null, null);
                                        mNewRecipients.setStatusToAll(0);
                                        String contactName = null;
                                        
                                        if(FgVoIP.getInstance().isDefaultMessagingApp()){
                                        	contactName = nativeMessagesInterface.createGroupChat(strConversationId,
                                                strConfSessionUri, mNewRecipients, conversationSubject,
                                                nConversationClosed);
                                        }
                                        else{
                                        	contactName = messagesRepository.createGroupChat(strConversationId,
                                                strConfSessionUri, mNewRecipients, conversationSubject,
                                                nConversationClosed, 0, "1");
                                        }

                                        imAdapter.groupChatIncomingRes(contactName, true);
                                    }
                                }
            }                
         });
    }

    @Override
    public void groupChatNotifyInd(final String strConversationId, final String strAssociatedLineNumber, final String[] strReceivers,
            final int[] nReceiversStatuses, final String strMaxUserCount, final String strUserCount) {
        
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                                Log.d(TAG, "groupChatNotifyInd: strConversationId=" + strConversationId
                                        + ", strAssociatedLineNumber=" + strAssociatedLineNumber
                                        + ", strReceivers.length=" + strReceivers.length
                                        + ", nReceiversStatuses.length=" + nReceiversStatuses.length
                                        + ", strReceivers[0]=" + (strReceivers.length > 0 ? strReceivers[0] : null)
                                        + ", nReceiversStatuses[0]="
                                        + (nReceiversStatuses.length > 0 ? nReceiversStatuses[0] : -1)
                                        + ", strMaxUserCount= "
                                        + strMaxUserCount + " USerCount: " + strUserCount);
                                // Handling stops on an empty conversation id, an empty receiver
                                // list, or receiver and status arrays of different lengths.
                                if (strConversationId == null || strConversationId.length() == 0) {
                                    Log.e(TAG, "groupChatNotifyInd: invalid strConversationId = " + strConversationId);
                                } else if (strReceivers.length == 0) {
                                    // no receivers - nothing to do
                                } else if (strReceivers.length != nReceiversStatuses.length) {
                                    Log.e(TAG, "groupChatNotifyInd: invalid strReceivers.length = " + strReceivers.length
                                            + " and nReceiversStatuses.length = " + nReceiversStatuses.length);
                                } else {
                                    MessagesData conversationHeader = null;
                                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
                                    	conversationHeader = nativeMessagesInterface.getConversationHeader(strConversationId);
                                    }
                                    else{
                                    	 conversationHeader = messagesRepository.getConversationHeader(strConversationId);
                                    }
                                    if (conversationHeader == null) {
                                        Log.e(TAG, "groupChatNotifyInd: invalid strConversationId = "
                                                + strConversationId + ": no conversation header");
                                    } else if (conversationHeader.mMessageStatus == 20) {
                                        Log.e(TAG, "groupChatNotifyInd: ignoring for inactive group chat");
                                        
                                        mHandler.post(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                imAdapter.groupChatLeaveReq(null, strConversationId, null);
                                                
                                            }
                                        });
                                    } else {
                                        MessageRecipients mRecipients = MessageRecipients
                                                .getRecipients(conversationHeader);
                                        // mRecipientss keeps the stored numbers for the native
                                        // store update; oldReceipents starts with the same
                                        // numbers, and every number mentioned below is crossed off
                                        // it.
                                        ArrayList<String> mRecipientss = new ArrayList<String>();
                                        ArrayList<String> oldReceipents = new ArrayList<String>();
                                        int j = 0;
                                        for (j = 0; j < mRecipients.size(); j++) {
                                        	 MessageRecipient ar = mRecipients.get(j);
                                        	 mRecipientss.add(ar.number);
                                        	 oldReceipents.add(ar.number);
                                        }
                                        ArrayList<String> removedUri = new ArrayList<String>();

                                        // Stored member count plus one; example: 3 stored members
                                        // give 4.
                                        int recipientListSize = oldReceipents.size()+1;
                                        Log.d(TAG, "Existing recipient list size: " + recipientListSize);

                                        String[] strReceiversWithoutDomain = MingleUtils.Number
                                                .urisToNumbers(strReceivers);
                                        int userCount = 0;
                                        try {
                                            // A user count that is not a number ends handling with
                                            // nothing saved.
                                            userCount = Integer.parseInt(strUserCount);
                                        } catch (NumberFormatException e) {
                                            Log.e(TAG, "groupChatNotifyInd: invalid strUserCount = " + strUserCount);
                                            return;
                                        }
                                        boolean notListed = false;
                                        boolean recipientsChanged = false;
                                        boolean historyChanged = false;
                                        for (int i = 0; i < strReceiversWithoutDomain.length; ++i) {
                                            int newStatus = nReceiversStatuses[i];
                                            int oldStatus = -1;
                                            String strSender = strReceiversWithoutDomain[i];
                                            MessageRecipient recipient = mRecipients.getForNumber(strSender);
                                            boolean isNewRecipient = false;
                                            // An unknown number is added only with status 1 or 5;
                                            // other statuses for unknown numbers are skipped.
                                            if (recipient == null) {
                                                if (newStatus == 1
                                                        || newStatus == 5) {
                                                    recipient = new MessageRecipient(strSender, null, newStatus);
                                                    mRecipients.add(recipient);
                                                    recipientsChanged = true;
                                                    isNewRecipient = true;
                                                } else {
                                                    recipient = null;
                                                }
                                            } else {
                                                oldStatus = recipient.status;
                                                if (oldStatus != newStatus) {
                                                    recipient.status = newStatus;
                                                    recipientsChanged = true;
                                                }
                                            }
                                            boolean remove = false;
                                            int messageId = -1;
                                            // A status change writes a history row: 1 gives 100
                                            // unless the member was at 5; 2 gives 102 and 4 gives
                                            // 101, and both remove the member; 5 gives 100 only
                                            // for a new member; 3 and others give none. Example: a
                                            // known member moving from 5 to 1 gets no row, while
                                            // one moving from 3 to 1 gets 100.
                                            if (oldStatus != newStatus) {
                                                switch (newStatus) {
                                                case 1:
                                                    if (isNewRecipient || oldStatus != 5) {
                                                        messageId = 100;
                                                    }
                                                    break;
                                                case 2:
                                                    messageId = 102;
                                                    remove = true;
                                                    break;
                                                case 3:
                                                    break;
                                                case 4:
                                                    messageId = 101;
                                                    remove = true;
                                                    break;
                                                case 5:
                                                    if (isNewRecipient) {
                                                        messageId = 100;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                                }
                                            }

                                            // Statuses 5, 4 and 2 each add one to the reported
                                            // count; example: strUserCount 3 with one receiver at
                                            // status 4 gives 4.
                                            if (newStatus == 5 || newStatus == 4 || newStatus == 2) {
                                                userCount++;
                                            }

                                            Log.d(TAG, " number: " + strSender);
                                            oldReceipents.remove(strSender);
                                            if (messageId != -1) {
                                                MessagesData groupChatNotActiveMessage = new MessagesData("",
                                                        strConversationId, 6,
                                                        messageId, "",
                                                        System.currentTimeMillis(),
                                                        "", strSender, "", 3,
                                                        "", 0, 0, "", "", "", 0L,
                                                        0, 0, 0L, false, "", "", 0, "", "1",
                                                        strMaxUserCount, "", "");
                                                if(FgVoIP.getInstance().isDefaultMessagingApp()){
                                                	nativeMessagesInterface
                                                            .saveMessageData(groupChatNotActiveMessage);
                                                }
                                                else{
                                                	 messagesRepository
                                                            .saveMessageData(groupChatNotActiveMessage);
                                                }
                                                historyChanged = true;
                                            }
                                            // Removed members are collected for the native store
                                            // and dropped from the working list.
                                            if (remove && recipient != null) {
                                                removedUri.add(recipient.number);
                                                mRecipients.remove(recipient);
                                                recipientsChanged = true;
                                                notListed = true;
                                            }
                                        }

                                        Log.d(TAG, "Is leave recipient " + notListed);
                                        // Unmentioned members get delayed extends only if nobody
                                        // was removed in this notification, some stored members
                                        // were not mentioned, the stored count plus one exceeds
                                        // the user count, and receivers plus one reach it.
                                        // Example: 4 stored members (5), 3 receivers all at status
                                        // 1, user count 3 and one member unmentioned give 5 > 3
                                        // and 4 >= 3, so an extend is scheduled for that member.
                                        if (!notListed && oldReceipents.size() > 0 && recipientListSize > userCount && strReceivers.length+1 >= userCount)
                                        {
                                        	for(String number :oldReceipents){
                                    			Log.d(TAG, "remaining recipient list: " + number);
                                    	}
                                        	extendConversationForOfflineUsers(strConversationId,oldReceipents);
                                    	}


                                        // Members are sorted and written back into the header
                                        // object before the store update; the native store also
                                        // receives the list from before the changes and the
                                        // removed numbers.
                                        if (recipientsChanged) {
                                            mRecipients.sortByNameAndNumberAsc();
                                            mRecipients.setRecipients(conversationHeader);
                                            if(FgVoIP.getInstance().isDefaultMessagingApp()){
                                            	nativeMessagesInterface.updateRecipients(conversationHeader.id,
                                                        conversationHeader.mCorrespondentPhoneNumber,
                                                        conversationHeader.mCorrespondentName,
                                                        conversationHeader.mCorrespondentStatus, mRecipientss, removedUri);
                                            }
                                            else{
                                            	messagesRepository.updateRecipients(conversationHeader.id,
                                                        conversationHeader.mCorrespondentPhoneNumber,
                                                        conversationHeader.mCorrespondentName,
                                                        conversationHeader.mCorrespondentStatus);
                                            }
                                            InstantMessagingIntents.recipientsChange(InstantMessagingService.this,
                                                    strConversationId);
                                        }
                                        // Only a saved history row triggers the conversation-wide
                                        // message broadcast.
                                        if (historyChanged) {
                                            InstantMessagingIntents.messageChange(InstantMessagingService.this, -1, -1,
                                                    strConversationId);
                                        }
                                    }
                                }
            }
        });
    }

    @Override
    public void groupChatExtendCnf(final int nErrorCode, final String strConfSessionUri, final String strConversationId,
            String strAssociatedLineNumber, final String strReferToUri) {
        
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                Log.d(TAG, "groupChatExtendCnf: nErrorCode=" + nErrorCode
                        + ", strConfSessionUri=" + strConfSessionUri
                        + ", strConversationId=" + strConversationId + ", strAssociatedLineNumber="
                        + strAssociatedLineNumber + ", strReferToUri=" + strReferToUri);

                // An empty conversation id is logged and ignored.
                if (strConversationId == null || strConversationId.length() == 0) {
                    Log.e(TAG, "groupChatExtendCnf: invalid strConversationId = "
                            + strConversationId);
                    return;
                }

                // On error, the refer-to URI is reduced to its numeric characters and that member
                // is removed from the stored conversation, after which the recipients change is
                // broadcast.
                if (nErrorCode != 0) {
                    Log.e(TAG, "groupChatExtendCnf: nErrorCode = " + nErrorCode);

                    MessagesData msgdata = null;
                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    	msgdata = nativeMessagesInterface.getConversationHeader(strConversationId);
                    }
                    else{
                    	msgdata = messagesRepository.getConversationHeader(strConversationId);
                    }

                    String mTelValue = MingleUtils.Number.removeNonNumericChars(strReferToUri);

                    ArrayList<String> recipients = new ArrayList<String>();
                    recipients.add(mTelValue);

                    MessageRecipients mRecipients = MessageRecipients.getRecipients(msgdata);

                    // remove failed recipient from local conversation
                    mRecipients.removeForNumber(mTelValue);
                    mRecipients.sortByNameAndNumberAsc();

                    mRecipients.setRecipients(msgdata);

                    ArrayList<String> receive = new ArrayList<String>();

                    for (int i = 0; i < mRecipients.size(); i++) {
                        MessageRecipient ar = mRecipients.get(i);
                        Log.i(TAG, "recipient.number:" + ar.number);
                        receive.add(ar.number);
                    }              

                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    	nativeMessagesInterface.updateRecipients(msgdata.id,
                            msgdata.mCorrespondentPhoneNumber,
                            msgdata.mCorrespondentName, msgdata.mCorrespondentStatus,
                            receive, recipients);
                    }
                    else{
                    	messagesRepository.updateRecipients(msgdata.id,
                                msgdata.mCorrespondentPhoneNumber,
                                msgdata.mCorrespondentName, msgdata.mCorrespondentStatus);
                    }

                    InstantMessagingIntents.recipientsChange(InstantMessagingService.this,
                            strConversationId);
                } else if (strConfSessionUri != null) {
                    MessagesData msgData = null;
                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    	msgData = nativeMessagesInterface.getConversationHeader(strConversationId);
                    }
                    else{
                    	msgData = messagesRepository.getConversationHeader(strConversationId);
                    }
                    if (null != msgData) {
                        if(FgVoIP.getInstance().isDefaultMessagingApp()){
                        	nativeMessagesInterface.updateConversationSessionUri(msgData.mConversationId,
                                strConfSessionUri);
                        }
                        else{
                        	messagesRepository.updateConversationSessionUri(msgData.mConversationId,
                                strConfSessionUri);
                        }
                    }
                }
            }
            
        });
    }

    private void handleConversationLeaveReq(Intent intent) {
        String conversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID");
        if (conversationId == null) {
            throw new IllegalArgumentException("EXTRA_CONVERSATION_ID not specified");
        }
        
        MessagesData data = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	data= nativeMessagesInterface.getConversationHeader(conversationId);
        }
        else{
        	data= messagesRepository.getConversationHeader(conversationId);
        }
        if (data == null) {
            throw new IllegalArgumentException("Invalid conversation id");
        }
        
        // Only a header with status 0 is closed and left; any other status makes the request do
        // nothing.
        if (data.mMessageStatus == 0) {
            if(FgVoIP.getInstance().isDefaultMessagingApp()){
            	// The store is updated before the adapter leave request, so the conversation is
            	// marked closed even if groupChatLeaveCnf later reports an error.
            	nativeMessagesInterface.closeConversation(data);
            }
            else{
            	 messagesRepository.closeConversation(data);
            }
            imAdapter.groupChatLeaveReq(data.mConversationSessionUri, conversationId, null);

            // History row with values 7 and 101 records the leave.
            MessagesData msg = new MessagesData("", conversationId,
                    7,
                    101, "", System.currentTimeMillis(),
                    "",
                    "", "", 3, "", 0,
                    0, "", "", "", 0L, 0, 0, 0L, false, "", "", 0,
                    "", "1", "0", "", "");
            
            if(FgVoIP.getInstance().isDefaultMessagingApp()){
            	nativeMessagesInterface.saveMessageData(msg);
            }
            else{
            	messagesRepository.saveMessageData(msg);
            }

            // The -1 message id and status are the values this class passes for conversation-wide
            // changes.
            InstantMessagingIntents.recipientsChange(this, conversationId);
            InstantMessagingIntents.messageChange(this, -1, -1, conversationId);
        }
    }

    @Override
    public void groupChatLeaveCnf(final int nErrorCode, final String strConfSessionUri, final String strConversationId,
            String strAssociatedLineNumber) {
        
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                Log.d(TAG, "groupChatLeaveCnf: nErrorCode=" + nErrorCode
                        + ", strConfSessionUri=" + strConfSessionUri
                        + ", strConversationId=" + strConversationId + ", strAssociatedLineNumber="
                        + strAssociatedLineNumber);

                if (strConversationId == null || strConversationId.length() == 0) {
                    Log.e(TAG, "groupChatLeaveCnf: invalid strConversationId = "
                            + strConversationId);
                    return;
                }

                // A leave error is only logged; on success any returned session URI is stored.
                if (nErrorCode != 0) {
                    Log.e(TAG, "groupChatLeaveCnf: nErrorCode = " + nErrorCode);
                } else if (strConfSessionUri != null) {
                    MessagesData msgData = null;
                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    	msgData = nativeMessagesInterface.getConversationHeader(strConversationId);
                    }
                    else{
                    	msgData = messagesRepository.getConversationHeader(strConversationId);
                    }
                    if (null != msgData) {
                        if(FgVoIP.getInstance().isDefaultMessagingApp()){
                        	nativeMessagesInterface.updateConversationSessionUri(msgData.mConversationId,
                                strConfSessionUri);
                        }
                        else{
                        	 messagesRepository.updateConversationSessionUri(msgData.mConversationId,
                                    strConfSessionUri);
                        }
                    }
                }
            }
        });
    }

    private void handleConversationExtendReq(Intent intent) {
        String conversationId =
                intent.getStringExtra("EXTRA_CONVERSATION_ID");
        if (conversationId == null) {
            throw new IllegalArgumentException("EXTRA_CONVERSATION_ID not specified");
        }
        Log.d(TAG, "handleConversationExtendReq");

        MessagesData geconversationHeader  = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	geconversationHeader = nativeMessagesInterface.getConversationHeader(conversationId);
        }
        else{
        	geconversationHeader = messagesRepository.getConversationHeader(conversationId);
        }
        // Adding members needs a header that is neither closed nor at status 20; each failure
        // throws with its own message.
        if (geconversationHeader == null) {
            throw new IllegalArgumentException("ConversationId " + conversationId
                    + " does not exists");
        }
        if (geconversationHeader.mConversationClosed) {
            throw new IllegalArgumentException("ConversationId " + conversationId
                    + " is closed, new users can not be added");
        }

        // this check is for conversations in which user left
        if (geconversationHeader.mMessageStatus == 20) {
            throw new IllegalArgumentException("ConversationId " + conversationId
                    + " is closed (user left the chat)");
        }

        ArrayList<String> mRecipients =
                intent.getStringArrayListExtra("EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY");
        if (mRecipients == null || mRecipients.size() == 0) {
            throw new IllegalArgumentException("EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY not specified");
        }

        ArrayList<String> fixedRecipients = new ArrayList<String>(mRecipients.size());

        // New member numbers are cleaned and turned into URIs, then sent with the stored session
        // URI and conversation id.
        for (String number : mRecipients) {
            String rcpt = NorlerelUtils.removeAllConfusingCharactersFromNumber(number);
            rcpt = getUriForExt(rcpt);
            fixedRecipients.add(rcpt);
        }
        String[] recp = fixedRecipients.toArray(new String[fixedRecipients.size()]);
        imAdapter.groupChatExtendReq(geconversationHeader.mConversationSessionUri,
                geconversationHeader.mConversationId, null, recp);
    }

    private void handleComposingIndSendReq(Intent intent) {
        String strConversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID");
        if (strConversationId == null) {
            throw new IllegalArgumentException("EXTRA_CONVERSATION_ID not specified");
        }

        MessagesData convPre = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	convPre = nativeMessagesInterface.getConversationHeader(strConversationId);
        }
        else{
        	convPre = messagesRepository.getConversationHeader(strConversationId);
        }
        
        String dialNum = strConversationId;
        // Without a header the conversation id is a number and is turned into a URI.
        if (null == convPre) {
            dialNum = NorlerelUtils.removeAllConfusingCharactersFromNumber(dialNum);
            dialNum = getUriForExt(dialNum);
        }
        // The typing notice goes straight to the adapter only while the queue exists and is empty,
        // so none is sent while messages are waiting.
        if(messagingQueue!=null && messagingQueue.getQueueSize() == 0){
        	imAdapter.messageComposingIndSendReq(dialNum, null);
        }
    }

    private void handleConversationSessionCloseReq(Intent intent) {
        String strConversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID");
        if (strConversationId == null) {
            throw new IllegalArgumentException("EXTRA_CONVERSATION_ID not specified");
        }

        MessagesData convPre = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	convPre = nativeMessagesInterface.getConversationHeader(strConversationId);
        }
        else{
        	convPre = messagesRepository.getConversationHeader(strConversationId);
        }
        
        String dialNum = strConversationId;
        // Only conversations without a stored header get a close request; conversations with a
        // header are left alone.
        if (null == convPre) {
            dialNum = NorlerelUtils.removeAllConfusingCharactersFromNumber(dialNum);
            dialNum = getUriForExt(dialNum);
            imAdapter.conversationSessionCloseReq(dialNum, null);
        }
    }

    private void handleImcConfigureReq() {
        String mailFeatureTag = this.avMailsRepository.getConfigMailFeatureTag();
        String greetingsFeatureTag = this.avMailsRepository.getConfigGreetingsFeatureTag();
        boolean cpmChatEnabled = ClientSettingsInterface.Capabilities.getCpmChatEnabled();
        boolean cpmFtEnabled = ClientSettingsInterface.Capabilities.getCpmFtEnabled();
        boolean cpmStandaloneMsgEnabled = ClientSettingsInterface.Capabilities.getCpmStandaloneMsgEnabled();
        String groupChatFactoryURI = ClientSettingsInterface.RcsChatFT.getRcsGroupChatFactoryUri();
        // Boolean.valueOf gives true only for the string true in any letter case, so any other or
        // null setting value becomes false.
        boolean mobilityStatus = Boolean.valueOf(ClientSettingsInterface.OperatorSpecificHeader.getAcceptContactData());
        boolean sessionState = Boolean.valueOf(ClientSettingsInterface.OperatorSpecificHeader.getSessionCloseState());
        Log.d(TAG,
                "Configuring IMC: mailFeatureTag=" + mailFeatureTag + ", greetingsFeatureTag="
                        + greetingsFeatureTag + ", cpmChat=" + cpmChatEnabled + ", cpmFt=" + cpmFtEnabled + ", cpmStandalone="
                        + cpmStandaloneMsgEnabled+ ", groupChatFactoryURI=" + groupChatFactoryURI+ " mobility Status: " + mobilityStatus + " sessionState: " + sessionState);
        
        // The fixed 0 and 180 arguments are not taken from settings.
        imAdapter.configureReq(0, mailFeatureTag, greetingsFeatureTag, cpmChatEnabled, cpmFtEnabled, cpmStandaloneMsgEnabled, groupChatFactoryURI, mobilityStatus,180,sessionState);
    }

    public String findMatchingConversation(String number) {
        // Tries shorter forms of the number against stored conversations. Example: +1234567 checks
        // 1234567 and then 234567; if the first has messages it returns 1234567, otherwise if the
        // second has messages it returns 234567, otherwise the number unchanged.
        int matchCount = 0;
        int matchCountWithoutCountryCode = 0;

        if(FgVoIP.getInstance().isDefaultMessagingApp()){
        	// A number starting with 1 but no plus also gets the first check, minus its leading 1;
        	// a number starting with neither is returned unchanged.
        	if (number.startsWith("+") || number.startsWith("1")) {
                // get number without first character
                matchCount = nativeMessagesInterface.getTotalNumberOfMessagesForConversation(number.substring(1));
            }
            if (number.startsWith("+1")) {
                matchCountWithoutCountryCode = nativeMessagesInterface.getTotalNumberOfMessagesForConversation(number.substring(2));
            }
        }
        else{
        	if (number.startsWith("+") || number.startsWith("1")) {
                // get number without first character
                matchCount = messagesRepository.getTotalNumberOfMessagesForConversation(number.substring(1));
            }
            if (number.startsWith("+1")) {
                matchCountWithoutCountryCode = messagesRepository.getTotalNumberOfMessagesForConversation(number.substring(2));
            }
        }
        
        if (matchCount > 0) {
            // then set node number to match current conversation party number
            number = number.substring(1);
        } else if (matchCountWithoutCountryCode > 0) {
            // then set node number to match current conversation party number
            number = number.substring(2);
        }
        return number;
    }

    @Override
    public void groupChatRejoinInd(final String strConfSessionUri, final String strConversationId, String strAssociatedLineNumber,
            String strMsgId, final int nErrorCode) {
        
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                Log.d(TAG, "groupChatRejoinInd: strConfSessionUri=" + strConfSessionUri + ", strConversationId="
                        + strConversationId + ", strAssociatedLineNumber=" + strAssociatedLineNumber
                        + ", strMsgId=" + strMsgId + ", nErrorCode=" + nErrorCode);

                // On success, a non-null session URI is stored first, so the resend below and
                // later sends use it.
                if (nErrorCode == 0) {
                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    	if (strConfSessionUri != null) {
                            Log.d(TAG, "messageSendCnf: updating session uri to " + strConfSessionUri);
                            nativeMessagesInterface.updateConversationSessionUri(strConversationId, strConfSessionUri);
                        }
                    }
                    else{
                    	if (strConfSessionUri != null) {
                            Log.d(TAG, "messageSendCnf: updating session uri to " + strConfSessionUri);
                            messagesRepository.updateConversationSessionUri(strConversationId, strConfSessionUri);
                        } 
                    }
                  
                    
                    Log.d(TAG, "groupChatRejoinInd: Success to rejoin group chat");
                    FileTransfer parked = transfersByConversationId.get(strConversationId);
                    if (parked == null) {
                        return;
                    }
                    int transferid = parked.transferId;
                    // The parked entry is removed before the active lookup, so it is used up even
                    // if the transfer has since ended.
                    transfersByConversationId.remove(strConversationId);
                    final FileTransfer ft = activeFileTransfers.get(transferid);
                    if (ft == null) {
                        return;
                    }
                    // The transfer is resent to the session URI alone, with notified set to true
                    // before the resend.
                    ft.recipientUris = new String[1];
                    ft.recipientUris[0] = strConfSessionUri;

                    ft.notified = true;
                    ft.fileTransferReq();
                } else {
                    Log.d(TAG, "groupChatRejoinInd: Fail to rejoin group chat");
                    // On failure the parked transfer is taken out and cancelled with the rejoin
                    // error code; its activeFileTransfers entry is not removed here.
                    FileTransfer fileTransfer = transfersByConversationId.get(strConversationId);
                    transfersByConversationId.remove(strConversationId);
                    if (fileTransfer != null) {
                        fileTransfer.fileTransferIncomingCanceledInd(fileTransfer.transferId, nErrorCode);
                    }
                }
            }
        });
    }

    public void extendConversationForOfflineUsers(String conversationId,
            ArrayList<String> mRecipients) {
    	Log.d(TAG," extendConversationForOfflineUsers");
		// Posts one extend per member on the main-thread handler, 1500 ms apart starting at 500
		// ms; three members go at 500, 2000 and 3500 ms.
		int j = 500;
		for ( final String recipient : mRecipients) {
			mGroupChatExtendHandler.postDelayed(new MyRunnable(recipient,conversationId), j);
			j=j+1500;
		}
	}
    
	/**
	 * Carries one member and a conversation id, and at run time wraps the member in a one-item
	 * list for InstantMessagingIntents.extendConversation.
	 */
	public class MyRunnable implements Runnable {
		private String mRecipient;
		private String mConvId;

		public MyRunnable(String recipient, String convId) {
			this.mRecipient = recipient;
			this.mConvId = convId;
		}

		@Override
		public void run() {
			Log.d(TAG, "running in thread mConvID: " + mConvId);
			ArrayList<String> receive = new ArrayList<String>();
			receive.add(mRecipient);
			InstantMessagingIntents.extendConversation(getApplicationContext(),
					mConvId, receive);

		}
	}
	
	/**
	 * Posted by scheduleBufferControlTimer and removed in onDestroy; tells the queue that its
	 * timer has run out.
	 */
	private Runnable handleScheduledMessageQueueCheck= new Runnable() {

        @Override
        public void run() {
        
            if (LOG_DEBUG)
                Log.d(TAG, "handleScheduledQueueCheck()");
            
            if(messagingQueue!=null){
            	messagingQueue.timeoutedScheduledBufferControlTimer();
            }
        
        }
    };

	 @Override
	    public void dequeuedMessageSend(String strConfSessionUri, String strConversationId, String strAssociatedLineNumber, boolean nConversationClosed, String strConversationSubject, String strMessageId, int messageType, int nMsgLength, String strMsg, String strMessageDateTime, String[] strRecipients, boolean requestDisplayNotification, int nMessagingMode) {
		 	
	        Log.d(TAG, "MessagingQueueImpl dequeuedMessageSend: strConfSessionUri=" + strConfSessionUri + ", strConversationId=" + strConversationId+ ", strAssociatedLineNumber=" + strAssociatedLineNumber+ ", nConversationClosed=" + nConversationClosed+ ", strConversationSubject=" + strConversationSubject
	                + ", strMessageId=" + strMessageId + ", strMsg=" + strMsg + ", strMessageDateTime=" + strMessageDateTime + ", requestDisplayNotification=" + requestDisplayNotification);
	        
	        // Runs on the caller's thread without posting; the length is recomputed from strMsg,
	        // and nMsgLength and nMessagingMode are not passed on.
	        imAdapter.messageSendReq(strConfSessionUri, strConversationId, strAssociatedLineNumber, nConversationClosed, strConversationSubject, strMessageId, messageType, strMsg.length(), strMsg, strMessageDateTime, strRecipients, requestDisplayNotification);
	    }

	    @Override
	    public void dequeuedMessageSendCnf(final String strConfSessionUri, final String strConversationId, final String strAssociatedLineNumber, final String strMsgId, final int nErrorCode, final int responseCode) {
	        
	        mHandler.post(new Runnable() {
	            
	            @Override
	            public void run() {
	                Log.d(TAG, "MessagingQueueImpl dequeuedMessageSendCnf: strConfSessionUri=" + strConfSessionUri
	                        + ", strConversationId=" + strConversationId + ", strAssociatedLineNumber="
	                        + strAssociatedLineNumber + ", strMsgId=" + strMsgId + ", nErrorCode=" + nErrorCode
	                        + ", nResponseCode=" + responseCode);

	                MessagesData messageData = null;
	                if(FgVoIP.getInstance().isDefaultMessagingApp()){
	                	 messageData = nativeMessagesInterface.getMessageDataByReferenceStr(strMsgId);
	                }
	                else{
	                	 messageData = messagesRepository.getMessageDataByReferenceStr(strMsgId);
	                }
	                if (messageData == null) {
	                    Log.e(TAG, "messageSendCnf: No message with id " + strMsgId + " for conversation id = "
	                            + strConversationId);
	                    return;
	                }

	                // Success needs error 0 and a response code from 200 to 299; example: 202
	                // succeeds, while 199 or 300 fails and sets status 16.
	                if (nErrorCode != 0 || responseCode <= 199 || responseCode >= 300 ) {
	                    Log.d(TAG, "messageSendCnf: receive error");
	                    updateMessageStatus(messageData.id, 16, "MESSAGE_STATUS_ERROR",
	                            messageData.mConversationId, false);
	                    return;
	                }

	                Log.d(TAG, "messageSendCnf: receive success");
	                // A returned session URI is stored before the status moves to 2, logged as
	                // MESSAGE_STATUS_SENDING_CONFIRMED.
	                if (strConfSessionUri != null) {
	                    Log.d(TAG, "messageSendCnf: updating session uri to " + strConfSessionUri);
	                    
	                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
		                	nativeMessagesInterface.updateConversationSessionUri(messageData.mConversationId, strConfSessionUri);
		                }
		                else{
		                	 messagesRepository.updateConversationSessionUri(messageData.mConversationId, strConfSessionUri);
		                }
	                }

	                updateMessageStatus(messageData.id, 2,
	                        "MESSAGE_STATUS_SENDING_CONFIRMED", messageData.mConversationId, false);
	            }
	        });
	    }

	    @Override
	    public void dequeuedIsComposingNotificationSend(String strConversationId, String strAssociatedLineNumber) {
	        Log.d(TAG, "MessagingQueueImpl dequeuedIsComposingNotificationSend()");
	        // Sends the typing notice straight to the adapter on the caller's thread.
	        imAdapter.messageComposingIndSendReq(strConversationId, strAssociatedLineNumber);
	    }

	    @Override
	    public void dequeuedIsComposingNotificationSendCnf(String strConversationId, String strAssociatedLineNumber, int nErrorCode, int responseCode) {
	        Log.d(TAG, "MessagingQueueImpl dequeuedIsComposingNotificationSendCnf()");
	    }

	    @Override
	    public void dequeuedDisplayNotificationSend(String strConversationId, String strConfSessionUri, String strAssociatedLineNumber, String strMsgRef, String strMessageDateTime, String strUri, int nErrorCode, int responseCode) {
	        Log.d(TAG, "MessagingQueueImpl dequeuedDisplayNotificationSend()");
	        // Display reports sent through the queue pass empty strings for both IMDN records.
	        imAdapter.messageReceivedRes(strConversationId, strAssociatedLineNumber, strMsgRef, strMessageDateTime, strUri, nErrorCode, "", "");
	    }

	    @Override
	    public void dequeuedDisplayNotificationSendCnf(String strConversationId, String strAssociatedLineNumber, String strMsgRef, int nErrorCode, int responseCode) {
	        Log.d(TAG, "MessagingQueueImpl dequeuedDisplayNotificationSendCnf()");
	    }

	    @Override
	    public void scheduleBufferControlTimer(int timeout) {
	        Log.d(TAG, "MessagingQueueImpl scheduleBufferControlTimer() timeout = " + timeout);
	        // Each call posts one more check; an earlier pending one is not removed, so two calls
	        // give two checks.
	        mHandler.postDelayed(handleScheduledMessageQueueCheck, timeout);
	    }

		
}
