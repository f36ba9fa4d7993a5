package com.norlerel.android.common;

import com.norlerel.android.settings.ClientSettingsInterface;

/**
 * Tells whether this client uses the VPN: the "Use VPN" setting of the IPSec setup
 * (StrongSwanProxy), under which the main screen asks the platform's VPN consent.
 */
public class VpnWrapper {

	private static final VpnWrapper sInstance = new VpnWrapper();

	public static VpnWrapper getInstance() {
		return sInstance;
	}

	public boolean isVPNPresent() {
		return ClientSettingsInterface.Auth.getVpnForced();
	}
}
