package com.norlerel.android.messaging.cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;

import java.util.ArrayList;

/**
 * The SMS class zero activity is an activity that displays the contents of an
 * SMS class zero message.
 */
public class ClassZeroMessageActivity extends Activity implements DialogInterface.OnClickListener {

    private static final String TAG = "ClassZeroMessageActivity";

    /**
     * Queue of messages to display
     */
    private ArrayList<SmsMessage> mMessageQueue;

    /**
     * The message to display
     */
    private SmsMessage mMessage = null;

    /**
     * Time the display is set for
     */
    private long mTimerSet = 0;

    /**
     * Flag to indicate that the message has been read. This is set when the
     * message is saved if the save button has been pressed (hence the user has
     * seen the message).
     */
    private boolean mRead = false;

    /**
     * Dialog to be used to display the class zero message
     */
    private AlertDialog mDialog = null;

    private static final String TIMER = "timer";

    /**
     * onStop removes every pending message with this code, so the auto-save never fires while the
     * activity is stopped.
     */
    private static final int AUTO_SAVE = 1;

    /**
     * This is in milliseconds: 300 * 1000 = 300000 ms. It is added to SystemClock.uptimeMillis(),
     * the same clock the handler schedules against.
     */
    private static final long DISPLAY_TIMEOUT = 300 * 1000; // 5 minutes

    /*
     * Handlers...
     */

    /**
     * Auto-saves the displayed message when the display timeout expires.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /*
                 * There was no user interaction with the class zero message so
                 * lets auto-save the message then remove the message and try
                 * and process the next one.
                 */
                case AUTO_SAVE:
                    // mRead is cleared before saveMessage because retrieveMessageData copies it
                    // into the read and seen columns. An auto-saved message is therefore stored as
                    // unread and unseen.
                    mRead = false;
                    // The current dialog is dismissed before processNextMessage, which may show
                    // the next message's dialog.
                    mDialog.dismiss();
                    saveMessage();
                    processNextMessage();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is added to the window, so it stays
        // ahead of the first dialog being shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);

        // Create the message queue if it does not exist yet
        if (mMessageQueue == null) {
            mMessageQueue = new ArrayList<SmsMessage>();
        }

