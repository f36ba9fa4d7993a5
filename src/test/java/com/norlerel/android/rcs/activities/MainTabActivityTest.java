/*
 * Drives MainTabActivity against a CallService that Robolectric builds directly, because
 * started-service intents are only queued and are not run by themselves. runCallService drains
 * that queue, runs only the intents aimed at CallService, and then idles the main looper so that
 * the answers reach the activity; open calls it right after setup, and the login tests call it
 * again after each menu click. The tests check the tabs and the restore of the selected tab, the
 * voice mail badge, login and logout shown in the action bar subtitle, a failed login, the menu
 * targets, cancelling the default SMS prompt, and a changed subscriber id sending the user to
 * activation.
 */
package com.norlerel.android.rcs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.HelpTopicListActivity;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.CallService;
import com.norlerel.android.activity.ActivationActivity;
import com.norlerel.android.activity.PreferenceMainActivity;
import com.norlerel.android.settings.ClientSettingsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	/**
	 * Shadow of the FgVoIP application, whose queues of started activities, started services and
	 * stopped services the tests read and consume.
	 */
	private final ShadowApplication mApp = shadowOf(FgVoIP.getInstance());
	private ServiceController<CallService> mCallService;

	@Before
	public void setUp() {
		com.android.providers.contacts.DeviceContacts.install();
		com.android.providers.telephony.DeviceSms.install();
		// The service is only created here; its commands run only from runCallService, and it is
		// destroyed after each test so that no state carries over.
		mCallService = Robolectric.buildService(CallService.class).create();
	}

	@After
	public void tearDown() {
		mCallService.destroy();
	}

	/** Runs the requests to CallService that were started, and what they answer. */
	private void runCallService() {
		// Drains every queued service intent; those not aimed at CallService are taken off the
		// queue without running.
		for (Intent i; (i = mApp.getNextStartedService()) != null; )
			if (CallService.class.getName().equals(i.getComponent().getClassName()))
				mCallService.withIntent(i).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<MainTabActivity> open(Intent intent) {
		// setup() runs the activity through create, start and resume, so the service requests sent
		// during startup are queued by the time runCallService runs.
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
		runCallService();
		return main;
	}

	/**
	 * Login status is shown as the support action bar's subtitle.
	 */
	private static CharSequence status(Activity main) {
		return ((MainTabActivity) main).getSupportActionBar().getSubtitle();
	}

	@Test
	public void opensOnItsTabsKeepsTheSelectedOneAndShowsTheVoiceMailBadge() {
		ActivityController<MainTabActivity> main = open(null);
		ActionBar bar = main.get().getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		// Four tabs are expected, and index 3 is the voice mail tab whose custom view holds the
		// badge.
		assertEquals(4, bar.getTabCount());
		assertEquals("Voice Mail", bar.getTabAt(3).getText());
		bar.getTabAt(2).select();

		Bundle state = new Bundle();
		// The state saved after selecting tab 2 is given to a new activity, which must come back
		// on tab 2.
		main.saveInstanceState(state);
		MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class).setup(state).get();
		assertEquals(2, again.getSupportActionBar().getSelectedNavigationIndex());

		// Broadcast from the application with a count of 2, delivered once the main looper idles;
		// the badge then shows "2", and the activity reports a voice mail intent.
		FgVoIP.getInstance().sendBroadcast(new Intent("MainTabActions.NotificationVvmIntent").putExtra("new_voice_mail_numbers", 2));
		shadowOf(Looper.getMainLooper()).idle();
		TextView badge = (TextView) again.getSupportActionBar().getTabAt(3).getCustomView().findViewById(R.id.tab_badge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		assertTrue(again.isVoiceMailIntent());
	}

	@Test
	public void logsInAtTheStartAndOutAndInFromTheMenu() {
		// The identity is set before opening so that the login at startup uses it.
		ClientSettingsInterface.Profile.setIMPU("sip:5550100@ims.example");
		MainTabActivity main = open(null).get();
		assertEquals(main.getString(R.string.status_message_logged_in), status(main));
		assertTrue(FgVoIP.getInstance().isLoggedToTheServer());

		// menu_login toggles: the first click logs out and the second logs back in, each taking
		// effect only after runCallService.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_login));
		runCallService();
		assertFalse(FgVoIP.getInstance().isLoggedToTheServer());
		assertEquals(main.getString(R.string.status_message_logged_out), status(main));

		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_login));
		runCallService();
		assertTrue(FgVoIP.getInstance().isLoggedToTheServer());
		assertEquals(main.getString(R.string.status_message_logged_in), status(main));
	}

	@Test
	public void loginWithoutIdentityShowsTheErrorText() {
		// An IMPU of only "sip:" has no user part, and the same connection-failed text is expected
		// both as the subtitle and as the latest toast.
		ClientSettingsInterface.Profile.setIMPU("sip:");
		MainTabActivity main = open(null).get();
		assertFalse(FgVoIP.getInstance().isLoggedToTheServer());
		String error = main.getString(R.string.status_message_connection_failed);
		assertEquals(error, status(main));
		assertEquals(error, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuOpensSettingsAndHelpAndExitEndsTheProgram() {
		MainTabActivity main = open(null).get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		assertEquals(PreferenceMainActivity.class.getName(), mApp.getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertEquals(HelpTopicListActivity.class.getName(), mApp.getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
		assertTrue(main.isFinishing());
		// Exit finishes the activity and stops CallService, read from the stopped-service queue.
		assertEquals(CallService.class.getName(), mApp.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void refusingTheDefaultSmsAppIsNotReadAsVpnRefused() {
		// Opening with this action starts the ACTION_CHANGE_DEFAULT prompt for a result with a
		// non-zero request code.
		MainTabActivity main = open(new Intent("com.norlerel.action.ACTION_LAUNCH_MAIN_TAB_DEFAULT_MESSAGING_APP")).get();
		Intent prompt = mApp.getNextStartedActivity();
		assertEquals("android.provider.Telephony.ACTION_CHANGE_DEFAULT", prompt.getAction());
		int requestCode = shadowOf(main).getNextStartedActivityForResult().requestCode;
		assertNotEquals(0, requestCode);
		shadowOf(main).receiveResult(prompt, Activity.RESULT_CANCELED, null);
		// String.valueOf turns a missing toast into "null", so the check also passes when no toast
		// was shown.
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("VPN"));
	}

	@Test
	public void anotherSimOpensTheActivation() {
		// Sets the subscriber id on the shadow TelephonyManager before opening; with it the
		// activity finishes at startup and starts ActivationActivity.
		shadowOf((TelephonyManager) FgVoIP.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("001010000000003");
		MainTabActivity main = open(null).get();
		assertTrue(main.isFinishing());
		Intent next = mApp.getNextStartedActivity();
		assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
	}
}
