/*
 * Connects Android intents and handlers to a native IMAP client inherited from ImapAdapter, and
 * turns its confirmations into broadcasts and call log entries. init stores the context and
 * handlers, calls initJni, then configure, which queues configureReqJni on the work handler.
 * Request methods throw unless mContext is set, then mostly post a *ReqJni call onto the work
 * handler. The *CnfJni callbacks forward results through sendNotificationIntent, and some also
 * show toasts or update settings. saveImapMessage maps a fetched voicemail or greeting message
 * onto the call log provider. The static isGetAllCompleted flag is false only between a queued
 * get-all request starting and its confirmation; destroy clears mContext so later requests throw
 * IllegalStateException.
 */
package com.norlerel.android.modules.imap.impl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoipcommon.ConversationData;
import com.mirilor.mobile.android.fgvoipcommon.NorlerelActivationInterface;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepository;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.norlerel.android.calllog.CallLog;
import com.norlerel.android.common.CallLogWriter;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.Recipients;
import com.norlerel.android.lines.Line;
import com.norlerel.android.modules.Module;
import com.norlerel.android.modules.imap.IMAPModule;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the IMAP module
 */
public class ImapModuleImpl extends ImapAdapter implements Module, IMAPModule {

    private static final String TAG = "ImapModuleImpl";
    /**
     * Gates the verbose Log.d calls throughout; with it false only the unconditional logs remain.
     */
    private static final boolean DEBUG = true;
    private static final boolean TEST = false;

    /**
     * Action handled by the receiver that init registers; its extras are read with the
     * FOLDER_NAME, SEQ_NUMBER and MSTORE_UID keys below.
     */
    public static final String IMAP_DELETE_MESSAGE_INTENT = "IMAP_DELETE_MESSAGE_INTENT";
    public static final String IMAP_GET_ALL_MESSAGES_INTENT = "IMAP_GET_ALL_MESSAGES_INTENT";
    /**
     * Sent as a local broadcast by getAllMessagesCnfJni and through the global context by
     * configure, so receivers of both kinds may see it.
     */
    public static final String IMAP_GET_ALL_MESSAGES_COMPLETE = "IMAP_GET_ALL_MESSAGES_COMPLETE";
    public static final String IMAP_VOICE_MAIL_PIN_CHANGE_COMPLETE = "IMAP_VOICE_MAIL_PIN_CHANGE_COMPLETE";
    public static final String FOLDER_NAME = "FOLDER_NAME";
    public static final String SEQ_NUMBER = "SEQ_NUMBER";
    public static final String MSTORE_UID = "MSTORE_UID";
    /**
     * Static, so every instance shares it; init and configure reset it to true, the get-all
     * runnable sets it false, and getAllMessagesCnfJni sets it true again.
     */
    public static boolean isGetAllCompleted = true;
    private BroadcastReceiver imapBroadcastReceiver;
    /**
     * Doubles as the active flag: request methods throw IllegalStateException while it is null,
     * which holds before init and after destroy.
     */
    private Context mContext = null;
    /**
     * Handler whose thread runs most native requests, so they leave the caller's thread.
     */
    private Handler mWorkHandler = null;
    private Handler mMainHandler = null;
    /**
     * Set to true only when configureCnfJni reports IMAP_SUCCESS; nothing in this class resets it.
     */
    private boolean mInited = false;
    private LocalBroadcastManager mLocalBroadcastMan = null;
    private NorlerelActivationInterface mActivation = null;
    /**
     * Filled by registerListener, which skips nulls and duplicates.
     */
    private List<ImapListener> mListeners = new LinkedList<ImapListener>();
    private String mstrFolderPath = null;
    private MessagesRepositoryInterface mMessagesRepositoryInterface = null;
    String[] folderPaths = {"RCSMessageStore/Chat", "RCSMessageStore/SMS", "RCSMessageStore/MMS", "RCSMessageStore/FT", "Media/Fax", "Voicemail/Inbox",
            "CallHistory"};

    @Override
    public String getId() {
        return "IMAPModule";
    }

