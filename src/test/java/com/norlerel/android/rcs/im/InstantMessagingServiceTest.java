/*
 * Tests InstantMessagingService against ImcEngine.get(), which plays the network and the peers.
 * Requests go in through the static InstantMessagingIntents helpers, which start the service.
 * settle() hands those start intents to the single controller built before each test and idles the
 * worker loopers. Outgoing traffic shows up as lines in the engine's log, and the engine's deliver
 * methods inject incoming messages, files, locations and group chats. Results are read back from
 * the message store, from the captured broadcasts and from the notification manager. pass() moves
 * the clock on for timed events such as delivery and display reports.
 */
package com.norlerel.android.rcs.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.norlerel.android.common.Geolocation;
import com.norlerel.imc.ImcEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** InstantMessagingService with the engine stand-in playing the network and the peers. */
@RunWith(RobolectricTestRunner.class)
public class InstantMessagingServiceTest {
	/**
	 * Also the conversation id of the one-to-one chat, which is why only(PEER) and
	 * conversation(PEER) find its messages.
	 */
	private static final String PEER = "5550123";
	private Application app;
	/**
	 * Built once per test. settle() routes every start intent for this class to it, so all
	 * requests reach the same service instance.
	 */
	private ServiceController<InstantMessagingService> service;
	private MessagesRepositoryInterface store;
	/**
	 * A process-wide singleton. Its log is cleared before each test, so log.get(0) is the first
	 * line the current test produced.
	 */
	private final ImcEngine engine = ImcEngine.get();
	/**
	 * Message-changed and composing broadcasts, kept in arrival order. Tests look at the last one
	 * or scan them all.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		store = new MessagesRepositoryInterface(app);
		engine.log.clear();
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		};
		// One receiver is registered for both actions, so the two kinds share one ordered list.
		for (String a : new String[] { InstantMessagingIntents.ACTION_MESSAGE_CHANGED, InstantMessagingIntents.ACTION_RECIPIENT_COMPOSING })
			app.registerReceiver(r, new IntentFilter(a));
		// create() runs onCreate only. onStartCommand runs when settle() delivers a start intent.
		service = Robolectric.buildService(InstantMessagingService.class).create();
		pass(7000); // the adapter starts 2 s after the call service is asked for, configuration 4 s later
	}

	/** Runs the main looper and the service's worker until both are idle. */
	private void settle() {
		// At most 100 rounds. Each round runs the main looper, delivers this service's start
		// intents, and idles any busy worker looper. It returns as soon as a round finds nothing
		// to do.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean more = false;
			Intent started;
			// Start intents for other services are taken off the queue and dropped.
			while ((started = shadowOf(app).getNextStartedService()) != null)
				if (started.getComponent().getClassName().equals(InstantMessagingService.class.getName())) {
					// Every start is delivered with flags 0 and start id 0.
					service.withIntent(started).startCommand(0, 0);
					more = true;
				}
			for (Looper l : ShadowLooper.getAllLoopers())
				if (l != Looper.getMainLooper() && l.getThread().isAlive() && !shadowOf(l).isIdle()) {
					shadowOf(l).idle();
					more = true;
				}
			if (!more)
				return;
		}
	}

	/** Lets time pass in steps, running what falls due. */
	private void pass(long ms) {
		// Moves time in 100 ms steps, rounding ms up to a whole step: 7000 gives 70 steps and 150
		// gives 2. Settling after each step lets work scheduled by one due event run before the
		// next step.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			settle();
		}
	}

	private List<MessagesData> conversation(String id) {
		List<MessagesData> list = new ArrayList<MessagesData>();
		// Messages come back in the order the store returns their ids.
		for (int messageId : store.getConversationMessageIds(id))
			list.add(store.getMessageDataById(messageId));
		return list;
	}

	private MessagesData only(String conversationId) {
		List<MessagesData> list = conversation(conversationId);
		// Fails the test if the conversation holds any number of messages other than exactly one.
		assertEquals(1, list.size());
		return list.get(0);
	}

	private boolean logged(String prefix) {
		for (String line : engine.log)
			if (line.startsWith(prefix))
				return true;
		return false;
	}

	/**
	 * Writes a file in the app's files directory whose byte i is the low 8 bits of i*31; for
	 * example, i = 9 gives 279, stored as 23. The known pattern lets a receiving test compare the
	 * bytes exactly.
	 */
	private File file(String name, int size) throws Exception {
		byte[] content = new byte[size];
		for (int i = 0; i < size; i++)
			content[i] = (byte) (i * 31);
		File f = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(content);
		}
		return f;
	}

	@Test
	public void sentChatMessageIsConfirmedThenDeliveredThenDisplayed() {
		InstantMessagingIntents.messageSendRequest(app, PEER, "Hello", 0, new ArrayList<String>(Arrays.asList(PEER)), true);
		settle();
		MessagesData m = only(PEER);
		assertEquals("Hello", m.mMessageBody);
		assertEquals(2, m.mMessageStatus); // confirmed by the network
		// The first log line is the outgoing message and ends with its body.
		assertTrue(engine.log.toString(), logged("message ") && engine.log.get(0).endsWith(" Hello"));

		// The engine reports delivery after DELIVERY_DELAY_MS. Status, delivery report and display
		// report then move to 3, 2 and 1.
		pass(ImcEngine.DELIVERY_DELAY_MS);
		m = only(PEER);
		assertEquals(3, m.mMessageStatus);
		assertEquals(2, m.mDeliveryReportStatus);
		assertEquals(1, m.mDisplayReportStatus);

		// A further DISPLAY_DELAY_MS brings the display report.
		pass(ImcEngine.DISPLAY_DELAY_MS);
		assertEquals(2, only(PEER).mDisplayReportStatus);
	}

	@Test
	public void incomingChatMessageIsStoredAndNotifiedAndItsDisplayReportGoesBack() {
		// The engine injects an incoming chat message from PEER. It is stored with status 4 and
		// display report 1.
		engine.deliverMessage(PEER, "Hi there");
		settle();
		MessagesData m = only(PEER);
		assertEquals("Hi there", m.mMessageBody);
		assertEquals(4, m.mMessageStatus);
		assertEquals(1, m.mDisplayReportStatus);

		// Marking the message as read must send a display report back through the engine, quoting
		// the message's reference string.
		InstantMessagingIntents.messageDisplayed(app, m.id);
		settle();
		assertEquals(3, only(PEER).mDisplayReportStatus);
		assertTrue(engine.log.toString(), logged("displayed " + m.mMessageReferenceStr));
	}

	@Test
	public void isComposingGoesBothWays() {
		engine.deliverComposing(PEER);
		settle();
		// The composing notice from the engine arrives as the most recent broadcast and names the
		// peer.
		Intent composing = broadcasts.get(broadcasts.size() - 1);
		assertEquals(InstantMessagingIntents.ACTION_RECIPIENT_COMPOSING, composing.getAction());
		assertEquals(PEER, composing.getStringExtra(InstantMessagingIntents.EXTRA_RECIPIENT_NUMBER));

		// The user's own composing notice must go out through the engine.
		InstantMessagingIntents.messageComposingSend(app, PEER);
		settle();
		assertTrue(engine.log.toString(), logged("composing "));
	}

	@Test
	public void sentImageGoesOutInChunksWithProgressToCompleted() throws Exception {
		// 40000 bytes is large enough that the service reports intermediate progress before it
		// finishes.
		File image = file("photo.jpg", 40000);
		InstantMessagingIntents.fileTransferRequest(app, 1L, PEER, image.getPath(), new ArrayList<String>(Arrays.asList(PEER)), -1, 0, false);
		settle();
		MessagesData m = only(PEER);
		// Type 3 and status 13 are what a finished outgoing file message holds, with all 40000
		// bytes counted.
		assertEquals(3, m.mMessageType);
		assertEquals(13, m.mMessageStatus);
		assertEquals(40000, m.mBytesTransfered);
		// The log line ends with the file name and its size.
		assertTrue(engine.log.toString(), engine.log.get(0).endsWith(" photo.jpg 40000"));
		boolean progressed = false;
		for (Intent b : broadcasts)
			progressed |= b.getIntExtra(InstantMessagingIntents.EXTRA_MESSAGE_ID, -1) == m.id
					&& !b.hasExtra(InstantMessagingIntents.EXTRA_MESSAGE_STATUS);
		assertTrue(progressed);
	}

	@Test
	public void incomingFileWaitsForTheUserThenArrivesWhole() throws Exception {
		File sent = file("notes.pdf", 20000);
		// The incoming file is offered but not stored, so the message waits in status 18.
		engine.deliverFile(PEER, sent, 0);
		settle();
		MessagesData m = only(PEER);
		assertEquals(18, m.mMessageStatus); // waiting for accept
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with the message id as its tag.
		Notification n = shadowOf(nm).getNotification("" + m.id, 3001);
		assertEquals("Incoming file from " + PEER, n.extras.getString(Notification.EXTRA_TITLE));

		// Accepting by message id: the transfer id is passed as -1.
		InstantMessagingIntents.fileTransferAcceptIncoming(app, -1, m.id, 0);
		settle();
		m = only(PEER);
		assertEquals(13, m.mMessageStatus);
		File received = new File(FileTransfer.getFolderForIncomingFiles(), "notes.pdf");
		// The received copy in the incoming-files folder must match the sent bytes exactly.
		assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(received.toPath()));
	}

	@Test
	public void sentLocationIsStoredAsGeolocationAndPushedToThePeer() {
		Geolocation g = new Geolocation();
		g.setEntitySipUri("sip:me@example.com");
		g.setLatitude(45.5);
		g.setLongitude(9.25);
		// Sends a Geolocation object instead of text to the one peer.
		InstantMessagingIntents.messageSendRequest(app, PEER, g, new ArrayList<String>(Arrays.asList(PEER)), false);
		settle();
		MessagesData m = only(PEER);
		// It is stored with content type 2, and the JSON in mContent parses back to the same
		// latitude.
		assertEquals(2, m.mContentType);
		assertEquals(45.5, Geolocation.fromJSONString(m.mContent).getLatitude(), 1e-9);
		assertEquals(2, m.mMessageStatus);
		// The pushed location in the log carries the latitude.
		assertTrue(engine.log.get(0), engine.log.get(0).contains("45.5"));
	}

	@Test
	public void locationPullRequestIsAnsweredWithOneFix() throws Exception {
		// The engine delivers a location pull request from PEER. The service answers it by posting
		// notification 3002.
		engine.deliverPullRequest(PEER);
		settle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(3002);
		assertEquals("Location request", n.extras.getString(Notification.EXTRA_TITLE));
		// The notification's tap intent holds the transfer id that the accept must quote.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		int transferId = open.getIntExtra("EXTRA_TRANSFER_ID", -1);

		// Accepting by transfer id: the message id is passed as -1.
		InstantMessagingIntents.fileTransferAcceptIncoming(app, transferId, -1, 4);
		settle();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(40.4168);
		l.setLongitude(-3.7038);
		l.setAccuracy(8);
		l.setTime(System.currentTimeMillis());
		// The service then sends the first fix it receives from the location manager.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		settle();
		assertTrue(engine.log.toString(), logged("location tel:" + PEER) && engine.log.toString().contains("40.4168"));
		// Answering the request also removes the notification.
		assertTrue(shadowOf(nm).getNotification(3002) == null);
	}

	@Test
	public void myLocationRequestAndThePulledLocationAreToldToTheirConversation() {
		// Queued now, so the engine can answer the request made below with this location.
		engine.deliverLocation(PEER, 48.8584, 2.2945, "Tower"); // the location the peer answers a request with
		settle();
		// Earlier broadcasts are dropped, so only those caused by the request count.
		broadcasts.clear();
		InstantMessagingIntents.geolocationPullRequest(app, 1L, PEER, PEER);
		pass(1000);
		List<MessagesData> list = conversation(PEER);
		// The earlier delivered location plus two new entries. The loop checks only the last two.
		assertEquals(3, list.size());
		// an open conversation shows a change told to its own id
		for (MessagesData m : list.subList(1, 3)) {
			boolean told = false;
			for (Intent b : broadcasts)
				told |= b.getIntExtra(InstantMessagingIntents.EXTRA_MESSAGE_ID, -1) == m.id
						&& PEER.equals(b.getStringExtra(InstantMessagingIntents.EXTRA_CONVERSATION_ID));
			assertTrue("not told: message " + m.id + " " + m.mMessageBody, told);
		}
	}

	@Test
	public void receivedAudioMailIsAcceptedStoredAndAnnounced() throws Exception {
		File mail = file("Aud_20260101_120000.3gp", 3000);
		// The last argument 2, unlike 0 for a plain file, makes the delivery arrive as an audio
		// mail.
		engine.deliverFile(PEER, mail, 2);
		settle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The audio-mail notification is posted with a null tag.
		Notification n = shadowOf(nm).getNotification(null, 3101);
		assertNotNull(n);
		assertEquals("New Audio Mail.", n.extras.getString(Notification.EXTRA_TITLE));
		com.mirilor.mobile.android.fgvoipcommon.AudioVideoMailsRepositoryInterface.AudioVideoMailItem item =
				new com.mirilor.mobile.android.fgvoipcommon.AudioVideoMailsRepositoryInterface(app).getListOfAudioVideoMails().get(0);
		assertEquals(PEER, item.getSenderNumber());
		assertEquals(3000, new File(item.getContentPath()).length());
	}

	@Test
	public void recordedAudioMailIsSent() {
		android.app.Activity outgoing = Robolectric.buildActivity(com.norlerel.androidui.activity.AudioVideoMailOutgoing.class,
				new Intent().putExtra(com.norlerel.androidui.activity.AudioVideoMailOutgoing.Extras.EXTRA_NUMBER_TO_CALL, PEER)).setup().get();
		outgoing.findViewById(com.mirilor.mobile.android.fgvoip.R.id.AVSending_Button1).performClick();
		// The first button starts the recorder for a result. Its intent is reused to build the
		// recorder and to return the result.
		Intent record = shadowOf(outgoing).getNextStartedActivityForResult().intent;
		android.app.Activity recorder = Robolectric.buildActivity(com.norlerel.androidui.activity.CustomAudioRecorder.class, record).setup().get();
		recorder.findViewById(com.mirilor.mobile.android.fgvoip.R.id.btn_record).performClick();
		// Records for 3 s of simulated time before stopping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		recorder.findViewById(com.mirilor.mobile.android.fgvoip.R.id.btn_done).performClick();
		recorder.findViewById(com.mirilor.mobile.android.fgvoip.R.id.Recording_Button1).performClick();
		// Recording_Button1 finishes the recorder with RESULT_OK and the recording in the result
		// intent.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		shadowOf(outgoing).receiveResult(record, android.app.Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

		outgoing.findViewById(com.mirilor.mobile.android.fgvoip.R.id.AVSending_Button4).performClick();
		settle();
		// The first log line is the file sent to the peer, and its name starts with Aud_.
		assertTrue(engine.log.toString(), logged("file ") && engine.log.get(0).contains(PEER + "@ Aud_"));
		// getClass must be exactly Button, not a subclass, and the button reads OK once the mail
		// is sent.
		assertEquals(android.widget.Button.class, outgoing.findViewById(com.mirilor.mobile.android.fgvoip.R.id.AVSending_Button5).getClass());
		assertEquals("OK", ((android.widget.Button) outgoing.findViewById(com.mirilor.mobile.android.fgvoip.R.id.AVSending_Button5)).getText().toString());
	}

	@Test
	public void receivedMailsAreListed() throws Exception {
		engine.deliverFile(PEER, file("Aud_20260101_120000.3gp", 3000), 2);
		settle();
		android.app.Activity list = Robolectric.buildActivity(com.norlerel.androidui.activity.AudioVideoMailIncoming.class).setup().get();
		android.widget.ListView rows = (android.widget.ListView) list.findViewById(com.mirilor.mobile.android.fgvoip.R.id.av_mails_list);
		// Exactly the one received mail, whose row text starts with the sender number.
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(rows.getAdapter().getItem(0).toString(), rows.getAdapter().getItem(0).toString().startsWith("Audio Mail from " + PEER + ", "));
	}

	@Test
	public void groupChatFromPeersIsJoinedStoredAsAGroupAndAnsweredInItsSession() {
		// Returns the id of the group conversation the engine invites this side to, with PEER and
		// 5550124 as members.
		String group = engine.deliverGroupChat(PEER, new String[] { "5550124" }, "Lunch?");
		settle();
		assertTrue(engine.log.toString(), logged("joined " + group));
		MessagesData header = store.getConversationHeader(group);
		// The stored header lists both members.
		assertEquals(2, com.mirilor.mobile.android.fgvoipcommon.MessageRecipients.getRecipients(header).size());
		List<MessagesData> messages = conversation(group);
		assertEquals("Lunch?", messages.get(messages.size() - 1).mMessageBody);

		InstantMessagingIntents.messageSendRequest(app, group, "Yes", 0, new ArrayList<String>(Arrays.asList(PEER, "5550124")), false);
		settle();
		// The reply goes out to the member 5550124 in the same session, so the session URI must
		// stay unchanged.
		assertTrue(engine.log.toString(), logged("message sip:5550124@ Yes"));
		assertEquals(header.mConversationSessionUri, store.getConversationHeader(group).mConversationSessionUri);
	}

	@Test
	public void groupChatGetsASessionItsMembersJoinAnInvitedOneAddsAndLeavingClosesIt() {
		com.mirilor.mobile.android.fgvoipcommon.MessageRecipients members =
				com.mirilor.mobile.android.fgvoipcommon.MessageRecipients.getRecipients(new String[] { PEER, "5550124" }, null, null);
		// The group exists only in the store, with no session, until the first message is sent.
		String group = store.createGroupChat(null, null, members, "Friday", false, 0, "3");
		InstantMessagingIntents.messageSendRequest(app, group, "Hi all", 0, new ArrayList<String>(Arrays.asList(PEER, "5550124")), false);
		settle();
		MessagesData header = store.getConversationHeader(group);
		// The first send opens a conference session, and PEER's recipient status becomes 1.
		assertTrue(header.mConversationSessionUri, header.mConversationSessionUri.startsWith("sip:conference-"));
		assertEquals(1, com.mirilor.mobile.android.fgvoipcommon.MessageRecipients.getRecipients(header).getForNumber(PEER).status);

		// Adding 5550125 must invite it through the engine and grow the member list to three.
		InstantMessagingIntents.extendConversation(app, group, new ArrayList<String>(Arrays.asList("5550125")));
		settle();
		header = store.getConversationHeader(group);
		assertEquals(3, com.mirilor.mobile.android.fgvoipcommon.MessageRecipients.getRecipients(header).size());
		assertTrue(engine.log.toString(), logged("invited "));

		InstantMessagingIntents.leaveConversation(app, group);
		settle();
		// Leaving sets the header's status to 20 and is logged with the group id.
		assertEquals(20, store.getConversationHeader(group).mMessageStatus);
		assertTrue(engine.log.toString(), logged("left " + group));
	}

	@Test
	public void groupChatIsRejoinedOnItsSessionAndItsMembersWriteInIt() {
		ArrayList<String> numbers = new ArrayList<String>(Arrays.asList(PEER, "5550124"));
		String group = store.createGroupChat(null, null,
				com.mirilor.mobile.android.fgvoipcommon.MessageRecipients.getRecipients(numbers, null, null), "", false, 0, "3");
		InstantMessagingIntents.messageSendRequest(app, group, "Hi all", 0, numbers, false);
		settle();
		// The session URI is recorded after the first send so the rejoin can be checked against
		// it.
		String session = store.getConversationHeader(group).mConversationSessionUri;

		InstantMessagingIntents.groupRejoinRequest(app, group, 0, numbers, false);
		settle();
		// The rejoin quotes the same session URI and the group id.
		assertTrue(engine.log.toString(), logged("rejoined " + session + " " + group));
		engine.deliverGroupMessage("5550124", "Back again");
		settle();
		List<MessagesData> messages = conversation(group);
		assertEquals("Back again", messages.get(messages.size() - 1).mMessageBody);
		// A member's message lands in the group, and the session URI is unchanged.
		assertEquals(session, store.getConversationHeader(group).mConversationSessionUri);
	}
}
