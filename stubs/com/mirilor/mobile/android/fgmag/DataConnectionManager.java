/*
 * Stand-in for the native engine's data connection manager (not to be had), which keeps the data
 * the engine holds about its open network connections (sockets, local addresses) and drops it when
 * the network path changes, as when the VPN comes up or goes down. The stand-in engines open no
 * sockets, so there is no such data: clearing only reports itself to the log.
 */
package com.mirilor.mobile.android.fgmag;

import android.util.Log;

public class DataConnectionManager {
	public static void clearAllConnectionsData() {
		Log.i("DataConnectionManager", "all connections data cleared");
	}
}
