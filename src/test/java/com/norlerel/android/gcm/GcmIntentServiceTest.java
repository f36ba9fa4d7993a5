/*
 * Broadcasts the push receive action with a "message" extra, checks that the receiver handed it to
 * GcmIntentService, then runs onHandleIntent directly on the test thread and reads the
 * notification it posted.
 */
package com.norlerel.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mirilor.mobile.android.fgvoip.FgVoIP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	@Test
	public void aPushMessageShowsItsNotification() {
		Context app = FgVoIP.getInstance();
		// sent as Google's push service sends it (it holds the permission to send)
		shadowOf(FgVoIP.getInstance()).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hello"));
		// Idling the main looper delivers the broadcast to its receiver.
		shadowOf(Looper.getMainLooper()).idle();

		Intent handed = shadowOf(FgVoIP.getInstance()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
		// Only create runs; the intent is then handled by calling onHandleIntent directly rather
		// than through startCommand.
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class, handed).create().get();
		// the service's 10 s wait after a message ends at once for an interrupted thread
		Thread.currentThread().interrupt();
		// Runs synchronously on this thread, so the notification exists as soon as this returns.
		service.onHandleIntent(handed);

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// Exactly one notification is posted per message.
		assertEquals(1, shown.size());
		assertEquals("GCM Notification", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		String text = shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// The text must begin with "Received: " and include the extras as "message=Hello".
		assertTrue(text, text.startsWith("Received: ") && text.contains("message=Hello"));
	}
}
