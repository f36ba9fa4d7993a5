/*
 * Forwards PresenceAdapter's native calls under Robolectric to the RcsNetwork singleton, passing
 * the real adapter on every call except shareRequestRes. The init arguments are dropped.
 * shareDataReq packs its thirteen separate arguments into one PresenceAdapter.PresenceData, so the
 * network stores a single object; the presence test reads strNote and nOverWill back from
 * RcsNetwork.get().getMyPresence().
 */
package com.norlerel.rcsnet;

import com.norlerel.android.rcs.presence.PresenceAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Hands PresenceAdapter's native requests to the network stand-in (stubs/ RcsNetwork) under
 * Robolectric, for the tests and the start (robolectric.properties lists it). Arguments are named as
 * PresenceService passes them.
 */
@Implements(PresenceAdapter.class)
public class ShadowPresenceAdapter {
	@RealObject
	PresenceAdapter real;

	@Implementation
	protected void init(boolean useDefaultDocs, String xdmsRootUri, String xdmsProxyAddress, int xdmsProxyPort, boolean presenceEnabled) {
		// None of the XDMS or presence-enabled arguments reach the network.
		RcsNetwork.get().presenceInit(real);
	}

	@Implementation
	protected void exit() {
		RcsNetwork.get().presenceExit(real);
	}

	@Implementation
	protected void updateUserListReq(String contactUri, int action, int accessTypes) {
		RcsNetwork.get().updateUserListReq(real, contactUri, action, accessTypes);
	}

	@Implementation
	protected void shareRequestRes(String contactUri, int decision, int willingness) {
		// The decision and willingness values pass through unchanged, without the adapter.
		RcsNetwork.get().shareRequestRes(contactUri, decision, willingness);
	}

	@Implementation
	protected void shareDataReq(int nOverWill, int nTimeZone, String strLocation, String strIcon, String strIconETag,
			String strClass, String strLink, String strLinkLabel, String strNote, String strTimestamp, String[] pActivity,
			String[] pMood, int nIsUpdateHardState) {
		PresenceAdapter.PresenceData data = new PresenceAdapter.PresenceData();
		data.nOverWill = nOverWill;
		data.nTimeZone = nTimeZone;
		data.strLocation = strLocation;
		data.strIcon = strIcon;
		data.strIconETag = strIconETag;
		data.strClass = strClass;
		data.strLink = strLink;
		data.strLinkLabel = strLinkLabel;
		data.strNote = strNote;
		data.strTimestamp = strTimestamp;
		// The activity and mood arrays are assigned by reference, so the network holds the
		// caller's arrays themselves.
		data.pActivity = pActivity;
		data.pMood = pMood;
		data.nIsUpdateHardState = nIsUpdateHardState;
		RcsNetwork.get().shareDataReq(real, data);
	}
}
