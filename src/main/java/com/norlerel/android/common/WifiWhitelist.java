/*
 * Reads and writes whitelist rows through the content resolver. Single rows are updated or deleted
 * by their id appended to the whitelist URI. addConfiguredNetworks merges the device's configured
 * networks into the table: it first decrypts every stored SSID into a set, then inserts, as not
 * ignored, each network whose quote-stripped SSID is not yet in that set.
 */
package com.norlerel.android.common;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.norlerel.android.settings.ClientSettings.WhitelistSettings;

import java.util.List;

/**
 * The whitelist of Wi-Fi networks in the settings store (table whitelist; SSID and BSSID are kept
 * encrypted, see ClientSettingsInterface.Database.decryptValue; ignore is "true"/"false").
 */
public class WifiWhitelist {

	private static WifiWhitelist sInstance;

	private final Context mContext;

	private WifiWhitelist(Context context) {
		// Holding the application context means the singleton keeps no activity alive.
		mContext = context.getApplicationContext();
	}

	public static synchronized WifiWhitelist getInstance(Context context) {
		// Only the first caller's context is used; later calls ignore theirs.
		if (sInstance == null)
			sInstance = new WifiWhitelist(context);
		return sInstance;
	}

	public void updateIgnoredState(long id, boolean ignore) {
		ContentValues values = new ContentValues();
		values.put(WhitelistSettings.IGNORE, String.valueOf(ignore));
		mContext.getContentResolver().update(ContentUris.withAppendedId(WhitelistSettings.CONTENT_URI, id), values,
				null, null);
	}

	public void removeFromWhiteList(long id) {
		mContext.getContentResolver().delete(ContentUris.withAppendedId(WhitelistSettings.CONTENT_URI, id), null, null);
	}

	/** Adds the configured networks that the whitelist lacks, allowed (SSID and BSSID in the store's encoding). */
	public void addConfiguredNetworks() {
		List<WifiConfiguration> networks = getConfiguredNetworks();
		if (networks == null)
			return;
		java.util.Set<String> listed = new java.util.HashSet<String>();
		android.database.Cursor c = mContext.getContentResolver().query(WhitelistSettings.CONTENT_URI,
				new String[] { WhitelistSettings.SSID }, null, null, null);
		// A null cursor leaves the set empty, so every configured network is then inserted.
		while (c != null && c.moveToNext())
			listed.add(com.norlerel.android.settings.ClientSettingsInterface.Database.decryptValue(true, c.getString(0)));
		if (c != null)
			c.close();
		for (WifiConfiguration wifi : networks) {
			String ssid = wifi.SSID != null ? wifi.SSID.replace("\"", "") : "";
			// Set.add returns false for an SSID already stored or already met earlier in this
			// loop. For example, two configured entries for "Home" give a single row. Quotes are
			// stripped first so configured names match the decrypted stored ones.
			if (listed.add(ssid)) {
				ContentValues values = new ContentValues();
				values.put(WhitelistSettings.SSID, Base64.encodeToString(ssid.getBytes(), Base64.NO_WRAP));
				values.put(WhitelistSettings.BSSID, Base64.encodeToString((wifi.BSSID != null ? wifi.BSSID : "").getBytes(), Base64.NO_WRAP));
				values.put(WhitelistSettings.IGNORE, "false");
				mContext.getContentResolver().insert(WhitelistSettings.CONTENT_URI, values);
			}
		}
	}

	/** The networks configured on the device, null when Wi-Fi is not available. */
	public List<WifiConfiguration> getConfiguredNetworks() {
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return wifi == null ? null : wifi.getConfiguredNetworks();
	}
}
