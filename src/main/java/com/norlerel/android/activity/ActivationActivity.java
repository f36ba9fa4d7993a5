/*
 * Drives a two-step activation form by passing the user's input to NorlerelActivationInterface and
 * reacting to its listener callbacks. Start sends the typed number to startProvisioning. A
 * pinNeeded callback switches the form to the PIN step, where Confirm sends the PIN and the TAN to
 * startPinActivation. provisioningSuccess shows the number and navigates up through FgVoIP, while
 * provisioningError shows the message and brings back the number step. The listener is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.norlerel.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.NorlerelActivationInterface;

/**
 * Activation of the app for the user's number: the number, then the PIN and the TAN, then success
 * (on to the main screen) or failure (back to the number), through NorlerelActivationInterface.
 */
public class ActivationActivity extends Activity implements NorlerelActivationInterface.Listener {

	private NorlerelActivationInterface mActivation;
	private TextView mStatus;
	private EditText mNumber;
	private EditText mPin;
	private EditText mTan;
	private Button mStart;
	private Button mConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation);
		setTitle(R.string.activation_title);
		mStatus = (TextView) findViewById(R.id.activation_status);
		mNumber = (EditText) findViewById(R.id.activation_number);
		mPin = (EditText) findViewById(R.id.activation_pin);
		mTan = (EditText) findViewById(R.id.activation_tan);
		mStart = (Button) findViewById(R.id.activation_start);
		mConfirm = (Button) findViewById(R.id.activation_confirm);
		mActivation = new NorlerelActivationInterface(this);
		// The listener is registered before the click handlers are set, so the first request's
		// callbacks already have a listener.
		mActivation.registerListener(this);
		mStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStatus.setText(R.string.activation_in_progress);
				// The number is sent exactly as typed, with no trimming or check here. The status
				// text is set first and stays until a callback replaces it.
				mActivation.startProvisioning(mNumber.getText().toString());
			}
		});
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStatus.setText(R.string.activation_in_progress);
				mActivation.startPinActivation(mPin.getText().toString(), mTan.getText().toString());
			}
		});
	}

	@Override
	protected void onDestroy() {
		mActivation.unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * Switches between the two steps. true shows PIN, TAN and Confirm and locks the number field.
	 * false hides them, unlocks the number and shows Start again. The status view is never touched
	 * here.
	 */
	private void showPinStep(boolean pin) {
		int pinVisibility = pin ? View.VISIBLE : View.GONE;
		mPin.setVisibility(pinVisibility);
		mTan.setVisibility(pinVisibility);
		mConfirm.setVisibility(pinVisibility);
		mNumber.setEnabled(!pin);
		mStart.setVisibility(pin ? View.GONE : View.VISIBLE);
	}

	@Override
	public void pinNeeded() {
		mStatus.setText(R.string.activation_enter_pin);
		showPinStep(true);
	}

	@Override
	public void provisioningSuccess(int version, String number) {
		mStatus.setText(getString(R.string.activation_success, number));
		// Once the number is provisioned, the screen is left through FgVoIP's up navigation.
		FgVoIP.getInstance().navigateUp(this);
	}

	@Override
	public void provisioningError(String message) {
		mStatus.setText(getString(R.string.activation_failed, message));
		// This returns the user to the number step to start over. The PIN and TAN fields are only
		// hidden, so they keep what was typed.
		showPinStep(false);
	}
}
