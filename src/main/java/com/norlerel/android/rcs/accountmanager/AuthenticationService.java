/*
 * Bound service that hands out an account authenticator. onCreate builds one Authenticator, and
 * onBind returns that object's binder for every bind request, so one authenticator serves all
 * clients while the service lives.
 */
package com.norlerel.android.rcs.accountmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AuthenticationService extends Service {
	private static final String TAG = "AuthenticationService";
	
	private Authenticator mAuthenticator;

	@Override
	public void onCreate() {
		Log.d(TAG, "Mingle Authentication Service started.");
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "Mingle Authentication Service stopped.");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG,"getBinder()...  returning the AccountAuthenticator binder for intent " + intent);
		return mAuthenticator.getIBinder();
	}

}
