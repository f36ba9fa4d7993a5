/*
 * Keeps each recipient as the same index in two parallel lists. The count is taken from the
 * numbers list.
 */
package com.norlerel.android.common;

import java.util.ArrayList;

/**
 * Numbers and display names of message recipients, kept side by side.
 */
public class Recipients {

	private final ArrayList<String> mNumbers = new ArrayList<String>();
	private final ArrayList<String> mNames = new ArrayList<String>();

	public void addRecipient(String number, String name) {
		mNumbers.add(number);
		mNames.add(name);
	}

	public int getRecipientCount() {
		return mNumbers.size();
	}

	/**
	 * Returns the live list itself. Adding or removing through it can break its pairing with the
	 * names list.
	 */
	public ArrayList<String> getRecipientNumbers() {
		return mNumbers;
	}

	public ArrayList<String> getRecipientNames() {
		return mNames;
	}
}
