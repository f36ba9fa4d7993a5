/*
 * Resolves the number behind a contact data URI from the launching intent, then either starts a
 * video call to it through FgVoIP or, when MingleAccountContact reports it blocked, shows an alert
 * instead. Both paths end in finish(): the call path at once, the blocked path only when OK is
 * pressed. Each lifecycle and touch override only reports to InstrumentationCallbacks and then
 * calls the superclass.
 */
package com.norlerel.android.rcs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Log;
import com.norlerel.android.rcs.accountmanager.MingleAccountContact;
import com.norlerel.android.rcs.contacts.AndroidContact;

public class InterceptOutgoingVideoCallActivity extends Activity {
	static {
		// Sets the shared BuildInfo flag once at class load; any Throwable is swallowed so loading
		// the activity is never blocked by it.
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
        
        // The same msisdn feeds both the block check and initiateVideoCall, so a number reported
        // blocked never reaches the call.
        String msisdn = AndroidContact.getContactNumberFromUri(this, myUri);
        Log.d(TAG, "Uri: " + myUri.toString() + ", msisdn: " + msisdn);
        
        /*
        If the contact is blocked, tell the user in a dialog instead of placing the call.
         */
        boolean blocked = MingleAccountContact.isContactBlocked(InterceptOutgoingVideoCallActivity.this, msisdn);
        if (blocked) {
            // With setCancelable(false), Back and taps outside cannot close the dialog, so the OK
            // button is the only way out and the only place finish() runs on this path.
            new AlertDialog.Builder(InterceptOutgoingVideoCallActivity.this)
                .setTitle(getResources().getString(R.string.blocked_info_title))
                .setMessage(getResources().getString(R.string.blocked_info_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        // Dismissing first closes the dialog window while its activity is still
                        // alive, before finish() tears the activity down.
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
        } else {
        	// The call is handed to the FgVoIP singleton and this activity keeps no reference to
        	// it, so it finishes straight after.
        	FgVoIP.getInstance().initiateVideoCall(msisdn);
        	finish();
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

    private static final String TAG = "InterceptOutgoingVideoCallActivity";
}
