/*
 * Runs capability discovery end to end under Robolectric and checks what the app makes of the
 * result. discover() resets the singletons, seeds three device contacts and two network RCS users,
 * logs in, and starts CapabilityDiscoveryService. It then waits until both RCS contacts report
 * chat capability. Robolectric only queues started services, so settle() and runServicesUntil()
 * hand those intents to services and pump the loopers. The services map keeps one controller per
 * service class for the whole test, so later start intents reach the same instance. Each test then
 * reads MingleOptions, the contact details list, the engine log or the service's own stop state.
 */
package com.norlerel.android.rcs.cd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.providers.contacts.DeviceContacts;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.activity.ContactDetailsActivity;
import com.norlerel.android.activity.ContactsSelectionActivity;
import com.norlerel.android.fragments.ContactDetailsFragment;
import com.norlerel.android.common.MingleOptions;
import com.norlerel.android.rcs.accountmanager.MingleAccountManager;
import com.norlerel.android.rcs.accountmanager.SyncService;
import com.norlerel.android.rcs.contacts.AndroidContactChangeListener;
import com.norlerel.android.rcs.contacts.ContactsCollection;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.imc.ImcEngine;
import com.norlerel.rcsnet.RcsNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CapabilityDiscoveryTest {
	/**
	 * Keyed by service class name. Each service is built and created once, and every later start
	 * intent for that class goes to the same instance. The release test reads the discovery
	 * service's controller from here.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/**
	 * The cast is unchecked because Class.forName gives a Class<?> that is only assumed to be a
	 * Service subclass.
	 */
	@SuppressWarnings("unchecked")
	private void settle() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// At most 20 rounds. Each round runs due main-looper work, then drains the queue of
		// started-service intents. A service that starts another one therefore gets handled in a
		// later round, and the cap stops two services that keep restarting each other from looping
		// forever.
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			boolean more = false;
			// getNextStartedService removes the intent it returns, so no start intent is delivered
			// twice.
			while ((next = app.getNextStartedService()) != null) {
				String name = next.getComponent().getClassName();
				ServiceController<? extends Service> s = services.get(name);
				if (s == null)
					services.put(name, s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create());
				// Every start is delivered with flags 0 and start id 1.
				s.withIntent(next).startCommand(0, 1);
				more = true;
			}
			// A round that started nothing means the main looper was already idle before the
			// drain, so there is nothing left to do.
			if (!more)
				break;
		}
	}

	/** Runs the main looper and the services' worker loopers, the clock moving on, until done (at most 100 turns). */
	private void runServicesUntil(java.util.function.BooleanSupplier done) throws Exception {
		// Checks done before each turn and gives up silently after 100 turns, which is about 10 s
		// of simulated main-looper time. The caller must assert the condition itself.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			settle();
			// Idles the other threads' loopers, such as the services' worker threads, and skips
			// any whose thread has already ended.
			for (Looper l : ShadowLooper.getAllLoopers())
				if (l != Looper.getMainLooper() && l.getThread().isAlive())
					shadowOf(l).idle();
			// Moves the main clock on by 100 ms so that delayed posts, such as retries or pauses
			// between asks, fall due.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			// A real pause, so threads that do not run from a looper get wall-clock time to make
			// progress.
			Thread.sleep(20);
		}
	}

	@Test
	public void discoveryMarksTheContactsThatTheNetworkKnowsAsRcsUsers() throws Exception {
		Context context = discover();
		MingleOptions options = MingleOptions.getInstance();
		// Ann (5550111) was registered with chat and file transfer, Bob (5550122) with chat only,
		// and Cid (5550133) not at all. The five checks follow from that one to one.
		assertTrue(options.hasRcsImCapability(context, "5550111"));
		assertTrue(options.hasRcsFtCapability(context, "5550111"));
		assertTrue(options.hasRcsImCapability(context, "5550122"));
		assertFalse(options.hasRcsFtCapability(context, "5550122"));
		assertFalse(options.hasRcsImCapability(context, "5550133"));
	}

	@Test
	public void detailsShowTheRcsRowsOfAnRcsUserOnly() throws Exception {
		Context context = discover();
		ExpandableListView ann = details(context, "5550111");
		// A null convertView makes the adapter inflate a fresh row. Group 0 is the contact's
		// number row, and child 0 holds its action buttons.
		assertEquals(View.VISIBLE, ann.getExpandableListAdapter().getGroupView(0, true, null, ann).findViewById(R.id.rcs_icon).getVisibility());
		View actions = ann.getExpandableListAdapter().getChildView(0, 0, true, null, ann);
		assertEquals(View.VISIBLE, actions.findViewById(R.id.messageButton).getVisibility());
		assertEquals(View.VISIBLE, actions.findViewById(R.id.ftButton).getVisibility());
		ExpandableListView cid = details(context, "5550133");
		// Cid is not on the network, so his RCS icon must be gone rather than merely invisible.
		assertEquals(View.GONE, cid.getExpandableListAdapter().getGroupView(0, true, null, cid).findViewById(R.id.rcs_icon).getVisibility());
	}

	@Test
	public void contactCardSendsTheContactsVCardToTheNumbersPicked() throws Exception {
		Context context = discover();
		Intent open = new Intent(context, ContactDetailsActivity.class).putExtra(ContactDetailsFragment.EXTRA_PHONE_NUMBER, "5550111");
		Activity details = Robolectric.buildActivity(ContactDetailsActivity.class, open).setup().get();
		ExpandableListView ann = details.findViewById(R.id.phone_list_exp);
		// The vCard button opens the number picker for a result. That request is read back below
		// and answered as if Bob had been picked.
		ann.getExpandableListAdapter().getChildView(0, 0, true, null, ann).findViewById(R.id.vcardButton).performClick();
		// the picker's answer, as the platform hands it back
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(ContactsSelectionActivity.EXTRA_NUMBERS, new ArrayList<>(Arrays.asList("5550122"))));
		// The card's file name comes from the contact's display name and lives in the app's cache
		// directory.
		File card = new File(context.getCacheDir(), "Ann.vcf");
		List<String> sent = ImcEngine.get().log;
		// The engine log is polled live through the lambda until a line names the card.
		runServicesUntil(() -> sent.toString().contains("Ann.vcf"));
		// The log must carry the recipient and "Ann.vcf <size>", where the size is the length of
		// the file on disk. This ties the sent file to the card written here.
		assertTrue(sent.toString(), sent.toString().contains("5550122") && sent.toString().contains("Ann.vcf " + card.length()));
		String vcard = new String(Files.readAllBytes(card.toPath()), StandardCharsets.UTF_8);
		// vCard lines are CRLF-terminated, so each property is matched with CRLF on both sides.
		assertTrue(vcard, vcard.contains("\r\nFN:Ann\r\n") && vcard.contains("\r\nTEL;CELL:5550111\r\n"));
	}

	@Test
	public void syncOfTheAccountDiscoversContactsAddedAtOnce() throws Exception {
		Context context = discover();
		// three at once: the address book's watch passes on the first change of two seconds alone
		DeviceContacts.addContact(context, "Dee", "5550144");
		DeviceContacts.addContact(context, "Eve", "5550155");
		DeviceContacts.addContact(context, "Fay", "5550166");
		for (String number : new String[] { "5550144", "5550155", "5550166" })
			RcsNetwork.get().addRcsUser(number, Capabilities.CAP_CHAT);
		// The first settle hands out the services started by the three inserts. The 3 s idle then
		// passes the two-second window, and the second settle runs whatever that released.
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		settle();
		MingleOptions options = MingleOptions.getInstance();
		// Without a sync, Eve must still be unknown: the address book's watch alone has not
		// discovered her.
		assertFalse(options.hasRcsImCapability(context, "5550155"));

		// sync returns non-null for the account. The loop then gives discovery up to 100 turns of
		// 100 ms simulated time to mark Eve and Fay.
		assertNotNull(DeviceContacts.sync(context));
		for (int i = 0; i < 100 && !(options.hasRcsImCapability(context, "5550155") && options.hasRcsImCapability(context, "5550166")); i++) {
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(options.hasRcsImCapability(context, "5550155"));
		assertTrue(options.hasRcsImCapability(context, "5550166"));
	}

	@Test
	public void contactsAppViewingTheAccountsRawContactAsksAgain() throws Exception {
		Context context = discover();
		RcsNetwork.get().addRcsUser("5550111", Capabilities.CAP_CHAT); // Ann no longer takes files
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3)); // past the service's pause between asks
		// Lists the raw contacts owned by this app's account type, ordered by _ID. The test takes
		// the lowest id as Ann's, since she is the first contact added in discover().
		Cursor raw = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts.ACCOUNT_TYPE + "=?", new String[] { context.getPackageName() }, RawContacts._ID);
		assertTrue(raw.moveToFirst());
		long annOfTheAccount = raw.getLong(0);
		raw.close();
		// as the contacts app: the service that the account type's contacts.xml names, reached from outside
		ServiceInfo sync = context.getPackageManager().getServiceInfo(new ComponentName(context, SyncService.class), PackageManager.GET_META_DATA);
		// The contacts app finds the account type's contacts.xml through this meta-data name on
		// the sync service.
		XmlResourceParser xml = sync.loadXmlMetaData(context.getPackageManager(), "android.provider.CONTACTS_STRUCTURE");
		// Skips the prolog to the root element, which carries viewContactNotifyService as an
		// attribute with no namespace.
		while (xml.next() != XmlPullParser.START_TAG)
			;
		// The attribute value is used as a class name inside this package.
		ComponentName notify = new ComponentName(context.getPackageName(), xml.getAttributeValue(null, "viewContactNotifyService"));
		// The contacts app is a separate process, so the service only works for it if it is
		// exported.
		assertTrue(context.getPackageManager().getServiceInfo(notify, 0).exported);
		// The same ACTION_VIEW intent the contacts app sends: the raw contact's content URI with
		// the raw-contact item type.
		context.startService(new Intent(Intent.ACTION_VIEW).setComponent(notify)
				.setDataAndType(ContentUris.withAppendedId(RawContacts.CONTENT_URI, annOfTheAccount), RawContacts.CONTENT_ITEM_TYPE));
		MingleOptions options = MingleOptions.getInstance();
		// Ann's file-transfer capability disappears only if the service asked the network again
		// after the view.
		runServicesUntil(() -> !options.hasRcsFtCapability(context, "5550111"));
		assertFalse(options.hasRcsFtCapability(context, "5550111"));
		// The new answer still has chat, so chat must remain set after the re-ask.
		assertTrue(options.hasRcsImCapability(context, "5550111"));
	}

	@Test
	public void releaseBroadcastStopsTheService() throws Exception {
		Context context = discover();
		context.sendBroadcast(new Intent("com.norlerel.android.rcs.CapabilityServiceReleaseReq"));
		// Idling the main looper delivers the broadcast to the registered receiver.
		shadowOf(Looper.getMainLooper()).idle();
		// The controller was stored by settle() during discover(). This works only because the
		// query action reached the service that way.
		assertTrue(shadowOf(services.get(CapabilityDiscoveryService.class.getName()).get()).isStoppedBySelf());
	}

	/**
	 * setup() runs create, start and resume, so the list view is laid out and its adapter is
	 * filled for the given number.
	 */
	private ExpandableListView details(Context context, String number) {
		Intent open = new Intent(context, ContactDetailsActivity.class).putExtra(ContactDetailsFragment.EXTRA_PHONE_NUMBER, number);
		return Robolectric.buildActivity(ContactDetailsActivity.class, open).setup().get().findViewById(R.id.phone_list_exp);
	}

	/** Three device contacts, two of them RCS users on the network; logged in, discovery runs. */
	private Context discover() throws Exception {
		// a fresh process: the account manager, the contacts collection and the address book watch are its singletons
		ReflectionHelpers.setStaticField(MingleAccountManager.class, "sInstance", null);
		// The unnumbered line above this one clears MingleAccountManager the same way.
		ReflectionHelpers.setStaticField(ContactsCollection.class, "sInstance", null);
		ReflectionHelpers.setStaticField(AndroidContactChangeListener.class, "sInstance", null);
		Context context = RuntimeEnvironment.getApplication();
		// The contacts provider must be in place before contacts are added to it.
		DeviceContacts.install();
		DeviceContacts.addContact(context, "Ann", "5550111");
		DeviceContacts.addContact(context, "Bob", "5550122");
		DeviceContacts.addContact(context, "Cid", "5550133");
		// Ann is registered with chat and file transfer, Bob with chat only. Cid stays unknown to
		// the network.
		RcsNetwork.get().addRcsUser("5550111", Capabilities.CAP_CHAT, Capabilities.CAP_FILE_TRANSFER);
		RcsNetwork.get().addRcsUser("5550122", Capabilities.CAP_CHAT);
		// The identity is set before the login request so the login uses it.
		ClientSettingsInterface.Profile.setIMPU("sip:5550100@localhost");
		// Only queues the login. The following settle() runs the call service that performs it.
		FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LoginToServerReq");
		settle();
		assertTrue(FgVoIP.getInstance().isLoggedToTheServer());

		// Starts one discovery pass. Its start intent is delivered by the settle() calls in the
		// wait loop below.
		context.startService(new Intent(context, CapabilityDiscoveryService.class)
				.setAction("com.norlerel.android.rcs.CapabilityServiceQueryCapabilitiesReq"));
		MingleOptions options = MingleOptions.getInstance();
		// Waits up to 100 turns of 100 ms simulated time. It returns even if discovery has not
		// finished, leaving the assertions to each test.
		for (int i = 0; i < 100 && !(options.hasRcsImCapability(context, "5550111") && options.hasRcsImCapability(context, "5550122")); i++) {
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return context;
	}
}
