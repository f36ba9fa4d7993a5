/*
 * Forwards CapabilityDiscoveryAdapter's native calls under Robolectric to the RcsNetwork
 * singleton, passing the real adapter instance with each call.
 */
package com.norlerel.rcsnet;

import com.norlerel.android.rcs.cd.CapabilityDiscoveryAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Hands CapabilityDiscoveryAdapter's native requests to the network stand-in (stubs/ RcsNetwork)
 * under Robolectric, for the tests and the start (robolectric.properties lists it).
 */
@Implements(CapabilityDiscoveryAdapter.class)
public class ShadowCapabilityDiscoveryAdapter {
	@RealObject
	CapabilityDiscoveryAdapter real;

	@Implementation
	protected void init() {
		RcsNetwork.get().capabilitiesInit(real);
	}

	@Implementation
	protected void exit() {
		RcsNetwork.get().capabilitiesExit(real);
	}

	@Implementation
	protected void queryCapabilitiesReq(int count, String[] contactUris) {
		RcsNetwork.get().queryCapabilitiesReq(real, count, contactUris);
	}

	@Implementation
	protected void registerCapabilitiesReq(int count, int[] capabilities) {
		// Only the count is forwarded; the capabilities array itself is dropped.
		RcsNetwork.get().registerCapabilitiesReq(real, count);
	}

	@Implementation
	protected void enableCapabilityReq(int capability) {
		// Enable and disable share one network method and are told apart by its boolean flag: true
		// here, false below.
		RcsNetwork.get().enableCapabilityReq(real, capability, true);
	}

	@Implementation
	protected void disableCapabilityReq(int capability) {
		RcsNetwork.get().enableCapabilityReq(real, capability, false);
	}
}
