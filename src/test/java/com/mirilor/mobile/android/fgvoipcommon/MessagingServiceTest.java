/*
 * Robolectric tests that send and receive messages through MessagingService, then check what the
 * messages repository stored and which notifications were posted. Outgoing messages are started as
 * action intents carrying the conversation id, the text, a recipient count and parallel lists of
 * numbers and display names. Incoming messages are injected through MessagingEngine's deliver
 * methods. Each step is followed by settle(), so results posted across loopers are in place before
 * the assertions.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norlerel.android.messaging.service.MessagingEngine;
import com.norlerel.android.settings.ClientSettingsInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final MessagesRepositoryInterface mRepository = new MessagesRepositoryInterface(mContext);
	private MessagingService mService;

	/** Runs the service's worker and the main looper until nothing is left. */
	static void settle() {
		// Five rounds, because work finished on one looper can post more work to another. Each
		// round advances the main looper's clock by 3 seconds, so posts delayed within that window
		// run.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
					shadowOf(looper).idle();
		}
	}

	@Before
	public void setUp() {
		com.android.providers.contacts.DeviceContacts.install();
		// get() returns the service instance, and send() calls onStartCommand on it directly.
		mService = Robolectric.buildService(MessagingService.class).create().get();
		settle(); // the engine comes up once the call service had its time
	}

	private void send(String action, String conversationId, String text, String... numbers) {
		ArrayList<String> recipients = new ArrayList<>(Arrays.asList(numbers));
		ArrayList<String> names = new ArrayList<>();
		// One empty display name per number keeps the two lists aligned by index.
		for (String n : numbers)
			names.add("");
		Intent intent = new Intent(action).putExtra("extra_conversation_id", conversationId).putExtra("extra_message_string", text)
				.putExtra("extra_message_recipients_num", numbers.length)
				.putStringArrayListExtra("extra_message_recipients_numbers_string_array", recipients)
				.putStringArrayListExtra("extra_message_recipients_display_names_string_array", names);
		// The start id is fixed at 1, and settle() lets the send complete before the caller reads
		// the repository.
		mService.onStartCommand(intent, 0, 1);
		settle();
	}

	private MessagesData lastMessageOf(String conversationId) {
		List<Integer> ids = mRepository.getConversationMessageIds(conversationId);
		// Takes the last id the repository lists. On an empty conversation, get(-1) throws
		// IndexOutOfBoundsException.
		return mRepository.getMessageDataById(ids.get(ids.size() - 1));
	}

	private List<String> notificationTitles() {
		List<String> titles = new ArrayList<>();
		// String.valueOf turns a missing title into the text "null" instead of failing.
		for (Notification n : shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		return titles;
	}

	@Test
	public void aSipMessageIsSentAndDelivered() {
		send("com.mirilor.mobile.android.voip.SendMessageSipSmsReq", "5550101", "hello", "5550101");
		MessagesData sent = lastMessageOf("5550101");
		assertEquals("hello", sent.mMessageBody);
		// Once settled, the SIP message reaches confirmed reception.
		assertEquals(MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION, sent.mMessageStatus);
	}

	@Test
	public void anSmsOverIpIsSentThenDeliveredWithAReportNotification() {
		send("com.mirilor.mobile.android.voip.SendMessageLegacySmsReq", "5550102", "see you", "5550102");
		MessagesData sms = lastMessageOf("5550102");
		assertEquals(MessagesData.MESSAGE_PROTOCOL_LEGACY_SMS, sms.mMessageProtocol);
		assertEquals(MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION, sms.mMessageStatus);
		// The legacy SMS also records a received delivery report and posts a "Message delivered"
		// notification.
		assertEquals(MessagesData.DELIVERY_REPORT_RECEIVED, sms.mDeliveryReportStatus);
		assertTrue(notificationTitles().contains("Message delivered"));
	}

	@Test
	public void anEmptyMessageIsNotSent() {
		send("com.mirilor.mobile.android.voip.SendMessageLegacySmsReq", "5550103", "", "5550103");
		send("com.mirilor.mobile.android.voip.SendMessageSipSmsReq", "5550103", "", "5550103");
		// Neither protocol stores an empty text, so the conversation holds no messages at all.
		assertEquals(0, mRepository.getTotalNumberOfMessagesForConversation("5550103"));
	}

	@Test
	public void anIncomingMessageMakesAnUnreadConversationAndANotification() {
		// The boolean return of deliverSipMessage is checked before settling. A notification
		// titled with the sender's number must follow.
		assertTrue(MessagingEngine.deliverSipMessage("5550104", "", "are you there?"));
		settle();
		List<ConversationData> list = mRepository.getListOfConversations();
		assertEquals("5550104", list.get(0).conversationId);
		assertEquals(1, mRepository.getNumberOfUnreadMessagesForConversation("5550104"));
		assertTrue(notificationTitles().toString(), notificationTitles().contains("5550104"));
	}

	@Test
	public void incomingSmsAreKeptUnderTheNetworkNumberAndTrimmedThere() {
		ClientSettingsInterface.General.setDeleteOldMessages(true);
		// With old-message deletion on and a limit of 2 per thread, three incoming SMS leave the
		// two newest.
		ClientSettingsInterface.General.setMsgPerThreadLimit(2);
		for (String text : new String[] { "one", "two", "three" })
			MessagingEngine.deliverSms("555 0105", text);
		settle();
		// The sender "555 0105" was stored under "5550105", with the space removed.
		assertEquals(2, mRepository.getTotalNumberOfMessagesForConversation("5550105"));
		assertEquals("three", lastMessageOf("5550105").mMessageBody);
	}
}
