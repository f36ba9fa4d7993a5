/*
 * Bridges an IMAPModule caller to a service through intents: each request method builds an intent
 * with the Intents factory and passes it to startService, and results come back as local
 * broadcasts. registerListener installs one ImapListenerReceiver filtered on the confirmation
 * actions. The receiver then maps each action's extras onto the matching ImapListener callback.
 * Only one receiver is held at a time, so registering a new listener replaces the previous one.
 * The context given to the constructor supplies both the broadcast manager and the service starts.
 */
package com.norlerel.android.modules.imap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.norlerel.android.modules.imap.impl.ImapMsg;

/**
 * Sends IMAP requests to the service as intents and forwards the confirmation
 * broadcasts to the registered listener.
 */
public class IMAPModuleIntentsClient implements IMAPModule {
    private Context mContext = null;
    private LocalBroadcastManager mBroadcaster = null;
    /**
     * The one receiver currently registered with mBroadcaster, or null before the first
     * registerListener call.
     */
    private ImapListenerReceiver mReceiver = null;

    public IMAPModuleIntentsClient(Context context) {
        mContext = context;
        // Confirmations reach the receiver only if they are sent through this same local broadcast
        // manager for the context.
        mBroadcaster = LocalBroadcastManager.getInstance(mContext);
    }

    @Override
    public void registerListener(ImapListener listener) {
        // The previous receiver is unregistered first; otherwise both would stay registered and
        // every confirmation would reach the old and the new listener.
        if (mReceiver != null) {
            mBroadcaster.unregisterReceiver(mReceiver);
        }

        mReceiver = new ImapListenerReceiver(listener);
        IntentFilter filter = new IntentFilter();
        // Subscribes to every action string the receiver declares, so the filter and the onReceive
        // dispatch work from the same list.
        for (int i = 0; i < ImapListenerReceiver.ACTIONS.length; ++i) {
            filter.addAction(ImapListenerReceiver.ACTIONS[i]);
        }
        mBroadcaster.registerReceiver(mReceiver, filter);
    }

