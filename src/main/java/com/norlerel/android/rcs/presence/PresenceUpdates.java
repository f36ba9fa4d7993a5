/*
 * Copies the presence each contact shares into that contact's existing presence data row in the
 * device's contacts provider. The row is matched by mimetype and by the MSISDN in DATA1. Only
 * updates are issued, so a contact without such a row gets nothing written. A single instance
 * holds the application context.
 */
package com.norlerel.android.rcs.presence;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Data;

import com.norlerel.android.rcs.contacts.RcseContactInfo;

import java.util.List;

/**
 * Puts the presence that contacts share with us into their presence rows in the device's contacts
 * (mimetype vnd.android.cursor.item/vnd.mingle.presence, as ContactServices.addPresenceInfo writes them).
 */
public class PresenceUpdates {
	private static final String PRESENCE_MIMETYPE = "vnd.android.cursor.item/vnd.mingle.presence";

	private static PresenceUpdates sInstance;

	private final Context mContext;

	private PresenceUpdates(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PresenceUpdates getInstance(Context context) {
		if (sInstance == null)
			sInstance = new PresenceUpdates(context);
		return sInstance;
	}

	public void updatePresenceStatuses(List<RcseContactInfo> rcseContactInfos) {
		for (RcseContactInfo info : rcseContactInfos) {
			PresenceInfo presence = info.getPresenceInfo();
			// Contacts with no presence, status or capabilities are skipped, because the row is
			// found through the MSISDN held by the capabilities.
			if (presence == null || presence.getStatus() == null || info.getCapabilities() == null)
				continue;
			ContentValues values = new ContentValues();
			values.put(Data.DATA5, presence.getStatus().name());
			// Only an ACTIVE status also writes availability (1 or 0), the full presence JSON and
			// the update time. Any other status changes DATA5 alone and leaves the older values in
			// place.
			if (presence.getStatus() == PresenceInfo.Status.ACTIVE) {
				values.put(Data.DATA8, presence.isAvailability() ? 1 : 0);
				values.put(Data.DATA9, presence.toJSONString());
				values.put(Data.DATA6, presence.getLastUpdateTime());
			}
			mContext.getContentResolver().update(Data.CONTENT_URI, values,
					Data.MIMETYPE + "=? AND " + Data.DATA1 + "=?",
					new String[] { PRESENCE_MIMETYPE, info.getCapabilities().getMsisdn() });
		}
	}
}
