/*
 * Holds one IMAP message as raw byte arrays: folder, addresses, subject, date, ids, context and
 * body. It also holds the sequence number, UID and mod-sequence values, the header fields and the
 * attachments. The constructor takes integer flag and type codes and turns them into the nested
 * enums through the two static lookups. Those lookups fall back to FLAG_UNREAD and IMAP_INVALID
 * for unknown codes. Both equals and hashCode read only the date bytes and the UID, so two
 * messages with the same date and UID compare equal however much else differs.
 */
package com.norlerel.android.modules.imap.impl;

import java.util.Arrays;

public class ImapMsg
{	
    /*
     *	structure for mailbox[folder] name 
     */
    public byte[]	m_strFolderName;
    
	/*
	 *	structure for email destination
	 */
	public byte[]	m_szToAddr;
	
	/*
	 * 	structure for email source 
	 */
	public byte[]	m_szFromAddr;
	
	/*
	 *	structure for email Subject
	 */
	public byte[]	m_szSubject;
	
	/*
	 *	structure for email date
	 */
	public byte[]	m_szDate; 
	
	/*
	 *  Message id
	 */
	public byte[]	m_szMessageId; 
	
	/*
	 *  Message id  - To be used for IMDN
	 */
	public byte[]	m_szImdnMessageId;
	
	/*
	 *  Conversation Id
	 */
	public byte[]	m_szConvID; 
	
	/*
	 *  Contribution Id
	 */
	public byte[]	m_szContID; 
	
	/*
	 * Message Context
	 */
	public byte[]	m_szMsgContext;
	
	/*
	 *	structure for email Text body
	 */
	public byte[]	m_szText;
	
	/*
	 *  TEXT SIZE in terms of BYTES
	 */
	public int		m_nTextSize;
		
	/**
	 * Sequence number as passed to the constructor; it plays no part in equals or hashCode.
	 */
	public int		m_nSeqNum;
	
	/*
	 * Delete flag
	 */
	public boolean		m_bExpunged;
	
	/*
	 * Message Direction
	 */
	public boolean		m_bDirection;
	
	/**
	 * UID value; together with m_szDate it is the only data that equals and hashCode compare.
	 */
	public int	m_szUID;
	public int 	m_nModSeq; 
	
	public IMAPMsgFlags  m_eImapFlag;
	public IMAPMsgType	m_eImapMsgType;
				
	/**
	 * Flag codes are single bits, with FLAG_UNREAD as 0 for no bit set; a message keeps exactly
	 * one of these values in m_eImapFlag, not a combination.
	 */
	public enum IMAPMsgFlags
	{	
		FLAG_UNREAD(0x0000),		//Unread message 
		FLAG_SEEN(0x0001),			//Read message 
		FLAG_RECENT(0x0002),		//Recent message 
		FLAG_DELETED(0x0004),		//Deleted message 
		FLAG_REPLIED(0x0008),		//Replied message 
		FLAG_MARKED(0x0010),		//Flagged as important 
		FLAG_PASSED(0x0020),		//Forwarded message 
		FLAG_DRAFT(0x0040);			//Draft 

	    private int imapMsgFlags;
		
		/**
		 * Set the corresponding flag value
		 */
		IMAPMsgFlags(int imapMsgFlags) 
		{
			this.imapMsgFlags = imapMsgFlags;
		}
		
		public int GetImapMsgFlags() 
		{
			return imapMsgFlags;
		}
	}

	/**
	 * Codes fall into the groups 0 to 3, 100 to 103 and 200 to 203, plus 999; getImapMsgTypeValue
	 * maps each code back to its constant.
	 */
	public enum IMAPMsgType
	{	
		IMAP_VVM_INBOX_MSGS(0),
		IMAP_VVM_GREETINGS(1),
		IMAP_MEDIA_IVR(2),
		IMAP_MEDIA_FAX(3),
		IMAP_RCS_PAGER(100),
		IMAP_RCS_LMM(101),
		IMAP_RCS_CHAT(102),
		IMAP_RCS_FT(103),
		IMAP_SMS(200),
		IMAP_MMS(201),
		IMAP_CALLHISTORY(202),
		IMAP_DELETED(203),
		IMAP_INVALID(999);

