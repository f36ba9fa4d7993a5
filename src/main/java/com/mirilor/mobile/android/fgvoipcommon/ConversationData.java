/*
 * Holds the descriptive data of one conversation in public mutable fields, filled by one of two
 * constructors that copy their arguments without checks.
 */
package com.mirilor.mobile.android.fgvoipcommon;

/**
 * Every field can be changed directly by callers after construction, and nothing is validated.
 */
public class ConversationData {
	public String conversationId = null;
	public String lineId = null;
	public String subject = null;
	public int lastMessageId = 0;
	public String correspondentNumber = null;
	public String correspondentName = null;
	public String messageGroupType = null;
	public String groupChatMaxSize = null;
	
	public ConversationData(
			String pConversationId,
			String pSubject,
			int pLastMessageId,
			String pCorrespondentNumber,
			String pCorrespondentName,
			String pMessageGroupType,
			String pGroupChatMaxSize) {
		
		conversationId = pConversationId;
		subject = pSubject;
		lastMessageId = pLastMessageId;
		correspondentNumber = pCorrespondentNumber;
		correspondentName = pCorrespondentName;
		messageGroupType = pMessageGroupType;
		groupChatMaxSize = pGroupChatMaxSize;
	}
	
	/**
	 * Same as the first constructor but also sets lineId; with the first constructor lineId stays
	 * null.
	 */
	public ConversationData(
			String pConversationId,
			String pLineId,
			String pSubject,
			int pLastMessageId,
			String pCorrespondentNumber,
			String pCorrespondentName,
			String pMessageGroupType,
			String pGroupChatMaxSize) {
		
		conversationId = pConversationId;
		lineId = pLineId;
		subject = pSubject;
		lastMessageId = pLastMessageId;
		correspondentNumber = pCorrespondentNumber;
		correspondentName = pCorrespondentName;
		messageGroupType = pMessageGroupType;
		groupChatMaxSize = pGroupChatMaxSize;
	}
}
