/*
 * Takes the ID at the end of each incoming intent's data URI and broadcasts a capability-query
 * request carrying that ID. IntentService runs onHandleIntent on a worker thread, one intent at a
 * time.
 */
package com.norlerel.android.rcs.contacts;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import com.norlerel.android.common.Log;

public class ContactViewedNotifierService extends IntentService {

	private static final String TAG = "ContactViewedNotifierService";

	public ContactViewedNotifierService() {
		super("ContactViewedNotifierService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Log.d(TAG, "Contact opened: " + intent.getData());

		long contactId = getContactIdFromUri(intent.getData());

		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.norlerel.android.rcs.CapabilityServiceQueryCapabilitiesReq");
		broadcastIntent.putExtra("CapabilitiesService.ExtraContactId",
				contactId);
		sendBroadcast(broadcastIntent);

	}

	/**
	 * parseId reads the last path segment as a long, so a URI ending in /contacts/42 gives 42. A
	 * non-numeric segment throws and -1 is returned, and that -1 is still broadcast.
	 */
	private long getContactIdFromUri(Uri contactUri) {
		long contactId = -1;

		try {
			contactId = ContentUris.parseId(contactUri);
		} catch (Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage(), ex.getCause());
		}

		return contactId;
	}
}
