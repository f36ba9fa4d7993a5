/*
 * Processes SMS_DELIVER broadcasts on the IntentService worker thread. Every PDU in the intent
 * becomes one SmsMessage part. The first part supplies the sender and header fields, and the
 * bodies of all parts are joined. A class zero message is handed to ClassZeroMessageActivity as a
 * PDU and nothing is stored. Any other message is inserted into, or replaced in, the inbox through
 * MessagesNativeInterface. When that returns a URI, a MessagesData record is saved to either the
 * native store or the app repository, a message-change broadcast goes out, and MessagingService is
 * asked to refresh the SMS notification.
 */
package com.norlerel.android.messaging.cs;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.mirilor.mobile.android.fgvoipcommon.MessagingService;
import com.norlerel.android.common.Log;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.android.messaging.provider.Telephony;
import com.norlerel.android.rcs.im.InstantMessagingIntents;

/**
 * The SMS receiver service class that handles delivered SMS messages.
 */
public class SmsReceiverService extends IntentService {

    private static final String TAG = "SmsReceiverService";

    /**
     * Created on the first handled SMS and reused for later intents while this service instance
     * lives.
     */
    protected MessagesRepositoryInterface messagesRepository = null;

    protected MessagesNativeInterface nativeMessages = null;

    /**
     * Constructor - required by Android
     */
    public SmsReceiverService() {
        super(SmsReceiverService.class.getName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or action is skipped quietly, and so is any action other than SMS_DELIVER.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("android.provider.Telephony.SMS_DELIVER")) {
                    handleReceivedSms(intent);
                }
            }
        }
    }

    /**
     * Handle a new SMS message that has arrived.
     * 
     * @param intent
     *            Intent containing the message
     */
    private void handleReceivedSms(Intent intent) {
        Log.d(TAG, "handleReceivedSms()");

        // A multipart SMS arrives as several parts. An empty array would throw on the index below.
        SmsMessage messages[] = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        SmsMessage sms = messages[0];
        Uri messageUri = null;
        Log.d(TAG, "handleReceivedSms(): received: isReplace: " + sms.isReplace()
                + ", from: " + sms.getOriginatingAddress()
                + ", body: " + sms.getMessageBody());
        /*
         * Class 0 messages are displayed rather than written to the database,
         * so no URI is returned for them.
         */
        messageUri = saveMessage(messages, intent.getExtras());

        if (messagesRepository == null) {
            messagesRepository = new MessagesRepositoryInterface(this);
        }

        if (nativeMessages == null) {
            nativeMessages = new MessagesNativeInterface(this);
        }

        // The URI is null for class zero messages, and also whenever the inbox call returns null.
        // In either case no repository record, broadcast or notification follows.
        if (messageUri != null) {
            try {
                String senderAddress = sms.getOriginatingAddress();
                // The values are rebuilt only to obtain the body with every part joined and form
                // feeds replaced by newlines.
                String message = retrieveMessageData(messages).getAsString("body");

                // The row id is the URI's last path segment, so a URI ending in /42 gives "42".
                String dbId = Long.toString(ContentUris.parseId(messageUri));
                MessagesData messagesData = new MessagesData(dbId,
                        senderAddress, MessagesData.MESSAGE_TYPE_INCOMING, MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD,
                        message, System.currentTimeMillis(), "", senderAddress,
                        "", MessagesData.MESSAGE_PROTOCOL_IM, "", 0, 0, "", "",
                        "", 0L, 0, 0, 0L, false, "", "", 0, "", "1", "0", "", "");

                // The record goes to the native store only while the app is the default messaging
                // app, and to the app repository otherwise. The id of the returned URI is kept.
                long msgIdLong = ContentUris.parseId(FgVoIP.getInstance()
                        .isDefaultMessagingApp() ? nativeMessages
                        .saveMessageData(messagesData) : messagesRepository
                        .saveMessageData(messagesData));

                // The broadcast below needs an int id. An id above 2147483647 throws, the catch
                // below logs it, and the broadcast and notification are skipped.
                if (msgIdLong > Integer.MAX_VALUE) {
                    throw new IllegalStateException(
                            "new long message id is too big for int"
                                    + msgIdLong);
                }

                int msgId = (int) msgIdLong;

                InstantMessagingIntents.messageChange(this, msgId,
                        messagesData.mMessageStatus, senderAddress);
                Intent startIntent = new Intent(this, MessagingService.class);
                startIntent
                        .setAction("InternalIntents.UpdateSmsNotification");
                startService(startIntent);
            } catch (Exception e) {
                // Any failure here is only logged, and the inbox row written earlier stays in
                // place.
                Log.e(TAG, "messageReceivedInd", e);
            }
        }
    }

    /**
     * Saves an SMS message to the database
     * 
     * @param messages
     *            SMS message(s) to be saved
     * @param extras
     *            Extras
     * @return Message content URI
     */
    private Uri saveMessage(SmsMessage[] messages, Bundle extras) {
        SmsMessage sms = messages[0];
        Uri messageUri = null;

        // The code assumes extras is non-null. A missing "errorCode" reads as 0.
        String format = extras.getString("format");
        int errorCode = extras.getInt("errorCode");

        // Check if it is a class zero message, if it is display the supplied
        // message in a modal dialog. Else save the message to the inbox using
        // the default mechanism.
        if (sms.getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
            // No row is written for a class zero message, so the URI returned stays null.
            displayClassZeroMessage(sms, format);
        } else {
            // A replace-type message goes through replaceMessageInInbox and any other through
            // saveMessageToInbox. Both carry the same values plus error_code.
            if (sms.isReplace()) {
                ContentValues values = retrieveMessageData(messages);
                values.put("error_code", errorCode);
                messageUri = MessagesNativeInterface.replaceMessageInInbox(this, values, false);
            } else {
                ContentValues values = retrieveMessageData(messages);
                values.put("error_code", errorCode);
                messageUri = MessagesNativeInterface.saveMessageToInbox(this, values, false);
            }
        }

        return messageUri;
    }

    /**
     * Display a class zero message.
     * 
     * @param message
     *            Message to be displayed
     * @param format
     *            Format of the message
     */
    private void displayClassZeroMessage(SmsMessage message, String format) {
        // Only the first part's PDU is passed, along with the format. The activity rebuilds the
        // message from these two extras.
        Intent zeroIntent = new Intent(this, ClassZeroMessageActivity.class);
        zeroIntent.putExtra("pdu", message.getPdu());
        zeroIntent.putExtra("format", format);
        // NEW_TASK is needed to start an activity from a service context. Adding MULTIPLE_TASK
        // asks for a separate task on each launch.
        zeroIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(zeroIntent);
    }

    /**
     * Retrieve the message data for the supplied message.
     * 
     * @param messages
     *            Messages
     * @return Message data
     */
    private ContentValues retrieveMessageData(SmsMessage[] messages) {
        // Address, timestamps, protocol and service centre all come from the first part only.
        SmsMessage message = messages[0];

        ContentValues values = new ContentValues();

        values.put("address", message.getDisplayOriginatingAddress());
        values.put("date", System.currentTimeMillis());
        values.put("date_sent", message.getTimestampMillis());
        values.put("protocol", message.getProtocolIdentifier());
        // Incoming rows start with read and seen both set to 0.
        values.put("read", 0);
        values.put("reply_path_present", message.isReplyPathPresent() ? 1 : 0);
        values.put("seen", 0);
        values.put("service_center", message.getServiceCenterAddress());
        // The subject column is set only when the pseudo-subject is non-empty.
        if (!TextUtils.isEmpty(message.getPseudoSubject()))
            values.put("subject", message.getPseudoSubject());

        StringBuilder body = new StringBuilder();
        // Parts with an empty body are skipped. Parts "Hel" and "lo" join to "Hello".
        for (SmsMessage sms : messages) {
            if (!TextUtils.isEmpty(sms.getDisplayMessageBody()))
                body.append(sms.getDisplayMessageBody());
        }
        // Each form feed becomes a newline, so "a\fb" is stored as "a\nb".
        values.put("body", body.toString().replace('\f', '\n'));

        return values;
    }
}
