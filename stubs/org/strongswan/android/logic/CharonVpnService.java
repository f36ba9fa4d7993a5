/*
 * Stand-in for strongSwan's CharonVpnService, the IKE daemon's service (not to be had). A start with
 * the connection's extras sets up the connection: it goes to connecting, then to connected, or to an
 * error and back to disabled when the gateway ("gateway") or the identity ("username") is missing.
 * A start without extras disconnects. The state lives in VpnStateService; no tunnel is opened.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.logic.VpnStateService.ErrorState;
import org.strongswan.android.logic.VpnStateService.State;

public class CharonVpnService extends Service implements ServiceConnection {

	private VpnStateService mService;
	/** Start intents that wait for the binding to VpnStateService. */
	private final List<Intent> mPending = new ArrayList<Intent>();

	@Override
	public void onCreate() {
		super.onCreate();
		bindService(new Intent(this, VpnStateService.class), this, BIND_AUTO_CREATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mPending.add(intent != null ? intent : new Intent());
		if (mService != null)
			handlePending();
		return START_NOT_STICKY;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = ((VpnStateService.LocalBinder) service).getService();
		handlePending();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	@Override
	public void onDestroy() {
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void handlePending() {
		while (!mPending.isEmpty()) {
			Bundle extras = mPending.remove(0).getExtras();
			if (extras == null || extras.isEmpty()) {
				if (mService.getState() != State.DISABLED) {
					mService.setState(State.DISCONNECTING);
					mService.setState(State.DISABLED);
				}
				continue;
			}
			mService.setState(State.CONNECTING);
			if (TextUtils.isEmpty(extras.getString("gateway"))) {
				mService.setError(ErrorState.LOOKUP_FAILED);
				mService.setState(State.DISABLED);
			} else if (TextUtils.isEmpty(extras.getString("username"))) {
				mService.setError(ErrorState.AUTH_FAILED);
				mService.setState(State.DISABLED);
			} else {
				mService.setState(State.CONNECTED);
			}
		}
	}
}
