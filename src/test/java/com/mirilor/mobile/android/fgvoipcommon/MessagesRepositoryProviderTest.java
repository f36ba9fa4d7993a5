/*
 * Tests MessagesRepositoryInterface against the Robolectric application's storage: conversation
 * listing, unread counts, group chat headers, and deletion around locked messages. save() builds a
 * MessagesData in which only the conversation id, type, status, body and name vary. It returns the
 * row id parsed from the URI that saveMessageData gives back, and later calls use that id as the
 * message id.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesRepositoryProviderTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final MessagesRepositoryInterface mRepository = new MessagesRepositoryInterface(mContext);

	private int save(String conversationId, int type, int status, String body, String name) {
		// The conversation id fills both the second and the eighth constructor argument. The
		// remaining arguments are the same for every saved message.
		MessagesData data = new MessagesData("", conversationId, type, status, body, System.currentTimeMillis(), "", conversationId,
				name, 1, "", 0, 0, "", "", "", 0L, 0, 0, 0L, false, "", "", 0, "", "1", "0", "", "");
		return (int) ContentUris.parseId(mRepository.saveMessageData(data));
	}

	@Test
	public void conversationsAreListedNewestFirstWithNameAndUnreadCount() {
		save("5550101", 1, 2, "hello", "Ann");
		save("5550102", 2, 4, "hi there", "Bob");
		int last = save("5550101", 2, 4, "and you?", "Ann");

		List<ConversationData> list = mRepository.getListOfConversations();
		// Three saves across two conversations give two rows. The conversation holding the newest
		// message comes first and points at that message's id.
		assertEquals(2, list.size());
		assertEquals("5550101", list.get(0).conversationId);
		assertEquals(last, list.get(0).lastMessageId);
		assertEquals("Ann", list.get(0).correspondentName);
		assertEquals("5550102", list.get(1).conversationId);
		assertEquals(1, mRepository.getNumberOfUnreadMessagesForConversation("5550101"));

		// Marking the conversation read brings its unread count from 1 to 0.
		mRepository.markMessagesAsReadForConversation("5550101");
		assertEquals(0, mRepository.getNumberOfUnreadMessagesForConversation("5550101"));
	}

	@Test
	public void aGroupChatHoldingMessagesKeepsTheGroupTypeOfItsHeader() {
		// The last argument is the group type "3". The conversation row must report it after a
		// message is saved under the returned group id.
		String group = mRepository.createGroupChat(null, null,
				MessageRecipients.getRecipients(new String[] { "5550101", "5550102" }, null, null), "Friday", false, 0, "3");
		save(group, 2, 4, "hi all", "");
		assertEquals("3", mRepository.getListOfConversations().get(0).messageGroupType);
	}

	@Test
	public void deletingAConversationKeepsLockedMessagesUnlessAsked() {
		int locked = save("5550103", 1, 2, "keep me", "");
		save("5550103", 1, 2, "drop me", "");
		mRepository.changeMessageLockValue(locked, true);

		// With false, the locked message survives and one of the two remains. With true, it goes
		// as well and the conversation drops out of the list.
		mRepository.deleteConversation("5550103", false);
		assertEquals(1, mRepository.getTotalNumberOfMessagesForConversation("5550103"));

		mRepository.deleteConversation("5550103", true);
		assertEquals(0, mRepository.getListOfConversations().size());
	}
}
