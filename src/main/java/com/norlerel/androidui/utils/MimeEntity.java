/*
 * Holds one MIME part as a content type, a map of header names to values, and the body text as
 * received, with a link to the multipart entity that contains it. Parse_fullMimePart builds one
 * from raw text by splitting at the first blank line (CRLF CRLF), reading each "name: value" line
 * of the header block with a regex, and rejecting the part unless a content-type header is
 * present. It returns null on failure after logging, and does not decode the body.
 */
package com.norlerel.androidui.utils;

import com.prilero.androidshared.utils.MMLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MimeEntity {
    public HashMap <String, String> m_otherHeaders;
    public String m_encodedData;
    public String m_contentType;
    public String ContentID() {
        // Header names are stored in lower case, so the key must be "content-id"; the result is
        // null when the header is absent.
        return m_otherHeaders.get("content-id");
        }
    /**
     * Set by the multipart parser to the entity whose body this part came from; otherwise null.
     */
    public MimeEntity m_parentEntity;
    public MimeEntity(String contentType) {
        m_contentType = contentType;
        m_otherHeaders = new HashMap<String,String>();
    }

    public static MimeEntity Parse_fullMimePart(String mimeHeaderAndBody) {
        if (mimeHeaderAndBody == null || mimeHeaderAndBody.trim().length() == 0)
        {
        	MMLogger.logInfo("NorlerelLogging", "No mimeHeaderAndBody");
            return null;
        }

        String encodedData;
        MimeEntity mimeEntity;
        HashMap<String, String> headers = new HashMap<String,String>();

        // Only the first blank line splits headers from body, so blank lines inside the body are
        // kept.
        int firstNewLine = mimeHeaderAndBody.indexOf("\r\n\r\n");
        if (firstNewLine < 0) {
        	MMLogger.logInfo("NorlerelLogging", "missing \\r\\n from the end of headers in " );
            return null;
        }
        else {
            String header = mimeHeaderAndBody.substring(0, firstNewLine);
            encodedData = mimeHeaderAndBody.substring(firstNewLine + "\r\n\r\n".length());
            // Group 1 is the run of non-whitespace before the colon and group 2 is the rest of
            // that line. "." does not cross line ends, so each header is read as a single line and
            // trimmed, which also drops a trailing CR.
            Pattern headerPrseRegex = Pattern.compile("(\\S*)\\s*:\\s*(.*)\\n*", Pattern.MULTILINE);
            Matcher m = headerPrseRegex.matcher(header);
            m.useTransparentBounds(true);
            while (m.find()) {
                String key = m.group(1);
                String value = m.group(2).trim();

                // Names are lowercased in the root locale, and a repeated header overwrites the
                // earlier value.
                headers.put(key.toLowerCase(Locale.ROOT), value);
            }
            if (!headers.containsKey("content-type")) {
            	MMLogger.logInfo("NorlerelLogging", "missing content-type mandatory header" );
                return null;
            }
            else {
                String contentType = headers.get("content-type");
                mimeEntity = new MimeEntity(contentType);
                // The parsed map replaces the constructor's empty map, so content-type itself also
                // stays among these headers.
                mimeEntity.m_otherHeaders = headers;
                mimeEntity.m_encodedData = encodedData;
                MMLogger.logInfo("NorlerelLogging", "Everything looks to be fine so returning Headers & Body" );
                return mimeEntity;
            }
        }
    }  

}
