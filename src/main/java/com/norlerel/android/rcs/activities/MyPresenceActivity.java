/*
 * Shows the my_presence_activity layout with the action bar's Up arrow enabled and sends Up
 * presses to FgVoIP.navigateUp; any other menu item falls through to AppCompatActivity. The
 * remaining overrides only report lifecycle and touch events to InstrumentationCallbacks before
 * calling the superclass.
 */
package com.norlerel.android.rcs.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;

public class MyPresenceActivity extends AppCompatActivity {
	static {
		// Sets the shared BuildInfo flag once at class load; any Throwable is swallowed so the
		// class always loads.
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

		setContentView(R.layout.my_presence_activity);

		// This line needs the activity's theme to supply an AppCompat action bar for
		// getSupportActionBar() to return.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Returning true marks Up as handled, so the superclass does not process it too;
			// navigation is left to FgVoIP instead of the default parent-activity handling.
			case android.R.id.home:
				FgVoIP.getInstance().navigateUp(this);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touch events are reported before normal dispatch, and the superclass result is returned
		// unchanged, so whether the event is consumed is not affected.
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
