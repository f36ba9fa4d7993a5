/*
 * Lists Wi-Fi networks from the whitelist content provider, each row drawn by
 * PreferenceWhitelistAdapter. The networks configured on the device are merged into the whitelist
 * first, so the list includes them. The activity owns the cursor and closes it when it is
 * destroyed.
 */
package com.norlerel.android.activity;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.adapter.PreferenceWhitelistAdapter;
import com.norlerel.android.common.WifiWhitelist;
import com.norlerel.android.settings.ClientSettings.WhitelistSettings;

/**
 * The Wi-Fi whitelist of the settings: the networks configured on the device, each with its
 * "allowed" box (PreferenceWhitelistAdapter).
 */
public class PreferenceWhitelistActivity extends ListActivity {

	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.preference_whitelist_category);
		// This must run before the query, or the cursor would miss networks configured since the
		// last merge.
		WifiWhitelist.getInstance(this).addConfiguredNetworks();
		// No selection and no sort order are given, so all rows come back in the provider's order.
		// The adapter's projection makes the columns match what it binds.
		mCursor = getContentResolver().query(WhitelistSettings.CONTENT_URI, PreferenceWhitelistAdapter.SUMMARY_PROJECTION,
				null, null, null);
		PreferenceWhitelistAdapter adapter = new PreferenceWhitelistAdapter(this);
		adapter.swapCursor(mCursor);
		setListAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// The activity owns this cursor; the null check covers a query that returned no cursor.
		if (mCursor != null)
			mCursor.close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			FgVoIP.getInstance().navigateUp(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
