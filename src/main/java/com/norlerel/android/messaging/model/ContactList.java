package com.norlerel.android.messaging.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.norlerel.androidui.model.contacts.ContactLookup;
import com.norlerel.android.messaging.provider.Telephony;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;

import java.util.ArrayList;

/**
 * The recipients of a platform thread: its canonical address ids resolved to numbers and names.
 */
public class ContactList extends ArrayList<String[]> {

	/**
	 * ids are canonical address ids separated by spaces or ';'. Each gives its number and the name
	 * of its contact (the number when it has none).
	 */
	public static ContactList getByIds(Context context, long threadId, String ids, boolean canBlock) {
		ContactList list = new ContactList();
		if (ids == null)
			return list;
		for (String id : ids.split("[ ;]")) {
			if (!TextUtils.isDigitsOnly(id) || id.length() == 0)
				continue;
			Cursor c = context.getContentResolver().query(Telephony.Threads.CANONICAL_ADDRESSES_URI, new String[] { "address" },
					"_id=?", new String[] { id }, null);
			try {
				if (c != null && c.moveToFirst()) {
					String number = c.getString(0);
					ContactLookup contact = PhoneNumberLookupUtils.getNameAndAvatarFromPhoneNumber(context, number);
					String name = contact == null || TextUtils.isEmpty(contact.displayName) ? number : contact.displayName;
					list.add(new String[] { number, name });
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		return list;
	}

	public String serializeNames(String separator) {
		StringBuilder names = new StringBuilder();
		for (String[] contact : this) {
			if (names.length() > 0)
				names.append(separator);
			names.append(contact[1]);
		}
		return names.toString();
	}
}
