/*
 * Handles Google Cloud Messaging intents on the IntentService worker thread. It classifies each
 * intent by message type, posts a notification for send errors, deleted messages and normal
 * messages, and finally calls GcmBroadcastReceiver.completeWakefulIntent. Every notification
 * shares one id and opens MainTabActivity when tapped.
 */
package com.norlerel.android.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.mirilor.mobile.android.fgvoip.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norlerel.android.common.Log;
import com.norlerel.android.rcs.activities.MainTabActivity;

public class GcmIntentService extends IntentService {
    public static final String TAG = "GcmIntentService";
    
    /**
     * Fixed notification id, so each new notification replaces the previous one instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1010101;

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        
        // This check sits outside the try, so a null intent returns without reaching the
        // completeWakefulIntent call in finally.
        if (intent == null) {
            Log.w(TAG, "Intent is null");
            return;
        }
        
        try {
            Bundle extras = intent.getExtras();
            // Returning here still runs the finally block.
            if (extras == null || extras.isEmpty()) {
                Log.e(TAG, "No extras in intent: " + intent);
                return;
            }

            Log.i(TAG, "received intent: " + intent);
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

            // The getMessageType() intent parameter must be the intent you
            // received in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            // Message types other than these three, including a null type, fall through and post
            // no notification.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification(this, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(this, "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                sendNotification(this, "Received: " + extras.toString());
                try {
                    Log.d(TAG, "test sleeping start");
                    Thread.sleep(10000);
                    Log.d(TAG, "test sleeping end");
                } catch (InterruptedException e) {
                    Log.e(TAG, "test sleeping error", e);
                }
            }
        } finally {
            // Placed in finally so it runs for every non-null intent, even when handling throws.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    // Put the message into a notification and post it.
    private void sendNotification(Context context, String msg) {
        Log.i(TAG, "Message: " + msg);
        int smallIcon = R.drawable.ic_launcher;
        CharSequence contentTitle = "GCM Notification";
        int requestCode = 0;
        
        // Request code 0 with no flags; tapping the notification opens MainTabActivity.
        PendingIntent contentIntent =
                PendingIntent
                        .getActivity(context, requestCode,
                                new Intent(context, MainTabActivity.class), 0);

        // BigTextStyle shows the full message when expanded, and setContentText supplies the
        // collapsed one-line text. Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(contentTitle)
                .setStyle(new NotificationCompat.BigTextStyle()
                		.bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
