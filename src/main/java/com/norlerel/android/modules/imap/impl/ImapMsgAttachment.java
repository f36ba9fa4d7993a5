/*
 * Holds one attachment's data, size, type, encoding and file name as strings, plus an int media
 * duration. The second constructor turns its int size into a decimal string, so 2048 is stored as
 * "2048".
 */
package com.norlerel.android.modules.imap.impl;

class ImapMsgAttachment
{
	public String m_szData;
	public String m_nSize;
	public String m_nType;
	public String m_szFileName;	
	public String m_szContentEncoding;
	public int m_nMediaDuration;
	public ImapMsgAttachment(String data, String size,
			String type, String ContentEncoding,int MediaDuration, String fName)
	{
		m_szData = data;	
		m_nSize = size;		
		m_nType = type;
		m_szContentEncoding = ContentEncoding;
		m_nMediaDuration = MediaDuration;
		m_szFileName = fName;
	}
	
	public ImapMsgAttachment(String data, int size,
			String type, String ContentEncoding,int MediaDuration, String fName)
	{
		m_szData = data;	
		m_nSize = Integer.toString(size);		
		m_nType = type;
		m_szContentEncoding = ContentEncoding;
		m_nMediaDuration = MediaDuration;
		m_szFileName = fName;
	}
}
