/*
 * The static helpers ask LocationManager whether the GPS or network provider is enabled.
 * showLocationProvidersNotEnabled starts this activity, whose only interface is an alert dialog
 * offering the system location settings. Dismissing that dialog by any route finishes the
 * activity, so nothing stays on the back stack.
 */
package com.norlerel.android.rcs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.mirilor.mobile.android.fgvoip.R;

/**
 * Tells whether a location provider is on and, when none is, says so and offers the location
 * settings.
 */
public class CheckLocationProvidersActivity extends Activity {

    private static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static boolean isGPSProviderEnabled(Context context) {
        return getLocationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isAnyProviderEnabled(Context context) {
        // The network provider is queried only when GPS is off, and no provider other than these
        // two is counted.
        return isGPSProviderEnabled(context)
                || getLocationManager(context).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void showLocationProvidersNotEnabled(Context context) {
        Intent intent = new Intent(context, CheckLocationProvidersActivity.class);
        // Starting an activity from a non-Activity context such as a service needs
        // FLAG_ACTIVITY_NEW_TASK, and without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set, so the dialog is all the user sees over this activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.geoloc_no_provider_title)
                .setMessage(R.string.geoloc_no_provider_message)
                .setPositiveButton(R.string.geoloc_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog dismisses after the click, so onDismiss still finishes this
                        // activity behind the settings screen.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs for the settings button, Cancel and back alike, since each ends in
                        // a dismiss.
                        finish();
                    }
                })
                .show();
    }
}
