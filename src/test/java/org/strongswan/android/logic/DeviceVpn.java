package org.strongswan.android.logic;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * For the start and the tests: VpnStateService bound as the device binds a local service (Robolectric binds
 * none), and the user's consent to this app's VPN given (Robolectric's platform answers VpnService.prepare
 * with an empty consent intent, which nothing on the device takes).
 */
public final class DeviceVpn {

	private DeviceVpn() {
	}

	public static VpnStateService install() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, VpnStateService.class);
		VpnStateService service = Robolectric.buildService(VpnStateService.class, intent).create().get();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				service.onBind(intent));
		org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
		return service;
	}
}
