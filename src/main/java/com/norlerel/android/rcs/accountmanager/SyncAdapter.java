/*
 * Sync adapter that, on each sync of an account, makes that account's contacts visible the first
 * time and then broadcasts a capability query. A marker kept in the account's user data records
 * the first run. A missing or empty marker reads as 0, and after the visibility insert the marker
 * is set to 1 so later syncs skip that step.
 */
package com.norlerel.android.rcs.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Settings;
import android.text.TextUtils;

import com.norlerel.android.common.Log;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	public static final String EXTRA_SYNC_REQUESTED = "SyncAdapter.ExtraSyncRequested";
	private static final String TAG = "SyncAdapter";
	private static final String SYNC_MARKER_KEY = "com.norlerel.android.mingle.syncmarker";

	private final AccountManager mAccountManager;
	private final Context mContext;

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContext = context;
		mAccountManager = AccountManager.get(context);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		try {
			long lastSyncMarker = getServerSyncMarker(account);
			Log.i(TAG, "onPerformSync(): lastSyncMarker: " + lastSyncMarker);
			if(lastSyncMarker == 0) {
				setAccountContactsVisibility(getContext(), account, true);
				setServerSyncMarker(account, 1);
			}
			Intent intent = new Intent();
			intent.setAction("com.norlerel.android.rcs.CapabilityServiceQueryCapabilitiesReq");
			// The extra is added only when the sync extras flag a manual request; automatic syncs
			// send the intent without it.
			if(extras != null && extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL)) {
				intent.putExtra(EXTRA_SYNC_REQUESTED, true);
			}
			mContext.sendBroadcast(intent);

		} catch (Exception e) {
			// A non-numeric marker makes parseLong throw, which lands here and skips the
			// broadcast; every failure is only logged.
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	private long getServerSyncMarker(Account account) {
		String markerValue =
				mAccountManager.getUserData(account, SYNC_MARKER_KEY);
		if ((markerValue == null) || TextUtils.isEmpty(markerValue)) {
			return 0;
		}
		return Long.parseLong(markerValue);
	}

	private void setServerSyncMarker(Account account, long marker) {
		mAccountManager.setUserData(account, SYNC_MARKER_KEY,
				Long.toString(marker));
	}

	public static void setAccountContactsVisibility(Context context, Account a,
			boolean visible) {
		ContentValues values = new ContentValues();
		values.put(Settings.ACCOUNT_NAME, a.name);
		values.put(Settings.ACCOUNT_TYPE, a.type);
		// Visibility is stored as 1 or 0 in UNGROUPED_VISIBLE, keyed by the given account's name
		// and type.
		values.put(Settings.UNGROUPED_VISIBLE, visible ? 1 : 0);
		context.getContentResolver()
		.insert(ContactsContract.Settings.CONTENT_URI, values);
	}

	
}
