/*
 * Saves and loads the user's own presence in a private SharedPreferences file, through one
 * instance per process. The info is stored as JSON under one key. Availability and photo URL have
 * keys of their own, and these override whatever the JSON restores.
 */
package com.norlerel.android.rcs.presence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps my own presence (availability, note, link, photo) across restarts.
 */
public class PresenceStorage {
	private static final String PREFS = "MyPresence";
	private static final String KEY_INFO = "info";
	private static final String KEY_AVAILABILITY = "availability";
	private static final String KEY_PHOTO_URL = "photoUrl";

	private static PresenceStorage sInstance;

	private final SharedPreferences mPrefs;

	private PresenceStorage(Context context) {
		// Takes the application context, so the singleton keeps no Activity alive.
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized PresenceStorage getInstance(Context context) {
		if (sInstance == null)
			sInstance = new PresenceStorage(context);
		return sInstance;
	}

	/** My presence as last saved; a new one when none was saved. */
	public PresenceInfo loadMyPresenceInfo() {
		PresenceInfo info = new PresenceInfo();
		String json = mPrefs.getString(KEY_INFO, null);
		if (json != null)
			info.fromJSONString(json);
		// These calls run after fromJSONString, so these keys win over the JSON. With nothing
		// saved, availability is false and the photo URL is null.
		info.setAvailability(mPrefs.getBoolean(KEY_AVAILABILITY, false));
		info.setPhotoUrl(mPrefs.getString(KEY_PHOTO_URL, null));
		return info;
	}

	public void saveMyPresenceInfo(PresenceInfo info) {
		mPrefs.edit().putString(KEY_INFO, info.toJSONString()).putBoolean(KEY_AVAILABILITY, info.isAvailability())
				.putString(KEY_PHOTO_URL, info.getPhotoUrl()).commit();
	}
}
