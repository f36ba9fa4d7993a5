/*
 * Builds its preference screen in code rather than from XML. A list of profile names switches the
 * active profile and asks the call service to log in again. Four more entries each start a
 * settings activity by class name. The list is not persisted through the preference framework: it
 * reads the current name from Profile and writes the choice back to Profile.
 */
package com.norlerel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.settings.ClientSettingsInterface.Profile;

/**
 * Profiles: which one is active, and the RCS settings of the active profile. Another active profile
 * logs in again with its account.
 */
public class PreferenceProfileListActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.preference_profiles_category);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		ListPreference active = new ListPreference(this);
		active.setKey("active_profile");
		// Not persisted, so the shared preferences never hold this key; setValue below seeds the
		// current profile each time the screen is built.
		active.setPersistent(false);
		active.setTitle(R.string.preference_active_profile);
		active.setDialogTitle(R.string.preference_active_profile);
		String[] names = Profile.getProfileNames();
		// The names serve as both labels and values, so the value passed to onPreferenceChange is
		// the profile name itself.
		active.setEntries(names);
		active.setEntryValues(names);
		active.setValue(Profile.getProfileName());
		active.setSummary(Profile.getProfileName());
		active.setOnPreferenceChangeListener(this);
		root.addPreference(active);
		addScreen(root, "PreferenceCapabilitiesActivity", R.string.preference_rcs_capabilities);
		addScreen(root, "PreferenceChatAndFTActivity", R.string.preference_rcs_chat_and_ft);
		addScreen(root, "PreferenceOperatorSettingActivity", R.string.preference_rcs_operator_setting);
		addScreen(root, "PreferenceRcsPresenceActivity", R.string.preference_rcs_presence);
		setPreferenceScreen(root);
	}

	/**
	 * A sub-screen that carries an intent starts that activity when tapped instead of opening a
	 * nested screen. For example, "PreferenceCapabilitiesActivity" becomes
	 * "com.norlerel.android.rcs.activities.PreferenceCapabilitiesActivity"; a wrong name only
	 * shows up when the entry is tapped.
	 */
	private void addScreen(PreferenceScreen root, String activity, int title) {
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		screen.setIntent(new Intent().setClassName(this, "com.norlerel.android.rcs.activities." + activity));
		screen.setTitle(title);
		root.addPreference(screen);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String name = newValue.toString();
		// Choosing the profile that is already active is accepted without any logout or login.
		if (name.equals(Profile.getProfileName()))
			return true;
		Profile.setActiveProfile(name);
		preference.setSummary(name);
		// The logout is sent only while logged in, and a login is always requested after it, so
		// the new profile's account is the one used.
		if (FgVoIP.getInstance().isLoggedToTheServer())
			FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LogoutFromServerReq");
		FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LoginToServerReq");
		// Returning true lets the ListPreference keep the new value, so the dialog shows it
		// checked next time.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			FgVoIP.getInstance().navigateUp(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
