package com.norlerel.android.messaging.cs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives android.provider.Telephony.SMS_DELIVER (the default SMS app's incoming SMS) and hands
 * the same intent to SmsReceiverService, as MmsReceiver does for MMS.
 */
public class SmsDeliverReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, SmsReceiverService.class);
		intent.putExtra("result", getResultCode());
		context.startService(intent);
	}
}
