/*
 * Posts one ongoing notification under a fixed id, so each update replaces the previous one and a
 * cancel removes it. The state flags pick a status text, and the title falls back from name to
 * number to the conference title. It reads its context from the FgVoIP application instance, which
 * must exist before any call here.
 */
package com.mirilor.mobile.android.fgvoip;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * The in-call notification: who the call is with and its state, with a running duration once the
 * call is connected. Tapping it returns to the in-call screen.
 */
public class NotificationMgr {
	/**
	 * The same id is used for every notify and the cancel, so at most one in-call notification
	 * exists at a time.
	 */
	private static final int IN_CALL_NOTIFICATION_ID = 1001;

	private static NotificationMgr sInstance;

	/**
	 * Lazily created and synchronized, so concurrent first calls still share a single instance.
	 */
	public static synchronized NotificationMgr getDefault() {
		if (sInstance == null)
			sInstance = new NotificationMgr();
		return sInstance;
	}

	public void updateInCallNotification(String name, String number, long startTimestamp,
			boolean isIncoming, boolean isConnected, boolean isOnHold, boolean isVideo) {
		int status;
		// The flags are checked in order: incoming, then hold, then connected. A connected call
		// that is on hold therefore shows the hold text, and a call with none of the flags set
		// shows "calling".
		if (isIncoming)
			status = isVideo ? R.string.call_status_incoming_video : R.string.call_status_incoming;
		else if (isOnHold)
			status = R.string.call_screen_status_hold;
		else if (isConnected)
			status = isVideo ? R.string.call_status_video_in_progress : R.string.call_status_in_progress;
		else
			status = R.string.call_status_calling;

		// The action tells the in-call screen that it was opened from the notification.
		Intent intent = FgVoIP.getInstance().createInCallIntent();
		intent.setAction(ActivityIntents.InCallActions.ACTION_USER_PRESSED_NOTIFICATION);
		Context context = FgVoIP.getInstance();
		// With request code 0 and FLAG_UPDATE_CURRENT, each update rewrites the same pending
		// intent rather than adding a new one.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(name != null && name.length() > 0 ? name
						: number != null ? number : context.getString(R.string.call_screen_conference_title))
				.setContentText(context.getString(status))
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// The running time shows only for a connected call with a positive start time; a start of
		// 0 leaves the time out.
		if (isConnected && startTimestamp > 0)
			builder.setWhen(startTimestamp).setUsesChronometer(true);
		getManager().notify(IN_CALL_NOTIFICATION_ID, builder.build());
	}

	public void cancelInCallNotification() {
		getManager().cancel(IN_CALL_NOTIFICATION_ID);
	}

	private NotificationManager getManager() {
		return (NotificationManager) FgVoIP.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
