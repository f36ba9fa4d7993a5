/*
 * Builds the intents that open the conversation screen, and hosts the conversation fragment that
 * does the actual work. The static helpers turn one or more phone numbers into a conversation id.
 * They can also attach text, a file path or a location, then start this activity with an action
 * that says why it was opened. The single-number and group overloads all end in the list-based
 * newMessage. Once created, the activity finds the fragment in its layout and passes back,
 * up-navigation and key events to it before falling back to default handling.
 */
package com.norlerel.android.messaging.orig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.Log;
import com.norlerel.androidui.activity.AbstractActivity;
import com.norlerel.androidui.utils.NorlerelUtils;

import java.util.ArrayList;

public class ConversationActivity extends AbstractActivity {
	// =========================================================================
	// CONSTANTS
	// =========================================================================
	private static String TAG = "ConversationActivity";

	/**
	 * The conversation id is not stored under any of these keys; it travels under the text of the
	 * string resource conversationId.
	 */
	public static final String ACTION_REPLY_SENDER = "ACTION_REPLY_SENDER";
	public static final String ACTION_NEW_MESSAGE = "ACTION_NEW_MESSAGE";
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final String EXTRA_DO_SEND = "EXTRA_DO_SEND";
	public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
	public static final String EXTRA_CHECK_DELIVERY = "EXTRA_CHECK_DELIVERY";
	public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
	public static final String EXTRA_DISPLAY_NAME = "EXTRA_DISPLAY_NAME";
	public static final String EXTRA_SEARCH_STRING = "EXTRA_SEARCH_STRING";
	public static final String SWITCH_TO_ANOTHER_CONVERSATION = "switch_to_another_conversation";

    public static final String EXTRA_GROUP_TYPE = "EXTRA_GROUP_TYPE";
    public static final String EXTRA_PHONE_NUMBERS = "EXTRA_PHONE_NUMBERS";

    public static final String EXTRA_RETRY_OVER_WIFI = "EXTRA_RETRY_OVER_WIFI";
    public static final String ACTION_SEND_SMS_OVER_WIFI = "ActionSendSMSOverWiFi";

	// =========================================================================
	// VARIABLES
	// =========================================================================
	private ConversationFragment mConversationFragment = null;

	// =========================================================================
	// : METHODS
	// =========================================================================
	public static void openConversation(Context context, String conversationId) {
		// Passes the given id through as-is, without the number cleaning and formatting that
		// newMessage applies.
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.setAction(SWITCH_TO_ANOTHER_CONVERSATION);
		intent.putExtra(context.getString(R.string.conversationId), conversationId);
		context.startActivity(intent);
	}

    public static void newMessage(Context context, String remoteNumber, String text, boolean doSendImmediate) {
		// Passes no file and no location, so the text is attached only when it is non-empty.
		newMessage(context, remoteNumber, text, null, null, doSendImmediate);
	}


	public static void newGroupMessage(Context context, String[] remoteNumbers, String text, boolean doSendImmediate) {
		newGroupMessage(context, remoteNumbers, text, null, null, doSendImmediate);
	}

	public static void newMessage(Context context, String remoteNumber, String text, String filePath, Geolocation geolocation, boolean doSendImmediate) {
		// Trimming first means a number made only of spaces is logged and rejected here, and no
		// activity is started.
		if(remoteNumber != null) {
			remoteNumber = remoteNumber.trim();
		}

		if(TextUtils.isEmpty(remoteNumber)) {
			Log.e(TAG, "newMessage: empty number");
			return;
		}

		ArrayList<String> numbers = new ArrayList<>(1);
		numbers.add(remoteNumber);

		newMessage(context, numbers, text, filePath, geolocation, doSendImmediate);
	}

	public static void newGroupMessage(Context context, String[] remoteNumber, String text, String filePath, Geolocation geolocation, boolean doSendImmediate) {
		// Every entry is kept, including nulls, which stay null; for example {" 555 ", null}
		// becomes ["555", null]. Emptiness is only checked in the list-based overload, so an empty
		// array stops there.
		ArrayList<String> numbers = new ArrayList<>(remoteNumber.length);
		for (int i = 0; i < remoteNumber.length; i++) {
			if(remoteNumber[i] != null) {
				remoteNumber[i] = remoteNumber[i].trim();
			}
			numbers.add(remoteNumber[i]);
		}

		newMessage(context, numbers, text, filePath, geolocation, doSendImmediate);
	}


