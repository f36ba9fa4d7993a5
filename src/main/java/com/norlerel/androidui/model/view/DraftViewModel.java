/*
 * Wraps one draft's MessagesData record for display and reads body, subject, conversation and
 * attachment fields directly. Recipients come from splitting the correspondent field on ';'. The
 * displayed time is built fresh by MessageTimeStampBuilder on each call. The search-match flag is
 * fixed at construction.
 */
package com.norlerel.androidui.model.view;

import android.content.Context;

import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.norlerel.androidui.utils.MessageTimeStampBuilder;

public class DraftViewModel {

	private Context mContext;
	private int mUniqueMessageId;
	private MessagesData mMessagesData;
	private boolean mThisIsSearchMatch;
	
	public DraftViewModel(Context context, MessagesData messagesData, int uniqueMessageId, boolean isSearchMatch) {
		mContext  = context;
		mMessagesData = messagesData;
		mUniqueMessageId = uniqueMessageId;
		mThisIsSearchMatch = isSearchMatch;
	}
	
	public int getUniqueMessageId() {
		return mUniqueMessageId;
	}
	
	public String getMessageRerefenceStr() {
		return mMessagesData.mMessageReferenceStr;
	}
	
	public String getMessage() {
		return mMessagesData.mMessageBody;
	}
	
	public String getPackedCorrespondentNumber() {
		return mMessagesData.mCorrespondentPhoneNumber;
	}

	/**
	 * Returns null when there are no non-empty entries. For example, ";a;;b" gives [a, b], because
	 * the leading and middle empty pieces are skipped.
	 */
	public String[] getDraftMessageRecipients() {
		String[] result = null;
		int num = getNumberOfDraftCorrespondents();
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

	private int getNumberOfDraftCorrespondents() {
		String[] chunks = mMessagesData.mCorrespondentPhoneNumber.split(";");
		int number = 0;
		for (int i = 0; i < chunks.length; i++) {
			if (chunks[i] != null && chunks[i].length() > 0) {
				number++;
			}
		}
		return number;
	}
	
	public String getCommunicationTopic() {
		return mMessagesData.mMessageSubject;
	}
	
	/**
	 * Not cached: each call creates a new builder and formats the time again.
	 */
	public String getTimeForTheMessage() {
		return new MessageTimeStampBuilder(mContext).buildTimestamp(Long.valueOf(mMessagesData.mMessageTime));
	}

    public long getLongTimeForTheMessage() {
        return mMessagesData.mMessageTime;
    }
	
	public String getConversationId() {
		return mMessagesData.mConversationId;
	}

	public String getAttchmentInfo() {
		return mMessagesData.mAccompaniedMedia;
	}
	
	public boolean isThisSearchMatch() {
		return mThisIsSearchMatch;
	}
	
}
