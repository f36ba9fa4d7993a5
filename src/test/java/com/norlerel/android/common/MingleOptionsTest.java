/*
 * Checks MingleOptions against the platform contacts store and presence storage. Capabilities are
 * looked up from Data rows that carry capability MIME types. Capability-change broadcasts sent
 * through LocalBroadcastManager reach only listeners that are still registered. The device's own
 * presence availability is whatever PresenceStorage last saved.
 */
package com.norlerel.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract.Data;
import android.support.v4.content.LocalBroadcastManager;

import com.android.providers.contacts.DeviceContacts;
import com.norlerel.android.rcs.cd.CapabilityMimetypes;
import com.norlerel.android.rcs.cd.CapabilityServiceIntents;
import com.norlerel.android.rcs.presence.PresenceInfo;
import com.norlerel.android.rcs.presence.PresenceStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MingleOptionsTest {

	@Test
	public void capabilitiesComeFromTheContactRowsAndChangesReachListeners() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DeviceContacts.install();
		long rawContactId = DeviceContacts.addContact(context, "Bob", "+1 555 0100");
		ContentValues chat = new ContentValues();
		chat.put(Data.RAW_CONTACT_ID, rawContactId);
		// Only an IM session row is inserted, so the test expects IM to be found and file transfer
		// not.
		chat.put(Data.MIMETYPE, CapabilityMimetypes.MIME_OPERATION_MINGLE_IMSESSION);
		// The row stores bare digits. The lookup is expected to match it from both a SIP URI and a
		// plus-prefixed number.
		chat.put(Data.DATA1, "15550100");
		context.getContentResolver().insert(Data.CONTENT_URI, chat);

		MingleOptions options = MingleOptions.getInstance();
		assertTrue(options.hasRcsImCapability(context, "sip:+15550100@ims.example"));
		assertFalse(options.hasRcsFtCapability(context, "+15550100"));
		// 5550199 has no capability row, so the answer is false.
		assertFalse(options.hasRcsImCapability(context, "5550199"));

		final List<String> updated = new ArrayList<String>();
		MingleOptions.CapabilityUpdateListener listener = new MingleOptions.CapabilityUpdateListener() {
			public void onCapabilityUpdate(String number) {
				updated.add(number);
			}
		};
		options.addCapabilityUpdateListener(context, listener);
		Intent change = new Intent(CapabilityServiceIntents.CAPABILITY_SERVICE_CAPABILITY_CHANGE_IND)
				.putExtra(CapabilityServiceIntents.EXTRA_CONTACT_PHONE_NUMBER, "15550100");
		// sendBroadcastSync delivers on the calling thread before it returns, so no looper has to
		// be idled before checking the list.
		LocalBroadcastManager.getInstance(context).sendBroadcastSync(change);
		options.removeCapabilityUpdateListener(context, listener);
		LocalBroadcastManager.getInstance(context).sendBroadcastSync(change);
		// The single entry proves both parts: the first broadcast reached the listener, and the
		// second, sent after removal, did not.
		assertEquals(List.of("15550100"), updated);
	}

	@Test
	public void myPresenceAvailabilityIsTheStoredOne() {
		Context context = RuntimeEnvironment.getApplication();
		PresenceInfo mine = new PresenceInfo();
		// Both values are saved and read back through the same PresenceInfo, so a method that
		// returns a constant cannot pass.
		for (boolean availability : new boolean[] { true, false }) {
			mine.setAvailability(availability);
			PresenceStorage.getInstance(context).saveMyPresenceInfo(mine);
			assertEquals(availability, MingleOptions.getInstance().getMyPresenceAvailability(context));
		}
	}
}
