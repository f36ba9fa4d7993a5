/*
 * Builds a one-item settings screen in code. A traces checkbox takes its initial state from
 * Developer.getTracesEnabled and writes each change through Developer.setTracesEnabled. The
 * checkbox is not persistent, so the value lives in Developer rather than in the default
 * SharedPreferences. Home navigates up through FgVoIP.
 */
package com.norlerel.android.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.settings.ClientSettingsInterface.Developer;

/**
 * Engineering (developer) settings: the traces.
 */
public class PreferenceEngineeringActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.preference_dev_category);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		CheckBoxPreference traces = new CheckBoxPreference(this);
		traces.setKey("traces_enabled");
		// Without persistence, the checked state comes only from setChecked each time the screen
		// is created.
		traces.setPersistent(false);
		traces.setTitle(R.string.preference_traces_enabled);
		traces.setChecked(Developer.getTracesEnabled());
		traces.setOnPreferenceChangeListener(this);
		root.addPreference(traces);
		setPreferenceScreen(root);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the checkbox take the new value once Developer has stored it.
		Developer.setTracesEnabled((Boolean) newValue);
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
