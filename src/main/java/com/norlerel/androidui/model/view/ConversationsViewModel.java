/*
 * Summarizes one conversation for a list screen. It wraps the conversation's latest MessagesData
 * record together with values computed by the caller: unread count, matching text, generic-text
 * flag, topic and member count. Most getters read straight from the record. getLatestMessage
 * prefers the matching text, and getMemberCount derives a count from the correspondent field when
 * it was given zero. Instances sort newest first by the message time captured at construction.
 */
package com.norlerel.androidui.model.view;

import android.content.Context;

import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.norlerel.android.common.MingleUtils;

public class ConversationsViewModel
implements Comparable<ConversationsViewModel> {

	private Context mContext;
	private int mUniqueMessageId;
	private MessagesData mMessagesData;
	private int mNumberOfUnread;
	private String mMatchingText;
	private boolean mContainsGenericText;
	private String mGenericCorrespondent;
	private String mTopic;
	private int mNumberOfMembers;
	private long mMessageTime;
	
	public ConversationsViewModel(Context context, int uniqueMessageId, MessagesData messagesData, int numberOfUnread, String matchingText, boolean containsGenericText, String genericCorrespondent, String topic, int numberOfMembers) {
		mContext = context;
		mUniqueMessageId = uniqueMessageId;
		mMessagesData = messagesData;
		mNumberOfUnread = numberOfUnread;
		mMatchingText = matchingText;
		mContainsGenericText = containsGenericText;
		mGenericCorrespondent = genericCorrespondent;
		mTopic = topic;
		mNumberOfMembers = numberOfMembers;
		// Captured once so that compareTo uses the time at construction; later changes to the
		// shared record do not change sort order.
		mMessageTime = mMessagesData.mMessageTime;
	}
	
	public String getMessageGroupType() {
		return mMessagesData.mMessageGroupType;
	}
	
	public int getUniqueMessageid() {
		return mUniqueMessageId;
	}
	
	/**
	 * A non-empty matchingText replaces the message body, and an empty string falls back to the
	 * body. A null matchingText throws NullPointerException.
	 */
	public String getLatestMessage() {
		return mMatchingText.length() == 0 ? mMessagesData.mMessageBody : mMatchingText;
	}
	
	public boolean isLatestMessageDraft() {
		return mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_SAVED_TO_DRAFTS;
	}
	
	public boolean isThisGenericMessage() {
		return mContainsGenericText;
	}
	
	public String getGenericCorrespondent() {
		return mGenericCorrespondent;
	}
	
	/**
	 * Returns null when the correspondent field has no non-empty ';'-separated entries; otherwise
	 * returns an exactly sized array, for example [a, b] for "a;b".
	 */
	public String[] getLatestMessageAuthors() {
		String[] result = null;
		int num = getNumberOfLatestMessageAuthors();
		if (num > 0) {
			result = new String[num];
			String[] chunks = mMessagesData.mCorrespondentPhoneNumber.split(";");
			int j = 0;
			for (int i = 0; i < chunks.length; i++) {
				if (chunks[i] != null && chunks[i].length() > 0) {
					result[j++] = chunks[i];
				}
			}
		}
		return result;
	}
	
	private int getNumberOfLatestMessageAuthors() {
		String[] chunks = mMessagesData.mCorrespondentPhoneNumber.split(";");
		int number = 0;
		for (int i = 0; i < chunks.length; i++) {
			if (chunks[i] != null && chunks[i].length() > 0) {
				number++;
			}
		}
		return number;
	}
	
	/**
	 * Only the plain outgoing text type counts here; ConversationViewModel also counts outgoing
	 * file and status types.
	 */
	public boolean amITheAuthorOfTheMessage() {
		return mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_OUTGOING;
	}
	
	public int getMessageStatus() {
		return mMessagesData.mMessageStatus;
	}
	
	/**
	 * Only MESSAGE_STATUS_ERROR counts; the sending error status is not included here.
	 */
	public boolean isErrorStatus() {
		return mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_ERROR;
	}
	
	public boolean wasMessageSentSuccessfully() {
		return mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED 
				|| mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION;
	}
	
	/**
	 * There is no protocol exception here: every protocol needs a received delivery report.
	 */
	public boolean wasMessageDeliveryReported() {
		return wasMessageSentSuccessfully() && mMessagesData.mDeliveryReportStatus == MessagesData.DELIVERY_REPORT_RECEIVED;
	}
	
	public boolean wasMessageDisplayReported() {
		return wasMessageSentSuccessfully() && mMessagesData.mDisplayReportStatus == MessagesData.DISPLAY_REPORT_RECEIVED;
	}
	
	public String getCommunicationTopic() {
		return mTopic;
	}
	
	/**
	 * Formatting is left to MingleUtils and is not cached.
	 */
	public String getTimeForLatestMessage() {
		return MingleUtils.Date.getMessageTimeStamp(mMessagesData.mMessageTime);
	}
	
	public int getNumberOfUnread() {
		return mNumberOfUnread;
	}
	
	public String getConversationId() {
		return mMessagesData.mConversationId;
	}

	public String getAttchmentInfo() {
		return mMessagesData.mAccompaniedMedia;
	}
	
	/**
	 * Zero is replaced by the author count plus one, so "a;b" gives 3. The result is stored, so
	 * later calls return it even if the record changes.
	 */
	public int getMemberCount() {
		if (mNumberOfMembers == 0) {
			mNumberOfMembers = getNumberOfLatestMessageAuthors() + 1;
		}
		return mNumberOfMembers;
	}
	
	public boolean isMessage() {
		return mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_INCOMING || mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_OUTGOING;
	}
	
	public boolean isFileTransferMessage() {
		return mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_FILE_INCOMING || mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_FILE_OUTGOING;
	}
	
	/**
	 * Reverses time order so that sorting puts the newest first; for example, time 2000 sorts
	 * before time 1000, and equal times give 0. Comparing avoids casting a long difference to int,
	 * which could overflow.
	 */
	@Override
	public int compareTo(ConversationsViewModel another) {
		if (mMessageTime > another.mMessageTime) {
			return -1;
		} else if (mMessageTime < another.mMessageTime) {
			return 1;
		} else {
			return 0;
		}
	}
	
}
