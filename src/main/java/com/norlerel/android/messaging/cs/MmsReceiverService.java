package com.norlerel.android.messaging.cs;

import android.app.IntentService;
import android.content.Intent;

import com.norlerel.android.common.Log;

/**
 * Takes the MMS pushes that MmsReceiver forwards (with the broadcast's "result"). The app does not
 * download MMS (its message list shows them as unsupported), so a push is logged and dropped.
 */
public class MmsReceiverService extends IntentService {

	private static final String TAG = "MmsReceiverService";

	public MmsReceiverService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		byte[] pdu = intent.getByteArrayExtra("data");
		Log.i(TAG, "MMS push " + intent.getAction() + ", result " + intent.getIntExtra("result", 0)
				+ ", " + (pdu == null ? 0 : pdu.length) + " bytes: not downloaded");
	}
}
