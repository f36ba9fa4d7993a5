package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (not to be had: the client library needs the Play services
 * app). The outcome of connecting to the services; the stand-ins always connect.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
