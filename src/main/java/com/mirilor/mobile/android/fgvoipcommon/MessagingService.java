/*
 * Runs the app's SIP and legacy SMS messaging as an Android service: it sends outgoing messages
 * through a native MessagingAdapter, stores every outgoing and incoming message, and turns adapter
 * callbacks into status updates, change broadcasts and status-bar notifications. Requests arrive
 * as private broadcasts that MessagingServiceBroadcastReceiver repacks into start intents, or as
 * internal actions from the service's own notifications, and onHandleIntent dispatches them by
 * action. The MessagingObserver callbacks post their work to the service handler, where they read
 * and update the message store and the shared fields: the last SIP message id and URI list, the
 * SMS reference map and the notification counters. The adapter exists only after
 * handleStartSDKInterface has run, which onCreate posts at once or two seconds later. Each store
 * access picks the native provider interface when the app is the default messaging app and the
 * repository interface otherwise.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.WorkerThreadService;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.android.messaging.service.MessagingAdapter;
import com.norlerel.android.messaging.service.MessagingObserver;
import com.norlerel.android.rcs.accountmanager.MingleAccountContact;
import com.norlerel.android.settings.ClientSettings.SipSettings;
import com.norlerel.android.settings.ClientSettingsDefaults;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.androidui.model.contacts.ContactLookup;
import com.norlerel.androidui.utils.NorlerelUtils;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class MessagingService extends WorkerThreadService implements MessagingObserver {
	
	/**
	 * Only gates the debug log at the start of updateVMMessage.
	 */
	private static final boolean DEBUG = true;
	
	private final String TAG = "MessagingService";
	
    /**
     * Stays null until handleStartSDKInterface runs; the send paths call it without a null check,
     * so a send request must not be handled before that runnable has executed.
     */
    private MessagingAdapter m_messaging = null;

    /**
     * Store used whenever FgVoIP reports that the app is not the default messaging app; the choice
     * is made again on every access, not once at creation.
     */
    private MessagesRepositoryInterface mMessagesRepositoryInterface;
    /**
     * Store used whenever FgVoIP reports that the app is the default messaging app; created in
     * onCreate together with the repository store.
     */
    private MessagesNativeInterface mMessagesNativeInterface;
    
    private NotificationManager mNotificationManager = null;

    /**
     * Static so other components can ask isServiceActive and isServiceStopping without holding the
     * service; set in onCreate and onServiceStopping, cleared in onDestroy.
     */
    private static boolean mMessagingServiceIsActive = false;
    private static boolean mMessagingServiceStopping = false;
    
    /**
     * Registered in onCreate for the three request actions and unregistered in onDestroy; each new
     * service instance replaces it.
     */
    private static MessagingServiceBroadcastReceiver iReceiver = null;

    /**
     * SystemClock.elapsedRealtime() taken when stopping begins, and -1 while the service is not
     * stopping.
     */
    public static long mMessagingServiceShutdownStartTime = -1;
    
    /**
     * Handled in onHandleIntent by resetting the stored voicemail counter and placing a call; also
     * used as the tap action of the voicemail notification built in
     * notifyUnreadVvmMessagesDetails.
     */
    public static final String ACTION_MWI_MESSAGE_RECEIVED = "MWI_message_received";
    
    /**
     * Name of the private preferences file whose "notif_count" entry holds the running voicemail
     * count.
     */
    public static final String VVM_PREFS_NOTIF_COUNT = "vvm_prefs_notif_count";
    
    private final int NOTIFICATION_NONE = 0;
    
    // Starting ID for SMS delivery report notifications, each next one uses the following ID
    private final int NOTIFICATION_NEW_SMS_DELIVERY_REPORT_RECEIVED_START = 1001;
    // Unread Messages - only one notification ID is used for all.
    private final int NOTIFICATION_UNREAD_MESSAGES = 2001;
    /**
     * Kept apart from NOTIFICATION_UNREAD_MESSAGES so posting or cancelling the voicemail
     * notification never replaces the unread text messages one.
     */
    private final int NOTIFICATION_UNREAD_VVM_MESSAGES = 2002;

    /**
     * A nonzero value is taken as a notification id and cancelled on destroy; onCreate and the
     * clear method set it back to 0.
     */
    private int mCurrentNewSipSmsNotificationPresented;
    
    /**
     * 0 means no delivery report notification is shown; otherwise it holds the last id used. Three
     * reports get ids 1001, 1002 and 1003, and clearAllSmsDeliveryReceivedNotifications cancels
     * exactly that range.
     */
    private int mCurrentSmsDeliveryReportNotificationPresented;

    /**
     * Named runnable that carries the triggering intent into notifyUnreadVvmMessagesWork, so the
     * pending instance can later be found and removed from the handler.
     */
    class NotifyUnreadVvmMessagesRunnable implements Runnable {
        Intent intent;
        NotifyUnreadVvmMessagesRunnable(Intent intent) {
            this.intent = intent;
        }
        public void run() {
            notifyUnreadVvmMessagesWork(intent);
        }
    }

    /**
     * Row id of the most recent SIP message saved by sipMessageSendReq; sipMessageSendResp applies
     * every accepted response to this id.
     */
    private int nLastSentSIPMessageId = 0;
    /**
     * Recipient URIs of the latest SIP send, rebuilt on each send; each accepted response removes
     * its URI, so a second response for the same recipient is ignored.
     */
    private List<String> mLastSentSIPMessageURIsList = null;
    
    /**
     * Maps the last SMS reference number of each recipient to the stored message id; filled in
     * sipSmsSendCnf, looked up and removed in sipSmsStatusInd.
     */
    private HashMap<Integer, Integer> mLastSentSMSRerefenceMessageIds = new HashMap<Integer, Integer>();

    /**
     * Carries no methods; onBind hands out a single instance of it.
     */
    public class LocalBinder extends Binder {
    }

    private final IBinder m_Binder = new LocalBinder();

    public static boolean isServiceActive() {
        return mMessagingServiceIsActive;
    }
    
    
    public static boolean isServiceStopping() {
        return mMessagingServiceStopping;
    }
    
    public MessagingService() {
        super("MessagingService");

        // Intents are not redelivered if the service gets killed
        setIntentRedelivery(false);
    }

    /**
     * Every client gets the same binder instance.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return m_Binder;
    }

    /**
     * Resets the per-instance counters, creates both stores and the URI list, and registers the
     * receiver before scheduling adapter creation, so requests that arrive before the adapter
     * exists are already routed to this service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "MessagingService onCreate()");
        mMessagingServiceIsActive = true;
        
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mCurrentNewSipSmsNotificationPresented = 0;
        
        mCurrentSmsDeliveryReportNotificationPresented = 0;
        
        mMessagesRepositoryInterface = new MessagesRepositoryInterface(this);
        
        mMessagesNativeInterface = new MessagesNativeInterface(this);
        
        mLastSentSIPMessageURIsList = new ArrayList<String>();
        
        iReceiver = new MessagingServiceBroadcastReceiver();
        
        // Each action gets its own filter; the receiver sends every matching broadcast back to
        // this service as a start intent with the same action.
        String[] broadcasts = new String[]{
                "IntentActions.StopServiceReq", 
                "com.mirilor.mobile.android.voip.SendMessageSipSmsReq",
                "com.mirilor.mobile.android.voip.SendMessageLegacySmsReq"
                };
    	for(int i=0; i < broadcasts.length; i++)
    	{
    		MingleUtils.registerPrivateReceiver(this, iReceiver, new IntentFilter(broadcasts[i]));
    	}
    	
        // With the call service already up, the adapter is built on the next handler turn;
        // otherwise the call service is started first and adapter creation waits 2000 ms.
        if(FgVoIP.getInstance().isCallServiceRunning()){
        	handler.post(handleStartSDKInterface);
        }else{
        	// Start the call service first
        	FgVoIP.getInstance().startCallService("IntentActions.ActionNone");
        	
        	// Give it time to start first
        	handler.postDelayed(handleStartSDKInterface, 2000);
        	Log.i(TAG, "MessagingService: CallService not running, start it!");
        }
    }   
    
    /**
     * Records when shutdown began and, only while the call service still runs and an adapter
     * exists, tells the adapter to exit.
     */
    @Override
    protected void onServiceStopping()
    {
    	mMessagingServiceStopping = true;
        mMessagingServiceShutdownStartTime = SystemClock.elapsedRealtime();
        if(FgVoIP.getInstance().isCallServiceRunning())
        {
        	if(m_messaging != null){
            	m_messaging.exit();
            }
        }
    }
    
    /**
     * Nothing is dispatched as a Message here; all of this service's handler work is posted as
     * Runnables.
     */
    @Override
    protected void handleMessage(Message msg)
    {
    }

    /**
     * Handles the actions forwarded to this service.
     * @param i_Intent
     */
    @Override
    protected void onHandleIntent(Intent i_Intent){
        if (i_Intent == null){
		}else{
	    	String strAction = i_Intent.getAction();
	    	if(strAction!=null){
	    		try{
	    			Log.i(TAG, "MessagingService Requested action is "+strAction);
	    			// Clears the voicemail counter before asking FgVoIP to start the call, so the
	    			// next voicemail indication counts again from 1.
	    			if (ACTION_MWI_MESSAGE_RECEIVED.equals(strAction)){
	    				Log.d(TAG,"Place call over Wifi for MWI");
	    				SharedPreferences prefs = 
	    					    getSharedPreferences(VVM_PREFS_NOTIF_COUNT, MODE_PRIVATE);
	    					
	    				SharedPreferences.Editor editor = prefs.edit();
	    				editor.putInt("notif_count", 0);
	    				editor.commit();
	    				// The dialled string is passed to FgVoIP.initiateTheCall unchanged.
	    				FgVoIP.getInstance().initiateTheCall("*88");
	    			} else if(strAction.equals("com.mirilor.mobile.android.voip.SendMessageSipSmsReq")){
	    				sipMessageSendReq(i_Intent);
	    			}
	    			else if(strAction.equals("com.mirilor.mobile.android.voip.SendMessageLegacySmsReq")){
	    				sipSmsSendReq(i_Intent);
	    			}
	    			else if(strAction.equals("InternalIntents.UpdateSmsNotification"))
	    			{
	    				// Only schedules a debounced refresh; the notification itself is rebuilt a
	    				// second later in notifyUnreadMessagesWork.
	    				notifyUnreadMessages();
	    			}
	    			else if(strAction.equals("InternalIntents.UpdateVvmNotification"))
	    			{
	    				// The intent is kept by the delayed runnable and read only when it runs.
	    				notifyUnreadVvmMessages(i_Intent);
	    			}
	    			else if(strAction.equals("InternalIntents.CanceledSmsNotification"))
	    			{
	    				// Sent by the delete intent of the unread messages notification; while
	    				// set, the next refresh shows nothing unless the unread count rises above
	    				// the last count.
	    				mLastUnreadMessagesNotifCanceled=true;
	    			}
	    			else if(strAction.equals("InternalIntents.NavigateToMessagesDialog"))
	    			{
	    				// Defaults to an empty string so a missing extra leads to no navigation.
	    				String lastViewedDialogWithNumber = "";
	    				if(i_Intent.hasExtra("InternalIntents.NavigateToConversation")){
	    					lastViewedDialogWithNumber = i_Intent.getStringExtra("InternalIntents.NavigateToConversation");
	    				}

	    				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
	    				// a service context rather than from an activity.
	    				if(lastViewedDialogWithNumber.length() > 0){
	    					Intent openMessages = new Intent(this , ConversationActivity.class);
	    					openMessages.setAction("switch_to_another_conversation");	
	    					openMessages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					
	    					openMessages.putExtra(getString(R.string.conversationId), lastViewedDialogWithNumber);
	    					openMessages.putExtra("isLocation", false);
	    					startActivity(openMessages);
	    				}
	    			}
	    			else if( strAction.equals("InternalIntents.NavigateToMessageDeliveryReport"))
	    			{
	    				// Same navigation as above, but the extra must be present; the delivery
	    				// report notification always supplies it.
	    				if(i_Intent.hasExtra("InternalIntents.NavigateToConversation"))
	    				{
	    					String lastViewedDialogWithNumber = i_Intent.getStringExtra("InternalIntents.NavigateToConversation");
	    					if(lastViewedDialogWithNumber.length() > 0)
	    					{
	    						Intent openMessages = new Intent(this , ConversationActivity.class);
	    						openMessages.setAction("switch_to_another_conversation");	
	    						openMessages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    						
	    						openMessages.putExtra(getString(R.string.conversationId), lastViewedDialogWithNumber);
	    						openMessages.putExtra("isLocation", false);

	    						startActivity(openMessages);
	    					}
	    				}
	    			}
	    		}
	    		catch(Exception e)
	    		{
	    			Log.e(TAG, "onHandleIntent", e);
	    		}
	    	}
		}
    }

    /**
     * Tells open conversation views to reload; sent after a SIP message has been stored and handed
     * to the adapter.
     */
    private void sendRefreshMessagingThread(){
    	Intent i = new Intent();
    	i.setAction("com.mirilor.mobile.android.voip.RefreshMessagingThread");
    	sendBroadcast(i);
    }
    /**
     * Announces the release first, then clears the flags, unregisters the receiver and cancels the
     * new-message and delivery report notifications; the unread messages and voicemail
     * notifications stay posted.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "MessagingService onDestroy() ");
    	Intent i = new Intent();
    	i.setAction("com.mirilor.mobile.android.voip.MessagingServiceReleasedInd");
    	sendBroadcast(i);
    	mMessagingServiceIsActive = false;
    	
		// Pairs with the registration in onCreate; the receiver field is static, so it refers to
		// this instance's receiver only until another onCreate replaces it.
		unregisterReceiver(iReceiver);
        
        mMessagingServiceStopping = false;
        mMessagingServiceShutdownStartTime = -1;
        
        clearActiveNewSipSmsReceivedNotification();
        clearAllSmsDeliveryReceivedNotifications();

        super.onDestroy();
    }

    /**
     * Creates and initialises the adapter, pushes the SMS settings stored in the client settings,
     * and finally schedules an unread refresh so messages saved before this instance started are
     * announced.
     */
    private Runnable handleStartSDKInterface = new Runnable() {
        public void run() {
            Log.i(TAG, "Creating MessagingAdapter, init");
            m_messaging = new MessagingAdapter(MessagingService.this);
            m_messaging.init();
            
            // set sms settings request here
            String strDisplayName = ClientSettingsInterface.Profile.getDisplayName();  
            String strSmsc = ClientSettingsInterface.SMS.getSMSC();
            int nReferenceNumber = ClientSettingsInterface.SMS.getSmsReferenceNumber();
            int nValidity = ClientSettingsInterface.SMS.getSmsValidity();
            int nEncodingNatNumbers = ClientSettingsInterface.SMS.getSmsNatNumberEncoding();
            int nEncodingIntNumbers = ClientSettingsInterface.SMS.getSmsIntlNumberEncoding();

            // Fixed to true for the adapter-wide settings; the per-message delivery flags in
            // sipSmsSendReq come from getRequestDeliveryReports instead.
            boolean getDeliveryReport = true;
            
            Log.d(TAG, "MessagingAdapter.setSmsSettingsReq(): displayName: " + strDisplayName + ", smsc: " + strSmsc + 
            	  ", refNum: " + nReferenceNumber + ", validity: " + nValidity + ", encNatNum: " + nEncodingNatNumbers + ", encIntlNum: " + nEncodingIntNumbers);
            m_messaging.setSmsSettingsReq(strDisplayName, strSmsc, nReferenceNumber, getDeliveryReport, 
            		nValidity, nEncodingNatNumbers, nEncodingIntNumbers);

            // Because mLastUnreadMessagesNum starts at Integer.MAX_VALUE, this first refresh posts
            // the notification without ticker or sound.
            notifyUnreadMessages();
        }
    };
    

	private String getUriForExt(String extension) {
		StringBuffer strBuff = new StringBuffer();
		if( ClientSettingsInterface.SIP.getUriFormat() == SipSettings.OPTION_URI_FORMAT_SIP){
			strBuff.append("sip:");
			String uriTemplate = ClientSettingsInterface.Call.getCallUriTemplate();
			strBuff.append(extension);
			// Index 4 skips the "sip:" scheme of the template, which the builder has already
			// written.
			if(uriTemplate.length()>4){
				strBuff.append(uriTemplate.substring(4, uriTemplate.length()));
			}
		}else{
			strBuff.append("tel:");
			strBuff.append(extension);
		}
		return strBuff.toString();
	}
	
	/**
	 * Saves one outgoing SIP message for all recipients and hands it to the adapter. It returns
	 * without saving when the message text is missing or empty, when the recipient count is absent
	 * or not positive, or when the number and name lists differ in length.
	 */
	private void sipMessageSendReq(Intent i_Intent) {
        String contentId = i_Intent.getStringExtra("extra_conversation_id");
                               
        String strMessage;
        String messageContentTypeStr;
        int nMessageDataLength = 0;
        // Missing content type falls back to "application/message".
        if (i_Intent.hasExtra("extra_message_content_type_string")) {
        	messageContentTypeStr = i_Intent.getStringExtra("extra_message_content_type_string");
        }
        else {
        	messageContentTypeStr = "application/message";
        }
        if (i_Intent.hasExtra("extra_message_string")) {
        	
        	strMessage = i_Intent.getStringExtra("extra_message_string");
        	
        	if(strMessage != null && strMessage.length() > 0){
        		nMessageDataLength = strMessage.length();
        	} else return;
        }
        else{
        	return;
        }
        
        int nNumberOfRecipients;
        if (i_Intent.hasExtra("extra_message_recipients_num")) {
        	nNumberOfRecipients = i_Intent.getIntExtra("extra_message_recipients_num", 0);
        	// The count comes from its own extra and sizes the recipient arrays; it is not derived
        	// from the lists.
        	if (nNumberOfRecipients <= 0) return;
        }
        else return;
        
        String[] astrRecipientsNumbers;
        String[] astrRecipientsContactNames;
        if (i_Intent.hasExtra("extra_message_recipients_numbers_string_array") &&
        	i_Intent.hasExtra("extra_message_recipients_display_names_string_array")) {
        	// Cleared before refilling so only responses from this send's recipients are matched
        	// in sipMessageSendResp.
        	mLastSentSIPMessageURIsList.clear();
        	astrRecipientsNumbers = new String[nNumberOfRecipients];
        	astrRecipientsContactNames = new String[nNumberOfRecipients];
        	ArrayList<String> recipients = i_Intent.getStringArrayListExtra("extra_message_recipients_numbers_string_array");
        	ArrayList<String> displayNames = i_Intent.getStringArrayListExtra("extra_message_recipients_display_names_string_array");
        	// receiver's number and receivers name used for saving message to DB
        	StringBuffer recNumbers = new StringBuffer();
        	StringBuffer recNames = new StringBuffer();
        	// Recipients ["123","456"] with names ["A","B"] give URIs from getUriForExt,
        	// recNumbers "123;456" and recNames "A;B".
        	if(recipients.size() == displayNames.size())
        	{
	        	for(int i = 0; i < recipients.size(); i++)
	        	{
	        		String recipientNumber = NorlerelUtils.removeAllConfusingCharactersFromNumber(recipients.get(i));
	        		astrRecipientsNumbers[i] = getUriForExt(recipientNumber);
	        		astrRecipientsContactNames[i] = displayNames.get(i);
	        		mLastSentSIPMessageURIsList.add(getUriForExt(recipientNumber));
	        		// Semicolons inside a number or name are removed because ";" separates the
	        		// joined entries.
	        		recNumbers.append(recipientNumber.replace(";", ""));
	        		recNames.append(displayNames.get(i).replace(";", ""));
	        		if(recipients.size() > 1 && i < recipients.size() - 1){
	        			recNumbers.append(";");
	        			recNames.append(";");
	        		}
	        	}
        	}
        	else
        	{
        		return;
        	}
        	
        	// Saved as SENDING_INITIATED before the adapter call, so the row id can serve as the
        	// message id the adapter reports back.
        	MessagesData newMessageData = new MessagesData("", contentId, MessagesData.MESSAGE_TYPE_OUTGOING, MessagesData.MESSAGE_STATUS_SENDING_INITIATED, strMessage, System.currentTimeMillis(), 
        			"", recNumbers.toString(), recNames.toString(), MessagesData.MESSAGE_PROTOCOL_SIP_SMS, 
        			"", 0, 0, "", 
        			recNumbers.toString(), "", 0L, 0, 0, 0L, false, 
        			"", "", MessagesData.CONTENT_TYPE_MESSAGE, "", MessagesData.MESSAGE_GROUP_TYPE_NONE, MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE, "", "");
        	
        	long nNewMessageId;
        	// The same decision picks the store again in each callback, so both sides reach the
        	// same store while the default-app state is unchanged.
        	if( FgVoIP.getInstance().isDefaultMessagingApp())
        	{
        		// ContentUris.parseId reads the numeric last path segment of the returned row Uri.
        		nNewMessageId = ContentUris.parseId(mMessagesNativeInterface.saveMessageData(newMessageData));
        	}
        	else
        	{
        		nNewMessageId = ContentUris.parseId(mMessagesRepositoryInterface.saveMessageData(newMessageData));
        	}

        	// Remembered for sipMessageSendResp, which receives only the responding URI and not
        	// the message id.
        	nLastSentSIPMessageId = (int) nNewMessageId;
        	
        	// The adapter gets parallel arrays of URIs and display names in the same order as the
        	// intent lists.
        	m_messaging.sipMessageSendReq((int)nNewMessageId, nMessageDataLength, strMessage, messageContentTypeStr, nNumberOfRecipients, astrRecipientsNumbers, astrRecipientsContactNames);
        	
        	sendRefreshMessagingThread();
        }
		
	}

	/**
	 * Posted to the handler. Error code 0 sets SENDING_CONFIRMED and any other code SENDING_ERROR;
	 * the new status is written and broadcast with the stored conversation id.
	 */
	@Override
	public void sipMessageSendCnf(final int i_nErrorCode, final int i_nMessageId){
		handler.post(new Runnable() {
			public void run() {
				MessagesData messageData = null;
				if( FgVoIP.getInstance().isDefaultMessagingApp()) messageData = mMessagesNativeInterface.getMessageDataById(i_nMessageId);
				else messageData = mMessagesRepositoryInterface.getMessageDataById(i_nMessageId);
				// An id with no stored row is ignored.
				if(messageData != null)
				{
					if(i_nErrorCode == 0){
						messageData.mMessageStatus = MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED;
					}
					else
					{
						messageData.mMessageStatus = MessagesData.MESSAGE_STATUS_SENDING_ERROR;
					}
					if( FgVoIP.getInstance().isDefaultMessagingApp()) 
					{
						mMessagesNativeInterface.updateMessageStatus(i_nMessageId, messageData.mMessageStatus);
					}
					else 
					{
						mMessagesRepositoryInterface.updateMessageStatus(i_nMessageId, messageData.mMessageStatus);
					}
					
					messageChange(i_nMessageId, messageData.mMessageStatus, messageData.mConversationId);
	
				}
			}
		});
	}

	/**
	 * Acts only on status type 0 from a URI still in the pending list. It records that recipient's
	 * number as a sending success, marks the delivery report of the whole message as received and
	 * broadcasts CONFIRMED_RECEPTION.
	 */
	@Override
	public void sipMessageSendResp(final int i_nResponseStatusType, final String i_strSenderURIString, String i_strDisplayName)
	{
		// Membership is checked before posting, while the removal happens inside the posted
		// runnable.
		if(i_nResponseStatusType == 0 && mLastSentSIPMessageURIsList.contains(i_strSenderURIString))
    	{
			handler.post(new Runnable() {
				public void run() {
					// Removing the URI makes later responses from the same recipient fail the
					// check above.
					mLastSentSIPMessageURIsList.remove(i_strSenderURIString);
					if( FgVoIP.getInstance().isDefaultMessagingApp()){
						// Update sending success recipient
						mMessagesNativeInterface.updateLastMessageSendingSuccessListForMessageId(nLastSentSIPMessageId, extractUserNumberFromURI(i_strSenderURIString));
						// Update delivery report status for the whole message (in DB) - we need single delivery report for 
						// message, sent to multiple recipients
						mMessagesNativeInterface.updateDeliveryReportStatusForMessageToReceived(nLastSentSIPMessageId);
					}
					else{
						// Update sending success recipient
		    			mMessagesRepositoryInterface.updateLastMessageSendingSuccessListForMessageId(nLastSentSIPMessageId, extractUserNumberFromURI(i_strSenderURIString));
		    			// Update delivery report status for the whole message (in DB) - we need single delivery report for 
		    			// message, sent to multiple recipients
		    			mMessagesRepositoryInterface.updateDeliveryReportStatusForMessageToReceived(nLastSentSIPMessageId);
	
					}
					
	    			// get all relevant message data
	    			MessagesData messageData = null;
	    			if( FgVoIP.getInstance().isDefaultMessagingApp()) messageData = mMessagesNativeInterface.getMessageDataById(nLastSentSIPMessageId);
	    			else messageData = mMessagesRepositoryInterface.getMessageDataById(nLastSentSIPMessageId);
	    			if(messageData != null)
	    			{
	    				// The broadcast uses a fixed status instead of re-reading it from the
	    				// store.
	    				messageChange(nLastSentSIPMessageId,MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION,messageData.mConversationId);

	    			}
				}
	    	});
    	}
	}

	/**
	 * Posted to the handler. Text starting with "VMBOXUPDATE?" is a voicemail update; any other
	 * text, and a null or empty body, is stored as an incoming SIP message from the number inside
	 * the sender URI.
	 */
	@Override
	public void sipMessageReceivedInd(final int i_nErrorCode, final int i_nMessageDataLength,
			final String i_strMessage, final String i_strContentType, final String i_strSenderURI, final String i_strSenderDisplayName){
		this.handler.post(new Runnable() {
			public void run() {
				if (i_strMessage != null && !i_strMessage.equalsIgnoreCase("")) {
					Log.d(TAG, "sipMessageReceivedInd: StrMessage: " + i_strMessage + " ContentType: " + i_strContentType + " SenderUri: " + i_strSenderURI);
							
					// Splits the body on ";" and reads the fields at index 5 and 6 as key=value
					// pairs: the value of the first is the sender, and the value of the second is
					// parsed as the received time.
					if(i_strMessage.startsWith("VMBOXUPDATE?")) {
						// A VVM message
						String[] strArr = i_strMessage.split(";");
							
						strArr[4].toString().split("=");
							
						// The body must hold at least seven ";" fields with an "=" in the sixth
						// and seventh, or the indexing below throws inside the runnable.
						String[] strSender = strArr[5].toString().split("=");
							
						String[] strReceived = strArr[6].toString().split("=");

						// check the format
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:SS'Z'");
						Date rcvDate  = null;
						try {
							rcvDate = formatter.parse(strReceived[1]);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						Calendar cal = Calendar.getInstance();
						cal.setTime(rcvDate);
						cal.getTimeInMillis();
						
						// Stored count 2 becomes 3; the new count is written back, broadcast as an
						// int and passed as the string "3" to the notification.
						SharedPreferences prefs = getSharedPreferences(VVM_PREFS_NOTIF_COUNT, MODE_PRIVATE);
						int current_count = prefs.getInt("notif_count", 0);
						current_count++;
						
						SharedPreferences.Editor editor = getSharedPreferences(VVM_PREFS_NOTIF_COUNT, MODE_PRIVATE).edit();
						editor.putInt("notif_count", current_count);
						editor.commit();
						
						final String new_voicemail_count = String.valueOf(current_count);
						
						// Lets the main tab update its voicemail badge with the same count that
						// the notification shows.
						Intent intent = new Intent("MainTabActions.NotificationVvmIntent");
						intent.putExtra("new_voice_mail_numbers", current_count);
						sendBroadcast(intent);
						notifyUnreadVvmMessagesWork(new_voicemail_count, strSender[1], cal.getTimeInMillis());
					}
					else{
						// The sender number is the part of the URI between the four-character
						// scheme and '@', as extractUserNumberFromURI returns it.
						String senderNumber = extractUserNumberFromURI(i_strSenderURI);
						boolean senderInBlackList = false;
						// Messages from blocked contacts are still stored, but already read and
						// with the spam content type.
						if(MingleAccountContact.isContactBlocked(getApplicationContext(), senderNumber)){
							Log.d(TAG, "SIP MESSAGE received from blocked contact:" + senderNumber);
							senderInBlackList = true;
						}
						{
							// The first argument is the current time in whole seconds as a string,
							// while the message time is in milliseconds.
							MessagesData incomingMessageData = new MessagesData(Long.toString(System.currentTimeMillis()/1000), senderNumber, MessagesData.MESSAGE_TYPE_INCOMING,
									senderInBlackList? MessagesData.MESSAGE_STATUS_RECEIVED_AND_READ : MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD, 
									i_strMessage, System.currentTimeMillis(), "", senderNumber, i_strSenderDisplayName, MessagesData.MESSAGE_PROTOCOL_SIP_SMS, 
									"", 0, 0, "", "", "", 0L, 0, 0, 0L, false, 
									"", "", senderInBlackList? MessagesData.CONTENT_TYPE_SPAM_MESSAGE : MessagesData.CONTENT_TYPE_MESSAGE, "", MessagesData.MESSAGE_GROUP_TYPE_NONE, MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE, "", "");
							
							int messageId;
							if( FgVoIP.getInstance().isDefaultMessagingApp())
							{
								messageId = (int)ContentUris.parseId(mMessagesNativeInterface.saveMessageData(incomingMessageData));
							    // When old-message deletion is on, the sender's conversation is
							    // trimmed to the per-thread limit right after the insert, which
							    // can remove older rows.
							    if(ClientSettingsInterface.General.getDeleteOldMessages())
							    	mMessagesNativeInterface.deleteOldestConversationMessagesExceedingMaxNum(senderNumber, ClientSettingsInterface.General.getMsgPerThreadLimit());
							}
							else 
							{
								messageId = (int)ContentUris.parseId(mMessagesRepositoryInterface.saveMessageData(incomingMessageData));
							    if(ClientSettingsInterface.General.getDeleteOldMessages()) mMessagesRepositoryInterface.deleteOldestConversationMessagesExceedingMaxNum(senderNumber, ClientSettingsInterface.General.getMsgPerThreadLimit());								
							}

						    // Broadcast first so open views update, then the unread notification
						    // refresh is scheduled.
						    messageChange(messageId, incomingMessageData.mMessageStatus, senderNumber);
						    
						    notifyUnreadMessages();
						}
					}
				}
				else{  // message is null or empty
					// Null or empty bodies take the same path as normal text, so the stored
					// message body may be null or empty.
					String senderNumber = extractUserNumberFromURI(i_strSenderURI);
					boolean senderInBlackList = false;
					if(MingleAccountContact.isContactBlocked(getApplicationContext(), senderNumber)){
						Log.d(TAG, "SIP MESSAGE received from blocked contact:" + senderNumber);
						senderInBlackList = true;
					}
					{
						MessagesData incomingMessageData = new MessagesData(Long.toString(System.currentTimeMillis()/1000), senderNumber, MessagesData.MESSAGE_TYPE_INCOMING,
								senderInBlackList? MessagesData.MESSAGE_STATUS_RECEIVED_AND_READ : MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD, 
								i_strMessage, System.currentTimeMillis(), "", senderNumber, i_strSenderDisplayName, MessagesData.MESSAGE_PROTOCOL_SIP_SMS, 
								"", 0, 0, "", "", "", 0L, 0, 0, 0L, false, 
								"", "", senderInBlackList? MessagesData.CONTENT_TYPE_SPAM_MESSAGE : MessagesData.CONTENT_TYPE_MESSAGE, "", MessagesData.MESSAGE_GROUP_TYPE_NONE, MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE, "", "");
						
						int messageId;
						if( FgVoIP.getInstance().isDefaultMessagingApp())
						{
							messageId = (int)ContentUris.parseId(mMessagesNativeInterface.saveMessageData(incomingMessageData));
						    if(ClientSettingsInterface.General.getDeleteOldMessages())
						    	mMessagesNativeInterface.deleteOldestConversationMessagesExceedingMaxNum(senderNumber, ClientSettingsInterface.General.getMsgPerThreadLimit());
						}
						else 
						{
							messageId = (int)ContentUris.parseId(mMessagesRepositoryInterface.saveMessageData(incomingMessageData));
						    if(ClientSettingsInterface.General.getDeleteOldMessages()) mMessagesRepositoryInterface.deleteOldestConversationMessagesExceedingMaxNum(senderNumber, ClientSettingsInterface.General.getMsgPerThreadLimit());								
						}

					    messageChange(messageId, incomingMessageData.mMessageStatus, senderNumber);
					    
					    notifyUnreadMessages();
					}
				}
			}
		});
	}
	
    /**
     * Always carries the message id; the conversation id is added only when non-null and the
     * status only when not -1, so passing -1 leaves the status out.
     */
    public void messageChange(int messageId, int messageStatus, String conversationId){
        Intent i = new Intent();
        i.setAction("com.norlerel.android.rcs.im.ACTION_MESSAGE_CHANGED");
        i.putExtra("EXTRA_MESSAGE_ID", messageId);
        if(conversationId != null){
            i.putExtra("EXTRA_CONVERSATION_ID", conversationId);
        }
        // -1 is the caller's way of omitting the status extra.
        if(messageStatus != -1){
            i.putExtra("EXTRA_MESSAGE_STATUS", messageStatus);
        }
        sendBroadcast(i);
    }
	
	// SMS, both sending and receiving
	private void sipSmsSendReq(Intent i_Intent) {		
		// Sends legacy SMS one recipient at a time: each recipient gets its own stored message,
		// its own adapter request and its own change broadcast. An empty body or an empty
		// recipient set ends the request before anything is saved.
		String strMessage = i_Intent.getStringExtra("extra_message_string");
		
		if(TextUtils.isEmpty(strMessage)){
			return;
		}
		final int nMessageDataLength = strMessage.length();
		final ArrayList<String> recipients = i_Intent.getStringArrayListExtra("extra_message_recipients_numbers_string_array");
		final ArrayList<String> displayNames = i_Intent.getStringArrayListExtra("extra_message_recipients_display_names_string_array");
		// The third argument is passed as null here and again for each single recipient below.
		final MessageRecipients messageRecipients = MessageRecipients.getRecipients(recipients, displayNames, null);
		if(messageRecipients.isEmpty()){
			return;
		}
		
		// Each recipient gets its own message
		for(int i = 0; i < messageRecipients.size(); i++){
			// Wraps the i-th number and name into one-element lists so each stored message has
			// exactly one recipient.
			ArrayList<String> currentRecipients = new ArrayList<String>();
	    	currentRecipients.add(recipients.get(i));
	    	ArrayList<String> currentDisplayNames = new ArrayList<String>();
	    	currentDisplayNames.add(displayNames.get(i));
	    	final MessageRecipients singleRecipient = MessageRecipients.getRecipients(currentRecipients,
	    			currentDisplayNames, null);
	    	if(singleRecipient.isEmpty()){
	    		return;
	    	}
	    	
	    	// The delivery report flag comes from the settings; the service centre comes from the
	    	// "extra_service_center" extra, or from the configured SMSC when that extra is empty
	    	// or missing.
	    	boolean getDeliveryReport = ClientSettingsInterface.General.getRequestDeliveryReports();
	    	String strSipSmsServiceCenter = i_Intent.getStringExtra("extra_service_center");
	    	if(TextUtils.isEmpty(strSipSmsServiceCenter)){
	    	    strSipSmsServiceCenter = ClientSettingsInterface.SMS.getSMSC();
	    	}
	    	
			String[] achRecipient = new String[singleRecipient.size()];
			boolean[] deliveryReport = new boolean[singleRecipient.size()];
			String[] smscs = new String[singleRecipient.size()];
			
			int j=0;
			for(MessageRecipient recipient:singleRecipient)
			{
				// Numbers are converted to network form before they go to the adapter.
				achRecipient[j] = FgVoIP.getInstance().getFormatter().getNetworkPhone(recipient.number);
				deliveryReport[j] = getDeliveryReport;
				smscs[j] = strSipSmsServiceCenter;
				j++;
			}
	        final String conversationId = i_Intent.getStringExtra("extra_conversation_id");
	        // The conversation id is converted the same way and serves as the correspondent, the
	        // pruning key and the broadcast conversation id.
	        final String correspondent = FgVoIP.getInstance().getFormatter().getNetworkPhone(conversationId);
			final MessagesData messageData = new MessagesData("", correspondent, MessagesData.MESSAGE_TYPE_OUTGOING,  
					MessagesData.MESSAGE_STATUS_SENDING_INITIATED, strMessage, System.currentTimeMillis(), "", null, null, 
					MessagesData.MESSAGE_PROTOCOL_LEGACY_SMS, "", 0, getDeliveryReport ? MessagesData.DELIVERY_REPORT_REQUESTED : MessagesData.DELIVERY_REPORT_NOT_REQUESTED, 
					"", null, "", 0L, 0, 0, 0L, false,
					"", "", MessagesData.CONTENT_TYPE_MESSAGE, "", MessagesData.MESSAGE_GROUP_TYPE_NONE, 
					MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE, "", "");
			
			// Fills the message's recipient fields from the single-recipient set before the
			// unconfirmed list is copied from them.
			singleRecipient.setRecipients(messageData);
			messageData.mUnconfirmedSendingSuccess = messageData.mCorrespondentPhoneNumber; // Set unconfirmed delivery list init to all recipients
			
			Uri uri = null;
			if( FgVoIP.getInstance().isDefaultMessagingApp())
			{
				uri = mMessagesNativeInterface.saveMessageData(messageData);
			    if(ClientSettingsInterface.General.getDeleteOldMessages())
			    	mMessagesNativeInterface.deleteOldestConversationMessagesExceedingMaxNum(correspondent, ClientSettingsInterface.General.getMsgPerThreadLimit());
			}
			else 
			{	
				uri = mMessagesRepositoryInterface.saveMessageData(messageData);
			    if(ClientSettingsInterface.General.getDeleteOldMessages()) mMessagesRepositoryInterface.deleteOldestConversationMessagesExceedingMaxNum(correspondent, ClientSettingsInterface.General.getMsgPerThreadLimit());								
			}
			
			// The row id becomes the message id the adapter echoes in sipSmsSendCnf.
			int msgId = (int)ContentUris.parseId(uri);
			
			Log.d(TAG, "sipSmsSendReq: msgId: " + msgId + ", strMsg: " + strMessage + ", numRec: " + achRecipient.length);
			for(int k=0; k < achRecipient.length; k++){
				Log.d(TAG, " recipient: " + achRecipient[k]	+ ", delivery: " + deliveryReport[k] + ", smsc: " + smscs[k]);
			}
			// All three arrays have one element per recipient, in the same order.
			m_messaging.sipSmsSendReq(msgId, nMessageDataLength, strMessage, achRecipient.length,
					deliveryReport, achRecipient, smscs);
			
			messageChange(msgId, messageData.mMessageStatus, correspondent);
		}
	}

	/**
	 * Posted to the handler. When at least one recipient is reported and the message exists, it
	 * maps each last reference to the message id, marks the message SENDING_CONFIRMED and stores
	 * the final reference number in the settings.
	 */
	@Override
	public void sipSmsSendCnf(final int messageId, final int nErrorCode, final int  nRecipients, final int[]  aErr,
			final String[]  astrAddress, final int[]  anRefFirst, final int[]  anRefLast) {
		
		this.handler.post(new Runnable() {
			public void run() {
				
				Log.d(TAG, "sipSmsSendCnf: nMessageId: " + messageId + ", nErrorCode: " + nErrorCode + ", nRecipients: " + nRecipients);
				for(int i = 0; i < nRecipients; i++)
				{
					Log.d(TAG, i + ") strAddress: " + astrAddress[i] + ", err: " + aErr[i] + ", refFirst: " + anRefFirst[i] + ", refLastArray: " + anRefLast[i]);
				}
 
				// nRecipients of 0 leaves the store, the map and the saved reference number
				// unchanged.
				if(nRecipients > 0){
					MessagesData messageData = null;
					if(FgVoIP.getInstance().isDefaultMessagingApp()) messageData = mMessagesNativeInterface.getMessageDataById(messageId);
					else messageData = mMessagesRepositoryInterface.getMessageDataById(messageId);
					if(messageData != null){

						// add reference numbers to the map list
						for(int ref : anRefLast){
							// With anRefLast {42}, reference 42 now points to messageId, so a
							// later status indication carrying 42 finds this message.
							mLastSentSMSRerefenceMessageIds.put(ref, messageId);
						}

						if(FgVoIP.getInstance().isDefaultMessagingApp()) mMessagesNativeInterface.updateMessageStatus(messageId, MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED);
						else mMessagesRepositoryInterface.updateMessageStatus(messageId, MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED);
						
						// remember the last reference number
						ClientSettingsInterface.SMS.setSmsReferenceNumber(anRefLast[nRecipients-1]);
						
		    			// The last element, anRefLast[nRecipients-1], was saved to the settings
		    			// just above, so the reference sequence continues from there.
		    			messageChange(messageId, MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED, messageData.mConversationId);

					}
				}
			}
		});
	}

	/**
	 * Posted to the handler. An unknown reference is logged and dropped. A nonzero error removes
	 * the mapping and marks the message SENDING_ERROR; a delivery status marks the report
	 * received, records the address as a success, broadcasts and posts a delivery notification.
	 */
	@Override
	public void sipSmsStatusInd(final int nStatusType, final int nErrorCode, final int nRef, final String astrAddress) {
		this.handler.post(new Runnable() {
			public void run() {
				Log.d(TAG, "sipSmsStatusInd: nStatusType: " + nStatusType + ", nErrorCode: " + nErrorCode + ", nRef: " + nRef + ", strAddress: " + astrAddress);
				// Only references stored by sipSmsSendCnf can match, so an indication that arrives
				// before its confirmation is dropped.
				if(!mLastSentSMSRerefenceMessageIds.containsKey(nRef)){
					Log.e(TAG, "nRef " + nRef + " not found in cached message ids");
					return;
				}
				
				int nMessageId = mLastSentSMSRerefenceMessageIds.get(nRef);
				
				MessagesData messageData = null;
				if(FgVoIP.getInstance().isDefaultMessagingApp()) messageData = mMessagesNativeInterface.getMessageDataById(nMessageId);
				else messageData = mMessagesRepositoryInterface.getMessageDataById(nMessageId);

				if(messageData != null)
				{
					// The mapping is removed on error and on delivery; a status of any other type
					// with no error leaves it in place for a later indication.
					if(nErrorCode != 0){
						mLastSentSMSRerefenceMessageIds.remove(nRef);
						if(FgVoIP.getInstance().isDefaultMessagingApp()) mMessagesNativeInterface.updateMessageStatus(nMessageId, MessagesData.MESSAGE_STATUS_SENDING_ERROR);
						else mMessagesRepositoryInterface.updateMessageStatus(nMessageId, MessagesData.MESSAGE_STATUS_SENDING_ERROR);
						
	    			    messageChange(nMessageId, MessagesData.MESSAGE_STATUS_SENDING_ERROR, messageData.mConversationId);
					}
					else
					{
						// Only the delivery status type changes the message; other status types
						// with no error have no effect.
						if(nStatusType == MessagingAdapter.FGSIMM_STATUS_SMS_DELIVERY){
							Log.d(TAG, "sipSmsStatusInd: FGSIMM_STATUS_SMS_DELIVERY");
							
							if(FgVoIP.getInstance().isDefaultMessagingApp()) mMessagesNativeInterface.updateDeliveryReportStatusForMessageToReceived(nMessageId);
							else mMessagesRepositoryInterface.updateDeliveryReportStatusForMessageToReceived(nMessageId);
							
							mLastSentSMSRerefenceMessageIds.remove(nRef);
							
							if(FgVoIP.getInstance().isDefaultMessagingApp()) mMessagesNativeInterface.updateLastMessageSendingSuccessListForMessageId(nMessageId, astrAddress);
							else mMessagesRepositoryInterface.updateLastMessageSendingSuccessListForMessageId(nMessageId, astrAddress);
							
							messageChange(nMessageId, MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION, messageData.mConversationId);
							// Create notification for delivery report
							notifySmsDeliveryReportReceived(nMessageId); 

						}
					}
				}
			}
		});
	}

	/**
	 * Posted to the handler. Builds the conversation number from the sender address, handles the
	 * voicemail text as a counter update only, and otherwise stores the SMS as incoming,
	 * broadcasts the change and schedules the unread refresh.
	 */
	@Override
	public void sipSmsReceivedInd(final int nIndicationType, final int nMessageDataLength, final boolean nStoreMsg, 
										final String strMessage, final String strSenderAddress) {
		this.handler.post(new Runnable() {
			public void run() {
				Log.d(TAG, "sipSmsReceivedInd: nIndicationType: " + nIndicationType + ", pMsg: " + strMessage + ", address: " + strSenderAddress + " nStoreMsg: "+nStoreMsg );
				// verify the returned number
				String strNumberToSearch = "";
				// Only addresses with a leading "0" get a search number, the address without that
				// digit; any other address leaves it empty and none of the branches below match.
				if (strSenderAddress.startsWith("0")){
					strNumberToSearch = strSenderAddress.substring(1);
				}
				String correspondent = strSenderAddress;
				// The default conversation number is the network form of the address, while the
				// correspondent keeps the raw address.
				String strNationalNumber = FgVoIP.getInstance().getFormatter().getNetworkPhone(strSenderAddress);

				// A USSD voicemail reply only updates the VVM counter
				if (nStoreMsg == false && strMessage.contains("VoiceMail received: Call 123 for more"))
				{
					updateVMMessage();
				}
				else
				{

					// Fixed numbers that, after the leading zero is removed, are kept as they are
					// instead of being converted.
					String[] calledAddress = new String[5];
					
					calledAddress[0] = "12345121";
					calledAddress[1] = "12345122";
					calledAddress[2] = "12345124";
					calledAddress[3] = "12345151";
					calledAddress[4] = "123451220";	
					
					// "01234" gives "1234"; a length from 2 to 5 makes "1234" both the
					// conversation number and the correspondent, skipping network formatting.
					if ((strNumberToSearch.length() == 2) || (strNumberToSearch.length() == 3)
							|| (strNumberToSearch.length() == 4 || strNumberToSearch.length() == 5))
					{
						strNationalNumber = strNumberToSearch;
						correspondent = strNumberToSearch;			
					}
					else if ((strNumberToSearch.length() == 8) && (Arrays.asList(calledAddress).contains(strNumberToSearch)))
					{
						strNationalNumber = strNumberToSearch;
						correspondent = strNumberToSearch;			
					} 
					
					else if ((strNumberToSearch.length() == 9) && (Arrays.asList(calledAddress).contains(strNumberToSearch)))
					{
						strNationalNumber = strNumberToSearch;
						correspondent = strNumberToSearch;			
					} 
					
				// The blocked check uses the correspondent, which may be the stripped number from
				// above.
				boolean senderInBlackList = false;
				if(MingleAccountContact.isContactBlocked(getApplicationContext(), correspondent)){
					senderInBlackList = true;
				}
				// The display name is the address itself only when the whole address is letters,
				// and empty otherwise.
				MessagesData messageData = new MessagesData(Long.toString(System.currentTimeMillis()/1000), strNationalNumber, MessagesData.MESSAGE_TYPE_INCOMING, 
						senderInBlackList? MessagesData.MESSAGE_STATUS_RECEIVED_AND_READ : MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD, 
						strMessage, System.currentTimeMillis(), "", correspondent, checkIsAddressContainLetter(correspondent) ? correspondent : "", MessagesData.MESSAGE_PROTOCOL_LEGACY_SMS, 
						"", 0, 0, "", "", "", 0L, 0, 0, 0L, false, 
						"", "", senderInBlackList? MessagesData.CONTENT_TYPE_SPAM_MESSAGE : MessagesData.CONTENT_TYPE_MESSAGE, "", MessagesData.MESSAGE_GROUP_TYPE_NONE, 
						MessagesData.MESSAGE_GROUP_CHAT_MAX_SIZE, "", "");
				
				int messageId;
				if( FgVoIP.getInstance().isDefaultMessagingApp())
				{
					messageId = (int)ContentUris.parseId(mMessagesNativeInterface.saveMessageData(messageData));
				    if(ClientSettingsInterface.General.getDeleteOldMessages())
				    	mMessagesNativeInterface.deleteOldestConversationMessagesExceedingMaxNum(strNationalNumber, ClientSettingsInterface.General.getMsgPerThreadLimit());								
				}
				else 
				{
				    messageId = (int)ContentUris.parseId(mMessagesRepositoryInterface.saveMessageData(messageData));
				    if(ClientSettingsInterface.General.getDeleteOldMessages()) 
				    {
				    	mMessagesRepositoryInterface.deleteOldestConversationMessagesExceedingMaxNum(strNationalNumber, ClientSettingsInterface.General.getMsgPerThreadLimit());
				    }
				}

				// The broadcast conversation id is the national number, matching the key used to
				// store and trim the thread.
				messageChange(messageId, messageData.mMessageStatus, strNationalNumber);

				//notify the user by status bar icon
				notifyUnreadMessages();
				}
			}
		});
		
	}

	/**
	 * Returns the characters between index 4 and the first '@'. "sip:1234@domain" has '@' at index
	 * 8 and gives "1234". A null or empty URI, no '@', or an '@' at index 4 or earlier gives null.
	 */
	private String extractUserNumberFromURI(String i_strURI){
		if(i_strURI != null && i_strURI.length() > 0){
			StringBuffer number = new StringBuffer();
			int uriAtIndex = i_strURI.indexOf('@');
			// The lower bound assumes a four-character scheme such as "sip:" in front of the user
			// part.
			if(uriAtIndex > 4 && uriAtIndex < i_strURI.length()){
				number.append(i_strURI.subSequence(4, uriAtIndex));
				return number.toString();
			}
		}
		return null;
	}
    
    /**
     * Looks up the name and photo for a number; a non-empty given name overrides the looked-up
     * one, and when both are empty the number itself is used as the display name.
     */
    private ContactLookup getContactDisplayData(String i_strContactId, String i_strDisplayName){
    	ContactLookup contact = PhoneNumberLookupUtils.getNameAndAvatarFromPhoneNumber(this, i_strContactId);
    	// the given display name overrides the looked up one
    	if(!TextUtils.isEmpty(i_strDisplayName)){
    		contact.displayName = i_strDisplayName;
    	}
    	if(TextUtils.isEmpty(contact.displayName)){
    		contact.displayName = i_strContactId;
    	}
    	return contact;
    }
    
	// Notify unread messages await for user to review
    private int mLastUnreadMessagesNum = Integer.MAX_VALUE;
    /**
     * Set when the user swipes the unread notification away and cleared whenever a notification is
     * posted again; the SMS and voicemail paths both read and reset it.
     */
    private boolean mLastUnreadMessagesNotifCanceled = false;
    /**
     * One builder is shared by the SMS and voicemail notifications, so a setting left by one path
     * stays on it until the other path overwrites it.
     */
    private NotificationCompat.Builder mUnreadMessagesNotifBuilder = null;
    /**
     * With incoming notifications turned off, only the count is reset to 0 and nothing is posted
     * or cancelled. Otherwise the refresh is debounced: three calls within a second lead to a
     * single run, one second after the last call.
     */
    private void notifyUnreadMessages(){
    	if(!ClientSettingsInterface.General.getNotifyIncoming()){
    		mLastUnreadMessagesNum = 0;
    	}else{
        	// Cancel any previous scheduled callback
        	handler.removeCallbacks(notifyUnreadMessagesRunnable);
    		// Schedule delayed callback to notify after other operations are performed
    		handler.postDelayed(notifyUnreadMessagesRunnable, 1000);
    	}
    }
    /**
     * Kept as a field so removeCallbacks can find the pending instance.
     */
    private Runnable notifyUnreadMessagesRunnable = new Runnable() {
        public void run() {
            notifyUnreadMessagesWork();
        }
    };
    /**
     * Holds the last scheduled voicemail runnable so a newer request can cancel it.
     */
    NotifyUnreadVvmMessagesRunnable pendingVvmNotifRunnable;
    /**
     * Same one-second debounce as notifyUnreadMessages; only the intent of the last request within
     * the window is shown.
     */
    private void notifyUnreadVvmMessages(Intent intent){
    	// Cancel any previous scheduled callback
    	if(pendingVvmNotifRunnable != null){
        	handler.removeCallbacks(pendingVvmNotifRunnable);
    	}
		// Schedule delayed callback to notify after other operations are performed
    	pendingVvmNotifRunnable = new NotifyUnreadVvmMessagesRunnable(intent);
		handler.postDelayed(pendingVvmNotifRunnable, 1000);
    }

    /**
     * Counts unread ids in the active store. Zero cancels the notification. A count no higher than
     * the last one after a swipe-away keeps it hidden. Otherwise it posts the notification and
     * plays sound only when the count rose; because the last count starts at Integer.MAX_VALUE,
     * the first post after creation is silent.
     */
    private void notifyUnreadMessagesWork(){
    	
    	List<Integer> unreadMsgsIds = null;
    	
    	if( FgVoIP.getInstance().isDefaultMessagingApp()) unreadMsgsIds = mMessagesNativeInterface.getIdsOfUnreadMessages();
    	else unreadMsgsIds = mMessagesRepositoryInterface.getIdsOfUnreadMessages();
    	
    	// A null id list counts as no unread messages.
    	int numberOfUnreadMsgs = unreadMsgsIds != null? unreadMsgsIds.size() : 0;
    	if(numberOfUnreadMsgs == 0){
  		    mNotificationManager.cancel(NOTIFICATION_UNREAD_MESSAGES);
  		    mLastUnreadMessagesNum = 0;
    	}else if(mLastUnreadMessagesNotifCanceled && numberOfUnreadMsgs <= mLastUnreadMessagesNum){
    		// Do nothing
    		mLastUnreadMessagesNum = numberOfUnreadMsgs;
    	}else{
    		mLastUnreadMessagesNotifCanceled = false;
    		// The notification shows the last message on the list
    		MessagesData lastIncomingMessageRetrievedFromDb = null;
    		
    		if( FgVoIP.getInstance().isDefaultMessagingApp()) 
    		{
    			// The last id in the returned list is the one whose message the notification
    			// shows.
    			lastIncomingMessageRetrievedFromDb = mMessagesNativeInterface.getMessageDataById(unreadMsgsIds.get(numberOfUnreadMsgs - 1));
    		}
    		else 
    		{
    			lastIncomingMessageRetrievedFromDb = mMessagesRepositoryInterface.getMessageDataById(unreadMsgsIds.get(numberOfUnreadMsgs - 1));
    		}
			
       		StringBuffer buffToSetTitle = new StringBuffer();
       		StringBuffer buffToSetText = new StringBuffer();
   			// Name and photo come from the stored correspondent number, with the stored name
   			// taking priority.
   			final ContactLookup contact = getContactDisplayData(lastIncomingMessageRetrievedFromDb.mCorrespondentPhoneNumber,lastIncomingMessageRetrievedFromDb.mCorrespondentName);
				
   			// The colour, small icon and delete intent are set only when the shared builder is
   			// first created on this path.
   			if(mUnreadMessagesNotifBuilder == null){
   		        mUnreadMessagesNotifBuilder = new NotificationCompat.Builder(this);
   		        mUnreadMessagesNotifBuilder.setColor(getApplicationContext().getResources().getColor(R.color.app_main));
   		        mUnreadMessagesNotifBuilder.setSmallIcon(R.drawable.sms_icon);

   		        Intent intent = new Intent(this, MessagingService.class);
   		        intent.setAction("InternalIntents.CanceledSmsNotification");
   		        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same action and
   		        // request code 0.
   		        PendingIntent iIntentOnDeleteNotification = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
   		        mUnreadMessagesNotifBuilder.setDeleteIntent(iIntentOnDeleteNotification);
   			}

   			// One unread message shows the sender and body with the contact photo or the launcher
   			// icon; more show the count with a generic text and the launcher icon.
   			if(numberOfUnreadMsgs == 1){
   				buffToSetTitle.append(contact.displayName);
   				buffToSetText.append(lastIncomingMessageRetrievedFromDb.mMessageBody);

   		        //setup picture and according text
   		        if(contact.photo != null){
   		        	mUnreadMessagesNotifBuilder.setLargeIcon(contact.photo);
   		        }else{
   		        	mUnreadMessagesNotifBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher));
   		        }
   			}else{
   				buffToSetTitle.append(numberOfUnreadMsgs).append(" ").append(getText(R.string.notification_received_another_sip_sms_message));
   				buffToSetText.append(getString(R.string.notification_received_another_details));
   		        mUnreadMessagesNotifBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher));
   			}
   			
   	        mUnreadMessagesNotifBuilder.setContentTitle(buffToSetTitle);
   	        mUnreadMessagesNotifBuilder.setContentText(buffToSetText);
   	        // The timestamp is the shown message's stored time, not the time of the refresh.
   	        mUnreadMessagesNotifBuilder.setWhen(lastIncomingMessageRetrievedFromDb.mMessageTime);

   	        // Create the contentIntent.
   	        Intent viewMessagesIntent = new Intent(this, MessagingService.class);
   	        viewMessagesIntent.setAction("InternalIntents.NavigateToMessagesDialog");
   	        viewMessagesIntent.putExtra("InternalIntents.NavigateToConversation", lastIncomingMessageRetrievedFromDb.mConversationId);
   	        viewMessagesIntent.putExtra("InternalIntents.NavigateToMessagesUnopenedNumExtra", numberOfUnreadMsgs);
   	        // The tap goes back to this service, which opens the conversation of the shown
   	        // message.
   	        PendingIntent viewIntent = PendingIntent.getService(this, 0, viewMessagesIntent, PendingIntent.FLAG_CANCEL_CURRENT);

   	        mUnreadMessagesNotifBuilder.setContentIntent(viewIntent);

   	        // Ticker, defaults and sound are cleared on every refresh so that updates stay silent
   	        // unless the count rose.
   	        mUnreadMessagesNotifBuilder.setTicker(null);
   	        mUnreadMessagesNotifBuilder.setDefaults(0);
   	        mUnreadMessagesNotifBuilder.setSound(null);
   			
   	        // Sound only when new messages arrived
   	        if(numberOfUnreadMsgs > mLastUnreadMessagesNum){
   		        // lights and sound
   				mUnreadMessagesNotifBuilder.setTicker(buffToSetTitle);
   				String strDefaultRingtoneUri = ClientSettingsInterface.General.getNotificationRingtone();
               	// The default ringtone setting uses all system defaults; any other value keeps
               	// lights and vibration and plays that URI, and an empty value plays no sound.
               	if(strDefaultRingtoneUri.equals(ClientSettingsDefaults.SMS_NOTIFICATIONS_RINGTONE)){
   					mUnreadMessagesNotifBuilder.setDefaults(Notification.DEFAULT_ALL);
   				}else{
   					mUnreadMessagesNotifBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
       				if(strDefaultRingtoneUri.length() > 0){
       					mUnreadMessagesNotifBuilder.setSound(Uri.parse(strDefaultRingtoneUri));
       				}
   				}
   	        }
   	        // do not auto clear, cancel manually when messages are updated
   			mUnreadMessagesNotifBuilder.setAutoCancel(false);
   			Notification notif = mUnreadMessagesNotifBuilder.build();
   			mNotificationManager.notify(NOTIFICATION_UNREAD_MESSAGES, notif);
   			// Updated only after posting, so the next refresh compares against the count that was
   			// actually shown.
   			mLastUnreadMessagesNum = numberOfUnreadMsgs;
    	}
    }
    
    /**
     * Cancels only when an id was recorded, then records that none is shown.
     */
    private void clearActiveNewSipSmsReceivedNotification(){
    	if(mCurrentNewSipSmsNotificationPresented > 0){
            mNotificationManager.cancel(mCurrentNewSipSmsNotificationPresented);
    		mCurrentNewSipSmsNotificationPresented = 0;
    	}
    }
    
    /**
     * Posts a separate notification for each delivery report, titled with the delivery report text
     * and showing the recipient's contact name; an unknown message id posts nothing.
     */
    private void notifySmsDeliveryReportReceived(int nMessageId) {
    	MessagesData messageData = null;
    	
    	if(FgVoIP.getInstance().isDefaultMessagingApp())
    		messageData = mMessagesNativeInterface.getMessageDataById(nMessageId);
    	else 
    		messageData = mMessagesRepositoryInterface.getMessageDataById(nMessageId);
    	
    	if(messageData != null){
    		// The first report after a reset uses 1001 and each later one the next id, so earlier
    		// reports stay visible.
    		if(mCurrentSmsDeliveryReportNotificationPresented == 0){
    			mCurrentSmsDeliveryReportNotificationPresented = NOTIFICATION_NEW_SMS_DELIVERY_REPORT_RECEIVED_START;
        	}else{
        		mCurrentSmsDeliveryReportNotificationPresented++;
        	}
    		// The contact name comes from the phone contacts, falling back to the number or the
    		// unknown string.
    		String strTitle = getDisplayNameFromNumber(messageData.mCorrespondentPhoneNumber);
            final StringBuffer buffTitle = new StringBuffer();
            buffTitle.append(getText(R.string.notification_received_delivery_report));
            
            final StringBuffer buffDetails = new StringBuffer();
            buffDetails.append(strTitle);
            
    		// Set the icon, scrolling text and timestamp
            final int icon = R.drawable.sms_icon;
            final long when = System.currentTimeMillis();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            
            // Create the contentIntent.
            Intent viewMessagesIntent = new Intent(this, MessagingService.class);
            viewMessagesIntent.setAction("InternalIntents.NavigateToMessageDeliveryReport");
            viewMessagesIntent.putExtra("InternalIntents.NavigateToConversation", messageData.mConversationId);
            // FLAG_UPDATE_CURRENT keeps the existing pending intent and replaces its extras with
            // this conversation id.
            PendingIntent viewIntent = PendingIntent.getService(this, 0, viewMessagesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            Notification notification =
            	builder.setContentIntent(viewIntent)
	        .setSmallIcon(icon)
	        .setTicker(buffTitle.toString())
	        .setWhen(when)
	        .setAutoCancel(true)
	        .setContentTitle(buffTitle.toString())
	        .setContentText(buffDetails.toString())
	        .build();

            String strDefaultRingtoneUri = ClientSettingsInterface.General.getNotificationRingtone();
	        // The sound rule matches the unread notification, but here it is applied to the built
	        // notification's fields.
	        if(strDefaultRingtoneUri.equals(ClientSettingsDefaults.SMS_NOTIFICATIONS_RINGTONE)){
	        	notification.defaults = Notification.DEFAULT_ALL;
	        }else{
				notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
				if(strDefaultRingtoneUri.length() > 0){
					notification.sound = Uri.parse(strDefaultRingtoneUri);
				}
	        }
            
	        // Also set through setAutoCancel above; a tap dismisses the report.
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        
            // The id advanced above, so this adds a notification instead of replacing the previous
            // one.
            mNotificationManager.notify(mCurrentSmsDeliveryReportNotificationPresented, notification);
    	}
	}

	/**
	 * Cancels every id from 1001 up to and including the last one used, then resets the counter to
	 * 0.
	 */
	private void clearAllSmsDeliveryReceivedNotifications(){
		if(mCurrentSmsDeliveryReportNotificationPresented > 0){
			// The upper bound is the current id plus one because the range includes the last used
			// id.
			for(int nSmsDeliveryReportNotifNdx = NOTIFICATION_NEW_SMS_DELIVERY_REPORT_RECEIVED_START ; nSmsDeliveryReportNotifNdx < mCurrentSmsDeliveryReportNotificationPresented + 1 ; nSmsDeliveryReportNotifNdx++){
				mNotificationManager.cancel(nSmsDeliveryReportNotifNdx);
			}
			mCurrentSmsDeliveryReportNotificationPresented = 0;
		}
	}
		
	/**
	 * Resolves a number to a contact name through the phone lookup filter URI; an empty number
	 * gives the unknown string, and a query with no rows or no name column gives the number
	 * itself.
	 */
	private String getDisplayNameFromNumber(String strNumber) {
		 	String retunedDisplayName;
	        if (TextUtils.isEmpty(strNumber)) {
	        	retunedDisplayName = getString(R.string.unknown);
	        } else {
	    		// The number is URI-encoded so characters like '+' or '#' do not break the path.
	    		Uri oContactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strNumber));
	    		Cursor oCursor = getContentResolver().query(oContactUri, CONTACT_PROJECTION, null, null, null);
	    		int nCount = oCursor.getCount();
	    		
	    		int nColumIndex = oCursor.getColumnIndex(
	                    PhoneLookup.DISPLAY_NAME);
	    		
	    		// A missing column and an empty result both fall back to the number.
	    		if (nColumIndex > -1) {
		    		if (nCount > 0) {
		    			oCursor.moveToFirst();
		    			retunedDisplayName = oCursor.getString(nColumIndex);
		    		}else{
		    			retunedDisplayName = strNumber;
		    		}
	    		}else{
	    			retunedDisplayName = strNumber;
	    		}
	    		
	    		oCursor.close();
	        }
	        
	        return retunedDisplayName;
	    }
	 
	 /**
	  * Columns requested by getDisplayNameFromNumber; only the display name is read.
	  */
	 static final String[] CONTACT_PROJECTION = new String[] {
		 PhoneLookup.NUMBER,
		 PhoneLookup.DISPLAY_NAME,
	    };
	 
	 /**
	  * Pattern.matches needs the whole string to match, so "ABC" gives true while "AB1" and ""
	  * give false.
	  */
	 private boolean checkIsAddressContainLetter(String strAddress){
		 boolean isLetterExisted = false;
		 
		 String pattern = "[a-zA-Z]+";
		 
		 // No letter anywhere in the address is enough on its own; every character must be a
		 // letter.
		 isLetterExisted = Pattern.matches(pattern, strAddress);
		 
		 return isLetterExisted;
	 }
    
	// VVM message updates
	public void updateVMMessage(){
		// The notification time is taken now, since this path has no received time from the
		// network.
		long receivedTime = Calendar.getInstance().getTimeInMillis();
		int count = 0;
		if (DEBUG)Log.d(TAG,  "updateVMMessage");

		SharedPreferences prefs = getSharedPreferences(VVM_PREFS_NOTIF_COUNT, MODE_PRIVATE);
		count = prefs.getInt("notif_count", 0);
		count++;

	
		SharedPreferences.Editor editor = getSharedPreferences(
				VVM_PREFS_NOTIF_COUNT, MODE_PRIVATE).edit();
		editor.putInt("notif_count", count);
		editor.commit();
		Log.d(TAG, "updateVMMessage count: "+count);
		// Increments the stored counter by one (2 becomes 3) and passes the new value straight to
		// the notification.
		notifyUnreadVvmMessagesDetails(count, receivedTime);
	}
	
	/**
	 * Shows the voicemail notification from the intent's extras. The count is parsed from the
	 * string extra "new_voice_mail_numbers", and the last shown count and swipe-away flag are
	 * shared with the SMS notification.
	 */
	private void notifyUnreadVvmMessagesWork(Intent intent){
		
		// The extra must hold a decimal string; a null or non-numeric value throws
		// NumberFormatException.
		int numberOfUnreadMsgs = Integer.parseInt(intent.getStringExtra("new_voice_mail_numbers"));
		String sender = intent.getStringExtra("new_voice_mail_sender");
		intent.getStringExtra("new_voice_mail_time");
		
    	// Same three cases as the SMS path: 0 cancels, a count no higher than the last after a
    	// swipe-away stays hidden, anything else is posted.
    	if(numberOfUnreadMsgs == 0){
  		    mNotificationManager.cancel(NOTIFICATION_UNREAD_VVM_MESSAGES);
  		    mLastUnreadMessagesNum = 0;
    	}else if(mLastUnreadMessagesNotifCanceled && numberOfUnreadMsgs <= mLastUnreadMessagesNum){
    		// Do nothing
    		mLastUnreadMessagesNum = numberOfUnreadMsgs;
    	}else{
    		mLastUnreadMessagesNotifCanceled = false;

    			StringBuffer buffToSetTitle = new StringBuffer();
    			StringBuffer buffToSetText = new StringBuffer();

    			// The sender's contact name and photo are used only when a single voicemail is
    			// counted.
    			final ContactLookup contact = getContactDisplayData(sender, "");
				
    			if(mUnreadMessagesNotifBuilder == null){
    		        mUnreadMessagesNotifBuilder = new NotificationCompat.Builder(this);
    		        mUnreadMessagesNotifBuilder.setSmallIcon(R.drawable.sms_icon);

    		        Intent intentOnDeleteNotif = new Intent(this, MessagingService.class);
    		        intentOnDeleteNotif.setAction("InternalIntents.CanceledSmsNotification");
    		        PendingIntent iIntentOnDeleteNotification = PendingIntent.getService(this, 0, intentOnDeleteNotif, PendingIntent.FLAG_CANCEL_CURRENT);
    		        mUnreadMessagesNotifBuilder.setDeleteIntent(iIntentOnDeleteNotification);
    			}

    			if(numberOfUnreadMsgs == 1){
            		buffToSetTitle.append(contact.displayName);
            		
            		buffToSetText.append("New Voice mail");

    		        //setup picture and according text
    		        mUnreadMessagesNotifBuilder.setLargeIcon(contact.photo);
    			}else{
    				buffToSetTitle.append(numberOfUnreadMsgs).append(" ").append("New Voice mail");
    				buffToSetText.append("Press for details");
    				mUnreadMessagesNotifBuilder.setLargeIcon(null);
    			}
    			
    	        mUnreadMessagesNotifBuilder.setContentTitle(buffToSetTitle);
    	        mUnreadMessagesNotifBuilder.setContentText(buffToSetText);

    	        // Create the contentIntent.
    	        PendingIntent viewIntent = PendingIntent.getActivity(this, 0, FgVoIP.createVvmUpdateIntent(), PendingIntent.FLAG_CANCEL_CURRENT);

    	        // The tap opens the activity intent built by FgVoIP.createVvmUpdateIntent.
    	        mUnreadMessagesNotifBuilder.setContentIntent(viewIntent);

    	        mUnreadMessagesNotifBuilder.setTicker(null);
    	        mUnreadMessagesNotifBuilder.setDefaults(0);
    	        mUnreadMessagesNotifBuilder.setSound(null);
    			
    	        // Sound only when new messages arrived
    	        if(numberOfUnreadMsgs > mLastUnreadMessagesNum){
    		        // lights and sound
    				mUnreadMessagesNotifBuilder.setTicker(buffToSetTitle);
    				String strDefaultRingtoneUri = ClientSettingsInterface.General.getNotificationRingtone();
	            	if(strDefaultRingtoneUri.equals(ClientSettingsDefaults.SMS_NOTIFICATIONS_RINGTONE)){
	    				mUnreadMessagesNotifBuilder.setDefaults(Notification.DEFAULT_ALL);
	    			}else{
	    				mUnreadMessagesNotifBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
	    				if(strDefaultRingtoneUri.length() > 0){
	    					mUnreadMessagesNotifBuilder.setSound(Uri.parse(strDefaultRingtoneUri));
	    				}
	    			}
    	        }
    	        // Unlike the unread messages notification, this one is dismissed by a tap.
    	        mUnreadMessagesNotifBuilder.setAutoCancel(true);
    	        
				Notification notif = mUnreadMessagesNotifBuilder.build();
				mNotificationManager.notify(NOTIFICATION_UNREAD_VVM_MESSAGES, notif);
				mLastUnreadMessagesNum = numberOfUnreadMsgs;
    	}
	}
	
