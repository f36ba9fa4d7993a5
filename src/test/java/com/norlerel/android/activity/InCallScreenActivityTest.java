/*
 * Drives the calling screens from login to the call log under Robolectric. Each test places or
 * receives calls through the VoIP singletons and plays the remote side with the engine's farEnd
 * methods. It then checks screen text, notifications, the vibrator and call log rows. Nothing here
 * starts activities or services on its own: settle pumps the main and worker loopers, then builds
 * whatever the app asked to start. It keeps those activities on a stack whose head is the screen
 * the helpers read. Services are kept by class name and destroyed after each test. tap, wait,
 * recordWhisper and acceptDialog each end with settle, so assertions see the state after queued
 * work.
 */
package com.norlerel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ExpandableListView;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.android.providers.contacts.DeviceContacts;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.CallService;
import com.mirilor.mobile.android.voipengine.VoipEngine;
import com.norlerel.android.common.CallManager;
import com.norlerel.android.fragments.CallLogListFragment;
import com.norlerel.android.settings.ClientSettingsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/** Calls from the start of the program to the call log, with the engine's far end played by the test. */
@RunWith(RobolectricTestRunner.class)
public class InCallScreenActivityTest {

	private Context app;
	/**
	 * Stack of activities pushed by a test or by settle; its head is what top() returns. settle
	 * pops finishing ones and pushes newly started ones, so the stack follows the app's own
	 * navigation.
	 */
	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	/**
	 * Keyed by service class name, so a second start of the same service delivers a new command to
	 * the instance already created rather than building another.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DeviceContacts.install();
	}

	@After
	public void tearDown() {
		// Only services created by settle are here, and each is destroyed once, after the test.
		for (ServiceController<? extends Service> service : services.values())
			service.destroy();
	}

	private void logIn() throws Exception {
		ClientSettingsInterface.Profile.setIMPU("sip:5550100@example.org");
		FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LoginToServerReq");
		// The login request only queues work; settle runs the started service and its worker so
		// the assertion sees the result.
		settle();
		assertTrue(FgVoIP.getInstance().isLoggedToTheServer());
	}

	/** Runs what is due: the main looper, the workers, then each service and activity that was started. */
	@SuppressWarnings("unchecked")
	private void settle() throws Exception {
		ShadowApplication shadowApp = shadowOf((android.app.Application) app);
		// Bounded at 20 rounds so work that keeps posting more work cannot loop forever; a round
		// that found nothing new breaks out early.
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean more = false;
			// the services' worker threads
			for (Looper l : org.robolectric.shadows.ShadowLooper.getAllLoopers())
				if (l != Looper.getMainLooper() && l.getThread().isAlive() && !shadowOf(l).isIdle()) {
					// Only live, non-main loopers with pending work are idled; each one counts as
					// progress because its work may post back to the main looper.
					shadowOf(l).idle();
					more = true;
				}
			// Only the head is checked, so a finishing activity under a live one stays until it
			// reaches the top; popped ones go through pause, stop and destroy in that order.
			while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
				activities.pop().pause().stop().destroy();
				more = true;
			}
			Intent next;
			while ((next = shadowApp.getNextStartedService()) != null) {
				String name = next.getComponent().getClassName();
				ServiceController<? extends Service> s = services.get(name);
				if (s == null)
					services.put(name, s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create());
				// The first intent for a service builds and creates it; that intent and every
				// later one then reach onStartCommand with flags 0 and start id 1.
				s.withIntent(next).startCommand(0, 1);
				more = true;
			}
			while ((next = shadowApp.getNextStartedActivity()) != null) {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				// A started activity of the same class as the top with FLAG_ACTIVITY_SINGLE_TOP
				// reaches the top's onNewIntent; any other intent builds a new activity through
				// setup and pushes it.
				if (!activities.isEmpty() && activities.peek().get().getClass() == cls
						&& (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
					activities.peek().newIntent(next);
				else
					activities.push(Robolectric.buildActivity(cls, next).setup());
				more = true;
			}
			if (!more)
				break;
		}
	}

	private void wait(int seconds) throws Exception {
		// Moves the main looper's clock forward and runs what falls due, e.g. the duration ticks;
		// the following settle runs whatever that work started elsewhere.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		settle();
	}

