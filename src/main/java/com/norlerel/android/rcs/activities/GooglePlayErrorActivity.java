/*
 * Shows a one-button dialog over an otherwise empty activity and finishes the activity when the
 * dialog goes away. Other activities open it through show().
 */
package com.norlerel.android.rcs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.mirilor.mobile.android.fgvoip.R;

/**
 * Says that Google Play services, which the map and location screens need, are not available.
 */
public class GooglePlayErrorActivity extends Activity {

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, GooglePlayErrorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage(R.string.google_play_error)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal also happens on back or an outside tap, so every way of
                        // closing the dialog ends the activity.
                        finish();
                    }
                })
                .show();
    }
}