/**
 * Same logic as the intent overload, with the count as a string, an explicit sender and a
 * notification timestamp; called from the "VMBOXUPDATE?" branch with the incremented counter.
 */
private void notifyUnreadVvmMessagesWork(String strNewVoiceMailNumbers, String strNewVoiceMailSender, long msgReceivedTime){
		
		int numberOfUnreadMsgs = Integer.parseInt(strNewVoiceMailNumbers);
		
    	if(numberOfUnreadMsgs == 0){
  		    mNotificationManager.cancel(NOTIFICATION_UNREAD_VVM_MESSAGES);
  		    mLastUnreadMessagesNum = 0;
    	}else if(mLastUnreadMessagesNotifCanceled && numberOfUnreadMsgs <= mLastUnreadMessagesNum){
    		// Do nothing
    		mLastUnreadMessagesNum = numberOfUnreadMsgs;
    	}else{
    		mLastUnreadMessagesNotifCanceled = false;

    			StringBuffer buffToSetTitle = new StringBuffer();
    			StringBuffer buffToSetText = new StringBuffer();

    			final ContactLookup contact = getContactDisplayData(strNewVoiceMailSender, "");
				
    			if(mUnreadMessagesNotifBuilder == null){
    		        mUnreadMessagesNotifBuilder = new NotificationCompat.Builder(this);
    		        mUnreadMessagesNotifBuilder.setSmallIcon(R.drawable.sms_icon);

    		        Intent intentOnDeleteNotif = new Intent(this, MessagingService.class);
    		        intentOnDeleteNotif.setAction("InternalIntents.CanceledSmsNotification");
    		        PendingIntent iIntentOnDeleteNotification = PendingIntent.getService(this, 0, intentOnDeleteNotif, PendingIntent.FLAG_CANCEL_CURRENT);
    		        mUnreadMessagesNotifBuilder.setDeleteIntent(iIntentOnDeleteNotification);
    			}

    			if(numberOfUnreadMsgs == 1){
            		buffToSetTitle.append(contact.displayName);
            		
            		buffToSetText.append("New Voice mail");

    		        //setup picture and according text
    		        mUnreadMessagesNotifBuilder.setLargeIcon(contact.photo);
    			}else{
    				buffToSetTitle.append(numberOfUnreadMsgs).append(" ").append("New Voice mail");
    				buffToSetText.append("Press for details");
    				mUnreadMessagesNotifBuilder.setLargeIcon(null);
    			}
    			
    	        mUnreadMessagesNotifBuilder.setContentTitle(buffToSetTitle);
    	        mUnreadMessagesNotifBuilder.setContentText(buffToSetText);
    	        // The time parsed from the voicemail update becomes the notification timestamp.
    	        mUnreadMessagesNotifBuilder.setWhen(msgReceivedTime);

    	        // Create the contentIntent.
    	        PendingIntent viewIntent = PendingIntent.getActivity(this, 0, FgVoIP.createVvmUpdateIntent(), PendingIntent.FLAG_CANCEL_CURRENT);

    	        mUnreadMessagesNotifBuilder.setContentIntent(viewIntent);

    	        mUnreadMessagesNotifBuilder.setTicker(null);
    	        mUnreadMessagesNotifBuilder.setDefaults(0);
    	        mUnreadMessagesNotifBuilder.setSound(null);
    			
    	        // Sound only when new messages arrived
    	        if(numberOfUnreadMsgs > mLastUnreadMessagesNum){
    		        // lights and sound
    				mUnreadMessagesNotifBuilder.setTicker(buffToSetTitle);
    				String strDefaultRingtoneUri = ClientSettingsInterface.General.getNotificationRingtone();
	            	if(strDefaultRingtoneUri.equals(ClientSettingsDefaults.SMS_NOTIFICATIONS_RINGTONE)){
	    				mUnreadMessagesNotifBuilder.setDefaults(Notification.DEFAULT_ALL);
	    			}else{
	    				mUnreadMessagesNotifBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
	    				if(strDefaultRingtoneUri.length() > 0){
	    					mUnreadMessagesNotifBuilder.setSound(Uri.parse(strDefaultRingtoneUri));
	    				}
	    			}
    	        }
    	        mUnreadMessagesNotifBuilder.setAutoCancel(true);
    	        
				Notification notif = mUnreadMessagesNotifBuilder.build();
				mNotificationManager.notify(NOTIFICATION_UNREAD_VVM_MESSAGES, notif);
				mLastUnreadMessagesNum = numberOfUnreadMsgs;
    	}
	}

	/**
	 * Voicemail notification used for the SMS voicemail text: no contact lookup, resource strings
	 * for title and text, and a tap that starts ACTION_MWI_MESSAGE_RECEIVED on this service.
	 */
	private void notifyUnreadVvmMessagesDetails(int nNumber, long msgReceivedTime){

		if(nNumber == 0){
	  		    mNotificationManager.cancel(NOTIFICATION_UNREAD_VVM_MESSAGES);
	  		    mLastUnreadMessagesNum = 0;
	    	}else if(mLastUnreadMessagesNotifCanceled && nNumber <= mLastUnreadMessagesNum){
	    		// Do nothing
	    		mLastUnreadMessagesNum = nNumber;
	    	}else{
	    		mLastUnreadMessagesNotifCanceled = false;
    			StringBuffer buffToSetTitle = new StringBuffer();
    			StringBuffer buffToSetText = new StringBuffer();
				
    			if(mUnreadMessagesNotifBuilder == null){
    		        mUnreadMessagesNotifBuilder = new NotificationCompat.Builder(this);
    		        mUnreadMessagesNotifBuilder.setSmallIcon(R.drawable.sms_icon);

    		        Intent intentOnDeleteNotif = new Intent(this, MessagingService.class);
    		        intentOnDeleteNotif.setAction("InternalIntents.CanceledSmsNotification");
    		        PendingIntent iIntentOnDeleteNotification = PendingIntent.getService(this, 0, intentOnDeleteNotif, PendingIntent.FLAG_CANCEL_CURRENT);
    		        mUnreadMessagesNotifBuilder.setDeleteIntent(iIntentOnDeleteNotification);
    			}

    			// Count 3 gives "3 " followed by the title string; count 1 shows only the title
    			// string.
    			if(nNumber > 1){
            		buffToSetTitle.append(nNumber).append(" " + getResources().getString(R.string.notification_voice_mail_title));
    			} else buffToSetTitle.append( getResources().getString(R.string.notification_voice_mail_title));
         		buffToSetText.append(getResources().getString(R.string.notification_voice_mail_detail));
    			mUnreadMessagesNotifBuilder.setColor(getApplicationContext().getResources().getColor(R.color.app_main));
    			
    	        mUnreadMessagesNotifBuilder.setContentTitle(buffToSetTitle);
    	        mUnreadMessagesNotifBuilder.setContentText(buffToSetText);
    	        mUnreadMessagesNotifBuilder.setWhen(msgReceivedTime);

    	        // A tap resets the counter to 0 and places the call through onHandleIntent.
    	        Intent RefreshMessageIntent = new Intent(getApplicationContext(), MessagingService.class);
    	        RefreshMessageIntent.setAction(ACTION_MWI_MESSAGE_RECEIVED);
    	        // FLAG_ONE_SHOT lets this pending intent be sent only once.
    	        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, RefreshMessageIntent, PendingIntent.FLAG_ONE_SHOT);
    	        mUnreadMessagesNotifBuilder
    	       	.setContentIntent(pendingIntent)
    	        .setTicker(null)
    	        .setDefaults(0)
    	        .setSound(null);
    			
    	        // Sound only when new messages arrived
    	        if(nNumber > mLastUnreadMessagesNum){
    		        // lights and sound
    				mUnreadMessagesNotifBuilder.setTicker(buffToSetTitle);
    				String strDefaultRingtoneUri = ClientSettingsInterface.General.getNotificationRingtone();
	            	if(strDefaultRingtoneUri.equals(ClientSettingsDefaults.SMS_NOTIFICATIONS_RINGTONE)){
	    				mUnreadMessagesNotifBuilder.setDefaults(Notification.DEFAULT_ALL);
	    			}else{
	    				mUnreadMessagesNotifBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
	    				if(strDefaultRingtoneUri.length() > 0){
	    					mUnreadMessagesNotifBuilder.setSound(Uri.parse(strDefaultRingtoneUri));
	    				}
	    			}
    	        }
    	        mUnreadMessagesNotifBuilder.setAutoCancel(true);
    	        
				Notification notif = mUnreadMessagesNotifBuilder.build();
				mNotificationManager.notify(NOTIFICATION_UNREAD_VVM_MESSAGES, notif);
				mLastUnreadMessagesNum = nNumber;
    	}
	}
	
	/**
	 * Repacks a received broadcast into a start intent for the service with the same action. Only
	 * the listed extras are copied, so any other extra is dropped before it reaches
	 * onHandleIntent.
	 */
	public static class MessagingServiceBroadcastReceiver extends BroadcastReceiver{
	   @Override
	   public void onReceive(Context context, Intent intent) {
		   // Explicit component intent, so it reaches only MessagingService.
		   Intent startService = new Intent(context, MessagingService.class);
		   startService.setAction(intent.getAction());
		   String[] availableStringExtras = new String[]{
					"extra_service_center",
					"extra_conversation_id",
					"extra_message_string",
					"extra_message_content_type_string",
					"extra_message_sender_uri_string",
					"extra_message_sender_display_name_string"
		   };
		   // String extras are copied only when present, so an absent extra stays absent for the
		   // hasExtra checks in the service.
		   for(int i=0; i < availableStringExtras.length; i++){
		   	if(intent.hasExtra(availableStringExtras[i])){
		   		startService.putExtra(availableStringExtras[i], intent.getStringExtra(availableStringExtras[i]));
		   	}
		   }
		   String[] availableStringArrayListExtras = new String[]{
				   "extra_message_recipients_numbers_string_array",
				   "extra_message_recipients_display_names_string_array"
		   };
	   	   for(int i=0; i < availableStringArrayListExtras.length; i++){
		   	if(intent.hasExtra(availableStringArrayListExtras[i])){
		   		startService.putStringArrayListExtra(availableStringArrayListExtras[i], intent.getStringArrayListExtra(availableStringArrayListExtras[i]));
		   	}
		   }
		   String[] availableIntegerExtras = new String[]{
			   		"EXTRA_ERROR_CODE",
			   		"extra_unique_message_id",
			   		"extra_sending_progress_resolution",
			   		"extra_message_recipients_num",
			   		"extra_response_status_type"
		   };
		   // Integer extras are read with default 0, so a present extra of another type arrives as
		   // 0.
		   for(int i=0; i < availableIntegerExtras.length; i++){
		   	if(intent.hasExtra(availableIntegerExtras[i])){
		   		startService.putExtra(availableIntegerExtras[i], intent.getIntExtra(availableIntegerExtras[i], 0));
		   	}
		   }
		   // Each broadcast starts the service, or delivers to the running instance, instead of
		   // doing work in the receiver.
		   context.startService(startService);
	   }
	}

	public enum AuthType {
		TYPE_SMS,
		TYPE_PIN,
		TYPE_REQUEST_PIN
	}
}
