package com.norlerel.android.messaging.model;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The conversation an sms:, smsto:, mms: or mmsto: URI names.
 */
public class Conversation {

	private Conversation() {
	}

	/** The URI's numbers joined by ';': "smsto:123,456" gives "123;456"; no numbers gives "". */
	public static String getRecipients(Uri uri) {
		if (uri == null || uri.getSchemeSpecificPart() == null)
			return "";
		String part = uri.getSchemeSpecificPart();
		int query = part.indexOf('?');
		if (query >= 0)
			part = part.substring(0, query);
		String[] numbers = part.split("[,;]");
		StringBuilder recipients = new StringBuilder();
		for (String number : numbers) {
			if (TextUtils.isEmpty(number.trim()))
				continue;
			if (recipients.length() > 0)
				recipients.append(';');
			recipients.append(number.trim());
		}
		return recipients.toString();
	}
}
