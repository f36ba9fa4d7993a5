package com.norlerel.androidui.utils;

import android.util.Patterns;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the phone numbers and web links in a message text, for the message's content actions.
 */
public class TextualContentUtils {

	/** The phone pattern of ConversationAdapter: "+44 (20) 7946-0000,12" is one number. */
	private static final Pattern PHONE = Pattern.compile(
			"(\\+[0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])(\\,[0-9]+)*");

	private TextualContentUtils() {
	}

	private static Vector<String> find(Pattern pattern, String text) {
		Vector<String> found = new Vector<String>();
		if (text != null) {
			Matcher m = pattern.matcher(text);
			while (m.find())
				found.add(m.group().trim());
		}
		return found;
	}

	/** Web links, with or without their scheme. */
	public static Vector<String> getListOfLinks(String text) {
		return find(Patterns.WEB_URL, text);
	}

	public static Vector<String> getListOfNumbers(String text) {
		Vector<String> numbers = new Vector<String>();
		// A link's digits (an address such as 192.0.2.1 or a path) are not a phone number.
		String withoutLinks = text == null ? null : Patterns.WEB_URL.matcher(text).replaceAll(" ");
		numbers.addAll(find(PHONE, withoutLinks));
		return numbers;
	}

	public static boolean containsNumberOrLinkMarkup(String text) {
		return !getListOfNumbers(text).isEmpty() || !getListOfLinks(text).isEmpty();
	}
}
