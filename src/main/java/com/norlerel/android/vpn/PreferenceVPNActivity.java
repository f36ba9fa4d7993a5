/*
 * Builds a settings screen in code for the VPN tunnel and keeps it in step with the
 * StrongSwanProxy singleton, which holds every value shown. Each preference's listener writes the
 * edited value into the proxy and refreshes its summary. setOnOffPreferences then enables or
 * disables the fields according to the connection state and connection type. The activity
 * registers itself as the proxy's VPN state listener after the screen exists and unregisters in
 * onDestroy, so tunnel events re-sync the fields. While the screen is open it asks the call
 * service to log out of the server, and on destroy it asks it to log back in.
 */
package com.norlerel.android.vpn;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Log;
import com.norlerel.android.settings.ClientSettings.SipSettings;
import com.norlerel.android.settings.ClientSettingsDefaults;
import com.norlerel.android.settings.ClientSettingsInterface;

import org.strongswan.android.logic.VpnStateService;

@SuppressWarnings("deprecation")
public class PreferenceVPNActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
		VpnStateService.VpnStateListener {
	/**
	 * Log tag used by onDestroy.
	 */
	private static final String TAG = "PreferenceVPNActivity";

	/**
	 * Root screen that every preference below is added to; built once in setupPreferences.
	 */
	private PreferenceScreen mScreenRoot;
	private ListPreference mVpnTypeList;
	private EditTextPreference mGatewayEditPref;
	private EditTextPreference mUsernameEditPref;
	private EditTextPreference mPasswordEditPref;
	/**
	 * Nested screen whose only job is to launch UserCertificateAlias; its summary shows the alias
	 * currently held by the proxy.
	 */
	private PreferenceScreen mUserAliasCert;
	private CheckBoxPreference mVpnPref;
	private CheckBoxPreference mUseVPN;
	private EditTextPreference mRouteEditPref;

	static {
		// Sets the BuildInfo flag once when the class loads, and ignores any Throwable so class
		// loading cannot fail here.
		try {
			if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		} catch (Throwable e) {}
	}

	/**
	 * Array position is the connection type number kept by the proxy: 0 EAP-TLS, 1 EAP-MSCHAPV2, 2
	 * IKEV2-CERT. The same strings serve as list entries and values, so reordering this array
	 * changes the meaning of stored types and of the numeric checks below.
	 */
	private final static String [] mVpnType = new String [] {
		"EAP-TLS",
		"EAP-MSCHAPV2",
		"IKEV2-CERT"
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Each lifecycle override reports to InstrumentationCallbacks before calling super.
		InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
		super.onCreate(savedInstanceState);

		// Logs out of the server while VPN settings are being edited; onDestroy requests login
		// again.
		if(FgVoIP.getInstance().isLoggedToTheServer()){
			FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LogoutFromServerReq");
		}
		// ActionBar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			// Every branch sets the same title.
			if(FgVoIP.getInstance().isAppVToW()){
				if(FgVoIP.getInstance().isAdminMode())
					actionBar.setTitle("IPSec Setup");
				else
					actionBar.setTitle("IPSec Setup");
			}
			else
				actionBar.setTitle("IPSec Setup");
		}

		// The preferences must exist before the listener is registered, because stateChanged and
		// stateError touch every field through setOnOffPreferences.
		setupPreferences();
		StrongSwanProxy.getInstance().setVpnStateListener(this);
	}

	@Override
	protected void onDestroy() {
		InstrumentationCallbacks.onDestroyCalled(this);
		Log.d(TAG, "onDestroy()");
		// Unregisters so later tunnel events do not reach this destroyed activity.
		StrongSwanProxy.getInstance().setVpnStateListener(null);
		// Undoes the logout requested in onCreate, and only when not already logged in.
		if(FgVoIP.getInstance().isLoggedToTheServer() == false){
			FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LoginToServerReq");
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		InstrumentationCallbacks.onResumeCalled(this);
		super.onResume();
		// The alias is picked in the UserCertificateAlias screen, so the summary is re-read from
		// the proxy each time this activity comes back to the foreground.
		mUserAliasCert.setSummary(StrongSwanProxy.getInstance()
					.getUserCertificateAlias());
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Up navigation is delegated to FgVoIP. Every item is reported as handled because true is
		// returned whatever the id.
		switch (item.getItemId()) {
			case android.R.id.home:
				FgVoIP.getInstance().navigateUp(this);
				break;
		}
		return true;
	}

	/**
	 * Shows eight asterisks for any non-empty password, so the summary hides the length. Null or
	 * empty gives an empty summary.
	 */
	private static String maskPassword(final String password) {
		return (password == null || password.isEmpty()) ? "" : "********";
	}

	private void setupPreferences() {
		// Each preference is set non-persistent, so nothing is written to shared preferences and
		// the proxy is the only store. The default value seeds the edit dialog with the proxy's
		// current value.
		mScreenRoot = getPreferenceManager()
				.createPreferenceScreen(this);

		mVpnPref = new CheckBoxPreference(this);
		mVpnPref.setKey("vpn");
		mVpnPref.setTitle("Connect");
		mVpnPref.setPersistent(false);
		// Starts from the live connection state rather than a saved value.
		mVpnPref.setChecked(StrongSwanProxy.getInstance().isConnected());
		mVpnPref.setOnPreferenceClickListener(this);
		mScreenRoot.addPreference(mVpnPref);
		
		mUseVPN = new CheckBoxPreference(this);
		mUseVPN.setKey("use_vpn");
		mUseVPN.setTitle("Use VPN");
		mUseVPN.setPersistent(false);
		mUseVPN.setChecked(StrongSwanProxy.getInstance().getUseVpn());
		mUseVPN.setOnPreferenceClickListener(this);
		mScreenRoot.addPreference(mUseVPN);
		

		mVpnTypeList = new ListPreference(this);
		mVpnTypeList.setKey("vpn_type");
		mVpnTypeList.setDialogTitle("Connection Type");
		mVpnTypeList.setTitle("Connection Type");
		mVpnTypeList.setEntries(mVpnType);
		mVpnTypeList.setEntryValues(mVpnType);
		mVpnTypeList.setPersistent(false);
		// The proxy's type number is used directly as an index into mVpnType, so it must be 0, 1
		// or 2.
		mVpnTypeList.setValueIndex(StrongSwanProxy.getInstance()
				.getConnectionType());
		mVpnTypeList.setSummary(mVpnType[StrongSwanProxy
				.getInstance().getConnectionType()]);
		mVpnTypeList.setOnPreferenceChangeListener(this);
		mScreenRoot.addPreference(mVpnTypeList);

		mGatewayEditPref = new EditTextPreference(this);
		mGatewayEditPref.setKey("vpn_gateway");
		mGatewayEditPref.setDialogTitle("Gateway");
		mGatewayEditPref.setTitle("Gateway");
		mGatewayEditPref.setPersistent(false);
		mGatewayEditPref.setSummary(StrongSwanProxy.getInstance().getGateway());
		mGatewayEditPref.setDefaultValue(StrongSwanProxy.getInstance().getGateway());
		mGatewayEditPref.setOnPreferenceChangeListener(this);
		mGatewayEditPref.getEditText().setInputType(
				InputType.TYPE_CLASS_TEXT);
		mScreenRoot.addPreference(mGatewayEditPref);

		mRouteEditPref = new EditTextPreference(this);
		mRouteEditPref.setKey("route_rule");
		mRouteEditPref.setDialogTitle("Route");
		mRouteEditPref.setTitle("Route");
		mRouteEditPref.setPersistent(false);
		mRouteEditPref.setSummary(StrongSwanProxy.getInstance().getRoute());
		mRouteEditPref.setDefaultValue(StrongSwanProxy.getInstance().getRoute());
		mRouteEditPref.setOnPreferenceChangeListener(this);
		mRouteEditPref.getEditText().setInputType(
				InputType.TYPE_CLASS_TEXT);
		mScreenRoot.addPreference(mRouteEditPref);

		mUsernameEditPref = new EditTextPreference(this);
		mUsernameEditPref.setKey("vpn_username");
		mUsernameEditPref.setDialogTitle("Set ID");
		mUsernameEditPref.setTitle("ID");
		mUsernameEditPref.setPersistent(false);
		mUsernameEditPref.setSummary(StrongSwanProxy.getInstance().getUsername());
		mUsernameEditPref.setDefaultValue(StrongSwanProxy.getInstance().getUsername());
		mUsernameEditPref.setOnPreferenceChangeListener(this);
		mUsernameEditPref.getEditText().setInputType(
				InputType.TYPE_CLASS_TEXT);
		mScreenRoot.addPreference(mUsernameEditPref);

		mPasswordEditPref = new EditTextPreference(this);
		mPasswordEditPref.setKey("vpn_password");
		mPasswordEditPref.setDialogTitle("Set Password");
		mPasswordEditPref.setTitle("Password");
		mPasswordEditPref.setPersistent(false);
		mPasswordEditPref.setSummary(maskPassword(StrongSwanProxy.getInstance().getPassword()));
		mPasswordEditPref.setDefaultValue(StrongSwanProxy.getInstance().getPassword());
		mPasswordEditPref.setOnPreferenceChangeListener(this);
		// The password variation masks the typed characters in the dialog.
		mPasswordEditPref.getEditText().setInputType(
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mScreenRoot.addPreference(mPasswordEditPref);

		mUserAliasCert = getPreferenceManager().createPreferenceScreen(this);
		// Tapping this entry starts UserCertificateAlias; no change listener is attached, and
		// onResume refreshes it.
		mUserAliasCert.setIntent(new Intent(this, UserCertificateAlias.class));
		mUserAliasCert.setTitle("User Certificate Alias");
		mUserAliasCert.setKey("vpn_user_cert_alias");
		mUserAliasCert.setDefaultValue(StrongSwanProxy.getInstance().getUserCertificateAlias());
		mScreenRoot.addPreference(mUserAliasCert);

		// Runs only after every field is created, since it touches all of them.
		setOnOffPreferences(StrongSwanProxy.getInstance().isConnected());

		this.setPreferenceScreen(mScreenRoot);
		
	}

	/**
	 * The parameter means "connected". When connected, every editable field is locked and Connect
	 * is checked. Connect stays enabled only while Use VPN is on, so the tunnel can still be
	 * turned off. When disconnected, type 1 enables ID and password and disables the alias. Types
	 * 0 and 2 enable ID and alias and disable the password.
	 */
	private void setOnOffPreferences(final boolean enabled) {
		mVpnPref.setChecked(enabled);
		mVpnPref.setEnabled(StrongSwanProxy.getInstance().getUseVpn());
		mUseVPN.setEnabled(!enabled);
		mUsernameEditPref.setEnabled(!enabled);
		mPasswordEditPref.setEnabled(!enabled);
		mGatewayEditPref.setEnabled(!enabled);
		mVpnTypeList.setEnabled(!enabled);
		mUserAliasCert.setEnabled(!enabled);
		mRouteEditPref.setEnabled(!enabled);
		// If connection type is EAP-MSCHAPV2, do not enable certificate options
		if (!enabled) {
			if (StrongSwanProxy.getInstance().getConnectionType() ==1) {
				mUsernameEditPref.setEnabled(true);
				mPasswordEditPref.setEnabled(true);
				mUserAliasCert.setEnabled(false);
			} else {	// EAP-TLS, IKEV2-CERTIFICATE
				mPasswordEditPref.setEnabled(false);
				mUsernameEditPref.setEnabled(true);
				mUserAliasCert.setEnabled(true);
			}
		}
	}

	/**
	 * Unchecks Connect first, so any failed check leaves it unchecked; on success
	 * setOnOffPreferences re-checks it. The checks run in order: an empty gateway is refused; type
	 * 1 is refused when either ID or password is empty; types 0 and 2 are refused only when alias
	 * and ID are both empty. With type 2, alias "a" and an empty ID, the connection goes ahead.
	 */
	private void vpnOnClick(final boolean checked) {
		mVpnPref.setChecked(false);
		if (StrongSwanProxy.getInstance().getGateway().isEmpty()) {
			Toast.makeText(this, "Set Gateway", Toast.LENGTH_LONG).show();
		} else if (StrongSwanProxy.getInstance().getConnectionType() == 1 &&
				(StrongSwanProxy.getInstance().getUsername().isEmpty() ||
				StrongSwanProxy.getInstance().getPassword().isEmpty())) {
			Toast.makeText(this,
					"Set ID and Password for EAP-MSCHAPV2",
					Toast.LENGTH_LONG).show();
		} else if ((StrongSwanProxy.getInstance().getConnectionType() == 0 ||
				StrongSwanProxy.getInstance().getConnectionType() == 2) &&
				StrongSwanProxy.getInstance().getUserCertificateAlias().isEmpty() &&
				StrongSwanProxy.getInstance().getUsername().isEmpty()) {
			Toast.makeText(this,
					"Set Certificate Alias and ID for EAP-TLS / IKEV2 CERTIFICATE",
					Toast.LENGTH_LONG).show();
		}
		else {
			if (checked) {
				// Connect
				setOnOffPreferences(true);
				StrongSwanProxy.getInstance().connect();
			} else {
				// Disconnect
				setOnOffPreferences(false);
				// Disconnecting also asks the call service to log out if a login is active.
				if(FgVoIP.getInstance().isLoggedToTheServer()){
					FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LogoutFromServerReq");
				}
				StrongSwanProxy.getInstance().disconnect();
			}
		}
	}

	/** The fields follow the real tunnel state. */
	@Override
	public void stateChanged() {
		setOnOffPreferences(StrongSwanProxy.getInstance().isConnected());
	}

	@Override
	public void stateError(VpnStateService.ErrorState state) {
		setOnOffPreferences(StrongSwanProxy.getInstance().isConnected());
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {

		if ("vpn".equals(preference.getKey())) {
			vpnOnClick(((CheckBoxPreference) preference).isChecked());
		}

		if ("use_vpn".equals(preference.getKey())) {
			final boolean isUseVPN = ((CheckBoxPreference) preference).isChecked();
			StrongSwanProxy.getInstance().setUseVpn(isUseVPN);

			mVpnPref.setEnabled(isUseVPN);

			// The SIP settings are rewritten only when no certificate alias is set or the preset
			// is forced; otherwise the user's SIP settings are left as they are.
			if (isUseVPN) {
				if (StrongSwanProxy.getInstance().getUserCertificateAlias().length() == 0 || 
						FgVoIP.getInstance().featureForceVPNPresetConfig()){
					// Compares the exact release string, so "4.4.3" and "4.4" take the TCP branch.
					String manufacturerAndVersion = Build.VERSION.RELEASE;
					// Android 4.4.0 to 4.4.2 use transport 1, all other releases transport 0
					if (manufacturerAndVersion.equals("4.4.0") || manufacturerAndVersion.equals("4.4.1") 
							|| manufacturerAndVersion.equals("4.4.2")) {
						ClientSettingsInterface.SIP.setTransport(SipSettings.OPTION_TRANSPORT_UDP);
					} else
						ClientSettingsInterface.SIP.setTransport(SipSettings.OPTION_TRANSPORT_TCP);
	
					// The SBC list is replaced with a single proxy read from the config resource.
					ClientSettingsInterface.SIP.setPort(5061);
					ClientSettingsInterface.SIP.setSbcFQDNS(new String[] {
						FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_VPN_SIP_PROXY) });
				}
			} else {
				// Turning VPN use off restores TCP, the default port and the default proxy, under
				// the same alias or forced-preset condition as turning it on.
				if (StrongSwanProxy.getInstance().getUserCertificateAlias().length() == 0 || 
						FgVoIP.getInstance().featureForceVPNPresetConfig()){
					ClientSettingsInterface.SIP.setTransport(SipSettings.OPTION_TRANSPORT_TCP);
					ClientSettingsInterface.SIP.setPort(ClientSettingsDefaults.SIP_PORT);
					ClientSettingsInterface.SIP.setSbcFQDNS(new String[] { ClientSettingsDefaults.SIP_PROXY });
				}
			}
		}

		// Returning true marks every click as handled.
		return true;
	}

	@Override
	public boolean onPreferenceChange(final Preference preference,
			final Object newValue) {

		// Each preference here is a ListPreference or EditTextPreference, so the new value arrives
		// as a String.
		String value = (String) newValue;

		if ("vpn_username".equals(preference.getKey())) {
			StrongSwanProxy.getInstance().setUsername(value);
			mUsernameEditPref.setSummary(value);
		} else if ("vpn_password".equals(preference.getKey())) {
			StrongSwanProxy.getInstance().setPassword(value);
			mPasswordEditPref.setSummary(maskPassword(value));
		} else if ("vpn_gateway".equals(preference.getKey())) {
			StrongSwanProxy.getInstance().setGateway(value);
			mGatewayEditPref.setSummary(value);
		} else if ("vpn_type".equals(preference.getKey())) {
			// Entries and values are the same strings, so the index is the array position;
			// "IKEV2-CERT" gives 2.
			int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
			StrongSwanProxy.getInstance().setConnectionType(index);
			// The summary is read back from the proxy, and the fields are then re-enabled to match
			// the new type.
			mVpnTypeList.setSummary(mVpnType[StrongSwanProxy.getInstance().getConnectionType()]);
			setOnOffPreferences(StrongSwanProxy.getInstance().isConnected());
		}else if("route_rule".equals(preference.getKey()))
		{
			StrongSwanProxy.getInstance().setRoute(value);
			mRouteEditPref.setSummary(value);
	
		}

		// Returning true lets each preference keep the new value it was given.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		// Reports each touch event before normal dispatch; the remaining overrides only forward
		// the same way.
		InstrumentationCallbacks.dispatchTouchEventCalled(this, paramMotionEvent);
		return super.dispatchTouchEvent(paramMotionEvent);
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		InstrumentationCallbacks.onConfigurationChangedCalled(this, paramConfiguration);
		super.onConfigurationChanged(paramConfiguration);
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