    /**
     * Initialize module
     */
    @Override
    public void init(Context ctx, Handler workHandler) {
        // Order matters here: the handlers and broadcast manager must be set before configure and
        // the receiver run, since both post to mWorkHandler and the callbacks broadcast through
        // mLocalBroadcastMan.
        Log.d(TAG, "init");

        mContext = ctx;
        mWorkHandler = workHandler;
        mMainHandler = new Handler(Looper.getMainLooper());

        mLocalBroadcastMan = LocalBroadcastManager.getInstance(ctx);

        // initJni is called before configure, which queues configureReqJni on the work handler.
        mActivation = new NorlerelActivationInterface(ctx);

        // Initialise
        initJni();
        // start the imap client
        configure();

        // Resets the shared flag in case an earlier instance left a get-all request unfinished.
        isGetAllCompleted = true;

        IntentFilter imapIntentFilter = new IntentFilter();
        imapIntentFilter.addAction(IMAP_DELETE_MESSAGE_INTENT);
        // Handles only the delete action; a missing folder extra gives null and missing sequence
        // or UID extras give 0 before reaching deleteMessageReq.
        imapBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equals(IMAP_DELETE_MESSAGE_INTENT)) {
                        deleteMessageReq(intent.getStringExtra(FOLDER_NAME), intent.getIntExtra(SEQ_NUMBER, 0), intent.getIntExtra(MSTORE_UID, 0));
                    }
                }
            }
        };

        // destroy later removes this receiver with mContext.unregisterReceiver.
        MingleUtils.registerPrivateReceiver(mContext, imapBroadcastReceiver, imapIntentFilter);
    }

    /**
     * Removes the IMAP client folder by running "rm -r" as a separate process that is not waited
     * on, then deletes every row from the call log and messages providers. An IOException from
     * starting the process is ignored, and a provider failure is only logged.
     */
    private void deleteContentsAndClearDataBase() {
        File folder = new File(ClientSettingsInterface.vVoiceMail.getImapClientFolderPath());
        if (folder.exists()) {
            String deleteCmd = "rm -r " + ClientSettingsInterface.vVoiceMail.getImapClientFolderPath();
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }

        try {
            // A null selection makes ContentResolver.delete remove every row in the table.
            int calllogCount = mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
            android.util.Log.d(TAG, calllogCount + "Call logs deleted");

            int messageCount = mContext.getContentResolver().delete(MessagesRepository.Common.CONTENT_URI, null, null);
            android.util.Log.d(TAG, messageCount + "Messages deleted");

        } catch (Exception e) {
            Log.d(TAG, "Error Clearing user data");
        }

    }

    /**
     * Returns the largest numeric message reference found across all conversations, or 0 if none
     * qualifies. For each conversation it probes ids downward from lastMessageId, skipping drafts,
     * missing rows and references that are empty, non-numeric, zero or not larger than the current
     * best; the first larger one wins and ends that conversation's scan.
     */
    private int getLastMessageReference() {
        int lastReference = 0;
        MessagesRepositoryInterface mri = new MessagesRepositoryInterface(FgVoIP.getInstance());

        // try get all conversations
        List<ConversationData> lConversations = mri.getListOfConversationsWithFilter(null, null);

        if (lConversations != null) {
            for (ConversationData mConversationData : lConversations) {
                int lastId = mConversationData.lastMessageId;

                // Ids are looked up across the whole repository, not filtered by conversation.
                // Example: lastMessageId 7 where message 7 is a draft and message 6 has reference
                // "42" with the best so far at 10 gives 42 and stops.
                while (lastId > 0) {

                    MessagesData messageData = mri.getMessageDataById(lastId);

                    if (messageData != null
                            && messageData.mMessageStatus != MessagesData.MESSAGE_STATUS_SAVED_TO_DRAFTS) {
                        if (messageData.mMessageReferenceStr != null && !TextUtils.isEmpty(messageData.mMessageReferenceStr)
                                && TextUtils.isDigitsOnly(messageData.mMessageReferenceStr) && Integer.valueOf(messageData.mMessageReferenceStr) != 0
                                && Integer.valueOf(messageData.mMessageReferenceStr) > lastReference) {

                            lastReference = Integer.valueOf(messageData.mMessageReferenceStr);
                            break;
                        }
                    }

                    lastId--;
                }
            }
        }
        return lastReference;
    }

    /**
     * Destroy the instance
     */
    @Override
    public void destroy() {
        // Without a context nothing was registered or initialised, so unregistering and exitJni
        // are skipped; the fields are still cleared afterwards.
        if (mContext != null) {
            if (imapBroadcastReceiver != null) {
                mContext.unregisterReceiver(imapBroadcastReceiver);
                imapBroadcastReceiver = null;
            }
            exitJni();
        }

        mContext = null;
        mWorkHandler = null;
    }

    /**
     * Process intent
     */
    @Override
    public void process(Intent intent) {
        // Dispatches on the action string; absent extras give null strings and 0 numbers, which
        // are passed on as they are.
        if (DEBUG)
            Log.d(TAG, "process: " + intent);
        String action = intent.getAction();
        if ("ACTION_IMAP_LOGIN_REQ".equals(action)) {
            String loginID = intent.getStringExtra("EXTRA_IMAP_LOGINID");
            String loginPswd = intent.getStringExtra("EXTRA_IMAP_LOGIN_PASSWD");
            String sitAuthValue = intent.getStringExtra("EXTRA_IMAP_SIT_AUTH_VAL");

            // usrLoginReq throws if the module is inactive, otherwise posts the native login to
            // the work handler.
            usrLoginReq(loginID, loginPswd, sitAuthValue);
        } else if ("ACTION_IMAP_FOLDER_LIST_REQ".equals(action)) {

            String folderName = intent.getStringExtra("EXTRA_IMAP_FOLDER_NAME");

            // getFolderListReq makes its native call on this calling thread rather than posting
            // it.
            getFolderListReq(folderName);
        } else if ("ACTION_IMAP_DELETE_MESSAGE_REQ".equals(action)) {

            String folderName = intent.getStringExtra("EXTRA_IMAP_FOLDER_NAME");
            int seqNum = intent.getIntExtra("EXTRA_IMAP_MSG_SEQ_NUM", 0);
            int Uid = intent.getIntExtra("EXTRA_IMAP_MSG_UID_NUM", 0);

            deleteMessageReq(folderName, seqNum, Uid);
        } else if ("ACTION_IMAP_GET_MESSAGE_REQ".equals(action)) {

            String folderName = intent.getStringExtra("EXTRA_IMAP_FOLDER_NAME");
            int seqNum = intent.getIntExtra("EXTRA_IMAP_MSG_SEQ_NUM", 0);
            int Uid = intent.getIntExtra("EXTRA_IMAP_MSG_UID_NUM", 0);

            getMessageReq(folderName, seqNum, Uid);

        } else if ("ACTION_IMAP_GET_ALL_MESSAGES_REQ".equals(action)) {
            Log.e(TAG, " action: " + action);

            String folderName = intent.getStringExtra("EXTRA_IMAP_FOLDER_NAME");
            int beginUid = intent.getIntExtra("EXTRA_BEGIN_UID", 0);
            int endUid = intent.getIntExtra("EXTRA_END_UID", 0);

            getAllMessagesReq(folderName, beginUid, endUid);

        } else if ("ACTION_IMAP_SET_MESSAGE_FLAG_REQ".equals(action)) {
            String folderName = intent.getStringExtra("EXTRA_IMAP_FOLDER_NAME");
            int messageFlag = intent.getIntExtra("EXTRA_IMAP_MESSAGE_FLAG", 0);
            int seqNum = intent.getIntExtra("EXTRA_IMAP_MSG_SEQ_NUM", 0);
            int Uid = intent.getIntExtra("EXTRA_IMAP_MSG_UID_NUM", 0);
            long requestId = intent.getLongExtra("EXTRA_IMAP_REQUEST_ID", 0);

            String sitAuthValue = intent.getStringExtra("EXTRA_IMAP_SIT_AUTH_VAL");

            // Calls the native flag request directly on this thread with the intent's auth value,
            // unlike SetMsgFlagsReq, which posts it and passes "sit".
            SetMsgFlagsReqJni(folderName, messageFlag, seqNum, Uid, requestId, sitAuthValue);
        } else if ("ACTION_IMAP_SEND_MESSAGE_REQ".equals(action)) {
            Log.e(TAG, " action: " + action);

            String folderName = intent.getStringExtra("EXTRA_IMAP_FOLDER_NAME");
            String toAdr = intent.getStringExtra("EXTRA_IMAP_TO_ADDR");
            String fromAdrr = intent.getStringExtra("EXTRA_IMAP_FROM_ADDR");
            String subject = intent.getStringExtra("EXTRA_IMAP_MSG_SUBJECT");
            long date = intent.getLongExtra("EXTRA_IMAP_DATE", 0);
            String text = intent.getStringExtra("EXTRA_IMAP_TEXT");
            String fileName = intent.getStringExtra("EXTRA_IMAP_MEDIA_FILE_NAME");
            String mediaType = intent.getStringExtra("EXTRA_IMAP_MEDIA_TYPE");
            String des = intent.getStringExtra("EXTRA_IMAP_MEDIA_DES");
            int dur = intent.getIntExtra("EXTRA_IMAP_MEDIA_DUR", 0);
            int nCallerMsgUid = intent.getIntExtra("EXTRA_IMAP_MSG_UID_NUM", 0);

            String sitAuthValue = intent.getStringExtra("EXTRA_IMAP_SIT_AUTH_VAL");

            // Also calls native directly with the intent's auth value, whereas sendGreetingReq
            // posts to the work handler and passes "sit".
            sendGreetingReqJni(folderName, toAdr, fromAdrr, subject, date, text, fileName, mediaType, des, dur, nCallerMsgUid, sitAuthValue);

        } else if ("ACTION_IMAP_LOGOUT_REQ".equals(action)) {
            Log.e(TAG, " action: " + action);
            // The logout passes only the auth value; no module-active check is made on this path.
            logoutReqJni(intent.getStringExtra("EXTRA_IMAP_SIT_AUTH_VAL"));
        } else if ("ACTION_IMAP_SET_PIN_NUMBER_REQ".equals(action)) {
            Log.e(TAG, " action: " + action);

            int newPin = intent.getIntExtra("EXTRA_IMAP_PIN_NUMBER", 0);
            int oldPin = intent.getIntExtra("EXTRA_IMAP_OLD_PIN_NUMBER", 0);
            long requestId = intent.getLongExtra("EXTRA_IMAP_REQUEST_ID", 0);
            String sitAuthValue = intent.getStringExtra("EXTRA_IMAP_SIT_AUTH_VAL");

            // PINs travel as ints, so a missing extra gives 0; the result comes back through
            // SetVMPinNumberCnfJni.
            SetVMPinChangeReqJni(newPin, oldPin, requestId, sitAuthValue);
        } else {
            Log.e(TAG, "unknown action: " + action);
        }
    }

    @Override
    public void configureCnfJni(int err) {
        if (DEBUG)
            Log.d(TAG, "configureCnfJni: err: " + err);
        // Only success marks the module configured; a failure is just logged and leaves mInited as
        // it was.
        if (IMAP_SUCCESS == err) {
            mInited = true;
        }
    }

    @Override
    public void usrLoginCnfJni(int err) {
        if (DEBUG)
            Log.d(TAG, "usrLoginCnfJni: err: " + err);

        if (DEBUG)
            Log.d(TAG, "usrLoginCnfJni: err: " + err);
        // Forwards the login result code as a local broadcast built by IMAPModule.Intents.
        sendNotificationIntent(IMAPModule.Intents.imapLoginCnf(mContext, err));
    }

    @Override
    public void getFolderListConfJni(int err, int nFolders, String[] szFolderName, String[] szFolderPath, boolean[] nSelectableFlag,
                                     boolean[] nChildrenFlag, boolean[] nMarkedFlag, int[] nMsgCount) {
        if (DEBUG)
            Log.d(TAG, "getFolderListConfJni: err: " + err);
        // Only the error code is forwarded; the folder name, path, flag and count arrays are not
        // put on the broadcast.
        sendNotificationIntent(IMAPModule.Intents.getFolderListCnf(mContext, err));
    }

    @Override
    public void sendGreetingCnfJni(int err, int m_nUID, int m_nCallerMsgUID, int requestId) {
        if (DEBUG)
            Log.d(TAG, "sendGreetingCnfJni: err: " + err);
        // The broadcast carries the stored message UID and the caller's UID so the requester can
        // match the result; the toast then reports success or failure.
        sendNotificationIntent(IMAPModule.Intents.sendGreetingCnfJni(mContext, err, m_nUID, m_nCallerMsgUID));
        if (err == IMAP_SUCCESS) {
            Toast.makeText(FgVoIP.getInstance(), "Your Greeting has been successfully updated", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(FgVoIP.getInstance(), "Your Greeting has been failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the local broadcast manager, so only receivers registered with it inside this process
     * get these notifications; init must have run to set it.
     */
    private void sendNotificationIntent(Intent i) {
        Log.d(TAG, "notif: " + i);
        mLocalBroadcastMan.sendBroadcast(i);
    }

    @Override
    public void SetMsgFlagsCnfJni(int err, int nUID, int nCallerMsgUID, long m_nReqID) {
        if (DEBUG)
            Log.d(TAG, "SetMsgFlagsCnfJni: err: " + err);
        if (DEBUG)
            Log.d(TAG, "SetMsgFlagsCnfJni: err: " + nUID);
        if (DEBUG)
            Log.d(TAG, "SetMsgFlagsCnfJni: err: " + nCallerMsgUID);
        if (DEBUG)
            Log.d(TAG, "SetMsgFlagsCnfJni: err: " + m_nReqID);
        // Forwards the request id so the sender can pair the confirmation with its SetMsgFlagsReq
        // call.
        sendNotificationIntent(IMAPModule.Intents.SetMsgFlagsCnfJni(mContext, err, nUID, nCallerMsgUID, m_nReqID));

    }

    @Override
    public void SetVMPinNumberCnfJni(int err, int nPinNum, long m_nReqID) {
        if (DEBUG)
            Log.d(TAG, "SetVMPinNumberCnfJni: err: " + err);
        if (DEBUG)
            Log.d(TAG, "SetVMPinNumberCnfJni: PinNum: " + nPinNum);
        if (DEBUG)
            Log.d(TAG, "SetVMPinNumberCnfJni: m_nReqID: " + m_nReqID);
        // The result is broadcast first on both outcomes; only success stores the new PIN in
        // settings, as its decimal string (1234 becomes "1234"), and sends the global completion
        // broadcast.
        sendNotificationIntent(IMAPModule.Intents.SetVMPinChangeCnfJni(mContext, err, m_nReqID));

        if (err == IMAP_SUCCESS) {
            ClientSettingsInterface.vVoiceMail.setImapPinNumber(Integer.toString(nPinNum));
            Intent i = new Intent(IMAP_VOICE_MAIL_PIN_CHANGE_COMPLETE);
            FgVoIP.getInstance().sendBroadcast(i);
        } else {
            Toast.makeText(FgVoIP.getInstance(), "Your voicemail PIN change has been failed.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void getMessageCnfJni(int err, int nSeqNum, int nUID, int nCallerMsgUID, ImapMsg m_pImapMsg) {
        if (DEBUG)
            Log.d(TAG, "getMessageCnfJni: err: " + err);

        // Only failures are broadcast from here; a successful fetch sends no notification from
        // this method.
        if (err != IMAP_SUCCESS) {
            sendNotificationIntent(IMAPModule.Intents.getMessageCnf(mContext, err, nSeqNum, nUID, nCallerMsgUID, m_pImapMsg));
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void getAllMessagesCnfJni(int err, int m_nMsgCount, ImapMsg[] m_pImapMsg) {
        // The flag is reset and the completion broadcast sent before the error is examined, so
        // waiters are released even when the fetch failed.
        isGetAllCompleted = true;
        Intent i = new Intent(ImapModuleImpl.IMAP_GET_ALL_MESSAGES_COMPLETE);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
        if (DEBUG)
            Log.d(TAG, "getAllMessagesCnfJni: err : " + err);
        if (DEBUG)
            Log.d(TAG, "getAllMessagesCnfJni: m_nMsgCount : " + m_nMsgCount);

        // IMAP_MESSSAGE_COUNT_ZERO counts as a normal outcome rather than a failure here; either
        // way the full result is broadcast below.
        if (err != IMAP_SUCCESS && err != IMAP_MESSSAGE_COUNT_ZERO) {
            if (DEBUG)
                Log.d(TAG, "getAllMessagesCnfJni: Failure Error Code : " + err);
        }

        sendNotificationIntent(IMAPModule.Intents.getAllMessagesCnf(mContext, err, m_nMsgCount, m_pImapMsg));
        // After the local result broadcast, a global broadcast through the shared context asks for
        // the messaging thread to be refreshed.
        i = new Intent("com.mirilor.mobile.android.voip.RefreshMessagingThread");
        FgVoIP.getInstance().sendBroadcast(i);
    }

    @Override
    public void saveImapMessage(ImapMsg m_pImapMsg) {
        try {
            // Missing sender and recipient become empty strings so the number extraction and
            // startsWith calls below never see null; text, subject and IMDN id instead stay null
            // when absent.
            String strRemoteParty = m_pImapMsg.m_szFromAddr == null ? "" : new String(m_pImapMsg.m_szFromAddr);
            String strToParty = m_pImapMsg.m_szToAddr == null ? "" : new String(m_pImapMsg.m_szToAddr);

            String tempStrText = null;
            if (m_pImapMsg.m_szText != null) {
                tempStrText = new String(m_pImapMsg.m_szText);
            }
            String tempSub = null;
            if (m_pImapMsg.m_szSubject != null) {
                tempSub = new String(m_pImapMsg.m_szSubject);
            }

            String imdnMessageID = null;
            int readOrUnread = 0;

            if (m_pImapMsg.m_szImdnMessageId != null) {
                imdnMessageID = new String(m_pImapMsg.m_szImdnMessageId);
            }

            String folderName = null;
            if (m_pImapMsg.m_strFolderName != null) {
                folderName = new String(m_pImapMsg.m_strFolderName);
            } else {
                folderName = "";
            }

            String time = m_pImapMsg.m_szDate == null ? "" : new String(m_pImapMsg.m_szDate);

            // After the domain is stripped, a leading plus triggers replace, which removes every
            // plus in the string; "+15551234" becomes "15551234".
            strRemoteParty = MingleUtils.Number.extractNumberFromDomain(strRemoteParty);
            if (strRemoteParty.startsWith("+")) {
                strRemoteParty = strRemoteParty.replace("+", "");
            }
            strToParty = MingleUtils.Number.extractNumberFromDomain(strToParty);
            if (strToParty.startsWith("+")) {
                strToParty = strToParty.replace("+", "");
            }
            // A recent or unread flag with direction true gives MESSAGE_UNREAD, any other flag
            // with direction true gives MESSAGE_READ, and direction false gives _NONE for every
            // flag.
            if (m_pImapMsg.m_eImapFlag == ImapMsg.IMAPMsgFlags.FLAG_RECENT || m_pImapMsg.m_eImapFlag == ImapMsg.IMAPMsgFlags.FLAG_UNREAD) {
                if (m_pImapMsg.m_bDirection) {
                    readOrUnread = MessagesData.VoiceMessageReadOrUnread.MESSAGE_UNREAD;
                } else {
                    readOrUnread = MessagesData.VoiceMessageReadOrUnread._NONE;
                }
            } else {
                if (m_pImapMsg.m_bDirection) {

                    readOrUnread = MessagesData.VoiceMessageReadOrUnread.MESSAGE_READ;
                } else {
                    readOrUnread = MessagesData.VoiceMessageReadOrUnread._NONE;
                }
            }

            // The trailing Z is matched as a literal character, so the formatter reads the time in
            // its default time zone; an empty or unparseable date falls back to the current time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            long timeStamp;
            try {
                Date d = sdf.parse(time);
                timeStamp = d.getTime();
            } catch (ParseException e) {
                timeStamp = System.currentTimeMillis();
                e.printStackTrace();
            }
            String uri = null;
            String size = null;
            // Only the first attachment is looked at, and only when the total count is positive
            // and the array's first slot is a non-null ImapMsgAttachment; its file name becomes
            // the call log URI.
            if (m_pImapMsg.m_nTotalAttachments > 0) {
                if (m_pImapMsg.m_szAttachments != null && m_pImapMsg.m_szAttachments.length > 0) {

                    if (m_pImapMsg.m_szAttachments[0] != null) {
                        if (m_pImapMsg.m_szAttachments[0] instanceof ImapMsgAttachment) {
                            uri = (m_pImapMsg.m_szAttachments[0].m_szFileName);
                            size = m_pImapMsg.m_szAttachments[0].m_nSize;
                        }

                    }
                }

            }

            Recipients remoteList = new Recipients();
            Line line = new Line();

            if (m_pImapMsg.m_bDirection) {
                line = new Line();
                line.lineId = strRemoteParty;
            } else {
                line = new Line();
                line.lineId = strToParty;
            }

            // Only voicemail inbox and greeting messages reach the call log; other message types
            // leave this method without writing anything.
            if (m_pImapMsg.m_eImapMsgType == ImapMsg.IMAPMsgType.IMAP_VVM_INBOX_MSGS || m_pImapMsg.m_eImapMsgType == ImapMsg.IMAPMsgType.IMAP_VVM_GREETINGS) {
                String[] projection = {"_id"};

                // With direction true the number is the recipient; with direction false it is the
                // sender.
                String callLogNumber = strToParty;

                if (!m_pImapMsg.m_bDirection)
                    callLogNumber = strRemoteParty;

                // Entries are matched on number plus a message_uri of the form UID, space, folder,
                // e.g. UID 17 in "Voicemail/Inbox" gives "17 Voicemail/Inbox", which is also the
                // key written and updated below.
                String[] selectionArgs = {callLogNumber, String.valueOf(m_pImapMsg.m_szUID) + " " + folderName};
                Cursor cursor = FgVoIP.getInstance()
                        .getContentResolver()
                        .query(CallLog.Calls.CONTENT_URI, projection, "number=? and message_uri=?", selectionArgs,
                                null);

                // A new voicemail entry is written only when an attachment file name exists, so a
                // message without one produces no call log row.
                if (cursor == null || cursor.getCount() == 0) {
                    if (uri != null && !TextUtils.isEmpty(uri)) {
                        CallLogWriter.write(callLogNumber, callLogNumber, CallLog.Calls.VOICEMAIL_TYPE, timeStamp, null, uri, m_pImapMsg.m_szUID
                                + " " + folderName);
                    }
                } else {
                    // An existing row is updated only for direction false: type 1 when the flag is
                    // FLAG_RECENT, otherwise 0, so FLAG_UNREAD also yields 0.
                    if (!m_pImapMsg.m_bDirection) {
                        CallLogWriter.updateTypeSync(m_pImapMsg.m_szUID + " " + folderName,
                                m_pImapMsg.m_eImapFlag == ImapMsg.IMAPMsgFlags.FLAG_RECENT ? 1 : 0);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any failure while mapping or querying is swallowed with just a debug log, so one bad
            // message never reaches the native caller.
            if (DEBUG)
                Log.d(TAG, "Save");
        }
    }

    @Override
    public void deleteMessageCnfJni(int err, String m_szFolderPath, int m_nSeqNum, int m_nMSUID) {
        if (DEBUG)
            Log.d(TAG, "deleteMessageCnfJni: err: " + err);
        if (DEBUG)
            Log.d(TAG, "deleteMessageCnfJni: err: " + err);
        if (DEBUG)
            Log.d(TAG, "deleteMessageCnfJni: m_szFolderName: " + m_szFolderPath);
        if (DEBUG)
            Log.d(TAG, "deleteMessageCnfJni: seqNum: " + m_nSeqNum);
        if (DEBUG)
            Log.d(TAG, "deleteMessageCnfJni: uid: " + m_nMSUID);
        // Echoes folder path, sequence number and UID so receivers can tell which delete finished.
        sendNotificationIntent(IMAPModule.Intents.deleteMessageCnf(mContext, err, m_szFolderPath, m_nSeqNum, m_nMSUID));

    }

    @Override
    public void logoutCnfJni(int err) {

        if (DEBUG)
            Log.d(TAG, "logoutCnfJni: err: " + err);
        if (DEBUG)
            Log.d(TAG, "logoutCnfJni: err: " + err);
        // Forwards the logout result; module state and handlers are left unchanged.
        sendNotificationIntent(IMAPModule.Intents.imapLogoutCnf(mContext, err));
    }

    @Override
    public void registerListener(ImapListener listener) {
        // contains uses equals, so a listener equal to one already registered is ignored.
        if (listener != null && !mListeners.contains(listener)) {
            Log.d(TAG, "registerListener: " + listener);
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(ImapListener listener) {
        Log.d(TAG, "unregisterListener: " + listener);
        // Removing a listener that was never registered, or null, leaves the list unchanged.
        mListeners.remove(listener);
    }

    @Override
    public void usrLoginReq(final String loginID, final String password, final String strSitValue) {
        if (DEBUG)
            Log.d(TAG, "usrLoginReq");
        // The check runs on the caller's thread, so an inactive module fails at once instead of
        // inside the posted runnable.
        if (mContext == null) {
            throw new IllegalStateException("module not active");
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                usrLoginReqJni(loginID, password, strSitValue);
            }
        });
    }

    /**
     * Configure IMAP client module
     */
    private void configure() {
        if (DEBUG)
            Log.d(TAG, "configure");

        // mkdir creates only the last path segment, so the parent directory must already exist for
        // the folder to appear.
        File folder = new File(ClientSettingsInterface.vVoiceMail.getImapClientFolderPath());
        if (!folder.exists()) {
            folder.mkdir();
        }

        // The completion broadcast and flag reset happen before configuration is even queued, so
        // nothing waits on a get-all left over from earlier.
        Intent i = new Intent(IMAP_GET_ALL_MESSAGES_COMPLETE);
        FgVoIP.getInstance().sendBroadcast(i);
        isGetAllCompleted = true;

        mstrFolderPath = folder.getPath();

        if (DEBUG)
            Log.d(TAG, "FolderPath :  " + mstrFolderPath);

        // Credentials, server address, port and TLS setting are read when the runnable runs on the
        // work thread, not when configure is called.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DEBUG)
                    Log.d(TAG, "configureIMAPModule");
                String strUsrLoginID = ClientSettingsInterface.vVoiceMail.getImapClientID();
                String strUsrLoginPassword = ClientSettingsInterface.vVoiceMail.getImapClientPassword();
                String strServerAddr = ClientSettingsInterface.vVoiceMail.getImapClientmStoreAddr();
                int nServerPort = ClientSettingsInterface.vVoiceMail.getImapClientmStorePort();
                int bTlsConnection = ClientSettingsInterface.vVoiceMail.getImapClientTlsEnabled();
                String strAuth = "sit";
                if (DEBUG) {
                    Log.d(TAG, "m_strUsrLoginID: " + strUsrLoginID + " m_strServerAddr: " + strServerAddr + " m_nServerPort: " + nServerPort
                            + " m_bTlsConnection: " + bTlsConnection + "mstrFolderPath: " + mstrFolderPath + "m_auth: " + strAuth);
                }

                // The TLS setting is an int; any nonzero value turns TLS on. The outcome arrives
                // in configureCnfJni.
                configureReqJni(strUsrLoginID, strUsrLoginPassword, strServerAddr, nServerPort, bTlsConnection != 0, mstrFolderPath, strAuth);
            }
        });

    }

    /**
     * Unlike the other request methods, this one calls native on the calling thread and does not
     * post to the work handler.
     */
    public void getFolderListReq(final String folderName) {
        if (DEBUG)
            Log.d(TAG, "getFolderListReq: " + folderName);
        if (mContext == null) {
            throw new IllegalStateException("module not active");
        }

        String strAuth = "sit";
        getFolderListReqJni(folderName, strAuth);

    }

    /**
     * The delete receiver registered in init reaches this method too; posting moves the native
     * call off the receiving thread.
     */
    public void deleteMessageReq(final String folderName, final int seqNum, final int uid) {
        if (DEBUG)
            Log.d(TAG, "deleteMessageReq: " + folderName + " seqNum: " + seqNum + " UID: " + uid);
        if (mContext == null) {
            throw new IllegalStateException("module not active");
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DEBUG)
                    Log.d(TAG, "deleteMessageReqJni");
                String strAuth = "sit";
                deleteMessageReqJni(folderName, seqNum, uid, strAuth);
            }
        });
    }

    /**
     * Posts the flag change with the fixed "sit" auth value; the outcome arrives in
     * SetMsgFlagsCnfJni with the same request id.
     */
    public void SetMsgFlagsReq(final String folderName, final int Flag, final int seqNum, final int uid, final long requestId) {
        if (DEBUG)
            Log.d(TAG, "SetMsgFlagsReqJni: " + folderName + " seqNum: " + seqNum + " UID: " + uid);
        if (mContext == null) {
            throw new IllegalStateException("module not active");
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DEBUG)
                    Log.d(TAG, "SetMsgFlagsReqJni");

                String strAuth = "sit";
                SetMsgFlagsReqJni(folderName, Flag, seqNum, uid, requestId, strAuth);
            }
        });
    }

    /**
     * Posts the fetch; only a failed fetch is broadcast by getMessageCnfJni.
     */
    public void getMessageReq(final String folderName, final int seqNum, final int uid) {
        if (DEBUG)
            Log.d(TAG, "getMessageReq: " + folderName + " seqNum: " + seqNum + " UID: " + uid);
        if (mContext == null) {
            throw new IllegalStateException("module not active");
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DEBUG)
                    Log.d(TAG, "getMessageReqJni");

                String strAuth = "sit";
                getMessageReqJni(folderName, seqNum, uid, strAuth);
            }
        });
    }

    /**
     * A zero begin or end UID is passed to native unchanged.
     */
    public void getAllMessagesReq(final String folderName, final int beginUid, final int endUid) {

        if (DEBUG)
            Log.d(TAG, "getAllMessagesReq: " + folderName);
        if (mContext == null) {
            throw new IllegalStateException("module not active");
        }

        // Posted at the front of the queue so it runs before requests already waiting;
        // isGetAllCompleted stays true until the runnable actually starts.
        mWorkHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (DEBUG)
                    Log.d(TAG, "getAllMessagesReq");
                isGetAllCompleted = false;
                String strAuth = "sit";
                getAllMessagesReqJni(folderName, beginUid, endUid, strAuth);
            }
        });

    }

    /**
     * Posts a greeting upload with the fixed "sit" auth value; the result arrives through
     * sendGreetingCnfJni, which broadcasts and shows a toast.
     */
    public void sendGreetingReq(final String folderName, final String toAdr, final String fromAdrr, final String subject, final long date,
                                final String text, final String fileName, final String mediaType, final String des, final int dur,
                                final int nCallerMsgUid) {

        if (DEBUG) {
            Log.d(TAG, "sendGreetingReqJni: " + "folderName: " + folderName + " m_szToAddr: " + toAdr + " m_szFromAddr: " + fromAdrr + " m_szSubject: "
                    + subject + " m_szDate: " + date + " m_szText: " + text + " m_szFileName: " + fileName + " m_nMediaType: " + mediaType + " m_szMediaDes: "
                    + des + " m_nMediaDur: " + dur + " m_nCallerMsgUID: " + nCallerMsgUid);

        }
        if (mContext == null) {
            throw new IllegalStateException("module not active");
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DEBUG)
                    Log.d(TAG, "sendGreetingReqJni");

                String strAuth = "sit";
                sendGreetingReqJni(folderName, toAdr, fromAdrr, subject, date, text, fileName, mediaType, des, dur, nCallerMsgUid, strAuth);
            }
        });

    }

}
