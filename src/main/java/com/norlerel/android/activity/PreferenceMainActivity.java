/*
 * Builds a settings menu in which each entry opens another preference activity, and reports
 * lifecycle, touch and configuration events to an instrumentation runtime. onCreate takes one of
 * two paths. If FgVoIP reports isAppVToW without admin mode, it closes the activity at once.
 * Otherwise it fills a root screen in a fixed order and installs it. Each entry is a child
 * PreferenceScreen holding only a title, a summary and an Intent, so tapping it launches that
 * activity rather than showing nested preferences.
 */
package com.norlerel.android.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;

/*
 * Main Preference Activity
 */
public class PreferenceMainActivity extends PreferenceActivity {

	/**
	 * Holds every entry. It is created before any child is added, and it must exist before
	 * addScreen runs, since that method appends to it.
	 */
	private PreferenceScreen mScreenRoot;
	private PreferenceScreen mGeneralPrefScreen;
	/**
	 * This and the profile entry stay null when manual account setup is not allowed.
	 */
	private PreferenceScreen mQuickPrefScreen;
	private PreferenceScreen mProfilePrefScreen;
	private PreferenceScreen mDeveloperPrefScreen;

	// Marks the AppDynamics build id as registered
	static {
		// Any Throwable raised while touching the flag is swallowed, so loading this class never
		// fails here.
		try {
			if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		} catch (Throwable e) {}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		// The instrumentation hook runs before the superclass, and the same order is kept in every
		// override below.
		InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
		super.onCreate(savedInstanceState);

		if (FgVoIP.getInstance().isAppVToW() && !FgVoIP.getInstance().isAdminMode())
		{
			// finish() only schedules the close, so the else branch is what keeps the screens from
			// being built. mScreenRoot stays null on this path.
			finish();
		}

		else
		{
			// getActionBar exists only from Honeycomb onward, so older devices skip the up arrow
			// and the title.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				ActionBar actionBar = getActionBar();
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle(R.string.preference_title);
				}
			mScreenRoot = getPreferenceManager().createPreferenceScreen(this);

			mGeneralPrefScreen = getPreferenceManager().createPreferenceScreen(this);
			mGeneralPrefScreen.setIntent(new Intent(this, PreferenceGeneralActivity.class));
			mGeneralPrefScreen.setTitle(R.string.preference_general_category);
			mGeneralPrefScreen.setSummary(R.string.preference_general_summary);
			mScreenRoot.addPreference(mGeneralPrefScreen);

			// With manual setup allowed the root gets six entries: general, quick, profiles,
			// developer, VPN and whitelist. Without it, the root gets four.
			if ( FgVoIP.getInstance().featureAllowManualAccountSetup()) {

				mQuickPrefScreen = getPreferenceManager().createPreferenceScreen(this);
				mQuickPrefScreen.setIntent(new Intent(this, PreferenceQuickActivity.class));
				mQuickPrefScreen.setTitle(R.string.preference_quick_category);
				mQuickPrefScreen.setSummary(R.string.preference_quick_summary);
				mScreenRoot.addPreference(mQuickPrefScreen);

				mProfilePrefScreen = getPreferenceManager().createPreferenceScreen(this);
				mProfilePrefScreen.setIntent(new Intent(this, PreferenceProfileListActivity.class));
				mProfilePrefScreen.setTitle(R.string.preference_profiles_category);
				mProfilePrefScreen.setSummary(R.string.preference_profiles_summary);
				mScreenRoot.addPreference(mProfilePrefScreen);
			}

			mDeveloperPrefScreen = getPreferenceManager().createPreferenceScreen(this);
			mDeveloperPrefScreen.setIntent(new Intent(this, PreferenceEngineeringActivity.class));
			mDeveloperPrefScreen.setTitle(R.string.preference_dev_category);
			mDeveloperPrefScreen.setSummary(R.string.preference_dev_sumary);
			mScreenRoot.addPreference(mDeveloperPrefScreen);
			// addScreen repeats the steps written out above, but it keeps no field for the new
			// entry.
			addScreen(com.norlerel.android.vpn.PreferenceVPNActivity.class, R.string.preference_vpn_category, R.string.preference_vpn_summary);
			addScreen(PreferenceWhitelistActivity.class, R.string.preference_whitelist_category, R.string.preference_whitelist_summary);
			// The root is installed only after every entry is added, so the list shows them in
			// insertion order.
			setPreferenceScreen( mScreenRoot);
		}

	}

	/**
	 * The title and summary are string resource ids, not literal text.
	 */
	private void addScreen(Class<?> activity, int title, int summary) {
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		screen.setIntent(new Intent(this, activity));
		screen.setTitle(title);
		screen.setSummary(summary);
		mScreenRoot.addPreference(screen);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the home (up) item is handled, and it is passed to FgVoIP.navigateUp. The method
	    // returns true for every item.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	FgVoIP.getInstance().navigateUp(this);
	            break;
	    }
	    return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Each touch is reported before dispatch, whether or not a view consumes it.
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