        // Only the first queued message is shown here. Later messages that arrive through
        // onNewIntent wait in the queue until processNextMessage reaches them.
        if (queueMsgFromIntent(getIntent())) {
            if (mMessageQueue.size() == 1) {
                /*
                 * We're displaying the first (only) message on the queue so
                 * display it
                 */
                displayZeroMessage(mMessageQueue.get(0));
            }
            // The restored deadline overwrites the one displayZeroMessage just set, so a recreated
            // activity keeps the original five-minute window instead of restarting it.
            if (savedInstanceState != null) {
                mTimerSet = savedInstanceState.getLong(TIMER, mTimerSet);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // mRead is set before saving so the row is stored as read and seen. The case then
            // falls through to dismiss the dialog and advance the queue.
            case DialogInterface.BUTTON_POSITIVE: { // Save
                mRead = true;
                saveMessage();
            }
            // Falls through: dismiss and move on after saving
            case DialogInterface.BUTTON_NEGATIVE: { // Cancel
                dialog.dismiss();
                processNextMessage();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The current dialog is left as it is. The new message is shown once the current one is
        // saved, cancelled or auto-saved.
        queueMsgFromIntent(intent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The deadline is an absolute uptime value, so onCreate can restore it unchanged after
        // recreation.
        outState.putLong(TIMER, mTimerSet);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
        long now = SystemClock.uptimeMillis();
        // If the deadline already passed, for example while the activity was stopped, the
        // auto-save runs at once. Otherwise it is scheduled for the absolute uptime deadline.
        if (mTimerSet <= now) {
            mHandler.sendEmptyMessage(AUTO_SAVE);
        } else {
            mHandler.sendEmptyMessageAtTime(AUTO_SAVE, mTimerSet);
            Log.d(TAG, "onStart(): time: " + Long.toString(mTimerSet));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
        // onStart reschedules from mTimerSet, so the remaining time is kept across a stop.
        mHandler.removeMessages(AUTO_SAVE);
        Log.d(TAG, "onStop(): time: " + Long.toString(mTimerSet));
    }

    /*
     * Private methods...
     */

    /**
     * Un-packs the incoming intent extracting the PDU and queueing it
     * 
     * @param intent
     *            Incoming intent
     * @return True if the contents of the intent contain a valid message
     */
    private boolean queueMsgFromIntent(Intent intent) {
        // An empty body is neither queued nor shown. The activity finishes only when nothing else
        // is queued, so an empty message never closes a dialog that is already showing.
        boolean rtnVal = true;

        byte[] pdu = intent.getByteArrayExtra("pdu");
        SmsMessage message = SmsMessage.createFromPdu(pdu);

        /*
         * If the message body is empty then do not bother queuing it and
         * displaying it.
         */
        if (TextUtils.isEmpty(message.getMessageBody())) {
            if (mMessageQueue.size() == 0) {
                finish();
            }
            rtnVal = false;
        } else {
            mMessageQueue.add(message);
        }

        return rtnVal;
    }

    /**
     * Removes the message that is currently being processed off the queue and
     * displays the next message on the queue waiting to be processed.
     */
    private void processNextMessage() {
        Log.d(TAG, "processNextMessage()");

        // Remove the message from the queue, and the auto-save that was due for it
        mMessageQueue.remove(0);
        mHandler.removeMessages(AUTO_SAVE);

        if (mMessageQueue.size() == 0) {
            // All messages processed so finish this activity
            finish();
        } else {
            // Display the next message, auto-saved at its own deadline
            displayZeroMessage(mMessageQueue.get(0));
            mHandler.sendEmptyMessageAtTime(AUTO_SAVE, mTimerSet);
        }
    }

    /**
     * Display the supplied message.
     * 
     * @param message
     *            SMS message to be displayed.
     */
    private void displayZeroMessage(SmsMessage message) {
        Log.d(TAG, "displayZeroMessage(): body: " + message.getMessageBody());

        mMessage = message;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message.getMessageBody());
        // The dialog is not cancelable, so it closes only through Save, Cancel or the timeout, and
        // each of these advances the queue.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.save, this);
        builder.setNegativeButton(R.string.cancel, this);

        mDialog = builder.create();
        mDialog.show();

        // The deadline is reset for each displayed message. For example, a message shown at uptime
        // 1000000 ms gets a deadline of 1300000 ms.
        mTimerSet = SystemClock.uptimeMillis() + DISPLAY_TIMEOUT; // Display
                                                                  // for no
                                                                  // longer than
                                                                  // 5 minutes
    }

    /**
     * Write the message stored in <code>mMessage</code> to the database.
     */
    private void saveMessage() {
        Log.d(TAG, "saveMessage()");

        ContentValues values = retrieveMessageData(mMessage);
        Uri messageUri = null;
        // Replace messages keep the raw body and go through the replace path. Other messages store
        // the display body as a new inbox row.
        if (mMessage.isReplace()) {
            values.put("body", mMessage.getMessageBody());
            messageUri = MessagesNativeInterface.replaceMessageInInbox(this, values, true);
        } else {
            values.put("body", mMessage.getDisplayMessageBody());
            messageUri = MessagesNativeInterface.saveMessageToInbox(this, values, true);
        }

        if (!mRead && messageUri != null) {
        }
    }

    private ContentValues retrieveMessageData(SmsMessage message) {
        ContentValues values = new ContentValues();

        values.put("address", message.getDisplayOriginatingAddress());
        values.put("date", new Long(System.currentTimeMillis()));
        values.put("protocol", message.getProtocolIdentifier());
        // Both read and seen follow mRead: they are 1 after Save and 0 after auto-save.
        values.put("read", mRead ? 1 : 0);
        values.put("seen", mRead ? 1 : 0);
        // A subject column is written only when the pseudo-subject is non-empty.
        if (message.getPseudoSubject().length() > 0) {
            values.put("subject", message.getPseudoSubject());
        }
        values.put("reply_path_present", message.isReplyPathPresent() ? 1 : 0);
        values.put("service_center", message.getServiceCenterAddress());

        return values;
    }

    /*
     * Internal methods...
     */
    static {
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
                BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
            }
        } catch (Throwable e) {
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }
}
