/*
 * Starts a new outgoing message from one of three sources, chosen in onCreate from the launch
 * intent. An sms or smsto URI is handed straight to ConversationActivity and the activity
 * finishes. An ACTION_SEND share carrying text, or a stored message id for forwarding or replying,
 * opens ContactsSelectionActivity for result with request code 1. onActivityResult then passes the
 * picked numbers to handleContactsSelection, which sends mText or the loaded mMessage. The
 * activity has no layout of its own and finishes once the picker returns.
 */
package com.norlerel.androidui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipient;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.norlerel.android.activity.ContactsSelectionActivity;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.android.rcs.activities.NewGroupChatActivity;
import com.norlerel.androidui.model.contacts.ContactLookup;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NewMessageActivity extends Activity
{
	/**
	 * Keys for the extras that forwardMessage and replyMessage put on the launch intent and
	 * onCreate reads back.
	 */
	private static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
	private static final String EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID";
	private static final String EXTRA_IS_REPLY_TO_SENDER = "EXTRA_IS_REPLY_TO_SENDER";
	/**
	 * Keys for the extras put on the ContactsSelectionActivity intent in the reply path.
	 */
	private static final String EXTRA_IS_REPLY_TO_MESSAGE = "EXTRA_IS_REPLY_TO_MESSAGE";
	private static final String EXTRA_RECIPIENTS = "EXTRA_RECIPIENTS";
	
	/**
	 * Built only on the message-id path; which of the two is queried depends on whether the app is
	 * the default messaging app.
	 */
	private MessagesRepositoryInterface mMessagesRepository = null;
	private MessagesNativeInterface mMessagesNativeInterface = null;
	/**
	 * On the paths that reach the picker exactly one of mMessage and mText is set, and
	 * handleContactsSelection checks mText first to pick what to send.
	 */
	private MessagesData mMessage = null;
	private String mText = null;
	
	static
	{
		try
		{
			if(!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d)
			{
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		}
		catch(Throwable e)
		{
		}
	}
	
	/**
	 * Forwards without a conversation id or reply flag, so onCreate takes the plain picker branch
	 * with no recipient map.
	 */
	public static void forwardMessage(Context context, int messageId)
	{
		Intent intent = new Intent(context, NewMessageActivity.class);
		intent.putExtra(EXTRA_MESSAGE_ID, messageId);
		context.startActivity(intent);
	}
	
	/**
	 * The conversation id is used to load that conversation's header, whose recipients are passed
	 * to the picker as a number-to-name map.
	 */
	public static void replyMessage(Context context, int messageId, String conversationId)
	{
		Intent intent = new Intent(context, NewMessageActivity.class);
		intent.putExtra(EXTRA_MESSAGE_ID, messageId);
		intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
		intent.putExtra(EXTRA_IS_REPLY_TO_SENDER, true);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		Uri data = intent.getData();
		// Covers both sms: and smsto: links; the activity finishes right after the hand-off,
		// whether or not handleNewSms started anything.
		if(data != null && ("smsto".equals(data.getScheme()) || "sms".equals(data.getScheme())))
		{
			handleNewSms(data);
			
			finish();
		}
		else if(Intent.ACTION_SEND.equals(intent.getAction()))
		{
			mText = intent.getStringExtra(Intent.EXTRA_TEXT);
			
			// A share with missing or empty text has nothing to send, so the activity closes
			// without opening the picker.
			if(TextUtils.isEmpty(mText))
			{
				finish();
			}
			else if(savedInstanceState == null)
			{
				// Only on first creation: after a recreation the earlier picker is still pending
				// and its result arrives here, with mText rebuilt from the intent above.
				startActivityForResult(new Intent(this, ContactsSelectionActivity.class), 1);
			}
		}
		else
		{
			// -1 marks a missing id, as in a launch with no extras, which ends the activity.
			int messageId = intent.getIntExtra(EXTRA_MESSAGE_ID, -1);
			String conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);
			boolean isReplyToSender = intent.getBooleanExtra(EXTRA_IS_REPLY_TO_SENDER, false);
			
			if(messageId == -1)
			{
				finish();
			}
			else
			{
				mMessagesRepository = new MessagesRepositoryInterface(this);
				mMessagesNativeInterface = new MessagesNativeInterface(this);
				
				// The native provider is used when this app is the default messaging app and the
				// repository otherwise; the same test picks the source of the conversation header
				// below.
				if(FgVoIP.getInstance().isDefaultMessagingApp())
				{
					mMessage = mMessagesNativeInterface.getMessageDataById(messageId);
				}
				else
				{
					mMessage = mMessagesRepository.getMessageDataById(messageId);
				}
				
				// A message id that no longer resolves ends the activity.
				if(mMessage == null)
				{
					finish();
				}
				else if(isReplyToSender)
				{
					// Each recipient gets a display name and photo from the contact lookup,
					// falling back to the raw number as the name when no contact matches.
					MessageRecipients recipients = MessageRecipients.getRecipients(FgVoIP.getInstance().isDefaultMessagingApp() ? mMessagesNativeInterface.getConversationHeader(conversationId) : mMessagesRepository.getConversationHeader(conversationId));
					for(MessageRecipient recipient : recipients)
					{
						ContactLookup contactLookup = PhoneNumberLookupUtils.getNameAndAvatarFromPhoneNumber(this, recipient.number);
						if(contactLookup.displayName == null)
						{
							contactLookup.displayName = recipient.number;
						}
						
						recipient.name = contactLookup.displayName;
						recipient.photo = contactLookup.photo;
					}
					
					recipients.sortByNameAndNumberAsc();
					
					// Keyed by number, so recipients sharing a number collapse into one entry
					// holding the name of the last of them in sorted order.
					HashMap<String, String> recipientsMap = new HashMap<String, String>();
					for(MessageRecipient recipient : recipients)
					{
						recipientsMap.put(recipient.number, recipient.name);
					}
					
					// Guarded like the share path so a recreated activity waits for the existing
					// picker instead of opening another.
					if(savedInstanceState == null)
					{
						Intent contactsSelectionIntent = new Intent(this, ContactsSelectionActivity.class);
						contactsSelectionIntent.putExtra(EXTRA_IS_REPLY_TO_MESSAGE, true);
						contactsSelectionIntent.putExtra(EXTRA_RECIPIENTS, recipientsMap);
						startActivityForResult(contactsSelectionIntent, 1);
					}
				}
				else
				{
					if(savedInstanceState == null)
					{
						startActivityForResult(new Intent(this, ContactsSelectionActivity.class), 1);
					}
				}
			}
		}
	}
	
	private void handleNewSms(Uri data)
	{
		// For smsto:123,456 the scheme-specific part is 123,456; each comma-separated entry is
		// then cleaned with removeNonNumericChars.
		String smsto = data.getSchemeSpecificPart();
		
		if(smsto != null)
		{
			String[] numbers = smsto.split(",");
			
			for(int i = 0; i < numbers.length; i++)
			{
				numbers[i] = MingleUtils.Number.removeNonNumericChars(numbers[i]);
			}
			
			// A single entry opens a one-to-one conversation only if it is non-empty after
			// cleaning; the uncleaned string is what is passed on.
			if(numbers.length == 1)
			{
				if(!TextUtils.isEmpty(numbers[0]))
				{
					ConversationActivity.newMessage(this, smsto, null, false);
				}
			}
			else if(numbers.length > 1)
			{
				// String.split already drops trailing empty strings, so this only removes a last
				// entry emptied by cleaning: three entries with an empty last one give offset -1
				// and a two-element array. Empty entries elsewhere are kept.
				int offset = TextUtils.isEmpty(numbers[numbers.length - 1]) ? -1 : 0;
				
				String[] validNumbers = new String[numbers.length + offset];
				
				for(int i = 0; i < numbers.length + offset; i++)
				{
					validNumbers[i] = numbers[i];
				}
				
				ConversationActivity.newGroupMessage(this, validNumbers, null, false);
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void handleReplyToSender()
	{
		if(mMessage.mCorrespondentPhoneNumber != null)
		{
			if(!mMessage.mCorrespondentPhoneNumber.contains(";"))
			{
				ConversationActivity.replyToSender(this, mMessage.mCorrespondentPhoneNumber);
			}
			else
			{
				String firstPhoneNumber = mMessage.mCorrespondentPhoneNumber.split(";")[0];
				ConversationActivity.replyToSender(this, firstPhoneNumber);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// request code 1 is the contacts selection
		if(requestCode == 1)
		{
			// A cancelled or empty pick sends nothing, but the activity still finishes below.
			if(resultCode == RESULT_OK && data != null)
			{
				handleContactsSelection(data);
			}
		}
		
		// Runs whatever the request or result code, so the activity closes as soon as the picker
		// returns.
		finish();
	}

	private void handleContactsSelection(Intent data)
	{
		// The numbers come back under this literal key; null or an empty list means there is
		// nothing to send.
		ArrayList<String> numbers = data.getStringArrayListExtra("ContactsSelectionActivity.EXTRA_NUMBERS");
		
		if(numbers == null || numbers.isEmpty())
		{
			return;
		}
		
		String text = null;
		String fileName = null;
		Geolocation geolocation = null;
		
		// Only the RCSE and FULL_RCS application types may start group chats.
		boolean isRCSApp =
			FgVoIP.getInstance().getApplicationType() == FgVoIP.ApplicationType.RCSE ||
			FgVoIP.getInstance().getApplicationType() == FgVoIP.ApplicationType.FULL_RCS;
		
		if(mText != null)
		{
			text = mText;
		}
		else if(mMessage != null)
		{
			// message types 4 and 3 carry a file name instead of a text body
			if(mMessage.mMessageType == 4 || mMessage.mMessageType == 3)
			{
				fileName = mMessage.mFileName;
			}
			else
			{
				text = mMessage.mMessageBody;
				
				// content type 2 holds a geolocation as JSON
				if(mMessage.mContentType == MessagesData.CONTENT_TYPE_GEOLOC)
				{
					geolocation = Geolocation.fromJSONString(mMessage.mContent);
				}
			}
		}
		
		// More than one number in an RCS app starts a group chat; a single number, or any count
		// outside RCS apps, goes to a regular conversation with all the numbers.
		if(numbers.size() != 1 && isRCSApp)
		{
			NewGroupChatActivity.startNewGroupChat(this, numbers, text, fileName, geolocation, false);
		}
		else
		{
			ConversationActivity.newMessage(this, numbers, text, fileName, geolocation, false);
		}
	}

	/**
	 * Each lifecycle and input override reports to InstrumentationCallbacks before calling the
	 * superclass.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration)
	{
		InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
		super.onConfigurationChanged(configuration);
	}
	
	@Override
	protected void onDestroy()
	{
		InstrumentationCallbacks.onDestroyCalled(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		InstrumentationCallbacks.onPauseCalled(this);
		super.onPause();
	}
	
	@Override
	protected void onRestart()
	{
		InstrumentationCallbacks.onRestartCalled(this);
		super.onRestart();
	}
	
	@Override
	protected void onResume()
	{
		InstrumentationCallbacks.onResumeCalled(this);
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		InstrumentationCallbacks.onStartCalled(this);
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		InstrumentationCallbacks.onStopCalled(this);
		super.onStop();
	}
}
