package com.norlerel.androidui.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Toast;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.android.rcs.im.InstantMessagingIntents;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.androidui.activity.MessageContentActionsActivity;
import com.norlerel.androidui.activity.MessageDetailsActivity;
import com.norlerel.androidui.activity.NewMessageActivity;
import com.norlerel.androidui.activity.QuickActionWindow;

/**
 * Handles the quick-action buttons for a single message. Each known button runs its action and
 * then dismisses the popup.
 */
public class ConversationPopupOnClickListener implements View.OnClickListener {

    private String mConversationId;
    private String mMessageAuthorNumber;
	private QuickActionWindow mWindow;
	private Context mContext;
	private int mUniqueMessageId;
	private String mMessage;
	private int mMessageType;

	/**
	 * Retrieves all values we need to execute action
	 * 
	 * @param conversationId - the ID of the conversation
	 * @param messageAuthorNumber - the number of the contact this message belongs to
	 * @param message - the message data
	 * @param uniqueMessageId - the ID of the message in data provider
	 * @param messageType - the type of the message
	 * @param context - the context required to dismiss the window and fire intents or post delayed events
	 * @param window - the window we have to dismiss when action executed
	 */
	public ConversationPopupOnClickListener(final String conversationId, final String messageAuthorNumber, final String message,
			final int uniqueMessageId, final int messageType, final Context context, final QuickActionWindow window) {
		super();
		mConversationId = conversationId;
		mMessageAuthorNumber = messageAuthorNumber;
		mUniqueMessageId = uniqueMessageId;
		mMessage = message;
		mMessageType = messageType;
		mContext = context;
		mWindow = window;
	}

	@Override
	public void onClick(View v) {
		// The action runs before dismiss(), so if an action throws, the popup stays open.
		switch (v.getId()) {
		case R.id.quick_call:
			initiateTheCall();
			mWindow.dismiss();
			break;
		case R.id.quick_contact:
			openContacts();
			mWindow.dismiss();
			break;
		case R.id.quick_geoloc:
			getGeolocation();
			mWindow.dismiss();
			break;
		case R.id.quick_details:
			displayMessageDetails();
			mWindow.dismiss();
			break;
		case R.id.quick_reply:
			replyTheMessage();
			mWindow.dismiss();
			break;
		case R.id.quick_forward:
			forwardTheMessage();
			mWindow.dismiss();
			break;
		case R.id.quick_resend:
			resendTheMessage();
			mWindow.dismiss();
			break;
		case R.id.delete_conversation:
			deleteMessage();
			mWindow.dismiss();
			break;
		case R.id.quick_lock:
			toggleLockValue(true);
			mWindow.dismiss();
			break;
		case R.id.quick_unlock:
			toggleLockValue(false);
			mWindow.dismiss();
			break;
		case R.id.quick_content_actions:
			displayMessageContentActions();
			mWindow.dismiss();
			break;
		// Unknown view ids do nothing and leave the popup showing.
		default:
			break;
		}
	}

	/**
	 * Initiates the call using FgVoIP instance
	 */
	private void initiateTheCall() {
		FgVoIP.getInstance().initiateTheCall(mMessageAuthorNumber);
	}

	/**
	 * Triggers the geolocation
	 */
	private void getGeolocation() {
		final long dateTime = System.currentTimeMillis();
		InstantMessagingIntents.geolocationPullRequest(mContext, dateTime, mConversationId, mMessageAuthorNumber);
	}

	/**
	 * Open the existing contact or opens contact edit screen
	 */
	private void openContacts() {
		Intent intent;
		long existingContactId = NorlerelUtils.getContactIDFromPhoneBook(mContext, mMessageAuthorNumber);
		// Any id above -1 is treated as an existing contact and opened for editing. Otherwise the
		// add-or-edit screen is shown for the author's number.
		if (existingContactId > -1) {
		      intent = new Intent(Intent.ACTION_EDIT);
		      // Appends the id to the contacts URI, e.g. id 42 gives CONTENT_URI followed by
		      // "/42".
		      intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, existingContactId));
		      mContext.startActivity(intent);
		} else {
            FgVoIP.getInstance().showNativeAddOrEditContact(mMessageAuthorNumber);			
		}
	}
	/**
	 * Deletes the message from data provider and sends an intent to reload the list
	 */
	private void deleteMessage() {
		// Deletes from the native store when this app is the default messaging app, otherwise from
		// its own repository. The notification below is sent in both cases.
		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
			new MessagesNativeInterface(mContext).removeMessagesData(mUniqueMessageId);
		} else {
			new MessagesRepositoryInterface(mContext).removeMessagesData(mUniqueMessageId);			
		}
		
		// Sent after the removal, so listeners reload a list that no longer holds the message.
		InstantMessagingIntents.messageDeleted(mContext, mUniqueMessageId);
	}
	
	/**
	 * Open a new message window and forward this message
	 */
	private void forwardTheMessage() {
		NewMessageActivity.forwardMessage(mContext, mUniqueMessageId);
	}

	/**
	 * Open a new message window and reply to author of this one
	 */
	private void replyTheMessage() {
		NewMessageActivity.replyMessage(mContext, mUniqueMessageId, mConversationId);
	}
	
	/**
	 * Send intent to resend message to originator
	 */
	private void resendTheMessage() {
		// The display-reports setting is read when the button is clicked, not when this listener
		// is built.
		InstantMessagingIntents.messageResendRequest(mContext, mUniqueMessageId, mMessageType ,ClientSettingsInterface.General.getRequestDisplayReports());
	}
	
	private void displayMessageDetails() {
		Intent intent = new Intent(mContext, MessageDetailsActivity.class);
		// The message is passed by its provider id under this key, not by its content.
		intent.putExtra("extra_unique_message_id", mUniqueMessageId);
		mContext.startActivity(intent);
	}
	
	/**
	 * true locks the message and false unlocks it. The store is chosen the same way as in
	 * deleteMessage, and the change is announced afterwards.
	 */
	private void toggleLockValue(boolean lock) {
		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
			new MessagesNativeInterface(mContext).changeMessageLockValue(mUniqueMessageId, lock);
		} else {
			new MessagesRepositoryInterface(mContext).changeMessageLockValue(mUniqueMessageId, lock);
		}
		InstantMessagingIntents.messageChange(mContext, mUniqueMessageId);
	}

	/**
	 * Open new activity containing a list of element in message (phone number, urls)
	 */
	private void displayMessageContentActions() {
		Intent intent = new Intent(mContext, MessageContentActionsActivity.class);
		intent.putExtra("extra_unique_message_id", mUniqueMessageId);
		mContext.startActivity(intent);
	}
	
	/**
	 * The clip label is the app name, and the copied text is the message string given to the
	 * constructor.
	 */
	@SuppressWarnings("unused")
	private void copyMessageText() {
	    final String appName = mContext.getString(R.string.app_name);
	    final ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
	    final ClipData clip = ClipData.newPlainText(appName, mMessage);
	    clipboard.setPrimaryClip(clip);
	    
	    Toast.makeText(mContext, mContext.getString(R.string.message_clipboard), Toast.LENGTH_SHORT).show();
	}
}
