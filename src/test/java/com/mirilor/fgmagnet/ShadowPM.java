/*
 * Robolectric runs these @Implementation methods instead of PM's own methods of the same
 * signature. Each passes the call to the PresenceManagerEngine singleton together with the PM
 * object and returns nothing. Most pass on only some of their arguments.
 */
package com.mirilor.fgmagnet;

import com.mirilor.mobile.android.fgmag.PM;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Hands PM's natives to the presence manager stand-in (stubs/ PresenceManagerEngine); robolectric.properties lists it. */
@Implements(PM.class)
public class ShadowPM {
	/**
	 * The PM instance this shadow belongs to, filled in by Robolectric and passed with every call.
	 */
	@RealObject
	PM real;

	@Implementation
	protected void configReq(int sip_transport, int udp_response_size, int tcp_response_size, int timezone_difference) {
		// Only the SIP transport reaches the engine; the response sizes and time zone difference
		// are dropped.
		PresenceManagerEngine.get().configReq(real, sip_transport);
	}

	@Implementation
	protected void loginReq(boolean is_tls, int sip_transport, int port, String private_user, String password, String home_domain,
			String proxy_server, String presence_domain, String user_display_name, String pani, String user_agent,
			int registration_timeout, int publish_transport_timeout, int timezone_difference, int is_update_registration) {
		// Only the private user, password and presence domain are passed on; the other login
		// fields are ignored.
		PresenceManagerEngine.get().loginReq(real, private_user, password, presence_domain);
	}

	@Implementation
	protected void logoutReq() {
		PresenceManagerEngine.get().logoutReq(real);
	}

	@Implementation
	protected void publishReq(int expires, int force_update) {
		// Both publish calls use the engine's publishReq; false marks a publish and true a stop,
		// while expires and force_update are dropped.
		PresenceManagerEngine.get().publishReq(real, false);
	}

	@Implementation
	protected void publishStopReq(int expires, int force_update) {
		PresenceManagerEngine.get().publishReq(real, true);
	}

	@Implementation
	protected void setPersonData(int app_willingness, int app_availability, String app_status, String status_icon, String note,
			String time, String home_page, String[] what_roles, String[] how_devices) {
		// The nine person fields travel as one array in parameter order, with the two ints boxed
		// as Integer.
		PresenceManagerEngine.get().setPersonData(real, new Object[] { app_willingness, app_availability, app_status, status_icon,
				note, time, home_page, what_roles, how_devices });
	}

	@Implementation
	protected void subscribeReq(boolean is_watcher_info, boolean piggybacked, int id, String resourceURI, int expires) {
		// Unlike the other calls, all five subscription arguments are passed on unchanged.
		PresenceManagerEngine.get().subscribeReq(real, is_watcher_info, piggybacked, id, resourceURI, expires);
	}
}
