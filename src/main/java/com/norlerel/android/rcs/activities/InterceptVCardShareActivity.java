/*
 * Receives a shared vCard URI in EXTRA_STREAM, lets the user pick recipients in
 * ContactsSelectionActivity, then sends the vCard to each picked number as its own file transfer
 * and opens the conversation with the first. mVcardUri carries the URI from onCreate to the result
 * callback. Without a URI the activity finishes at once; otherwise it finishes after the picker
 * result, whether or not anything was sent.
 */
package com.norlerel.android.rcs.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.norlerel.android.activity.ContactsSelectionActivity;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.rcs.im.InstantMessagingAdapter;
import com.norlerel.android.rcs.im.InstantMessagingIntents;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.io.File;
import java.util.ArrayList;

public class InterceptVCardShareActivity extends Activity {
	static {
		try {
			if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		} catch (Throwable e) {}
	}

    @Override
	public void onCreate(final Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        // The stream extra is cast to Uri; mVcardUri stays null when the intent has no extras or
        // no stream entry.
        mVcardUri = (extras != null) ? (Uri)(extras.get(Intent.EXTRA_STREAM)) : null;
        
		if (mVcardUri == null) {
			finish();
		} else if (savedInstanceState == null) {
			startActivityForResult(ContactsSelectionActivity.getContactsSelectionIntent(this), VCARD_CONTACTS_SELECTION_ACTIVITY);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		// Any result for this request code ends the activity, including a cancel; only RESULT_OK
		// leads to a send.
		case VCARD_CONTACTS_SELECTION_ACTIVITY:
			if (resultCode == RESULT_OK) {
				// The picker's numbers are read under this literal key, which must match the key
				// ContactsSelectionActivity writes.
				ArrayList<String> numbers = data.getStringArrayListExtra("ContactsSelectionActivity.EXTRA_NUMBERS");
				sendVCard(numbers);
			}

			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	// Sends the shared vCard as a file transfer to each selected number, then opens the conversation with the first one.
	private void sendVCard(ArrayList<String> numbers) {
		// A null or empty selection sends nothing and opens no conversation.
		if (numbers == null || numbers.isEmpty()) {
			return;
		}

		// The vCard is saved once and its file path is shared by every transfer; a null file means
		// nothing is sent and no conversation is opened.
		File vCardFile = MingleUtils.VCard.saveAsVCardFromVCardUri(this, mVcardUri);
		if (vCardFile != null) {
			String filename = vCardFile.getAbsolutePath();
			String remoteTo = null;
			for (String number : numbers) {
				String msisdn = MingleUtils.Number.removeNonNumericChars(number);
				// remoteTo is set on the first pass and kept after that, so for picks A, B, C the
				// conversation opened is A's.
				remoteTo = (remoteTo != null) ? remoteTo : msisdn;
				// Each request gets a one-element list with the raw number while msisdn carries
				// the cleaned form, so N picked numbers give N separate transfer requests.
				ArrayList<String> numberList = new ArrayList<String>(1);
				numberList.add(number);
				// Each request is stamped with the time at its own iteration; -1 and the share
				// constant are fixed, and display reports follow the client setting.
				InstantMessagingIntents.fileTransferRequest(
						this,
						System.currentTimeMillis(),
						msisdn, 
						filename, 
						numberList, 
						-1, 
						InstantMessagingAdapter.FGIMC_FILE_APP_MESSAGING_SHARE, 
						ClientSettingsInterface.General.getRequestDisplayReports());
			}
			ConversationActivity.openConversation(this, remoteTo);
		}
	}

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

	/**
	 * Request code that ties the picker's result back to this activity in onActivityResult.
	 */
	private static final int VCARD_CONTACTS_SELECTION_ACTIVITY = 4010;
	private Uri mVcardUri = null;    
}