    @Override
    public void unregisterListener(ImapListener listener) {
        // Removes whichever receiver the last registerListener installed; the listener argument is
        // not compared with it.
        if (mReceiver != null) {
            mBroadcaster.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void usrLoginReq(String login, String password, String auth) {
        // Nothing is returned here; startService only queues the request, and any outcome can
        // reach the listener only through the broadcasts registered above.
        Intent intent = Intents.imapLoginReq(mContext, login, password,
                auth);

        mContext.startService(intent);
    }

    @Override
    public void getFolderListReqJni(String rootFolder, String auth) {
        Intent intent = Intents.getFolderListReq(mContext, rootFolder,
                auth);
        mContext.startService(intent);

    }

    @Override
    public void deleteMessageReqJni(String folderName, int seqNumber,
            int uidNumber, String auth) {
        Intent intent = Intents.deleteMessageReqJni(mContext, folderName,
                seqNumber, uidNumber, auth);

        mContext.startService(intent);
    }

    @Override
    public void getMessageReqJni(String folderName, int seqNumber,
            int uidNumber, String auth) {
        Intent intent = Intents.getMessageReqJni(mContext, folderName,
                seqNumber, uidNumber, auth);
        mContext.startService(intent);
    }

    @Override
    public void getAllMessagesReqJni(String folderName, int beginUid,
            int endUid, String auth) {
        Intent intent = Intents.getAllMessagesReqJni(mContext, folderName,
                beginUid, endUid, auth);
        mContext.startService(intent);
    }

    @Override
    public void SetMsgFlagsReqJni(String folderName, int flags,
            int seqNumber, int uidNumber, long transactionId, String auth) {

        Intent intent = Intents.SetMsgFlagsReqJni(mContext, folderName,
                flags, seqNumber, uidNumber, transactionId, auth);
        mContext.startService(intent);
    }

    @Override
    public void SetVMPinChangeReqJni(int newPin, int oldPin, long transactionId,
            String auth) {
        Intent intent = Intents.SetVMPinChangeReqJni(mContext, newPin,
                oldPin, transactionId, auth);
        mContext.startService(intent);
    }

    @Override
    public void logoutReqJni(String auth) {
        Intent i = Intents.imapLogoutReq(mContext, auth);
        mContext.startService(i);
    }

    @Override
    public void sendGreetingReqJni(String folderName, String to,
            String from, String subject, long date, String text,
            String fileName, String mediaType, String description, int duration,
            int uidNum, String auth) {
        Intent i = Intents.sendGreetingReqJni(mContext, folderName, to,
                from, subject, date, text, fileName, mediaType, description,
                duration, uidNum, auth);
        mContext.startService(i);
    }

    /**
     * Receiver for the IMAP confirmation broadcasts.
     * 
     */
    private static class ImapListenerReceiver extends BroadcastReceiver {

        /**
         * The exact action strings the filter subscribes to; a broadcast must carry one of them to
         * reach onReceive. ACTION_IMAP_GET_MESSAGE_CNF is received but leads to no callback.
         */
        public static final String[] ACTIONS = { "ACTION_IMAP_LOGIN_CNF",
                "ACTION_IMAP_FOLDER_LIST_CNF", "ACTION_IMAP_GET_MESSAGE_CNF",
                "ACTION_IMAP_SEND_MESSAGE_CNF", "ACTION_IMAP_GET_ALL_MESSAGES_CNF",
                "ACTION_IMAP_DELETE_MESSAGE_CNF", "ACTION_IMAP_SET_MESSAGE_FLAG_CNF",
                "ACTION_IMAP_SET_PIN_NUMBER_CNF" };

        private ImapListener mListener = null;

        public ImapListenerReceiver(ImapListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // With a null listener there is nothing to forward to, so every broadcast is ignored.
            if (intent == null || mListener == null) {
                return;
            }

            String action = intent.getAction();
            if ("ACTION_IMAP_LOGIN_CNF".equals(action)) {
                // Every branch reads EXTRA_ERROR_CODE with ERR_IMAP_GENERIC as the default, so a
                // broadcast lacking that extra reports ERR_IMAP_GENERIC to the listener.
                mListener.usrLoginCnf(intent.getIntExtra("EXTRA_ERROR_CODE", ERR_IMAP_GENERIC));
            } else if ("ACTION_IMAP_FOLDER_LIST_CNF".equals(action)) {
                // Only the error code comes from the intent here. The count 1024 and the name,
                // path, flag and size arrays are fixed values built in this branch, and
                // hasChildren is passed as null.
                String[] folderNames = { "INBOX", "SENT" };
                String[] folderPaths = { "/INBOX" };
                boolean[] isSelectableTable = { true, false };
                boolean[] isMarkedTable = { true, false };
                int[] folderSizesTable = { 1, 2, 4 };
                mListener.getFolderListConfJni(
                        intent.getIntExtra("EXTRA_ERROR_CODE", ERR_IMAP_GENERIC), 1024,
                        folderNames, folderPaths, isSelectableTable, null,
                        isMarkedTable, folderSizesTable);
            } else if ("ACTION_IMAP_SEND_MESSAGE_CNF".equals(action)) {
                // Missing sequence or UID extras default to 0, here and in the branches below.
                int sequenceNumber = intent.getIntExtra(
                        "EXTRA_IMAP_MSG_SEQ_NUM", 0);
                int uidNumber = intent.getIntExtra("EXTRA_IMAP_MSG_UID_NUM", 0);
                mListener.sendGreetingCnfJni(
                        intent.getIntExtra("EXTRA_ERROR_CODE", ERR_IMAP_GENERIC),
                        sequenceNumber, uidNumber);
            } else if ("ACTION_IMAP_GET_MESSAGE_CNF".equals(action)) {
                // no listener call for this confirmation
            } else if ("ACTION_IMAP_GET_ALL_MESSAGES_CNF".equals(action)) {
                // The array is taken straight from the extras bundle and cast. A missing key gives
                // a null array, and the count then defaults to 0.
                ImapMsg[] imapMsgs = (ImapMsg[]) intent.getExtras().get(
                        "EXTRA_IMAP_MSGS_ARRAY");
                mListener.getAllMessagesCnfJni(
                        intent.getIntExtra("EXTRA_ERROR_CODE", ERR_IMAP_GENERIC),
                        intent.getIntExtra("EXTRA_IMAP_MSGS_COUNT", 0), imapMsgs);

            } else if ("ACTION_IMAP_DELETE_MESSAGE_CNF".equals(action)) {
                mListener.deleteMessageCnfJni(
                        intent.getIntExtra("EXTRA_ERROR_CODE", ERR_IMAP_GENERIC),
                        intent.getStringExtra("EXTRA_IMAP_FOLDER_NAME"),
                        intent.getIntExtra("EXTRA_IMAP_MSG_SEQ_NUM", 0),
                        intent.getIntExtra("EXTRA_IMAP_MSG_UID_NUM", 0));

            } else if ("ACTION_IMAP_SET_MESSAGE_FLAG_CNF".equals(action)) {
                // The request id is read as a long with default 0, like the id in the PIN change
                // branch.
                mListener.SetMsgFlagsCnfJni(
                        intent.getIntExtra("EXTRA_ERROR_CODE", ERR_IMAP_GENERIC),
                        intent.getIntExtra("EXTRA_IMAP_MSG_SEQ_NUM", 0),
                        intent.getIntExtra("EXTRA_IMAP_MSG_UID_NUM", 0),
                        intent.getLongExtra("EXTRA_IMAP_REQUEST_ID", 0));
            } else if ("ACTION_IMAP_SET_PIN_NUMBER_CNF".equals(action)) {
                mListener.SetVMPinChangeCnfJni(
                        intent.getIntExtra("EXTRA_ERROR_CODE", ERR_IMAP_GENERIC),
                        intent.getLongExtra("EXTRA_IMAP_REQUEST_ID", 0));
            }

        }
    }
}
