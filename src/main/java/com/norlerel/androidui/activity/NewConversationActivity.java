/*
 * Starts a new conversation after the user picks contacts. onCreate reads the GROUP_SMS and
 * GROUP_CHAT string extras, derives messageTypeGroup from which of them are present, and on first
 * creation opens the contacts picker with both extras passed on. When the picker returns,
 * onActivityResult passes the chosen numbers to handleContactsSelection and then finishes in every
 * case. In an RCS build, several numbers lead either to a new group chat screen or to a newly
 * created message group opened in ConversationActivity. One number, or any non-RCS build, opens a
 * new message to the chosen numbers.
 */
package com.norlerel.androidui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipient;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.norlerel.android.activity.ContactsSelectionActivity;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.util.ArrayList;

public class NewConversationActivity extends Activity
{

    /**
     * Request code for the picker, matched in onActivityResult.
     */
    private static final int CONTACTS_SELECTION_ACTIVITY_RESULT_CODE = 1;
    private String GROUP_SMS;
    private String GROUP_CHAT = null;
    /**
     * The initial "0" is always replaced in onCreate.
     */
    private String messageTypeGroup = "0";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // AppDynamics: Instrumentation for screen rendering
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        
        // The group flags are read on each creation, so a recreated activity still has them when
        // the picker returns.
        Intent intent = getIntent();
        GROUP_SMS = intent.getStringExtra("GROUP_SMS");
        GROUP_CHAT = intent.getStringExtra("GROUP_CHAT");
        // GROUP_SMS absent gives "3"; GROUP_SMS present without GROUP_CHAT gives "2"; both present
        // give "1". The value is passed only to the repository's createGroupChat.
        if (GROUP_SMS == null)
        	messageTypeGroup = "3";
        else if (GROUP_CHAT == null)
        	messageTypeGroup = "2";
        else
        	messageTypeGroup = "1";
        // A saved state means the picker was already started, so a recreated activity waits for
        // its result instead of opening a second picker.
        if (savedInstanceState == null) {
        	Intent contactsSelectionActivityIntent = ContactsSelectionActivity.getContactsSelectionIntent(this);
        	contactsSelectionActivityIntent.putExtra("GROUP_SMS", GROUP_SMS);
        	contactsSelectionActivityIntent.putExtra("GROUP_CHAT", GROUP_CHAT);
        	startActivityForResult(contactsSelectionActivityIntent, CONTACTS_SELECTION_ACTIVITY_RESULT_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // To handle the activity specific results

        switch (requestCode)
        {
            case CONTACTS_SELECTION_ACTIVITY_RESULT_CODE:
                // On cancel or missing data nothing is created, but the finish below still runs.
                if ((resultCode == RESULT_OK) && (data != null))
                {
                    handleContactsSelection(data);
                }
                break;

            default:
                // Results for other request codes go to the superclass and still end the activity.
                super.onActivityResult(requestCode, resultCode, data);
        }

        // Always exit once a result has been handled
        finish();
    }

    private void handleContactsSelection(Intent contactsSelectionData)
    {
        // The key is a literal string and must match the one the picker uses when it returns its
        // numbers.
        ArrayList<String> numbersList = contactsSelectionData
                .getStringArrayListExtra("ContactsSelectionActivity.EXTRA_NUMBERS");

        // With no numbers the method returns, and onActivityResult then finishes the activity.
        if (numbersList == null || numbersList.isEmpty())
        {
            return;
        }
        String newConversationId;
        boolean isRcsFlavor = (FgVoIP.getInstance().getApplicationType() == FgVoIP.ApplicationType.RCSE || FgVoIP
                .getInstance().getApplicationType() == FgVoIP.ApplicationType.FULL_RCS);

        // Example: three numbers in an RCSE or FULL_RCS build take the group path. One number, or
        // three numbers in any other build type, go to newMessage instead.
        if ( (numbersList.size() != 1) && isRcsFlavor)
        {
        	// The group chat screen needs either the IM session or the CPM chat capability, the
        	// enable_rcs_feature resource set to true, and no GROUP_SMS extra; otherwise a message
        	// group is created.
        	if ( (    ClientSettingsInterface.Capabilities.getImSessionEnabled()
                    ||  ClientSettingsInterface.Capabilities.getCpmChatEnabled())
        			&& FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)
        			&& GROUP_SMS == null) {
        		 Intent newGroupChatIntent = new Intent();
                 // The target is named by a string, so renaming that class fails only at run time,
                 // when this intent is started.
                 newGroupChatIntent.setClassName(this,
                         "com.norlerel.android.rcs.activities.NewGroupChatActivity");
                 newGroupChatIntent.putStringArrayListExtra("EXTRA_RECIPIENTS", numbersList);
                 startActivity(newGroupChatIntent);
        	} else { // create message group activity
        		MessageRecipients recipients = MessageRecipients.getRecipients(numbersList, null,
        				null);
        		for (MessageRecipient msgRecipient : recipients) {
        			// Each recipient's status is set to 0 before the group is created.
        			msgRecipient.status = 0;
        		}
        		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
        			// we have to create a new group - add the recipients first and then add 
        			// that to a native database to create the new group
        			MessagesNativeInterface anIntf = new MessagesNativeInterface(this);
        			// The native store's createGroupChat takes no messageTypeGroup, so that value
        			// applies only to the repository path.
        			newConversationId = anIntf.createGroupChat(null, null, recipients, "", false);
        		} else {
        			// we have to create a new group - add the recipients first and then add 
        			// that to a database to create the new group
        			MessagesRepositoryInterface aMessagesRepositoryInterface = new MessagesRepositoryInterface(this);
        			newConversationId = aMessagesRepositoryInterface.createGroupChat(null, null, recipients, "", false, 0, messageTypeGroup);

         		}
        		//Open Conversation With this group id.	
        		//group chat without first message, simple create group and starts conversation
        		Intent newConversationIntent = new Intent(this, ConversationActivity.class);
        		// The conversation ID is stored under a key read from a string resource, and the
        		// action string must match what ConversationActivity handles.
        		newConversationIntent.setAction("switch_to_another_conversation");
        		// NEW_TASK is added because this activity finishes right after starting the
        		// conversation.
        		newConversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		newConversationIntent.putExtra(getString(R.string.conversationId), newConversationId);
        		newConversationIntent.putExtra("isLocation", false);
        		startActivity(newConversationIntent);
        	}
        }
        else
        {
			// The whole list is passed, so a non-RCS build with several numbers also ends up here.
			ConversationActivity.newMessage(this, numbersList, null, null, null,false);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this,
                newConfig);
        super.onConfigurationChanged(newConfig);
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
