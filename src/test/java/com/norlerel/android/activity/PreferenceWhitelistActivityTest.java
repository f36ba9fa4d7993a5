/*
 * Checks the Wi-Fi whitelist screen against the networks configured on the WifiManager and the
 * rows of the whitelist provider. Each test clears the whitelist singleton by reflection and
 * configures two networks. It then opens a new activity each time it needs to see what was stored.
 */
package com.norlerel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.WifiWhitelist;
import com.norlerel.android.settings.ClientSettings.WhitelistSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceWhitelistActivityTest {

	private Context mApp;

	@Before
	public void setUp() throws Exception {
		mApp = FgVoIP.getInstance();
		// a fresh process: the whitelist is a singleton of the process
		java.lang.reflect.Field instance = WifiWhitelist.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		configure("HomeNet");
		configure("Office");
	}

	private void configure(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// Configured SSIDs are quoted; the screen is expected to show the names without the
		// quotes.
		config.SSID = "\"" + ssid + "\"";
		((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).addNetwork(config);
	}

	private ListView open() {
		ListView list = Robolectric.buildActivity(PreferenceWhitelistActivity.class).setup().get().getListView();
		// Measuring and laying out at 480 by 800 makes the list create its rows; without it there
		// are no children to read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	private List<String> ssids(ListView list) {
		List<String> shown = new ArrayList<>();
		// Only rows attached as children are read, so names beyond the laid-out height would not
		// appear.
		for (int i = 0; i < list.getChildCount(); i++)
			shown.add(((TextView) list.getChildAt(i).findViewById(R.id.ssidTextView)).getText().toString());
		return shown;
	}

	@Test
	public void listsTheConfiguredNetworksAndKeepsAChange() {
		ListView list = open();
		assertEquals(java.util.Arrays.asList("HomeNet", "Office"), ssids(list));
		CheckBox allowed = (CheckBox) list.getChildAt(0).findViewById(R.id.allowedCheckBox);
		assertTrue(allowed.isChecked());
		allowed.performClick();

		// A new activity reads the stored state again: the first network stays unchecked and the
		// second is untouched.
		list = open();
		assertEquals(java.util.Arrays.asList("HomeNet", "Office"), ssids(list));
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.allowedCheckBox)).isChecked());
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.allowedCheckBox)).isChecked());
	}

	@Test
	public void onWifiForgetsNetworksNoLongerConfigured() {
		ContentValues gone = new ContentValues();
		// Stored SSIDs are Base64 without line breaks; OldNet is in the provider but is not
		// configured.
		gone.put(WhitelistSettings.SSID, Base64.encodeToString("OldNet".getBytes(), Base64.NO_WRAP));
		gone.put(WhitelistSettings.BSSID, "");
		gone.put(WhitelistSettings.IGNORE, "false");
		mApp.getContentResolver().insert(WhitelistSettings.CONTENT_URI, gone);
		assertEquals(java.util.Arrays.asList("OldNet", "HomeNet", "Office"), ssids(open()));

		// A connected Wi-Fi network triggers the cleanup: the next open drops OldNet, and the
		// provider is left with two rows.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		assertEquals(java.util.Arrays.asList("HomeNet", "Office"), ssids(open()));
		Cursor rows = mApp.getContentResolver().query(WhitelistSettings.CONTENT_URI, null, null, null, null);
		assertEquals(2, rows.getCount());
		rows.close();
	}
}
