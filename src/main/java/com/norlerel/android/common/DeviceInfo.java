package com.norlerel.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Facts about the device and this client: subscriber, application name and version, Wi-Fi.
 */
public class DeviceInfo {
	private static final String TAG = "DeviceInfo";
	private static DeviceInfo sInstance;
	private final Context mContext;

	private DeviceInfo(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DeviceInfo getInstance(Context context) {
		// one instance per application context
		if (sInstance == null || sInstance.mContext != (context.getApplicationContext() != null ? context.getApplicationContext() : context)) {
			sInstance = new DeviceInfo(context);
		}
		return sInstance;
	}

	/** The IMSI of the SIM, or null when there is none or it may not be read. */
	public String getSubscriberIMSI() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			Log.w(TAG, "getSubscriberIMSI: " + e.getMessage());
			return null;
		}
	}

	public String getClientAppName() {
		return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
	}

	/** The version name, with the version code in brackets when asked for. */
	public String getClientAppVersionName(boolean withVersionCode) {
		PackageInfo info = getPackageInfo();
		if (info == null) {
			return "";
		}
		return withVersionCode ? info.versionName + " (" + info.versionCode + ")" : info.versionName;
	}

	/** The version of the calling and messaging core, which ships inside the application. */
	public String getClientCoreVersion() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : "Core " + info.versionName + "." + info.versionCode;
	}

	/** The SSID of the Wi-Fi network, as the platform gives it (in quotes); "" without Wi-Fi. */
	public String getWiFiSSID() {
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null || info.getSSID() == null ? "" : info.getSSID();
	}

	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	private PackageInfo getPackageInfo() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
