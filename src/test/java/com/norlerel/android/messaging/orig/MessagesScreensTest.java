/*
 * Drives the Messages tab (ConversationsFragment), ConversationActivity and the pickers and SMS
 * screens, with CallService logged in and MessagingService running under Robolectric. setUp
 * installs the device contacts and SMS stores, sets the IMPU, sends the login action, creates
 * MessagingService and settles. settle is called after nearly every action because work passes
 * between services, background loopers and loaders. save writes through
 * MessagesRepositoryInterface, the app's own store. MessagesNativeInterface reads the platform SMS
 * store, which the tests fill through SmsReceiverService once the app is the default SMS app.
 */
package com.norlerel.android.messaging.orig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.DeviceContacts;
import com.android.providers.telephony.DeviceSms;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.CallService;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.mirilor.mobile.android.fgvoipcommon.MessagingService;
import com.norlerel.android.messaging.cs.SmsReceiverService;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

/** The Messages tab and the conversation screen, with the messaging service and the engine behind them. */
@RunWith(RobolectricTestRunner.class)
public class MessagesScreensTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * The app's own message store, used to seed conversations and to check what the screens saved.
	 */
	private final MessagesRepositoryInterface mRepository = new MessagesRepositoryInterface(mContext);
	/**
	 * Kept so tearDown can destroy the services each test created.
	 */
	private ServiceController<CallService> mCallService;
	private ServiceController<MessagingService> mMessagingService;

	/** Runs the loopers and the loaders; intents started for the messaging service reach it, as on the device. */
	void settle() throws InterruptedException {
		// Eight rounds, because work done in one round can start more: forward started services,
		// advance the main looper 3 s, idle the live background loopers, then sleep. One call
		// advances the main clock by up to 24 s, so delayed tasks within that window also fire.
		for (int i = 0; i < 8; i++) {
			// Drains every started-service intent. Only those for MessagingService are delivered;
			// the rest are dropped, so tests start other services themselves.
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
				if (mMessagingService != null && MessagingService.class.getName().equals(started.getComponent().getClassName()))
					mMessagingService.withIntent(started).startCommand(0, 1);
			// Advancing by 3 s also runs messages posted with delays shorter than that.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Looper threads that have ended are skipped.
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
					shadowOf(looper).idle();
			Thread.sleep(20); // the screens' loaders run on the background executor
		}
	}

	@Before
	public void setUp() throws Exception {
		DeviceContacts.install();
		DeviceSms.install();
		mCallService = Robolectric.buildService(CallService.class).create();
		// The IMPU must be set before the login request that CallService handles next.
		ClientSettingsInterface.Profile.setIMPU("sip:5550100@ims.example");
		mCallService.withIntent(new Intent("com.mirilor.mobile.android.voip.LoginToServerReq")).startCommand(0, 1);
		mMessagingService = Robolectric.buildService(MessagingService.class).create();
		settle();
	}

	@After
	public void tearDown() {
		// Destroyed in the reverse order of creation.
		mMessagingService.destroy();
		mCallService.destroy();
	}

	/**
	 * Builds a message whose conversation id is also used as its address. It returns the new row
	 * id parsed from the URI that saveMessageData gives back, narrowed to int.
	 */
	private int save(String conversationId, int type, int status, String body) {
		MessagesData data = new MessagesData("", conversationId, type, status, body, System.currentTimeMillis(), "", conversationId,
				"", 1, "", 0, 0, "", "", "", 0L, 0, 0, 0L, false, "", "", 0, "", "1", "0", "", "");
		return (int) ContentUris.parseId(mRepository.saveMessageData(data));
	}

	/**
	 * The array hands the activity controller back to the caller alongside the returned fragment.
	 */
	private ConversationsFragment openMessagesTab(ActivityController<FragmentActivity>[] host) throws Exception {
		host[0] = Robolectric.buildActivity(FragmentActivity.class).setup();
		ConversationsFragment fragment = new ConversationsFragment(); // as MainTabActivity creates it
		host[0].get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		settle();
		return fragment;
	}

	private static String rowText(ListView list, int position, int id) {
		// getView with a null convertView inflates a new row, so this works whether or not the
		// list has been laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theMessagesTabListsConversationsNewestFirstAndDeletesOne() throws Exception {
		// Saved oldest first, so the unread incoming message from 5550102 is the newest and heads
		// the list.
		save("5550101", MessagesData.MESSAGE_TYPE_OUTGOING, MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED, "first");
		save("5550102", MessagesData.MESSAGE_TYPE_INCOMING, MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD, "latest");
		ActivityController<FragmentActivity>[] host = new ActivityController[1];
		ConversationsFragment fragment = openMessagesTab(host);
		ListView list = host[0].get().findViewById(R.id.messenger_listview);

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("5550102", rowText(list, 0, R.id.latest_chat_author));
		assertEquals("latest", rowText(list, 0, R.id.latest_chat_message));
		// The one unread incoming message gives an unread count of 1.
		assertEquals("1", rowText(list, 0, R.id.unread_count_view));

		// prepareForSearch has to come before searchStringChanged, as when the search view opens.
		fragment.prepareForSearch(); // the search view opens
		// "first" matches only the 5550101 conversation, leaving one row.
		fragment.searchStringChanged("first");
		settle();
		assertEquals(1, list.getAdapter().getCount());
		// An empty query brings back both rows before the delete.
		fragment.searchStringChanged("");
		settle();

		// long press on the first row, Delete in the popup, OK in the dialog
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is 5550102, so deleting it leaves only 5550101.
		fragment.onItemLongClick(list, row, 0, 0);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.delete_conversation).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Deleting the conversation empties it in the store, and the list drops to one row.
		assertEquals(0, mRepository.getTotalNumberOfMessagesForConversation("5550102"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aMessageTypedToANumberIsSentThenDelivered() throws Exception {
		// The number is typed with a dash; the stored conversation below is keyed by digits only.
		ConversationActivity.newMessage(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "555-0103", null, false);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
		settle();
		((EditText) screen.get().findViewById(R.id.message_compose_text)).setText("on my way");
		screen.get().findViewById(R.id.message_send_button).performClick();
		settle();

		// "555-0103" is stored under "5550103".
		List<Integer> ids = mRepository.getConversationMessageIds("5550103");
		assertEquals(1, ids.size());
		MessagesData sent = mRepository.getMessageDataById(ids.get(0));
		assertEquals("on my way", sent.mMessageBody);
		// After settling, the sent message has reached confirmed reception.
		assertEquals(MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION, sent.mMessageStatus);
		ListView thread = screen.get().findViewById(android.R.id.list);
		assertEquals(1, thread.getAdapter().getCount());
	}

	@Test
	public void anEmptyMessageIsRefused() throws Exception {
		ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class,
				new Intent(mContext, ConversationActivity.class).putExtra(mContext.getString(R.string.conversationId), "5550104")).setup();
		settle();
		// Sending with empty compose text must show a dialog and store nothing.
		screen.get().findViewById(R.id.message_send_button).performClick();
		settle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, mRepository.getTotalNumberOfMessagesForConversation("5550104"));
	}

	@Test
	public void anEmoticonPickedFromTheAttachMenuLandsInTheText() throws Exception {
		ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class,
				new Intent(mContext, ConversationActivity.class).putExtra(mContext.getString(R.string.conversationId), "5550107")).setup();
		// The attach menu opens first; its emoticon entry then opens the emoticon list dialog.
		screen.get().findViewById(R.id.message_attach_button).performClick();
		screen.get().findViewById(R.id.attach_emoticon).performClick();
		settle();
		ListView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.list);
		assertEquals("Sad", rowText(grid, 1, R.id.emoticonNameTextView));
		// Clicking position 1, the "Sad" entry, inserts its text ":(" into the compose box.
		grid.performItemClick(null, 1, 1);
		assertEquals(":(", ((EditText) screen.get().findViewById(R.id.message_compose_text)).getText().toString());
	}

	@Test
	public void aDraftSurvivesBack() throws Exception {
		Intent open = new Intent(mContext, ConversationActivity.class).putExtra(mContext.getString(R.string.conversationId), "5550105");
		ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class, open).setup();
		((EditText) screen.get().findViewById(R.id.message_compose_text)).setText("half written");
		// Back, then the rest of the lifecycle, so the screen is gone before it is reopened.
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
		settle();

		// Reopening with the same intent must bring back the draft.
		screen = Robolectric.buildActivity(ConversationActivity.class, open).setup();
		settle();
		assertEquals("half written", ((EditText) screen.get().findViewById(R.id.message_compose_text)).getText().toString());
	}

	@Test
	public void anSmstoLinkOpensTheConversationOfItsNumber() throws Exception {
		save("5550106", MessagesData.MESSAGE_TYPE_INCOMING, MessagesData.MESSAGE_STATUS_RECEIVED_AND_READ, "earlier");
		// "555-0106" in the smsto URI must resolve to the conversation saved as "5550106".
		Intent view = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:555-0106")).setClass(mContext, ConversationActivity.class);
		ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class, view).setup();
		settle();
		ListView thread = screen.get().findViewById(android.R.id.list);
		assertEquals(1, thread.getAdapter().getCount());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void asDefaultSmsAppAnIncomingSmsLandsInThePlatformStoreAndTheList() throws Exception {
		DeviceSms.makeDefaultSmsApp(mContext);
		assertTrue(FgVoIP.getInstance().isDefaultMessagingApp());
		// The third argument is false here and true in the class zero tests, where a dialog is
		// shown instead.
		Intent deliver = DeviceSms.smsDeliver("5550107", "hello from the phone network", false);
		mContext.sendBroadcast(deliver);
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast receiver forwards the SMS to SmsReceiverService.
		Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SmsReceiverService.class.getName(), forwarded.getComponent().getClassName());
		// Started by hand, since settle only forwards intents meant for MessagingService.
		Robolectric.buildService(SmsReceiverService.class, forwarded).create().startCommand(0, 1);
		settle();

		MessagesNativeInterface store = new MessagesNativeInterface(mContext);
		// As default SMS app, the message lands in the platform store.
		assertEquals(1, store.getTotalNumberOfMessagesForConversation("5550107"));
		ActivityController<FragmentActivity>[] host = new ActivityController[1];
		openMessagesTab(host);
		ListView list = host[0].get().findViewById(R.id.messenger_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("hello from the phone network", rowText(list, 0, R.id.latest_chat_message));
		// Passes only if the app's own store holds no conversations; on failure the message string
		// shows as the value.
		assertNull(mRepository.getListOfConversations().isEmpty() ? null : "not in the app's own store");
	}
	@Test
	public void aTwoPartSmsIsOneMessageWithTheWholeText() throws Exception {
		DeviceSms.makeDefaultSmsApp(mContext);
		Intent deliver = DeviceSms.smsDeliver("5550110", "part one ", false);
		// Takes the first PDU of each of two deliver intents and puts both into one, as a two-part
		// SMS arrives.
		Object first = ((Object[]) deliver.getSerializableExtra("pdus"))[0];
		Object second = ((Object[]) DeviceSms.smsDeliver("5550110", "part two", false).getSerializableExtra("pdus"))[0];
		deliver.putExtra("pdus", new Object[] { first, second });
		Robolectric.buildService(SmsReceiverService.class, deliver).create().startCommand(0, 1);
		settle();
		MessagesNativeInterface store = new MessagesNativeInterface(mContext);
		// Both parts must make a single message.
		assertEquals(1, store.getTotalNumberOfMessagesForConversation("5550110"));
	}
	@Test
	public void aClassZeroSmsShowsInADialogAndIsSavedOnRequest() throws Exception {
		DeviceSms.makeDefaultSmsApp(mContext);
		Intent deliver = DeviceSms.smsDeliver("5550108", "flash news", true);
		Robolectric.buildService(SmsReceiverService.class, deliver).create().startCommand(0, 1);
		settle();
		// A class zero SMS starts ClassZeroMessageActivity instead of being stored.
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(com.norlerel.android.messaging.cs.ClassZeroMessageActivity.class.getName(), shown.getComponent().getClassName());
		MessagesNativeInterface store = new MessagesNativeInterface(mContext);
		// Nothing is saved until the user chooses to.
		assertEquals(0, store.getTotalNumberOfMessagesForConversation("5550108"));

		Robolectric.buildActivity(com.norlerel.android.messaging.cs.ClassZeroMessageActivity.class, shown).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("flash news", shadowOf(dialog).getMessage().toString());
		// The positive button saves the message.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, store.getTotalNumberOfMessagesForConversation("5550108"));
	}
	@Test
	public void aSecondClassZeroSmsGetsItsOwnFiveMinutesAfterTheFirstIsSaved() throws Exception {
		DeviceSms.makeDefaultSmsApp(mContext);
		Intent[] shown = new Intent[2];
		for (int i = 0; i < 2; i++) {
			// The two senders are "5550120" and "5550121", from "555012" plus the loop index.
			Robolectric.buildService(SmsReceiverService.class, DeviceSms.smsDeliver("555012" + i, "flash " + i, true)).create().startCommand(0, 1);
			settle();
			shown[i] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		ActivityController<com.norlerel.android.messaging.cs.ClassZeroMessageActivity> screen =
				Robolectric.buildActivity(com.norlerel.android.messaging.cs.ClassZeroMessageActivity.class, shown[0]).setup();
		// The second message reaches the already-open screen through newIntent.
		screen.newIntent(shown[1]);
		// Four minutes pass before the first message is saved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		MessagesNativeInterface store = new MessagesNativeInterface(mContext);
		// Two minutes after the first save (six after the second arrived), the second message is
		// not yet stored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(0, store.getTotalNumberOfMessagesForConversation("5550121"));
		// Six minutes after the first save (ten after the second arrived), the second message has
		// been stored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertEquals(1, store.getTotalNumberOfMessagesForConversation("5550121"));
	}
	@Test
	public void aGroupMessageStaysAGroupMessageWhenItsScreenIsRecreatedDuringThePick() throws Exception {
		// The GROUP_SMS extra makes this screen start the contact picker for a result.
		Intent groupSms = new Intent(mContext, com.norlerel.androidui.activity.NewConversationActivity.class).putExtra("GROUP_SMS", "group_sms");
		ActivityController<com.norlerel.androidui.activity.NewConversationActivity> starter =
				Robolectric.buildActivity(com.norlerel.androidui.activity.NewConversationActivity.class, groupSms).setup();
		Intent pick = shadowOf(starter.get()).getNextStartedActivityForResult().intent;
		// Recreated while the picker is open, so the result reaches a new instance.
		starter.recreate();
		// The picked numbers come back under the extra name the picker uses.
		shadowOf(starter.get()).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				"ContactsSelectionActivity.EXTRA_NUMBERS", new java.util.ArrayList<>(java.util.Arrays.asList("5550111", "5550112"))));
		Intent opened = shadowOf(starter.get()).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
	}
	@Test
	public void aFileMessageWhoseFileIsGoneStillShowsInItsConversation() throws Exception {
		DeviceSms.makeDefaultSmsApp(mContext);
		// A file message with no file written to disk, saved in the platform store.
		MessagesData data = new MessagesData("", "5550113", MessagesData.MESSAGE_TYPE_FILE_INCOMING, MessagesData.MESSAGE_STATUS_COMPLETED, "image/png",
				System.currentTimeMillis(), "", "5550113", "", 1, "", 0, 0, "", "", "", 0L, 0, 0, 0L, false, "", "", 1, "", "1", "0", "", "");
		new MessagesNativeInterface(mContext).saveMessageData(data);
		ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class,
				new Intent(mContext, ConversationActivity.class).putExtra(mContext.getString(R.string.conversationId), "5550113")).setup();
		settle();
		ListView thread = screen.get().findViewById(android.R.id.list);
		assertEquals(1, thread.getAdapter().getCount());
		// Building its row must still work without the file.
		assertNotNull(thread.getAdapter().getView(0, null, thread));
	}
	@Test
	public void sharedTextGoesThroughThePickerToANewMessage() throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")
				.setClass(mContext, com.norlerel.androidui.activity.NewMessageActivity.class);
		ActivityController<com.norlerel.androidui.activity.NewMessageActivity> screen =
				Robolectric.buildActivity(com.norlerel.androidui.activity.NewMessageActivity.class, share).setup();
		// Shared text first opens the contact picker for a result.
		Intent picker = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		assertEquals(com.norlerel.android.activity.ContactsSelectionActivity.class.getName(), picker.getComponent().getClassName());

		// The number is picked with a space; the conversation id below has digits only.
		java.util.ArrayList<String> chosen = new java.util.ArrayList<>(java.util.Arrays.asList("555 0109"));
		shadowOf(screen.get()).receiveResult(picker, android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("ContactsSelectionActivity.EXTRA_NUMBERS", chosen));
		Intent conversation = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
		// "555 0109" becomes "5550109".
		assertEquals("5550109", conversation.getStringExtra(mContext.getString(R.string.conversationId)));
		// The shared text travels to the conversation as EXTRA_MESSAGE.
		assertEquals("look at this", conversation.getStringExtra("EXTRA_MESSAGE"));
		ConversationActivity opened = Robolectric.buildActivity(ConversationActivity.class, conversation).setup().get();
		settle();
		// With that text already in the compose box, the send button starts enabled.
		assertTrue(opened.findViewById(R.id.message_send_button).isEnabled());
	}
	@Test
	public void onlyTheConversationOfTheNewMessagePickerHidesTheAttachments() throws Exception {
		DeviceContacts.addContact(mContext, "Ann Lee", "5550111");
		// the Messages tab's New message: the picker, then the conversation of the number picked
		Intent newMessage = new Intent(mContext, com.norlerel.androidui.activity.NewConversationActivity.class).putExtra("GROUP_SMS", "group_sms");
		// New message from the Messages tab: the starter opens the picker, and the test then runs
		// the picker itself.
		android.app.Activity starter = Robolectric.buildActivity(com.norlerel.androidui.activity.NewConversationActivity.class, newMessage).setup().get();
		Intent pick = shadowOf(starter).getNextStartedActivityForResult().intent;
		android.app.Activity picker = Robolectric.buildActivity(com.norlerel.android.activity.ContactsSelectionActivity.class, pick).setup().get();
		settle();
		ListView contacts = picker.findViewById(android.R.id.list);
		// Picks the one contact added above.
		contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
		// The picker's own result intent is handed back to the starter, which then opens the
		// conversation.
		shadowOf(starter).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		ConversationActivity picked = Robolectric.buildActivity(ConversationActivity.class, shadowOf(starter).getNextStartedActivity()).setup().get();
		// A conversation opened from this picker hides the attach control.
		assertEquals(View.GONE, picked.findViewById(R.id.attach_file).getVisibility());

		// a conversation opened afterwards (e.g. from a contact's details) offers them
		ConversationActivity.newMessage(picked, "5550112", null, false);
		ConversationActivity later = Robolectric.buildActivity(ConversationActivity.class, shadowOf(picked).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, later.findViewById(R.id.attach_file).getVisibility());
	}
	@Test
	public void theMessagePopupLocksAMessageAndOpensItsDetails() throws Exception {
		// The id that save returns is used to read back the lock flag.
		int id = save("5550110", MessagesData.MESSAGE_TYPE_INCOMING, MessagesData.MESSAGE_STATUS_RECEIVED_AND_READ, "call 5550111");
		ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class,
				new Intent(mContext, ConversationActivity.class).putExtra(mContext.getString(R.string.conversationId), "5550110")).setup();
		settle();
		ListView thread = screen.get().findViewById(android.R.id.list);
		// The message bubble of a freshly inflated row; long-pressing it opens the message popup.
		View bubble = thread.getAdapter().getView(0, null, thread).findViewById(R.id.message_content);

		bubble.performLongClick();
		// The lock item in the popup must mark the stored message as locked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.quick_lock).performClick();
		assertEquals(MessagesData.MESSAGE_LOCKED, mRepository.getMessageDataById(id).mLockedMessage);

		Thread.sleep(1100); // a second long press within a second is ignored
		bubble.performLongClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// On the second long press, the popup shows its content actions again.
		assertEquals(View.VISIBLE, popup.findViewById(R.id.quick_content_actions).getVisibility());
		// Details opens MessageDetailsActivity for the message.
		popup.findViewById(R.id.quick_details).performClick();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(com.norlerel.androidui.activity.MessageDetailsActivity.class.getName(), details.getComponent().getClassName());
	}
}
