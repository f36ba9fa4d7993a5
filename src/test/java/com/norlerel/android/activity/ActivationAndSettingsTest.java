/*
 * Robolectric tests of the activation screen, the preference screens and quick setup. Each is
 * driven through its UI and then checked against ClientSettingsInterface and FgVoIP. Activation
 * relies on a CallService built by the test. Each button click only queues a service start, which
 * the test takes from the shadow application and delivers by hand before idling the main looper so
 * the reply reaches the activity. Each activation test sets its own subscriber id on the shadow
 * TelephonyManager before checking activationNeedsUpdate.
 */
package com.norlerel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.CallService;
import com.norlerel.android.settings.ClientSettingsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ActivationAndSettingsTest {

	private final ShadowApplication mApp = shadowOf(FgVoIP.getInstance());

	/** Clicks the row of the preference list that shows this title. */
	private static void clickRow(PreferenceActivity activity, int title) {
		ListView list = activity.getListView();
		String text = activity.getString(title);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares the row's preference title with the resource text. The first match is
			// clicked with a freshly made row view, and no match fails the test with the missing
			// text.
			if (text.contentEquals(((android.preference.Preference) list.getAdapter().getItem(i)).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void activationWithNumberAndPinSavesTheAccountForThisSim() {
		shadowOf((TelephonyManager) FgVoIP.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("001010000000001");
		assertTrue(FgVoIP.getInstance().activationNeedsUpdate());
		// Built before the activity, so there is an instance to deliver the activity's start
		// intents to.
		ServiceController<CallService> service = Robolectric.buildService(CallService.class).create();
		Activity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();

		((android.widget.EditText) activity.findViewById(R.id.activation_number)).setText("5550123");
		activity.findViewById(R.id.activation_start).performClick();
		// Delivering the queued intent runs the provisioning start. Idling lets the PIN request
		// reach the activity, which then shows the PIN field.
		service.withIntent(mApp.getNextStartedService()).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.activation_pin).getVisibility());

		((android.widget.EditText) activity.findViewById(R.id.activation_pin)).setText("2468");
		activity.findViewById(R.id.activation_confirm).performClick();
		// The confirm click queued the PIN response, which is delivered with start id 2.
		service.withIntent(mApp.getNextStartedService()).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();

		// Success finishes the activity and saves an IMPU made from the typed number at localhost.
		// After that, activationNeedsUpdate is false.
		assertTrue(activity.isFinishing());
		assertEquals("sip:5550123@localhost", ClientSettingsInterface.Profile.getIMPU());
		assertFalse(FgVoIP.getInstance().activationNeedsUpdate());
		// The service is destroyed here because this class has no tearDown.
		service.destroy();
	}

	@Test
	public void settingsOpenAndAChangedSettingIsKept() {
		PreferenceActivity main = Robolectric.buildActivity(PreferenceMainActivity.class).setup().get();
		clickRow(main, R.string.preference_general_category);
		// The click starts the general screen by intent, and the test rebuilds that activity from
		// the intent.
		Intent general = mApp.getNextStartedActivity();
		assertEquals(PreferenceGeneralActivity.class.getName(), general.getComponent().getClassName());

		// Reads the starting value first, so the test holds whatever the default is.
		boolean before = ClientSettingsInterface.General.getRequestDeliveryReports();
		ActivityController<PreferenceGeneralActivity> first = Robolectric.buildActivity(PreferenceGeneralActivity.class, general).setup();
		clickRow(first.get(), R.string.preference_request_delivery_reports);
		// Full teardown before reopening shows that the toggled value was stored and not just held
		// by the first screen.
		first.pause().stop().destroy();

		PreferenceGeneralActivity again = Robolectric.buildActivity(PreferenceGeneralActivity.class, general).setup().get();
		assertEquals(!before, ((CheckBoxPreference) again.findPreference("request_delivery_reports")).isChecked());
		assertEquals(!before, ClientSettingsInterface.General.getRequestDeliveryReports());
	}

	@Test
	public void quickSetupStandsForActivationAndLogsInAgain() {
		shadowOf((TelephonyManager) FgVoIP.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("001010000000002");
		ActivityController<PreferenceQuickActivity> quick = Robolectric.buildActivity(PreferenceQuickActivity.class).setup();
		EditTextPreference impu = (EditTextPreference) quick.get().findPreference("impu");
		// The change listeners are called directly. A valid IMPU is accepted, and a port
		// containing a letter is refused.
		assertTrue(impu.getOnPreferenceChangeListener().onPreferenceChange(impu, "sip:5550177@ims.example"));
		EditTextPreference port = (EditTextPreference) quick.get().findPreference("sip_port");
		assertFalse(port.getOnPreferenceChangeListener().onPreferenceChange(port, "50a"));
		quick.pause().stop().destroy();

		// The saved identity, the call URI template, the activation state and the queued login
		// request are all checked after the quick setup screen is torn down.
		assertEquals("sip:5550177@ims.example", ClientSettingsInterface.Profile.getIMPU());
		// the addresses of chats and calls take the identity's domain, as after an activation
		assertEquals("sip:@ims.example", ClientSettingsInterface.Call.getCallUriTemplate());
		assertFalse(FgVoIP.getInstance().activationNeedsUpdate());
		// Quick setup ends by starting the call service with a login request.
		assertEquals("com.mirilor.mobile.android.voip.LoginToServerReq", mApp.getNextStartedService().getAction());
	}
}
