/*
 * Exercises the VPN preferences screen together with the app's call service under Robolectric.
 * setUp resets the proxy singleton, binds the VPN state service and grants consent through
 * DeviceVpn, records every VPN state broadcast in order, sets an identity, runs the started
 * services and opens the screen. Helpers imitate user input: change() calls a preference's change
 * listener with a value, and click() toggles a check box, calls its click listener and then runs
 * any services that started. runServices() keeps one controller per service class, so repeated
 * starts reach the same instance.
 */
package com.norlerel.android.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoipcommon.CallService;
import com.norlerel.android.common.VpnWrapper;
import com.norlerel.android.rcs.activities.MainTabActivity;
import com.norlerel.android.settings.ClientSettingsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.DeviceVpn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreferenceVPNActivityTest {

	/**
	 * One controller per service class name; tearDown destroys each of them.
	 */
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
	/**
	 * VPN states in the order they were broadcast; tests read the last one, or the first one when
	 * checking for an error.
	 */
	private final List<Object> mVpnStates = new ArrayList<>();
	private ActivityController<PreferenceVPNActivity> mScreen;

	@Before
	public void setUp() throws Exception {
		// The static proxy instance survives between tests in the same process, so it is cleared
		// before DeviceVpn.install() and before the screen opens.
		newProxy();
		DeviceVpn.install();
		FgVoIP.getInstance().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra is read as a Serializable, and tests compare it with
				// CallService.VpnState values.
				mVpnStates.add(intent.getSerializableExtra("IntentActivationExtras.VpnState"));
			}
		}, new IntentFilter("com.norlerel.android.ActionVpnStateChanged"));
		ClientSettingsInterface.Profile.setIMPU("sip:5550100@ims.example");
		// Starts the call service with the action string shown, so the service exists before the
		// VPN is toggled.
		FgVoIP.getInstance().startCallService("IntentActions.ActionNone");
		runServices();
		// the main screen's VPN consent, given
		StrongSwanProxy.getInstance().setSystemReady(true);
		mScreen = Robolectric.buildActivity(PreferenceVPNActivity.class).setup();
	}

	/** A fresh process: the proxy is a singleton of the process. */
	private static void newProxy() throws Exception {
		// Clears the proxy's private static instance field by reflection; renaming that field
		// breaks this lookup.
		java.lang.reflect.Field instance = StrongSwanProxy.class.getDeclaredField("mStrongSwanProxyInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void tearDown() {
		for (ServiceController<? extends Service> s : mServices.values())
			s.destroy();
	}

	/** Runs the services started so far, as the device would, and what they post. */
	@SuppressWarnings("unchecked")
	private void runServices() throws Exception {
		Intent next;
		// Starts are drained one at a time, and the main looper is idled after each, so work a
		// service posts can queue the next start within the same loop.
		while ((next = shadowOf(FgVoIP.getInstance()).getNextStartedService()) != null) {
			String name = next.getComponent().getClassName();
			if (!mServices.containsKey(name))
				mServices.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create());
			mServices.get(name).withIntent(next).startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A final idle also runs posted work when no service was pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void change(String key, String value) {
		Preference p = mScreen.get().findPreference(key);
		// Calls the change listener directly and ignores its result; the preference is changed
		// only by whatever that listener does.
		p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	/** A click on a check box, as the platform's preference list makes it. */
	private void click(String key) throws Exception {
		CheckBoxPreference box = (CheckBoxPreference) mScreen.get().findPreference(key);
		// The checked state is flipped before the listener runs, so the listener sees the new
		// state.
		box.setChecked(!box.isChecked());
		box.getOnPreferenceClickListener().onPreferenceClick(box);
		runServices();
	}

	@Test
	public void connectsThenCallServiceLogsInAndDisconnectGoesBack() throws Exception {
		change("vpn_username", "alice@vpn.example");
		// use_vpn must be on before the vpn box is clicked; the vpn click is what starts the
		// connection.
		click("use_vpn");
		click("vpn");
		// Only the last recorded state is compared, so any earlier states broadcast during the
		// connection do not affect the check.
		assertEquals(CallService.VpnState.VPN_CONNECTED, mVpnStates.get(mVpnStates.size() - 1));
		assertTrue(StrongSwanProxy.getInstance().isConnected());
		assertTrue(((CheckBoxPreference) mScreen.get().findPreference("vpn")).isChecked());
		// The gateway setting is locked while connected and is enabled again after disconnecting.
		assertFalse(mScreen.get().findPreference("vpn_gateway").isEnabled());
		assertTrue("CallService logs in once the tunnel is up", FgVoIP.getInstance().isLoggedToTheServer());

		click("vpn");
		assertEquals(CallService.VpnState.VPN_DISCONNECTED, mVpnStates.get(mVpnStates.size() - 1));
		assertFalse(StrongSwanProxy.getInstance().isConnected());
		assertFalse(FgVoIP.getInstance().isLoggedToTheServer());
		assertTrue(mScreen.get().findPreference("vpn_gateway").isEnabled());
	}

	@Test
	public void refusesAMissingGatewayOrMissingPassword() throws Exception {
		click("use_vpn");
		// An empty gateway is refused with a toast before any connection attempt.
		change("vpn_gateway", "");
		click("vpn");
		assertEquals("Set Gateway", ShadowToast.getTextOfLatestToast());

		change("vpn_gateway", "127.0.0.1");
		// With EAP-MSCHAPV2 a user name alone is refused, because a password is also required.
		change("vpn_type", "EAP-MSCHAPV2");
		change("vpn_username", "alice");
		click("vpn");
		assertEquals("Set ID and Password for EAP-MSCHAPV2", ShadowToast.getTextOfLatestToast());
		// Neither refusal broadcasts a state or starts a service, and the vpn box stays unchecked.
		assertTrue(mVpnStates.isEmpty());
		assertNull(shadowOf(FgVoIP.getInstance()).getNextStartedService());
		assertFalse(((CheckBoxPreference) mScreen.get().findPreference("vpn")).isChecked());
	}

	@Test
	public void eapMschapv2OpensItsPasswordWhichShowsMasked() throws Exception {
		change("vpn_type", "EAP-MSCHAPV2");
		Preference password = mScreen.get().findPreference("vpn_password");
		assertTrue(password.isEnabled());
		change("vpn_password", "s3cret");
		// For this six-character value the summary shows eight asterisks, not the value or its
		// length.
		assertEquals("********", password.getSummary());
	}

	@Test
	public void aConnectionWithoutIdentityEndsInAnError() throws Exception {
		click("use_vpn");
		change("vpn_username", "");
		// With an empty user name and a certificate alias set, the connection is expected to fail,
		// and the first recorded state is the error.
		StrongSwanProxy.getInstance().setUserCertificateAlias("client-cert");
		click("vpn");
		assertEquals(CallService.VpnState.VPN_CONNECTION_ERROR, mVpnStates.get(0));
		assertEquals("VPN connection error", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBoxPreference) mScreen.get().findPreference("vpn")).isChecked());
		assertFalse(FgVoIP.getInstance().isLoggedToTheServer());
	}

	@Test
	public void theMainScreenAsksTheVpnConsentWhoseAnswerLetsTheVpnConnect() throws Exception {
		click("use_vpn");
		change("vpn_username", "alice@vpn.example");
		// The proxy is reset so MainTabActivity starts without the consent setUp granted; the
		// non-null prepare result is the consent intent the main screen is expected to launch for
		// a result.
		newProxy();
		ShadowVpnService.setPrepareResult(new Intent("com.example.vpn.CONSENT"));
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.example.vpn.CONSENT", asked.intent.getAction());
		// A connect before the consent result arrives must not connect.
		StrongSwanProxy.getInstance().connect();
		runServices();
		assertFalse("no consent yet", StrongSwanProxy.getInstance().isConnected());

		// Delivering RESULT_OK for the consent request is what lets the next connect succeed.
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
		StrongSwanProxy.getInstance().connect();
		runServices();
		assertTrue(StrongSwanProxy.getInstance().isConnected());
	}

	@Test
	public void cancellingTheCertificateChooserClosesIt() {
		StrongSwanProxy.getInstance().setUserCertificateAlias("client-cert");
		UserCertificateAlias chooser = Robolectric.buildActivity(UserCertificateAlias.class).setup().get();
		// A null alias is the cancelled choice: the chooser finishes and keeps the alias set
		// earlier.
		chooser.alias(null);
		assertTrue(chooser.isFinishing());
		assertEquals("client-cert", StrongSwanProxy.getInstance().getUserCertificateAlias());
	}

	@Test
	public void useVpnAsksConsentAndPointsSipAtTheVpnProxy() throws Exception {
		// Before use_vpn is clicked, no VPN is reported present and the vpn box is disabled.
		assertFalse(VpnWrapper.getInstance().isVPNPresent());
		assertFalse(mScreen.get().findPreference("vpn").isEnabled());
		click("use_vpn");
		assertTrue(VpnWrapper.getInstance().isVPNPresent());
		assertTrue(mScreen.get().findPreference("vpn").isEnabled());
		// Turning on use_vpn also sets the SIP port setting to 5061.
		assertEquals(5061, ClientSettingsInterface.SIP.getPort());
	}
}
