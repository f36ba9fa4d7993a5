/*
 * Shows a form for naming a new group chat and marking it closed, creates the chat for recipients
 * passed in by intent, then opens the new conversation. A caller packs recipients and optional
 * content into extras with startNewGroupChat, onCreate copies them into fields, and the Create
 * button runs createGroupChat. That method writes the chat through either the native messages
 * interface or the repository, depending on whether the app is the default messaging app. It then
 * forwards the id and any pending content to ConversationActivity and finishes. Each lifecycle and
 * touch override reports to InstrumentationCallbacks before calling the superclass.
 */
package com.norlerel.android.rcs.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipient;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;

import java.util.ArrayList;

public class NewGroupChatActivity extends AppCompatActivity implements View.OnClickListener {
	private static String TAG = NewGroupChatActivity.class.getSimpleName();

	static {
		try {
			if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		} catch (Throwable e) {}
	}

	/**
	 * Filled only in onCreate from the launching intent's extras and read only in createGroupChat;
	 * each stays null, or false for mDoSend, when its extra is absent.
	 */
	private ArrayList<String> mRecipients = null;
	private String mFilePath = null;
	private Geolocation mGeolocation = null;
	private String mMessage;
	private boolean mDoSend;

	private final static String EXTRA_RECIPIENTS = "EXTRA_RECIPIENTS";
	private final static String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
	private final static String EXTRA_GEOLOCATION = "EXTRA_GEOLOCATION";
	public final static String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	private final static String EXTRA_DO_SEND = "EXTRA_DO_SEND";

	public static void startNewGroupChat(Context context, ArrayList<String> recipients) {
	    Intent intent = new Intent(context, NewGroupChatActivity.class);
	    intent.putStringArrayListExtra(EXTRA_RECIPIENTS, recipients);
	    context.startActivity(intent);
	}
	
	/**
	 * A file path is always forwarded when given, but a geolocation takes precedence over text:
	 * with a geolocation and message "hi", only the geolocation is stored. doSend travels only
	 * alongside a non-empty message, so otherwise onCreate reads its false default.
	 */
	public static void startNewGroupChat(Context context, ArrayList<String> recipients, String message, String filePath, Geolocation geolocation, boolean doSend) {
	    Intent intent = new Intent(context, NewGroupChatActivity.class);
	    intent.putStringArrayListExtra(EXTRA_RECIPIENTS, recipients);
	    if (filePath != null) {
	    	intent.putExtra(EXTRA_FILE_PATH, filePath);
	    }
	    if (geolocation != null) {
	    	intent.putExtra(EXTRA_GEOLOCATION, geolocation);
	    } else if (!TextUtils.isEmpty(message)) {
	    	intent.putExtra(EXTRA_MESSAGE, message);
	    	intent.putExtra(EXTRA_DO_SEND, doSend);
	    } 
	    context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_new);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		InstrumentationCallbacks.setOnClickListenerCalled(findViewById(R.id.btnCreate), this);
		InstrumentationCallbacks.setOnClickListenerCalled(findViewById(R.id.btnCancel), this);
		
        Intent intent = getIntent();
        if (intent != null) {
        	mRecipients = intent.getStringArrayListExtra(EXTRA_RECIPIENTS);
        	mFilePath = intent.getStringExtra(EXTRA_FILE_PATH);
        	mGeolocation = (Geolocation) intent.getParcelableExtra(EXTRA_GEOLOCATION);
        	mMessage = intent.getStringExtra(EXTRA_MESSAGE);
        	mDoSend = intent.getBooleanExtra(EXTRA_DO_SEND, false);
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home finishes the activity but still falls through, so the return value is always the
	    // superclass result.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            this.finish();
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnCreate:
			this.createGroupChat();
			break;
		case R.id.btnCancel:
			this.finish();
			break;
		}
	}
	
	/**
	 * Must run after onCreate, since it reads the fields filled from the intent and the views set
	 * by setContentView.
	 */
	private void createGroupChat() {
		String subject = ((EditText) this.findViewById(R.id.subject)).getText().toString();
		CheckBox closed = (CheckBox) this.findViewById(R.id.closed);
		// Both are always null here and are passed unchanged to createGroupChat.
		String requestedConversationId = null;
		String sessionUri = null;
		MessageRecipients recipients = MessageRecipients.getRecipients(mRecipients, null, null);
			// Every recipient's status is set to 0 before the list reaches either store.
			for (MessageRecipient recipient : recipients) {
				recipient.status = 0;
			}
		
		String conversationId;
		// Both branches take the same subject, closed flag and recipients; only the repository
		// call also receives the extra arguments 0 and "3".
		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
			MessagesNativeInterface messagesNativeInterface = new MessagesNativeInterface(this);
			conversationId = messagesNativeInterface.createGroupChat(requestedConversationId, sessionUri, recipients, subject, closed.isChecked());
		} else {
			MessagesRepositoryInterface messagesRepositoryInterface = new MessagesRepositoryInterface(this);
			conversationId = messagesRepositoryInterface.createGroupChat(requestedConversationId, sessionUri, recipients, subject, closed.isChecked(), 
					0, "3");
		}
		
		// The conversation id is keyed by a string resource, so ConversationActivity must read it
		// with the same resource name.
		Intent intent = new Intent(this, ConversationActivity.class);
		intent.setAction("ACTION_NEW_MESSAGE");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(getString(R.string.conversationId), conversationId);
		// Repeats the precedence used when launching this activity and uses the same extra keys,
		// so content given to startNewGroupChat reaches the conversation unchanged.
		if (mFilePath != null) {
			intent.putExtra(EXTRA_FILE_PATH, mFilePath);
		}
		if (mGeolocation != null) {
			intent.putExtra(EXTRA_GEOLOCATION, mGeolocation);
		} else if (!TextUtils.isEmpty(mMessage)) {
			intent.putExtra(EXTRA_MESSAGE, mMessage);
			intent.putExtra(EXTRA_DO_SEND, mDoSend);
		} 
		intent.putExtra("isLocation", false);
		this.startActivity(intent);
		
		// Finishing removes the form, so going back from the conversation does not return to it.
		this.finish();
	}

	/**
	 * Every touch is reported before normal dispatch, and the superclass result is returned
	 * unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
		super.onConfigurationChanged(configuration);
	}

	@Override
	protected void onDestroy() {
		InstrumentationCallbacks.onDestroyCalled(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		InstrumentationCallbacks.onPauseCalled(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		InstrumentationCallbacks.onRestartCalled(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		InstrumentationCallbacks.onResumeCalled(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		InstrumentationCallbacks.onStartCalled(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		InstrumentationCallbacks.onStopCalled(this);
		super.onStop();
	}
}
