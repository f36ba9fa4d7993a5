/*
 * Handles respond-via-message requests that other apps send, on the IntentService worker thread.
 * The request must carry the respond-via-message action, a non-null extras bundle, recipients
 * taken from the data URI, and a non-empty text extra. Each failed check logs an error and drops
 * the request. A request that passes every check is only logged, with its URI, subject, text and
 * recipient count.
 */
package com.norlerel.android.messaging.cs;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.telephony.TelephonyManager;

import com.norlerel.android.common.Log;
import com.norlerel.android.messaging.model.Conversation;

/**
 * The Headless SMS send service is invoked by programs other then the
 * messaging subsystem to respond via message. It validates the request and
 * logs it.
 */
public class HeadlessSmsSendService extends IntentService {

    private static final String TAG = "HeadlessSmsSendService";

    /**
     * Constructor - required by Android
     */
    public HeadlessSmsSendService() {
        // The class name becomes the name of the worker thread that IntentService creates.
        super(HeadlessSmsSendService.class.getName());
        
        // Ensure any intents that cause this service to terminate prematurely are redelivered
        setIntentRedelivery(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent()");

        String action = intent.getAction();
        
        // Comparing from the constant side means a null action takes this branch instead of
        // throwing.
        if (!TelephonyManager.ACTION_RESPOND_VIA_MESSAGE.equals(action)) {
            Log.e(TAG, "onHandleIntent(): wrong action: " + action);
        } else {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                Log.e(TAG, "onHandleIntent(): Called to send SMS but no extras");
            } else {
                Uri uri = intent.getData();
                String subject = extras.getString(Intent.EXTRA_SUBJECT);
                String message = extras.getString(Intent.EXTRA_TEXT);
                // Recipients come from the intent's data URI, not from the extras bundle.
                String recipients = Conversation.getRecipients(uri);
                if (TextUtils.isEmpty(recipients)) {
                    Log.e(TAG, "onHandleIntent(): Recipients cannot be null");
                } else if (TextUtils.isEmpty(message)) {
                    Log.e(TAG, "onHandleIntent(): Message cannot be empty");
                } else {
                    // The recipient string is split on ';', so "a;b" counts as two recipients.
                    String addressesArray[] = TextUtils.split(recipients, ";");
                    Log.d(TAG, "onHandleIntent(): uri: " + uri
                            + ", subject: " + subject
                            + ", message: " + message
                            + ", recipient count: " + addressesArray.length);
                }
            }
        }
    }

}