	public static void newMessage(Context context, ArrayList<String> remoteNumbers, String text, String filePath, Geolocation geolocation, boolean doSendImmediate) {
		if(remoteNumbers == null || remoteNumbers.isEmpty()) {
			Log.e(TAG, "newMessage: empty numbers");
			return;
		}

		Intent intent = new Intent(context, ConversationActivity.class);
		intent.setAction(ACTION_NEW_MESSAGE);

		String conversationId;

		// A single number has its confusing characters removed and is formatted as a network
		// number to form the id. Two or more numbers go through MessageRecipients, and their
		// combined number string becomes the id.
		if(remoteNumbers.size() == 1) {
			String number = remoteNumbers.get(0);
			String noConfusingMobileno = NorlerelUtils.removeAllConfusingCharactersFromNumber(number);
			conversationId = FgVoIP.getInstance().getFormatter().getNetworkPhone(noConfusingMobileno);
		} else {
			MessageRecipients recipients = MessageRecipients.getRecipients(remoteNumbers, null, null);
			conversationId = recipients.getRecipientsNumbersAsString();
		}

		if(conversationId != null) {
			conversationId = conversationId.trim();
		}

		// Either path may give null or blank, and then nothing is started.
		if(TextUtils.isEmpty(conversationId)) {
			Log.e(TAG, "newMessage: empty conversationId");
			return;
		}

		intent.putExtra(context.getString(R.string.conversationId), conversationId);
		if (filePath != null) {
			intent.putExtra(EXTRA_FILE_PATH, filePath);
		}

		// A location takes precedence: when present, the text and the send-immediately flag are
		// dropped. EXTRA_DO_SEND is only set together with non-empty text, so with empty text the
		// intent carries no send flag at all.
		if (geolocation != null) {
			intent.putExtra("EXTRA_GEOLOCATION", geolocation);
		} else if (!TextUtils.isEmpty(text)) {
			intent.putExtra(ConversationActivity.EXTRA_MESSAGE, text);
			intent.putExtra(ConversationActivity.EXTRA_DO_SEND, doSendImmediate);
		}
		context.startActivity(intent);
	}

	public static void replyToSender(Context context, String remoteNumber) {
		// A number of only spaces passes this check; it is caught after cleaning and trimming
		// below.
		if(remoteNumber == null || remoteNumber.isEmpty()) {
			Log.e(TAG, "replyToSender: empty numbers");
			return;
		}

		Intent intent = new Intent(context, ConversationActivity.class);
		intent.setAction(ACTION_REPLY_SENDER);

		String noConfusingMobileno = NorlerelUtils.removeAllConfusingCharactersFromNumber(remoteNumber);

		if(noConfusingMobileno != null) {
			noConfusingMobileno = noConfusingMobileno.trim();
		}

		if(TextUtils.isEmpty(noConfusingMobileno)) {
			Log.e(TAG, "replyToSender: empty conversationId");
			return;
		}

		// Unlike newMessage, the cleaned number is used directly as the id, with no network
		// formatting.
		intent.putExtra(context.getString(R.string.conversationId), noConfusingMobileno);
		context.startActivity(intent);
	}

	// =========================================================================
	// OVERRIDDEN METHODS
	// =========================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.conversation_activity);

		// The fragment comes from the inflated layout, so it exists only after setContentView;
		// every handler below dereferences it.
		mConversationFragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation_fragment);
	}

	@Override
	public void onBackPressed() {
		// The fragment is notified before the default back behaviour runs.
		mConversationFragment.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;

		// Handle item selection
		if (item.getItemId() == android.R.id.home) {
			mConversationFragment.onUpNavigationArrowPressed();
			res = true;
		} else {
			res = super.onOptionsItemSelected(item);
		}

		return res;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment gets the first chance at each key; only keys it declines by returning false
		// reach the default handling.
		boolean res = mConversationFragment.onKeyDown(keyCode, event);

		if(res == false) {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}
}
