/*
 * Represents a multipart MIME body as a list of child MIME parts, in both directions.
 * ParseMultipartBody splits raw text on boundary delimiter lines and parses each piece with
 * MimeEntity.Parse_fullMimePart, setting each child's parent to this entity. toString writes the
 * children back out with m_boundary as the delimiter. Parsing reports success as a boolean instead
 * of throwing, and children parsed before a failing part stay in m_childEntities.
 */
package com.norlerel.androidui.utils;

import com.prilero.androidshared.utils.MMLogger;

import java.util.ArrayList;
import java.util.Map;

public class MimeEntityMultipart extends MimeEntity {
    public ArrayList<MimeEntity> m_childEntities;
	/**
	 * Used only by toString; the parse method takes its boundary as an argument instead.
	 */
	private String m_boundary = "sboundary1";
	/**
	 * Backslash-escapes the listed characters so the boundary can be placed literally inside the
	 * split pattern; for example, "a.b" becomes "a\.b".
	 */
	private String RegexEscape(String st) {
		StringBuilder sb = new StringBuilder(100);
		for (int i = 0; i < st.length(); i++) {
			char ch = st.charAt(i);
			switch (ch) {
				case '+': case '*': case '?':
				case '.': case '(': case ')': case '\\':
					sb.append("\\").append(ch);
					break;
				default:
					sb.append(ch);
					break;
			}
		}			
		return sb.toString();
	}

	public boolean ParseMultipartBody(String body, String boundary) {
		try {
			if (body == null) {
				MMLogger.logInfo("NorlerelLogging", "Body is Null so returning false" );
				return false;
			}
			// The raw body is kept as this entity's data before it is split.
			m_encodedData = body;
			String escapedBoundary = RegexEscape(boundary);
			// The delimiter pattern needs a CRLF before "--", so one is prepended when the body
			// does not start with it; a body shorter than two characters throws here and the catch
			// returns false.
			String bodyWithCRLF = ( m_encodedData.substring(0, 2).equals("\r\n") ? (m_encodedData) : "\r\n" + m_encodedData );
			// A delimiter is CRLF, "--", the boundary, then CRLF or the closing "--". With
			// boundary "b1", "\r\n--b1\r\nContent-Type: text/plain\r\n\r\nhi\r\n--b1--" splits
			// into "" and the part text, and split drops trailing empty strings.
			String [] parts = bodyWithCRLF.split("\\r\\n--" + escapedBoundary + "(\\r\\n|--)");
			for(String current : parts) {
				if(current.length() == 0) {
					continue;
				}
				// Whitespace-only pieces, such as text after the closing delimiter, are skipped
				// rather than failing the parse.
				if (current.trim().length() > 0) {
					MimeEntity child = MimeEntity.Parse_fullMimePart(current);
					// One unparsable part fails the whole body.
					if (child == null) {
						MMLogger.logInfo("NorlerelLogging", "Child is Null so returning false" );
						return false;
					}
					child.m_parentEntity = this;
					m_childEntities.add(child);
				}
			}
			
			MMLogger.logInfo("NorlerelLogging", "Everything looks to be fine so returing true" );
			return true;
		}
		catch (Exception e) {
			MMLogger.logInfo("NorlerelLogging", "Exception in ParseMultipartBody: " + e );
			return false;
		}
	}

	public MimeEntityMultipart(String contentType) {
        super(contentType);
        m_childEntities = new ArrayList<MimeEntity>();
    }

	/**
	 * The given list is stored as is, not copied, and a null boundary keeps the default.
	 */
	public MimeEntityMultipart(ArrayList<MimeEntity> childEntities, String contentType, String boundary) {
		super(contentType);
		m_childEntities = childEntities;
		if (boundary != null) {
			m_boundary = boundary;
		}
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		
		//Iterate across all the children MIME parts	
		for(MimeEntity child : m_childEntities) {
			//Start the part
			result.append("--" + m_boundary + "\r\n");
			
			//For each part append the headers
			for(Map.Entry<String, String> entry : child.m_otherHeaders.entrySet() ) {
				// Each child's stored headers are written first, then a separate Content-Type line
				// from m_contentType.
				result.append(entry.getKey() + ": " + entry.getValue() + "\r\n");
			}
			
			result.append("Content-Type: ");
			result.append(child.m_contentType);
			result.append("\r\n");
			
			//Add the extra empty line to demarkate headers and body
			result.append("\r\n");

			//For each part append the body
			result.append(child.m_encodedData);
			// The CRLF after each body joins the following "--boundary" line to form the delimiter
			// the parser splits on.
			result.append("\r\n");
		}
		
		//Complete the MIME Sequence
		result.append("--" + m_boundary + "--" + "\r\n");
		
		return result.toString();
	}
}
