/*
 * Before each test it adds a contact "Alice" with number 5550123 and a Data row of a custom chat
 * MIME type carrying that number, whose URI the view tests use as intent data. Each test builds an
 * intercept activity with Robolectric, answers the activities it starts for a result through the
 * shadow's receiveResult, and checks what it starts next: ConversationActivity with a conversation
 * id ending in the number, or a file transfer request sent as a started service. The queues of
 * started activities and services are consumed as they are read, so each check takes the next
 * entry in order.
 */
package com.norlerel.android.rcs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.providers.contacts.DeviceContacts;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.messaging.orig.ConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens other apps and the contacts app open: they lead to the conversation with a number. */
@RunWith(RobolectricTestRunner.class)
public class InterceptActivitiesTest {
	/**
	 * URI of the chat Data row inserted in the setup, handed to both view intents as their data.
	 */
	private Uri dataRow;

	@Before
	public void contactWithAChatRow() throws Exception {
		DeviceContacts.install();
		long contact = DeviceContacts.addContact(RuntimeEnvironment.getApplication(), "Alice", "5550123");
		ContentValues row = new ContentValues();
		// The id that addContact returns is stored as the row's RAW_CONTACT_ID, which ties the
		// chat row to the contact.
		row.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
		row.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.chat");
		row.put(ContactsContract.Data.DATA1, "5550123");
		dataRow = RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
	}

	/**
	 * Takes the next started activity off the queue, asserts that it is ConversationActivity, and
	 * returns its extra keyed by the text of the string resource conversationId.
	 */
	private static String conversationOpenedBy(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra(a.getString(R.string.conversationId));
	}

	@Test
	public void chatAndSipMessageRowsOpenTheConversationWithTheirNumber() {
		// Both activities receive the same row URI; only the ending of the conversation id is
		// checked, so the id may add something before the number.
		Activity chat = Robolectric.buildActivity(InterceptOutgoingImSessionActivity.class, new Intent(Intent.ACTION_VIEW, dataRow)).setup().get();
		assertTrue(chat.isFinishing());
		assertTrue(conversationOpenedBy(chat).endsWith("5550123"));
		Activity sip = Robolectric.buildActivity(InterceptOutgoingSipMessageActivity.class, new Intent(Intent.ACTION_VIEW, dataRow)).setup().get();
		assertTrue(conversationOpenedBy(sip).endsWith("5550123"));
	}

	@Test
	public void locationChosenForAContactIsSentInItsConversation() {
		// Builds the chooser for 5550123 through GeolocSelectActivity's own factory, so the extras
		// are those that the activity reads.
		Intent chooser = GeolocSelectActivity.getChooserIntent(RuntimeEnvironment.getApplication(), "5550123", "5550123", true, null);
		GeolocSelectActivity a = Robolectric.buildActivity(GeolocSelectActivity.class, chooser).setup().get();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // my current location
		Intent current = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(GeolocSelectCurrentActivity.class.getName(), current.getComponent().getClassName());
		com.norlerel.android.common.Geolocation g = new com.norlerel.android.common.Geolocation();
		g.setLatitude(1.5);
		// The Geolocation returned with latitude 1.5 is expected to reach ConversationActivity
		// unchanged under the same extra key.
		shadowOf(a).receiveResult(current, Activity.RESULT_OK, new Intent().putExtra("EXTRA_GEOLOCATION", g));
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1.5, next.<com.norlerel.android.common.Geolocation>getParcelableExtra("EXTRA_GEOLOCATION").getLatitude(), 1e-9);
	}

	/** Another app shares a 2 KB image file; the contacts picker answers with the numbers. */
	private static InterceptFileTransferActivity shareAndPick(java.io.File photo, String... numbers) throws Exception {
		// The file holds 2048 zero bytes, and the share intent refers to it by a file URI under
		// EXTRA_STREAM.
		java.nio.file.Files.write(photo.toPath(), new byte[2048]);
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
		InterceptFileTransferActivity a = Robolectric.buildActivity(InterceptFileTransferActivity.class, share).setup().get();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// Answers the contacts picker that the activity started for a result, passing the numbers
		// as a string list under ContactsSelectionActivity.EXTRA_NUMBERS.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				"ContactsSelectionActivity.EXTRA_NUMBERS", new java.util.ArrayList<String>(java.util.Arrays.asList(numbers))));
		return a;
	}

	@Test
	public void fileSharedFromAnotherAppGoesToTheChosenContact() throws Exception {
		java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.jpg");
		InterceptFileTransferActivity a = shareAndPick(photo, "5550123");

		// The transfer goes out as a started service intent with action ACTION_FILE_TRANSFER_REQ,
		// the file's path and the list of recipients, which prints as [5550123].
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_REQ", request.getAction());
		assertEquals(photo.getPath(), request.getStringExtra("EXTRA_FILE_PATH"));
		assertEquals("[5550123]", request.getStringArrayListExtra("EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY").toString());
		assertTrue(a.isFinishing());
		assertTrue(conversationOpenedBy(a).endsWith("5550123"));
	}

	@Test
	public void aLargeFileConfirmedForTheFirstOfTwoContactsGoesToThatContact() throws Exception {
		// These RCS file transfer settings are set before the share, with the warning size "1" and
		// the maximum "100" given as strings, so that the 2048-byte file needs confirmation.
		com.norlerel.android.settings.ClientSettingsInterface.RcsChatFT.setRcseAdvance(true);
		com.norlerel.android.settings.ClientSettingsInterface.RcsChatFT.setFtWarnSize("1");
		com.norlerel.android.settings.ClientSettingsInterface.RcsChatFT.setMaxSizeFt("100");
		shareAndPick(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "large.jpg"), "5550123", "5550124");

		// Only the first dialog shown is confirmed, and the single request expected afterwards
		// names 5550123 alone.
		android.app.AlertDialog first = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getShownDialogs().get(0);
		first.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that the work queued by the click runs before the service
		// request is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("[5550123]", request.getStringArrayListExtra("EXTRA_RECIPIENTS_NUMBERS_STRING_ARRAY").toString());
	}
}
