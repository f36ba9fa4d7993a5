/*
 * Shows six text fields, each seeded from Profile or SIP and none persisted by the preference
 * framework. Each accepted edit is written straight into those settings, marks the provisioning as
 * manual for the current SIM, and sets mChanged. onDestroy then logs out, if logged in, and logs
 * in again once for all the edits made while the screen was open.
 */
package com.norlerel.android.activity;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.NorlerelActivationInterface;
import com.norlerel.android.common.DeviceInfo;
import com.norlerel.android.settings.ClientSettingsDefaults;
import com.norlerel.android.settings.ClientSettingsInterface.General;
import com.norlerel.android.settings.ClientSettingsInterface.Profile;
import com.norlerel.android.settings.ClientSettingsInterface.SIP;

/**
 * Quick setup of the account of the active profile: identities, password and SIP server. A setup
 * made here stands for the activation; on leaving, the program logs in again with it.
 */
public class PreferenceQuickActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Set by every accepted edit and read in onDestroy, so leaving without edits causes no
	 * re-login.
	 */
	private boolean mChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.preference_quick_category);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		add(root, "display_name", R.string.preference_display_name, Profile.getDisplayName(), InputType.TYPE_CLASS_TEXT);
		add(root, "impu", R.string.preference_impu, Profile.getIMPU(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		add(root, "impi", R.string.preference_impi, Profile.getIMPI(), InputType.TYPE_CLASS_TEXT);
		add(root, "password", R.string.preference_password, Profile.getPassword(),
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).setSummary(null);
		String[] sbcs = SIP.getSbcFQDNS();
		// Only the first SBC FQDN is shown; with none, the field starts empty.
		add(root, "sip_server", R.string.preference_sip_server, sbcs.length > 0 ? sbcs[0] : "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		add(root, "sip_port", R.string.preference_sip_port, String.valueOf(SIP.getPort()), InputType.TYPE_CLASS_NUMBER);
		setPreferenceScreen(root);
	}

	/**
	 * Returns the preference so the caller can adjust it further, as the password field does.
	 */
	private EditTextPreference add(PreferenceScreen root, String key, int title, String value, int inputType) {
		EditTextPreference pref = new EditTextPreference(this);
		pref.setKey(key);
		pref.setPersistent(false);
		pref.setTitle(title);
		// The input type goes on the dialog's EditText, giving a number pad for the port and
		// masked text for the password.
		pref.getEditText().setInputType(inputType);
		pref.setText(value);
		pref.setSummary(value);
		pref.setOnPreferenceChangeListener(this);
		root.addPreference(pref);
		return pref;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// The value is trimmed before it is stored and shown as the summary.
		String value = newValue.toString().trim();
		if ("display_name".equals(key)) {
			Profile.setDisplayName(value);
		} else if ("impu".equals(key)) {
			Profile.setIMPU(value);
			// A new IMPU is also passed to setCallUriTemplates along with the profile update.
			NorlerelActivationInterface.setCallUriTemplates(value);
		} else if ("impi".equals(key)) {
			Profile.setIMPI(value);
		} else if ("password".equals(key)) {
			Profile.setPassword(value);
		} else if ("sip_server".equals(key)) {
			// An empty server clears the list rather than storing an empty name.
			SIP.setSbcFQDNS(TextUtils.isEmpty(value) ? new String[0] : new String[] { value });
		} else if ("sip_port".equals(key)) {
			// TextUtils.isDigitsOnly("") is true, so the separate empty check is needed. The
			// 5-digit limit keeps parseInt within int range. For example, "70000" passes both the
			// digits and length checks but fails the 65535 check. Returning false keeps the old
			// value and skips the provisioning mark and mChanged.
			if (!TextUtils.isDigitsOnly(value) || value.isEmpty() || value.length() > 5
					|| Integer.parseInt(value) > 65535)
				return false;
			SIP.setPort(Integer.parseInt(value));
		}
		if (!"password".equals(key))
			preference.setSummary(value);
		// The account now stands set up by hand for this SIM: no activation is asked for.
		General.setProvisioningVers(ClientSettingsDefaults.PROFILE_VERS_MANUAL_PROVISIONING);
		// A missing IMSI is stored as an empty string rather than null.
		String imsi = DeviceInfo.getInstance(this).getSubscriberIMSI();
		General.setProvisioningImsi(imsi == null ? "" : imsi);
		mChanged = true;
		return true;
	}

	@Override
	protected void onDestroy() {
		// A single logout and login covers every edit made on the screen.
		if (mChanged) {
			if (FgVoIP.getInstance().isLoggedToTheServer())
				FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LogoutFromServerReq");
			FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LoginToServerReq");
		}
		super.onDestroy();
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
