package com.norlerel.android.messaging.cs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The MMS receiver is responsible for handling MMS related broadcast events.
 */
public class MmsReceiver extends BroadcastReceiver {

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The same intent is forwarded to MmsReceiverService, with this broadcast's result code
        // added as the "result" extra.
        intent.setClass(context, MmsReceiverService.class);
        intent.putExtra("result", getResultCode());
        context.startService(intent);
    }

}
