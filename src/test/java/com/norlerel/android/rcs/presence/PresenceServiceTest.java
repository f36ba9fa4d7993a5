/*
 * Drives the presence feature end to end under Robolectric. Each test logs in through FgVoIP's
 * call service, starts PresenceService, acts through the app's own entry points and then checks
 * RcsNetwork, storage, notifications and contacts. Nothing runs on its own here, so settle()
 * repeatedly delivers started services and activities, idles each WorkerThreadService's worker
 * looper and the main looper, and stops at the first round that finds no work. Service controllers
 * are kept in a map keyed by class name, so a later start reaches the same instance, and tearDown
 * destroys them all.
 */
package com.norlerel.android.rcs.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.WorkerThreadService;
import com.norlerel.android.rcs.contacts.ContactsCollection;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.rcsnet.RcsNetwork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PresenceServiceTest {
	/**
	 * Service controllers keyed by fully qualified class name, one per class, so a repeated start
	 * goes to the existing instance instead of building a second service.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * The last activity launched during settle(); each later launch replaces it.
	 */
	private ActivityController<? extends Activity> activity;

	@After
	public void tearDown() {
		// Every service created during the test is destroyed here, including one started in a test
		// that failed.
		for (ServiceController<? extends Service> s : services.values())
			s.destroy();
	}

	/** Runs the started services (with their worker threads) and the main looper until nothing is due. */
	@SuppressWarnings("unchecked")
	private void settle() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// At most 20 rounds, so work that keeps re-posting cannot hang the test; one round's work,
		// such as a worker handler starting another service, is picked up by the next round.
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean more = false;
			Intent next;
			while ((next = app.getNextStartedService()) != null) {
				String name = next.getComponent().getClassName();
				ServiceController<? extends Service> s = services.get(name);
				if (s == null)
					services.put(name, s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create());
				s.withIntent(next).startCommand(0, 1);
				more = true;
			}
			while ((next = app.getNextStartedActivity()) != null) {
				// setup() takes the activity through create, start and resume, so its views exist
				// when a test clicks them.
				activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
				more = true;
			}
			for (ServiceController<? extends Service> s : services.values()) {
				if (!(s.get() instanceof WorkerThreadService))
					continue;
				// The worker looper is taken from the service's private mHandler field by
				// reflection; if that field is renamed, this lookup fails.
				Looper worker = ((Handler) ReflectionHelpers.getField(s.get(), "mHandler")).getLooper();
				if (!shadowOf(worker).isIdle()) {
					shadowOf(worker).idle();
					more = true;
				}
			}
			// A round that delivered nothing and found every worker idle ends the loop; the main
			// looper was already idled at the start of that round.
			if (!more)
				break;
		}
	}

	/**
	 * The identity and presence switch are written before the login request so the call service
	 * reads them; PresenceService is started only after login succeeds, and the assertion stops
	 * the test early if it did not.
	 */
	private void logInAndStartPresence() throws Exception {
		ClientSettingsInterface.Profile.setIMPU("sip:5550100@localhost");
		ClientSettingsInterface.RcsPresence.setPresenceEnabled(true);
		FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LoginToServerReq");
		settle();
		assertTrue(FgVoIP.getInstance().isLoggedToTheServer());
		Context app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, PresenceService.class));
		settle();
	}

	@Test
	public void myPresenceIsSavedAndPublished() throws Exception {
		logInAndStartPresence();
		PresenceInfo info = new PresenceInfo();
		info.setAvailability(true);
		info.setText("At my desk");
		// Saving and publishing are separate calls, so the test checks both the copy held by the
		// network and the stored copy.
		PresenceStorage.getInstance(RuntimeEnvironment.getApplication()).saveMyPresenceInfo(info);
		PresenceIntents.publishPresence(RuntimeEnvironment.getApplication(), info);
		settle();

		// The text set on PresenceInfo reaches RcsNetwork as the strNote field of the published
		// presence data.
		assertEquals("At my desk", RcsNetwork.get().getMyPresence().strNote);
		assertEquals(2, RcsNetwork.get().getMyPresence().nOverWill);
		PresenceInfo saved = PresenceStorage.getInstance(RuntimeEnvironment.getApplication()).loadMyPresenceInfo();
		assertTrue(saved.isAvailability());
		assertEquals("At my desk", saved.getText());
	}

	@Test
	public void invitationAllowedFromItsNotificationSharesPresence() throws Exception {
		logInAndStartPresence();
		// The inviter is registered as an RCS user before sending the share request; settle() then
		// delivers that request to PresenceService.
		RcsNetwork.get().addRcsUser("5550111");
		RcsNetwork.get().inviteFrom("5550111", "Bob");
		settle();

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected for the invitation, and the contact is not watched
		// until the user answers.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertFalse(RcsNetwork.get().isWatched("5550111"));

		// Sending the notification's content intent launches an activity; settle() builds it and
		// stores it in the activity field, which is why it must not be null.
		n.contentIntent.send();
		settle();
		assertNotNull(activity);
		// Clicking allow is expected to start watching the contact, cancel the notification, store
		// the unknown contact and finish the activity.
		activity.get().findViewById(R.id.btnAllow).performClick();
		settle();

		assertTrue(RcsNetwork.get().isWatched("5550111"));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// the contact it did not know is kept under its number
		assertNotNull(ContactsCollection.getInstance(RuntimeEnvironment.getApplication()).getRcseCapableContacts().getContactInfo("5550111"));
		assertTrue(activity.get().isFinishing());
	}
}
