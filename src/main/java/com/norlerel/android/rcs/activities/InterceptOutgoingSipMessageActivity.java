/*
 * Resolves the phone number behind the contact data URI in the launching intent through
 * AndroidContact and hands it to ConversationActivity.newMessage to start a new message. The
 * activity shows no screen of its own and finishes at the end of onCreate. Every override reports
 * to InstrumentationCallbacks first and then calls the superclass.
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
import com.norlerel.android.common.Log;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.rcs.contacts.AndroidContact;

public class InterceptOutgoingSipMessageActivity extends Activity {
	static {
		// Runs once at class load and sets the shared BuildInfo flag if it is still false; any
		// Throwable is swallowed, so this step can never stop the class from loading.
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
        Uri myUri = intent.getData();
        
        // The number returned here is passed on to newMessage as is, with no check in between.
        String msisdn = AndroidContact.getContactNumberFromUri(this, myUri);
        Log.d(TAG, "Uri: " + myUri.toString() + ", msisdn: " + msisdn);

        // The null and false arguments are passed as fixed values; what they select is decided
        // inside ConversationActivity.
        ConversationActivity.newMessage(this, msisdn, null , false);
     
       	// Finishing right after handing off takes this pass-through activity off the back stack,
       	// so Back does not return to an empty screen.
       	finish();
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

    private static final String TAG = "InterceptOutgoingSipMessageActivity";
}
