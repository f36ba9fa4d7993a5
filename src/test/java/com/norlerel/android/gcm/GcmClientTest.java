/*
 * Checks that GcmClient replaces a registration id stored for another app version in the
 * "GcmClient" preferences, saves the new id there, and returns the saved id at once on a second
 * request. The shared listener appends each id, or the text of any error, to mIds, and register
 * polls until a new entry shows up.
 */
package com.norlerel.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mirilor.mobile.android.fgvoip.FgVoIP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmClientTest {

	/**
	 * Errors are stored as "error " plus the exception, so a failure comes back as this string and
	 * fails the hex check with the error visible.
	 */
	private final List<String> mIds = new ArrayList<>();
	private final GcmClient.OnRegistrationIdListener mListener = new GcmClient.OnRegistrationIdListener() {
		@Override
		public void onRegistrationId(String registrationId) {
			mIds.add(registrationId);
		}

		@Override
		public void onRegistrationError(Exception error) {
			mIds.add("error " + error);
		}
	};

	/**
	 * Polls up to 250 times at 20 ms (about 5 s), idling the main looper each pass so posted
	 * callbacks run. It returns the first entry added after the call and throws
	 * IndexOutOfBoundsException if none arrived.
	 */
	private String register(GcmClient client, Context context) throws InterruptedException {
		int before = mIds.size();
		client.getRegistrationId(context, mListener);
		for (int i = 0; i < 250 && mIds.size() == before; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return mIds.get(before);
	}

	@Test
	public void registersOnceAndKeepsTheIdForThisVersion() throws Exception {
		Context context = FgVoIP.getInstance();
		SharedPreferences prefs = context.getSharedPreferences("GcmClient", Context.MODE_PRIVATE);
		// Seeds a stale id whose stored version is -1; the test expects it to be replaced.
		prefs.edit().putString("registration_id", "kept-by-an-older-version").putInt("appVersion", -1).commit();
		GcmClient client = new GcmClient("123456789012");

		String id = register(client, context);
		assertNotEquals("kept-by-an-older-version", id);
		// A fresh id is 64 lowercase hex characters.
		assertTrue(id, id.matches("[0-9a-f]{64}"));
		assertEquals(id, prefs.getString("registration_id", null));

		// There is no waiting here: a kept id must reach the listener before getRegistrationId
		// returns.
		client.getRegistrationId(context, mListener);
		assertEquals("a kept id is reported at once", id, mIds.get(mIds.size() - 1));
	}
}