	    private int imapMsgType;
		
		/**
		 * Set the corresponding type value
		 */
		IMAPMsgType(int imapMsgType) 
		{
			this.imapMsgType = imapMsgType;
		}
		
		public int getIMAPMsgType() 
		{
			return imapMsgType;
		}
	}
	     
	public ImapHeaderFeild[] m_szHeader;
	
	public int 		    m_nTotalAttachments;
	
	/*
	 *  Get multiple attachments
	 */ 
	public  ImapMsgAttachment m_szAttachments[];
	 
	public ImapMsg imapMsgs[];

	/**
	 * Assigns the given arrays by reference without copying them, so later changes made by the
	 * caller show through. The two int codes go through the static lookups, so an unknown flag
	 * becomes FLAG_UNREAD and an unknown type becomes IMAP_INVALID. The text size is stored as
	 * given and is not checked against m_szText.
	 */
	public ImapMsg(byte[] strFolderName, byte[] szToAddr, byte[] szFromAddr, byte[] szSubject,
			byte[] szDate,  byte[] szMessageId,
			byte[] szImdnMessageId, byte[] szConvID,
			byte[] szContID, byte[] szMsgContext, byte[] szText,
			int szTextSize,
			int seqNum,
			boolean bExpunged, 
			boolean bDirection,
			int UID, int ModSeq,int imapMsgType_nType, int imapMsgType_nFlag,
			int totalAttachments, ImapMsgAttachment attachments[])
	{
		this.m_strFolderName = strFolderName;
		m_szToAddr = szToAddr;
		m_szFromAddr = szFromAddr;
		m_szSubject = szSubject;
		m_szDate =  szDate;
		m_szMessageId = szMessageId;
		m_szImdnMessageId = szImdnMessageId;
		m_szConvID = szConvID;
		m_szContID = szContID;
		m_szMsgContext = szMsgContext;
		m_szText =  szText;
		m_nTextSize = szTextSize;
		m_nSeqNum =  seqNum;	
		m_bExpunged =  bExpunged;
		m_bDirection =  bDirection;
		m_szUID = UID;
		m_nModSeq = ModSeq;
		m_eImapFlag = getImapMsgFlagValue(imapMsgType_nFlag);
		m_eImapMsgType = getImapMsgTypeValue(imapMsgType_nType);
		
		m_nTotalAttachments = totalAttachments;
		m_szAttachments  = attachments;
	}
	
	/*
	 * Hashcode is generated using UID and date
	 */
	public int hashCode() 
	{
		// Starts from 31 and adds UID times the date hash only when a date is present. A message
		// with UID 5 whose date hashes to 100 gives 531, and every message without a date gives
		// 31. This matches equals, which treats two null dates as equal.
		int result = 31;	
		
		if (m_szDate != null)
		{
			result += (m_szUID * Arrays.hashCode(m_szDate));
		}
		
				
		return result;
	}
	
	/**
	 * Get message flag value
	 */
	public static IMAPMsgFlags getImapMsgFlagValue(int nFlag) 
	{
		IMAPMsgFlags nImapMsgFlag;
		
		// Only the exact single-bit codes match. A combined value such as 0x0003 (seen plus
		// recent) falls to the default and yields FLAG_UNREAD, as does any negative or unknown
		// code.
		switch (nFlag)
		{
			case 0x0000:
				nImapMsgFlag = IMAPMsgFlags.FLAG_UNREAD;
				break;
			case 0x0001:
				nImapMsgFlag = IMAPMsgFlags.FLAG_SEEN;
				break;
			case 0x0002:
				nImapMsgFlag = IMAPMsgFlags.FLAG_RECENT;
				break;
			case 0x0004:
				nImapMsgFlag = IMAPMsgFlags.FLAG_DELETED;
				break;
			case 0x0008:
				nImapMsgFlag = IMAPMsgFlags.FLAG_REPLIED;
				break;
			case 0x0010:
				nImapMsgFlag = IMAPMsgFlags.FLAG_MARKED;
				break;
			case 0x0020:
				nImapMsgFlag = IMAPMsgFlags.FLAG_PASSED;
				break;
			case 0x0040:
				nImapMsgFlag = IMAPMsgFlags.FLAG_DRAFT;
				break;
			default:
				nImapMsgFlag = IMAPMsgFlags.FLAG_UNREAD;
				break;
		}
		return nImapMsgFlag;
	}