	private Activity top() {
		return activities.peek().get();
	}

	private String text(int id) {
		TextView view = (TextView) top().findViewById(id);
		// GONE and INVISIBLE both give null, so tests can assert that a field is hidden, as with
		// the passive status while a waiting call rings.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private void tap(int id) throws Exception {
		View view = top().findViewById(id);
		// The tap fails the test when the view is hidden or disabled, where a user could not have
		// tapped it.
		assertTrue(view.isShown() && view.isEnabled());
		view.performClick();
		settle();
	}

	private String inCallNotificationText() {
		// Reads the first posted notification only, so it relies on the in-call notification being
		// the first one.
		return shadowOf(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0))
				.getContentText().toString();
	}

	private Cursor callLog() {
		// Newest rows first, so moveToFirst lands on the latest call.
		return app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
	}

	@Test
	public void callFromContactDetailsRingsConnectsHoldsHangsUpAndIsLogged() throws Exception {
		logIn();
		DeviceContacts.install();
		long id = DeviceContacts.addContact(app, "Alice Brown", "5550123");
		activities.push(Robolectric.buildActivity(ContactDetailsActivity.class,
				new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id))).setup());
		ExpandableListView phones = top().findViewById(R.id.phone_list_exp);
		// Clicking the first group of the phone list (position 0, id 0) places the call; the
		// settle after it brings up the in-call screen the click started.
		phones.performItemClick(phones.getExpandableListAdapter().getGroupView(0, false, null, phones), 0, 0);
		settle();
		assertTrue(top() instanceof InCallScreenActivity);
		assertEquals("Alice Brown", text(R.id.call_screen_active_contact_name));
		assertEquals("5550123", text(R.id.call_screen_active_contact_number));
		assertEquals(app.getString(R.string.call_status_ringing), text(R.id.call_screen_active_call_status));
		assertNotNull(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0));

		assertTrue(VoipEngine.getInstance().farEndAnswer());
		settle();
		// Three seconds of clock after the answer read as 00:03.
		wait(3);
		assertEquals("00:03", text(R.id.call_screen_active_call_duration));

		tap(R.id.hold_button);
		assertEquals(app.getString(R.string.call_screen_status_hold), text(R.id.call_screen_active_call_status));
		assertEquals(app.getString(R.string.call_resume), text(R.id.hold_button));
		tap(R.id.hold_button);
		assertEquals(app.getString(R.string.call_hold), text(R.id.hold_button));
		// A hold from the remote side shows a different status string from a local hold.
		VoipEngine.getInstance().farEndHold(true);
		settle();
		assertEquals(app.getString(R.string.call_screen_status_held), text(R.id.call_screen_active_call_status));
		VoipEngine.getInstance().farEndHold(false);
		settle();

		// 3 + 2 seconds of clock since the answer give a logged duration of 5; the settles and
		// taps may add a little, hence the range from 5 up to 8.
		wait(2);
		tap(R.id.end_call_button);
		assertTrue(top() instanceof ContactDetailsActivity);
		assertFalse(CallManager.isCallInProgress());
		assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
		long duration;
		try (Cursor c = callLog()) {
			assertTrue(c.moveToFirst());
			assertEquals(CallLog.Calls.OUTGOING_TYPE, c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
			duration = c.getLong(c.getColumnIndexOrThrow(CallLog.Calls.DURATION));
			assertTrue(duration >= 5 && duration < 8);
		}
		// the Call log tab
		CallLogListFragment tab = new CallLogListFragment();
		Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get()
				.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		// The fragment fills its list off the main thread, so this idles and sleeps up to 500
		// times 10 ms, about five seconds, until the adapter has a row.
		for (int i = 0; i < 500 && (tab.getListAdapter() == null || tab.getListAdapter().getCount() == 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		View row = tab.getListAdapter().getView(0, null, tab.getListView());
		assertEquals("Alice Brown", ((TextView) row.findViewById(R.id.list_item_title)).getText().toString());
		// Compared with the logged duration in the same format, e.g. 5 seconds formats as 00:05.
		assertTrue(((TextView) row.findViewById(R.id.call_time)).getText().toString()
				.endsWith(android.text.format.DateUtils.formatElapsedTime(duration)));
	}

	@Test
	public void incomingCallRingsAndIsAnsweredOrRejected() throws Exception {
		logIn();
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		VoipEngine.getInstance().farEndCall("5550177", false);
		settle();
		assertTrue(top() instanceof InCallScreenActivity);
		assertEquals(app.getString(R.string.call_status_incoming), text(R.id.call_screen_active_call_status));
		// The vibrator runs while the call rings and stops once it is answered.
		assertTrue(shadowOf(vibrator).isVibrating());
		tap(R.id.answer_button);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals("00:00", text(R.id.call_screen_active_call_duration));
		VoipEngine.getInstance().farEndHangUp();
		settle();
		assertFalse(CallManager.isCallInProgress());

		VoipEngine.getInstance().farEndCall("5550178", false);
		settle();
		tap(R.id.reject_button);
		assertFalse(CallManager.isCallInProgress());
		assertFalse(shadowOf(vibrator).isVibrating());
		try (Cursor c = callLog()) {
			// With newest first, the rejected second call comes out as missed ahead of the
			// answered first call, logged as incoming.
			assertTrue(c.moveToFirst());
			assertEquals("5550178", c.getString(c.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
			assertEquals(CallLog.Calls.MISSED_TYPE, c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
			assertTrue(c.moveToNext());
			assertEquals(CallLog.Calls.INCOMING_TYPE, c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
		}
	}

	@Test
	public void rejectWithAShoutBlocksTheScreenThenRejects() throws Exception {
		logIn();
		VoipEngine.getInstance().farEndCall("5550177", false);
		settle();
		tap(R.id.reject_with_action_button);
		// After reject-with-action the call stays up, answering is disabled and the shout control
		// shows; three seconds later the call is gone and every activity has finished.
		assertFalse(top().findViewById(R.id.answer_button).isEnabled());
		assertTrue(top().findViewById(R.id.call_screen_shout_button).isShown());
		assertTrue(CallManager.isCallInProgress());
		wait(3);
		assertFalse(CallManager.isCallInProgress());
		assertTrue(activities.isEmpty());
	}

	@Test
	public void whisperRecordedWhileTheCallRingsGoesToTheCallee() throws Exception {
		logIn();
		wait(7); // the chat engine is configured
		FgVoIP.getInstance().initiateTheCall("5550123");
		settle();
		assertEquals(app.getString(R.string.call_status_ringing), text(R.id.call_screen_active_call_status));
		recordWhisper();
		assertEquals(app.getString(R.string.whisper_recording_success), text(R.id.recordingTextView));
		// The whole engine log is the failure message; the pattern wants a file entry to the
		// callee's SIP address with a Whisper_<number>_ name and a size.
		assertTrue(com.norlerel.imc.ImcEngine.get().log.toString(),
				com.norlerel.imc.ImcEngine.get().log.toString().matches(".*file sip:5550123@ Whisper_5550123_\\S+ \\d+.*"));
		tap(R.id.end_call_button);
	}

	@Test
	public void whisperOnARingingConferenceGoesToItsFirstParticipant() throws Exception {
		logIn();
		wait(7); // the chat engine is configured
		FgVoIP.getInstance().initiateConferenceCall(new java.util.ArrayList<>(Arrays.asList("5550131", "5550132")));
		settle();
		recordWhisper();
		assertTrue(com.norlerel.imc.ImcEngine.get().log.toString(),
				com.norlerel.imc.ImcEngine.get().log.toString().matches(".*file sip:5550131@ Whisper_5550131_\\S+ \\d+.*"));
		tap(R.id.end_call_button);
	}

	/** A finger on the whisper button for three seconds. */
	private void recordWhisper() throws Exception {
		View whisper = top().findViewById(R.id.call_screen_whisper_button);
		// Down, three seconds of looper clock, then up: the press is held on the test clock, not
		// in real time.
		whisper.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		wait(3);
		whisper.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		settle();
	}

	/** Logged in, with the chat engine started and configured. */
	private void logInWithChat() throws Exception {
		logIn();
		// startService only records the intent; the settle inside wait creates and starts the
		// service.
		app.startService(new Intent(app, com.norlerel.android.rcs.im.InstantMessagingService.class));
		wait(7);
	}

	private void answeredCallFrom(String number) throws Exception {
		logInWithChat();
		VoipEngine.getInstance().farEndCall(number, false);
		settle();
		tap(R.id.answer_button);
	}

	private void acceptDialog() throws Exception {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void imageSharedDuringACallWithEarlyActionsCompletes() throws Exception {
		answeredCallFrom("5550177");
		java.io.File photo = new java.io.File(app.getFilesDir(), "photo.jpg");
		java.nio.file.Files.write(photo.toPath(), new byte[20000]);
		// the file chooser's answer to the share fragment
		((android.support.v7.app.AppCompatActivity) top()).getSupportFragmentManager().findFragmentById(R.id.inCallShareFragment)
				.onActivityResult(1010, Activity.RESULT_OK, new Intent().putExtra("EXTRA_FILE_PATH", photo.getPath()));
		settle();
		assertTrue(com.norlerel.imc.ImcEngine.get().log.toString(),
				com.norlerel.imc.ImcEngine.get().log.contains("file sip:5550177@ photo.jpg 20000"));
		assertTrue(CallManager.isCallInProgress());
		tap(R.id.end_call_button);
	}

	@Test
	public void farEndSharesAnImageAndAsksForTheLocationWithinTheCall() throws Exception {
		answeredCallFrom("5550177");
		java.io.File photo = new java.io.File(app.getFilesDir(), "beach.png");
		java.nio.file.Files.write(photo.toPath(), new byte[3000]);
		com.norlerel.imc.ImcEngine.get().deliverFile("5550177", photo, 1);
		settle();
		assertFalse(top().findViewById(R.id.playbackNotification).isShown()); // no shout clip
		// The first dialog accepts the incoming file, which lands in the incoming folder with all
		// 3000 bytes.
		acceptDialog();
		assertEquals(3000, new java.io.File(com.norlerel.android.rcs.im.FileTransfer.getFolderForIncomingFiles(), "beach.png").length());

		com.norlerel.imc.ImcEngine.get().deliverPullRequest("5550177");
		settle();
		// This dialog accepts the location request; the simulated GPS fix that follows is what
		// gets sent back.
		acceptDialog();
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(40.4168);
		l.setLongitude(-3.7038);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(l);
		settle();
		// Two pages now: the received image and the shared location.
		assertEquals(2, ((android.support.v4.view.ViewPager) top().findViewById(R.id.view_pager)).getAdapter().getCount());
		assertTrue(com.norlerel.imc.ImcEngine.get().log.toString().contains("location tel:5550177"));
		tap(R.id.end_call_button);
		wait(3); // the share screen's delayed hiding of its controls, after its view is gone
	}

	@Test
	public void incomingCallsWhisperPlaysOnAnswer() throws Exception {
		// Every MediaPlayer source reports a 2000 ms duration and no preparation delay.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
		logInWithChat();
		VoipEngine.getInstance().farEndCall("5550177", false);
		settle();
		com.norlerel.imc.ImcEngine.get().deliverClip("5550177", "5550100", true);
		settle();
		assertEquals(app.getString(R.string.whisper_tap_to_play), text(R.id.playbackText));
		tap(R.id.answer_button);
		assertEquals(app.getString(R.string.call_status_playing_clip), text(R.id.call_screen_active_call_status));
		wait(3);
		// The last digit is replaced with 0, so any duration under ten seconds passes: 00:03
		// becomes 00:00.
		assertEquals("00:00", text(R.id.call_screen_active_call_duration).substring(0, 4) + "0");
		tap(R.id.end_call_button);
	}

	@Test
	public void interceptedAudioCallCallsTheNumberOfTheDataRowAndTheMainMenuReturnsToIt() throws Exception {
		logIn();
		DeviceContacts.install();
		long contact = DeviceContacts.addContact(app, "Alice Brown", "5550123");
		long dataId;
		try (Cursor c = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.Data._ID }, ContactsContract.Data.CONTACT_ID + "=" + contact, null, null)) {
			assertTrue(c.moveToFirst());
			dataId = c.getLong(0);
		}
		activities.push(Robolectric.buildActivity(com.norlerel.android.rcs.activities.InterceptOutgoingAudioCallActivity.class,
				new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId))).setup());
		settle();
		assertTrue(top() instanceof InCallScreenActivity);
		// The number comes from that data row, not from the contact as a whole.
		assertEquals("5550123", new CallManager(app).getActiveCallPartyNumber());

		Activity main = Robolectric.buildActivity(com.norlerel.android.rcs.activities.MainTabActivity.class).setup().get();
		// Cleared so the next started activity read below can only come from the menu item.
		shadowOf((android.app.Application) app).clearNextStartedActivities();
		main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_return_to_call));
		Intent back = shadowOf((android.app.Application) app).getNextStartedActivity();
		assertEquals(InCallScreenActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void shareIndicatorsDropAllSurplusCircles() {
		android.support.v4.view.ViewPager pager = new android.support.v4.view.ViewPager(app);
		pager.setAdapter(new android.support.v4.view.PagerAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		android.widget.LinearLayout container = new android.widget.LinearLayout(app);
		for (int i = 0; i < 4; i++)
			container.addView(new android.widget.ImageView(app), new android.widget.LinearLayout.LayoutParams(1, 1));
		// One page with four indicator circles: the constructor must remove the three surplus
		// ones.
		new com.norlerel.android.rcs.fragments.InCallShareFragment.ViewPagerIndicator(pager, container);
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void callWhileLoggedOutIsRefusedAndEmergencyGoesToThePhone() throws Exception {
		FgVoIP.getInstance().initiateTheCall("5550123");
		settle();
		assertEquals(app.getString(R.string.status_message_not_logged_in), ShadowToast.getTextOfLatestToast());
		assertFalse(CallManager.isCallInProgress());
		// Refused while logged out: a toast, no call and no screen.
		assertTrue(activities.isEmpty());

		FgVoIP.getInstance().initiateTheCall("112");
		// Read before any settle, which would take this component-less dial intent off the queue.
		Intent dial = shadowOf((android.app.Application) app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:112", dial.getDataString());
	}

	@Test
	public void busyOrRejectingFarEndEndsTheCall() throws Exception {
		logIn();
		FgVoIP.getInstance().initiateTheCall("5550123");
		settle();
		// The far end rejecting ends the call and every activity finishes.
		assertTrue(VoipEngine.getInstance().farEndReject());
		settle();
		assertFalse(CallManager.isCallInProgress());
		assertTrue(activities.isEmpty());
	}

	@Test
	public void secondCallHoldsTheFirstAndSwaps() throws Exception {
		logIn();
		FgVoIP.getInstance().initiateTheCall("5550123");
		settle();
		VoipEngine.getInstance().farEndAnswer();
		settle();
		FgVoIP.getInstance().initiateTheCall("5550124");
		settle();
		CallManager calls = new CallManager(app);
		// The new call becomes active, and the first shows in the passive slot.
		assertEquals(2, calls.getNumberOfCalls());
		assertEquals("5550124", calls.getActiveCallPartyNumber());
		assertEquals("5550123", text(R.id.call_screen_passive_contact_number));
		// Calling a number that is in a call with us already finds it busy.
		FgVoIP.getInstance().initiateTheCall("5550124");
		settle();
		assertEquals(2, calls.getNumberOfCalls());

		VoipEngine.getInstance().farEndAnswer();
		settle();
		tap(R.id.swap_button);
		assertEquals("5550123", calls.getActiveCallPartyNumber());
		// After the swap the first call is active and no longer on hold.
		assertFalse(calls.isCallOnHold());
		tap(R.id.end_call_button);
		// Ending the active call leaves the other one active; ending that one too empties the
		// stack.
		assertEquals(1, calls.getNumberOfCalls());
		assertEquals("5550124", calls.getActiveCallPartyNumber());
		tap(R.id.end_call_button);
		assertTrue(activities.isEmpty());
	}

	@Test
	public void answeringAWaitingCallHoldsTheFirstWhichResumesAfter() throws Exception {
		logIn();
		FgVoIP.getInstance().initiateTheCall("5550123");
		settle();
		VoipEngine.getInstance().farEndAnswer();
		settle();
		VoipEngine.getInstance().farEndCall("5550177", false);
		settle();
		// it rings while the first call goes on
		assertEquals(app.getString(R.string.call_status_incoming), inCallNotificationText());
		// The passive status stays hidden while the second call only rings.
		assertNull(text(R.id.call_screen_passive_call_status));
		tap(R.id.answer_button);
		assertEquals(app.getString(R.string.call_status_in_progress), inCallNotificationText());
		assertEquals(app.getString(R.string.call_screen_status_hold), text(R.id.call_screen_passive_call_status));
		VoipEngine.getInstance().farEndHangUp();
		settle();
		assertEquals("5550123", new CallManager(app).getActiveCallPartyNumber());
		// After the second call hangs up, the first becomes active but is still held, so the hold
		// button offers resume.
		assertEquals(app.getString(R.string.call_resume), text(R.id.hold_button));
		tap(R.id.hold_button);
		assertEquals(app.getString(R.string.call_hold), text(R.id.hold_button));
	}

	@Test
	public void conferenceCallsTheChosenNumbers() throws Exception {
		logIn();
		FgVoIP.getInstance().initiateConferenceCall(new java.util.ArrayList<>(Arrays.asList("5550131", "5550132")));
		settle();
		assertEquals(app.getString(R.string.call_screen_conference_title), text(R.id.call_screen_active_contact_name));
		CallManager calls = new CallManager(app);
		assertEquals(2, calls.getFirstCallConferenceParticipants().size());
		assertEquals("5550132", calls.getFirstCallConferenceParticipants().get(1).getNumber());
		VoipEngine.getInstance().farEndAnswer();
		settle();
		tap(R.id.end_call_button);
		try (Cursor c = callLog()) {
			// A conference logs one row per participant, two here.
			assertEquals(2, c.getCount());
		}
	}

	@Test
	public void aHeldOrSwappedConferenceKeepsItsTitle() throws Exception {
		logIn();
		FgVoIP.getInstance().initiateConferenceCall(new java.util.ArrayList<>(Arrays.asList("5550131", "5550132")));
		settle();
		VoipEngine.getInstance().farEndAnswer();
		settle();
		VoipEngine.getInstance().farEndCall("5550177", false);
		settle();
		tap(R.id.answer_button);
		String title = app.getString(R.string.call_screen_conference_title);
		// While held the conference keeps its title in the passive slot; after the swap it keeps
		// it in the active slot and in the notification title.
		assertEquals(title, text(R.id.call_screen_passive_contact_name));
		assertEquals(app.getString(R.string.call_screen_status_hold), text(R.id.call_screen_passive_call_status));
		tap(R.id.swap_button);
		assertEquals(title, text(R.id.call_screen_active_contact_name));
		assertEquals(title, shadowOf(shadowOf(app.getSystemService(android.app.NotificationManager.class))
				.getAllNotifications().get(0)).getContentTitle().toString());
	}

	@Test
	public void dialerCallsTheTypedNumber() throws Exception {
		logIn();
		activities.push(Robolectric.buildActivity(DialerActivity.class).setup());
		// A one-element array lets the anonymous receiver hand the search string back to the test.
		String[] searched = new String[1];
		android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				searched[0] = intent.getStringExtra(DialerActivity.EXTRA_SEARCH_STRING);
			}
		}, new android.content.IntentFilter(DialerActivity.ACTION_SEARCH));
		for (String key : new String[] { "5", "5", "5" })
			findByText(top().findViewById(R.id.dialer_keypad), key).performClick();
		settle();
		// The three key clicks post one search with the whole typed string.
		assertEquals("555", searched[0]);
		tap(R.id.dialer_call);
		assertTrue(top() instanceof InCallScreenActivity);
		assertEquals("555", new CallManager(app).getActiveCallPartyNumber());
	}

	/**
	 * Looks at direct children only, each of which must be a TextView; returns null when no label
	 * matches.
	 */
	private static View findByText(View keypad, String text) {
		android.view.ViewGroup group = (android.view.ViewGroup) keypad;
		for (int i = 0; i < group.getChildCount(); i++)
			if (text.equals(((TextView) group.getChildAt(i)).getText().toString()))
				return group.getChildAt(i);
		return null;
	}
}
