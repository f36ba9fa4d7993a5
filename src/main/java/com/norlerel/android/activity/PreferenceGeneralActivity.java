/*
 * Builds the general settings screen in code from non-persistent preferences. Their values are
 * read from and written to ClientSettingsInterface.General rather than SharedPreferences. Five
 * checkboxes are added through addCheckBox, along with an EditTextPreference for the message limit
 * per thread and an About entry whose intent starts AboutActivity. Every preference shares
 * onPreferenceChange, which dispatches on the key, so each key string must match between creation
 * and dispatch. Home navigates up through FgVoIP.
 */
package com.norlerel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.MenuItem;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.settings.ClientSettingsInterface.General;

/**
 * General settings: the message reports and notifications, the message limit, and About.
 */
public class PreferenceGeneralActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.preference_general_category);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		addCheckBox(root, "request_delivery_reports", R.string.preference_request_delivery_reports, General.getRequestDeliveryReports());
		addCheckBox(root, "notify_incoming", R.string.preference_notify_incoming, General.getNotifyIncoming());
		addCheckBox(root, "delete_old_messages", R.string.preference_delete_old_messages, General.getDeleteOldMessages());
		EditTextPreference limit = new EditTextPreference(this);
		limit.setKey("msg_per_thread_limit");
		limit.setPersistent(false);
		limit.setTitle(R.string.preference_msg_per_thread_limit);
		// The number input type limits the keyboard, but onPreferenceChange still parses the value
		// and may reject it.
		limit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		limit.setText(String.valueOf(General.getMsgPerThreadLimit()));
		// The summary shows the current limit, and onPreferenceChange replaces it after each
		// accepted edit.
		limit.setSummary(limit.getText());
		limit.setOnPreferenceChangeListener(this);
		root.addPreference(limit);
		addCheckBox(root, "request_display_reports", R.string.preference_request_display_reports, General.getRequestDisplayReports());
		addCheckBox(root, "allow_display_reports", R.string.preference_allow_display_reports, General.getAllowDisplayReports());
		PreferenceScreen about = getPreferenceManager().createPreferenceScreen(this);
		about.setIntent(new Intent(this, AboutActivity.class));
		about.setTitle(R.string.preference_about);
		root.addPreference(about);
		setPreferenceScreen(root);
	}

	/**
	 * Creates a non-persistent checkbox with this activity as its change listener. The key given
	 * here is what onPreferenceChange matches on.
	 */
	private void addCheckBox(PreferenceScreen root, String key, int title, boolean value) {
		CheckBoxPreference box = new CheckBoxPreference(this);
		box.setKey(key);
		box.setPersistent(false);
		box.setTitle(title);
		box.setChecked(value);
		box.setOnPreferenceChangeListener(this);
		root.addPreference(box);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if ("msg_per_thread_limit".equals(key)) {
			int limit;
			try {
				// Surrounding spaces are trimmed before parsing. Blank text, non-digits or a
				// number past Integer.MAX_VALUE make this return false, which rejects the edit and
				// keeps the old value and summary. For example, " 50 " stores 50.
				limit = Integer.parseInt(newValue.toString().trim());
			} catch (NumberFormatException e) {
				return false;
			}
			General.setMsgPerThreadLimit(limit);
			// The summary shows the parsed number, not the typed text, so " 50 " appears as 50.
			preference.setSummary(String.valueOf(limit));
			return true;
		}
		// Every other key belongs to a checkbox, whose new value arrives as a Boolean.
		boolean on = (Boolean) newValue;
		if ("request_delivery_reports".equals(key))
			General.setRequestDeliveryReports(on);
		else if ("notify_incoming".equals(key))
			General.setNotifyIncoming(on);
		else if ("delete_old_messages".equals(key))
			General.setDeleteOldMessages(on);
		else if ("request_display_reports".equals(key))
			General.setRequestDisplayReports(on);
		else if ("allow_display_reports".equals(key))
			General.setAllowDisplayReports(on);
		// A key matching none of the branches stores nothing but still returns true.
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