	/**
	 * Get message type value
	 */
	public static IMAPMsgType getImapMsgTypeValue(int nFlag) 
	{
		IMAPMsgType nImapMsgType;
		
		// Unknown codes, for example 4 or 150, fall to the default and yield IMAP_INVALID, the
		// same result as code 999.
		switch (nFlag)
		{
			case 0:
				nImapMsgType = IMAPMsgType.IMAP_VVM_INBOX_MSGS;
				break;
			case 1:
				nImapMsgType = IMAPMsgType.IMAP_VVM_GREETINGS;
				break;
			case 2:
				nImapMsgType = IMAPMsgType.IMAP_MEDIA_IVR;
				break;
			case 3:
				nImapMsgType = IMAPMsgType.IMAP_MEDIA_FAX;
				break;
			case 100:
				nImapMsgType = IMAPMsgType.IMAP_RCS_PAGER;
				break;
			case 101:
				nImapMsgType = IMAPMsgType.IMAP_RCS_LMM;
				break;
			case 102:
				nImapMsgType = IMAPMsgType.IMAP_RCS_CHAT;
				break;
			case 103:
				nImapMsgType = IMAPMsgType.IMAP_RCS_FT;
				break;
			case 200:
				nImapMsgType = IMAPMsgType.IMAP_SMS;
				break;
			case 201:
				nImapMsgType = IMAPMsgType.IMAP_MMS;
				break;
			case 202:
				nImapMsgType = IMAPMsgType.IMAP_CALLHISTORY;
				break;
			case 203:
				nImapMsgType = IMAPMsgType.IMAP_DELETED;
				break;
			case 999:
				nImapMsgType = IMAPMsgType.IMAP_INVALID;
				break;
			default:
				nImapMsgType = IMAPMsgType.IMAP_INVALID;
				break;
		}
		return nImapMsgType;
	}

		
	/*
	 * Out Put 
	 * false, get object expected and not-null
	 * false, class types doesn't match
	 * 
	 */
	public boolean equals(Object obj) 
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		
		ImapMsg other = (ImapMsg) obj;
		// When this message has no date, any other message without a date is equal whatever its
		// UID; otherwise both the date bytes and the UID must match.
		if (m_szDate == null)
		{
			if (other.m_szDate != null)
			{
				return false;
			}
		} 
		else if (!Arrays.equals(m_szDate, other.m_szDate) || m_szUID != other.m_szUID)
		{
			return false;
		}		
		return true;
	}
	
	/*
	 *String object ImapMsg for logs
	 */
	public String toString() 
	{
		return "ImapMsg ["
				+ "m_strFolderName = " + m_strFolderName
				+ "m_szToAddr=" + m_szToAddr
				+ ",m_szFromAddr=" + m_szFromAddr
				+ ",m_szSubject=" + m_szSubject
				+ ",m_szDate=" + m_szDate
				+ ",m_szText=" + m_szText
				+ ",m_nTextSize" + m_nTextSize
				+ ",m_nSeqNum=" + m_nSeqNum
				+ ",m_bExpunged=" + m_bExpunged
				+ ",m_szUID=" + m_szUID
				+ ",m_nModSeq=" + m_nModSeq
				+ "]";
	}
}
