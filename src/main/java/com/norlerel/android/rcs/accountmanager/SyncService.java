package com.norlerel.android.rcs.accountmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The sync service of the RCS account: hands the system SyncAdapter's binder.
 */
public class SyncService extends Service {
	private static SyncAdapter sSyncAdapter;

	@Override
	public void onCreate() {
		synchronized (SyncService.class) {
			if (sSyncAdapter == null)
				sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return sSyncAdapter.getSyncAdapterBinder();
	}
}
