/*
 * Stand-in for Google Play services' GoogleCloudMessaging (not to be had: the client needs the Play
 * services app and Google's servers). Registration gives an id derived from the sender id and the
 * app's package. Messages reach the app as the platform delivers them: as the
 * com.google.android.c2dm.intent.RECEIVE broadcast, whose "message_type" extra tells its type
 * (none for a plain message).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No sender id");
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update((mContext.getPackageName() + ":" + String.join(",", senderIds)).getBytes("UTF-8"));
			StringBuilder id = new StringBuilder();
			for (byte b : digest.digest())
				id.append(String.format("%02x", b));
			return id.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
			return null;
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
