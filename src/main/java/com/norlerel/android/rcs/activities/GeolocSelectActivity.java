/*
 * Shows a choice dialog, then either starts a child activity for a location and handles its answer
 * in onActivityResult, or handles the pull choice at once. mSendItself decides the ending: when
 * true, the outcome is sent through the conversation code, and otherwise it goes back to the
 * caller through setResult. mChildStarted survives recreation, so returning from a child does not
 * show the dialog again.
 */
package com.norlerel.android.rcs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.rcs.im.InstantMessagingIntents;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses a location to share: my current one (GeolocSelectCurrentActivity), a place picked on
 * the map (GeolocSelectFromMapActivity) or, with a phone number, the contact's own (a pull
 * request). Started for a result it returns EXTRA_GEOLOCATION or EXTRA_RESULT_PULL_SELECTED;
 * started to send itself, it sends the choice in the contact's conversation.
 */
public class GeolocSelectActivity extends Activity {

    private static final String EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID";
    private static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    private static final String EXTRA_SEND_ITSELF = "EXTRA_SEND_ITSELF";
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final int SELECT_CURRENT = 1;
    private static final int SELECT_FROM_MAP = 2;
    /**
     * A saved true means a child is running, so the recreated activity waits for onActivityResult
     * and shows no dialog.
     */
    private static final String STATE_CHILD_STARTED = "STATE_CHILD_STARTED";

    private String mConversationId;
    private String mPhoneNumber;
    private boolean mSendItself;
    private boolean mChildStarted;

    /**
     * @param name the contact's name for the title, or null to show the phone number
     */
    public static Intent getChooserIntent(Context context, String conversationId, String phoneNumber,
            boolean sendItself, String name) {
        // onCreate reads all four extras back: EXTRA_NAME only for the title, and
        // EXTRA_CONVERSATION_ID only on the pull path.
        Intent intent = new Intent(context, GeolocSelectActivity.class);
        intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra(EXTRA_SEND_ITSELF, sendItself);
        intent.putExtra(EXTRA_NAME, name);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mConversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);
        mPhoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
        mSendItself = intent.getBooleanExtra(EXTRA_SEND_ITSELF, false);
        // The fields are read before this return, so pullSelected and onActivityResult still have
        // them after recreation.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_CHILD_STARTED)) {
            mChildStarted = true;
            return;
        }
        // For example, with a null name and phone number 123, the title reads the select title
        // followed by ": 123". When both are null, the title appears alone.
        String to = intent.getStringExtra(EXTRA_NAME) != null ? intent.getStringExtra(EXTRA_NAME) : mPhoneNumber;

        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.geoloc_select_current));
        items.add(getString(R.string.geoloc_select_from_map));
        // Without a phone number the list has two items, so which can never be 2 and pullSelected
        // cannot be reached.
        if (mPhoneNumber != null) {
            items.add(getString(R.string.geoloc_select_pull));
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.geoloc_select_title) + (to != null ? ": " + to : ""))
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the list position: 0 and 1 are always current and map, and 2
                        // exists only with a phone number.
                        if (which == 0) {
                            mChildStarted = true;
                            startActivityForResult(new Intent(GeolocSelectActivity.this, GeolocSelectCurrentActivity.class), SELECT_CURRENT);
                        } else if (which == 1) {
                            mChildStarted = true;
                            startActivityForResult(new Intent(GeolocSelectActivity.this, GeolocSelectFromMapActivity.class), SELECT_FROM_MAP);
                        } else {
                            pullSelected();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a touch outside ends here. Picking an item dismisses without
                        // cancelling, so this does not run then.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CHILD_STARTED, mChildStarted);
    }

    private void pullSelected() {
        if (mSendItself) {
            // Sends the request in mConversationId, stamped with the current time in milliseconds,
            // then opens that conversation.
            InstantMessagingIntents.geolocationPullRequest(this, System.currentTimeMillis(), mConversationId, mPhoneNumber);
            ConversationActivity.openConversation(this, mConversationId);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("EXTRA_RESULT_PULL_SELECTED", true));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not consulted, so both children's results are read the same way. A result
        // other than OK, or one without data, yields null.
        Geolocation geolocation = resultCode == RESULT_OK && data != null
                ? (Geolocation) data.getParcelableExtra("EXTRA_GEOLOCATION") : null;
        if (geolocation == null) {
            setResult(RESULT_CANCELED);
        } else if (mSendItself) {
            // The location goes out through a new message to mPhoneNumber, and no result is set
            // for a caller.
            ConversationActivity.newMessage(this, mPhoneNumber, null, null, geolocation, true);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("EXTRA_GEOLOCATION", geolocation));
        }
        finish();
    }
}
