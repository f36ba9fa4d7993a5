/*
 * Turns each presence request into an explicit intent aimed at PresenceService and starts the
 * service with it, so callers need nothing but a Context. The service tells requests apart by
 * their action string, and the payload rides in extras. Nothing is returned to the caller.
 */
package com.norlerel.android.rcs.presence;

import android.content.Context;
import android.content.Intent;

/**
 * Requests to PresenceService, each sent as a start intent with the action that the service matches.
 */
public class PresenceIntents {

	/**
	 * Travels as a Serializable extra, as every Java enum does.
	 */
	public static enum InvitationResponse { ALLOW, BLOCK }

	public static void publishPresence(Context context, PresenceInfo info) {
		context.startService(request(context, "com.norlerel.android.rcs.presence.ACTION_PUBLISH_PRESENCE_REQ")
				.putExtra("EXTRA_PRESENCE_INFO", info));
	}

	public static void sharePresence(Context context, String phone) {
		context.startService(request(context, "com.norlerel.android.rcs.presence.ACTION_SHARE_PRESENCE_REQ")
				.putExtra("EXTRA_PHONE_NUMBER", phone));
	}

	public static void stopSharePresence(Context context, String phone) {
		context.startService(request(context, "com.norlerel.android.rcs.presence.ACTION_STOP_SHARE_PRESENCE_REQ")
				.putExtra("EXTRA_PHONE_NUMBER", phone));
	}

	public static void invitationResponse(Context context, String phone, InvitationResponse response) {
		context.startService(request(context, "com.norlerel.android.rcs.presence.ACTION_SHARE_PRESENCE_INVITATION_RES")
				.putExtra("EXTRA_PHONE_NUMBER", phone).putExtra("EXTRA_INVITATION_RESPONSE", response));
	}

	public static void notifySettingsChange(Context context) {
		// Only the action is sent; this request carries no extras.
		context.startService(request(context, "com.norlerel.android.rcs.presence.ACTION_PRESENCE_SETTINGS_CHANGE_IND"));
	}

	private static Intent request(Context context, String action) {
		// Because the component is explicit, only PresenceService receives these intents, whatever
		// else declares the same action.
		return new Intent(context, PresenceService.class).setAction(action);
	}
}
