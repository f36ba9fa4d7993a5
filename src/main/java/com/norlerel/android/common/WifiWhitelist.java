package com.norlerel.android.common;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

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
		mContext = context.getApplicationContext();
	}

	public static synchronized WifiWhitelist getInstance(Context context) {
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

	/** The networks configured on the device, null when Wi-Fi is not available. */
	public List<WifiConfiguration> getConfiguredNetworks() {
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return wifi == null ? null : wifi.getConfiguredNetworks();
	}
}
