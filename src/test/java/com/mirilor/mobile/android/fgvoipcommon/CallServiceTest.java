/*
 * Robolectric tests of CallService's login, logout and provisioning commands. Each test starts the
 * service with action intents, then checks the broadcasts it sends and the state FgVoIP reports.
 * setUp registers one collecting receiver both with the application and with
 * LocalBroadcastManager, so replies are caught whichever route the service uses. Profile fields
 * are set through ClientSettingsInterface before a login. Each test gets a fresh service, which
 * tearDown destroys.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoip.TestUtils;
import com.norlerel.android.settings.ClientSettingsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

	private ServiceController<CallService> mService;
	/**
	 * Every broadcast matching the filter, in arrival order. last() scans this list.
	 */
	private final List<Intent> mBroadcasts = new ArrayList<>();
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mBroadcasts.add(intent);
		}
	};

	@Before
	public void setUp() {
		IntentFilter filter = new IntentFilter("MainTabActions.LoginStatusChanged");
		filter.addAction("com.mirilor.mobile.android.voip.LoginToServerCnf");
		filter.addAction("SettingsActions.ACTION_ACTIVE_PROFILE_CHANGED");
		filter.addAction("ActivationActions.ActionProvisioningSuccess");
		filter.addAction("ActivationActions.ActionProvisioningRequestPin");
		filter.addAction("ActivationActions.ActionProvisioningFailed");
		FgVoIP.getInstance().registerReceiver(mReceiver, filter);
		LocalBroadcastManager.getInstance(FgVoIP.getInstance()).registerReceiver(mReceiver, filter);
		// create() runs only onCreate. No command reaches the service until request() or an
		// explicit startCommand.
		mService = Robolectric.buildService(CallService.class).create();
	}

	@After
	public void tearDown() {
		mService.destroy();
	}

	private void request(String action) {
		// withIntent swaps in the intent the controller hands to onStartCommand. The start id is 1
		// on every call.
		mService.withIntent(new Intent(action)).startCommand(0, 1);
		// Without idling, broadcasts posted to the main looper would not yet be in mBroadcasts
		// when the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Later matches overwrite earlier ones during the scan, so this returns the newest broadcast
	 * of the action, or null if none arrived.
	 */
	private Intent last(String action) {
		Intent found = null;
		for (Intent i : mBroadcasts)
			if (action.equals(i.getAction()))
				found = i;
		return found;
	}

	@Test
	public void logsInWithTheProfileAndOutAgain() {
		// The service already counts as running after create, before any command.
		assertTrue(FgVoIP.getInstance().isCallServiceRunning());
		ClientSettingsInterface.Profile.setIMPU("sip:5550100@ims.example");
		request("com.mirilor.mobile.android.voip.LoginToServerReq");
		assertTrue(FgVoIP.getInstance().isLoggedToTheServer());
		// A successful login sends no error code and flags a fresh registration. The full user id
		// is the IMPU without its "sip:" prefix, and the short id is the part before the "@".
		assertFalse(last("MainTabActions.LoginStatusChanged").hasExtra("extra_error_code"));
		assertTrue(last("com.mirilor.mobile.android.voip.LoginToServerCnf").getBooleanExtra("extra_fresh_registration", false));
		assertEquals("5550100@ims.example", FgVoIP.getInstance().getLoggedInUserFullId());
		assertEquals("5550100", FgVoIP.getInstance().getLoggedInUserId());

		// a second login while logged in is refused with its own code, and the state stays
		request("com.mirilor.mobile.android.voip.LoginToServerReq");
		assertEquals(2, last("MainTabActions.LoginStatusChanged").getIntExtra("extra_error_code", -1));
		assertTrue(FgVoIP.getInstance().isLoggedToTheServer());

		request("com.mirilor.mobile.android.voip.LogoutFromServerReq");
		assertFalse(FgVoIP.getInstance().isLoggedToTheServer());
		// After logout, a new login attempt is allowed again.
		assertTrue(FgVoIP.getInstance().isLoginAttemptAllowed());
	}

	@Test
	public void loginWithoutIdentityFailsWithTheErrorText() {
		// An IMPU holding only the scheme, with no user or domain.
		ClientSettingsInterface.Profile.setIMPU("sip:");
		request("com.mirilor.mobile.android.voip.LoginToServerReq");
		assertFalse(FgVoIP.getInstance().isLoggedToTheServer());
		int code = last("MainTabActions.LoginStatusChanged").getIntExtra("extra_error_code", 0);
		// The code is checked both as a number and through TestUtils.getErrorString, which must
		// turn it into the connection-failed status text.
		assertEquals(15, code);
		assertEquals(FgVoIP.getInstance().getString(R.string.status_message_connection_failed), TestUtils.getErrorString(code));
	}

	@Test
	public void anotherIdentityChangesTheActiveProfile() {
		ClientSettingsInterface.Profile.setIMPU("sip:5550100@ims.example");
		request("com.mirilor.mobile.android.voip.LoginToServerReq");
		request("com.mirilor.mobile.android.voip.LogoutFromServerReq");
		// Logging in and out with one identity sends no profile-change broadcast. Only the later
		// login with a different IMPU does.
		assertEquals(null, last("SettingsActions.ACTION_ACTIVE_PROFILE_CHANGED"));
		ClientSettingsInterface.Profile.setIMPU("sip:5550111@ims.example");
		request("com.mirilor.mobile.android.voip.LoginToServerReq");
		assertNotNull(last("SettingsActions.ACTION_ACTIVE_PROFILE_CHANGED"));
	}

	@Test
	public void provisioningAsksForThePinThenSavesTheAccount() {
		// Provisioning takes two commands on one service. The start with a number makes the
		// service ask for a PIN, and the auth response (start id 2) carries that PIN.
		mService.withIntent(new Intent("ActivationActions.ActionStartInitialProvisioning")
				.putExtra("ActivationExtras.ExtraProvisioningNumber", "+1 555 0123")).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(last("ActivationActions.ActionProvisioningRequestPin"));

		mService.withIntent(new Intent("InternalIntents.ProvisioningAuthResponse")
				.putExtra("ActivationExtras.ExtraProvisioningPIN", "4321")).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent success = last("ActivationActions.ActionProvisioningSuccess");
		// The public URI uses the number with its spaces removed as the user part and localhost as
		// the domain. The PIN becomes the profile password, and the call URI template keeps only
		// the domain.
		assertEquals("sip:+15550123@localhost", success.getStringExtra("ActivationExtras.ExtraPublicURI"));
		assertEquals("sip:+15550123@localhost", ClientSettingsInterface.Profile.getIMPU());
		assertEquals("4321", ClientSettingsInterface.Profile.getPassword());
		assertEquals("sip:@localhost", ClientSettingsInterface.Call.getCallUriTemplate());
	}

	@Test
	public void provisioningWithoutPinFails() {
		// An auth response with no PIN extra, sent without any prior provisioning start, ends in a
		// failed broadcast.
		request("InternalIntents.ProvisioningAuthResponse");
		assertNotNull(last("ActivationActions.ActionProvisioningFailed"));
	}
}
