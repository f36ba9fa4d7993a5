/*
 * Stand-in for strongSwan's VpnStateService (the strongSwan Android library is not to be had). A local
 * bound service that holds the state of the VPN connection and its error, and tells its listeners of
 * each change. CharonVpnService (a stand-in too) moves the state; no tunnel is opened.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {

	public enum State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }

	public enum ErrorState { NO_ERROR, AUTH_FAILED, LOOKUP_FAILED, GENERIC_ERROR }

	public interface VpnStateListener {
		void stateChanged();

		void stateError(ErrorState error);
	}

	public class LocalBinder extends Binder {
		public VpnStateService getService() {
			return VpnStateService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private final List<VpnStateListener> mListeners = new ArrayList<VpnStateListener>();
	private State mState = State.DISABLED;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void registerListener(VpnStateListener listener) {
		mListeners.add(listener);
	}

	public State getState() {
		return mState;
	}

	void setState(State state) {
		mState = state;
		for (VpnStateListener listener : new ArrayList<VpnStateListener>(mListeners))
			listener.stateChanged();
	}

	void setError(ErrorState error) {
		for (VpnStateListener listener : new ArrayList<VpnStateListener>(mListeners))
			listener.stateError(error);
	}
}
