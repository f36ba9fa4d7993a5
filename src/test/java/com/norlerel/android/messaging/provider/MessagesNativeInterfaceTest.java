/*
 * Tests that MessagesNativeInterface saves messages and reads them back by id, moves an outgoing
 * message through sending and delivery statuses, lists conversations newest first with unread
 * counts that can be cleared, and finds and deletes drafts. Each test saves its rows through save,
 * which builds a MessagesData with mostly empty or zero fields and turns the content URI returned
 * by saveMessageData into the numeric id used by the other calls. DeviceSms.install() runs before
 * each test, and a new store is built after it.
 */
package com.norlerel.android.messaging.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentUris;
import android.content.Context;

import com.android.providers.telephony.DeviceSms;
import com.mirilor.mobile.android.fgvoipcommon.ConversationData;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesNativeInterfaceTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	private MessagesNativeInterface mStore;

	@Before
	public void setUp() {
		DeviceSms.install();
		mStore = new MessagesNativeInterface(mContext);
	}

	/**
	 * Returns the id parsed from the last segment of the saved row's URI by ContentUris.parseId,
	 * narrowed from long to int because the store's lookups and updates here take an int id.
	 */
	private int save(String conversationId, int type, int status, String body) {
		// The conversation id is passed twice, as the second and the eighth argument, and the
		// timestamp is the current time, so each later save is at least as new as the earlier
		// ones.
		MessagesData data = new MessagesData("", conversationId, type, status, body, System.currentTimeMillis(), "", conversationId,
				"", 2, "", 0, 1, "", "", "", 0L, 0, 0, 0L, false, "", "", 0, "", "1", "0", "", "");
		return (int) ContentUris.parseId(mStore.saveMessageData(data));
	}

	@Test
	public void anOutgoingSmsGoesThroughTheStatusesOfThePlatformStore() {
		int id = save("5550101", MessagesData.MESSAGE_TYPE_OUTGOING, MessagesData.MESSAGE_STATUS_SENDING_INITIATED, "hello");
		assertEquals(MessagesData.MESSAGE_STATUS_SENDING_INITIATED, mStore.getMessageDataById(id).mMessageStatus);

		// Each status change is read back through getMessageDataById, so every assertion checks
		// what the store holds rather than the object that was passed in.
		mStore.updateMessageStatus(id, MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED);
		assertEquals(MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED, mStore.getMessageDataById(id).mMessageStatus);

		// A delivery report turns the status into MESSAGE_STATUS_CONFIRMED_RECEPTION while the
		// conversation id and body stay as saved.
		mStore.updateDeliveryReportStatusForMessageToReceived(id);
		MessagesData delivered = mStore.getMessageDataById(id);
		assertEquals(MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION, delivered.mMessageStatus);
		assertEquals("5550101", delivered.mConversationId);
		assertEquals("hello", delivered.mMessageBody);
	}

	@Test
	public void threadsAreConversationsNewestFirstWithUnreadCounts() {
		save("5550101", MessagesData.MESSAGE_TYPE_OUTGOING, MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED, "one");
		// The incoming message is saved last, so newest-first ordering puts its conversation
		// 5550102 at index 0, with its own id as lastMessageId.
		int incoming = save("5550102", MessagesData.MESSAGE_TYPE_INCOMING, MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD, "two");

		List<ConversationData> list = mStore.getAllMessagesInList();
		assertEquals(2, list.size());
		assertEquals("5550102", list.get(0).conversationId);
		assertEquals(incoming, list.get(0).lastMessageId);
		assertEquals(1, mStore.getNumberOfUnreadMessagesForConversation("5550102"));
		mStore.markMessagesAsReadForConversation("5550102");
		assertEquals(0, mStore.getNumberOfUnreadMessagesForConversation("5550102"));

		// With true, the conversation's messages go too: one conversation is left, and the
		// incoming row's id now finds nothing.
		mStore.deleteConversation("5550102", true);
		assertEquals(1, mStore.getAllMessagesInList().size());
		assertNull(mStore.getMessageDataById(incoming));
	}

	@Test
	public void aDraftIsFoundAndDeleted() {
		// A draft is an outgoing message with status MESSAGE_STATUS_SAVED_TO_DRAFTS, and
		// getLastConversationDraft finds it by conversation id until deleteDrafts removes it.
		save("5550103", MessagesData.MESSAGE_TYPE_OUTGOING, MessagesData.MESSAGE_STATUS_SAVED_TO_DRAFTS, "later");
		assertEquals("later", mStore.getLastConversationDraft("5550103").mMessageBody);
		mStore.deleteDrafts("5550103");
		assertNull(mStore.getLastConversationDraft("5550103"));
	}
}
