/*
 * Robolectric shadow that replaces PoC's request methods, so each call goes to the shared
 * PoCEngine singleton along with the PoC being shadowed. The engine answers on that instance's
 * observer, and only some arguments reach it.
 */
package com.mirilor.fgmagnet;

import com.mirilor.mobile.android.fgmag.PoC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Hands PoC's natives to the push-to-talk engine stand-in (stubs/ PoCEngine); robolectric.properties lists it. */
@Implements(PoC.class)
public class ShadowPoC {
	/**
	 * Robolectric injects the shadowed PoC here, so one engine can tell several clients apart.
	 */
	@RealObject
	PoC real;

	@Implementation
	protected void setConnectionInfoReq(String pubUri, int transport, boolean tlsEnabled, int sipPort, String server, int responseSize,
			String domain, String userAgent, int retryTime, int retryTimeSD, boolean loginRetry, int maxUsers, int sessionType,
			int preesablishedSession, boolean sessionOpen, int hwAcc) {
		// Only the URI, port and server are forwarded; FgMagBridgesTest shows port 0 refused and
		// 5060 accepted.
		PoCEngine.get().setConnectionInfoReq(real, pubUri, sipPort, server);
	}

	@Implementation
	protected void setUserInfoReq(String sipServerURI, String imei, String password, String identity) {
		PoCEngine.get().setUserInfoReq(real, password, identity);
	}

	@Implementation
	protected void loginReq() {
		PoCEngine.get().loginReq(real);
	}

	@Implementation
	protected void logoutReq() {
		PoCEngine.get().logoutReq(real);
	}

	@Implementation
	protected void groupAdSendReq(String groupName, String toName, String fromName, int adGroupType, String description) {
		PoCEngine.get().groupAdSendReq(real, groupName, toName, fromName, adGroupType, description);
	}
}
