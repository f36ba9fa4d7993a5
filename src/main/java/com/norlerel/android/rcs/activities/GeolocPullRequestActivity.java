/*
 * Shows one GeolocPullRequestFragment filling the content area, built from the launching intent or
 * from a newer one delivered later.
 */
package com.norlerel.android.rcs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norlerel.android.rcs.fragments.GeolocPullRequestFragment;

/**
 * Opened from the "Location request" notification: hosts GeolocPullRequestFragment for the request
 * named by the extras EXTRA_PHONE_NUMBER, EXTRA_NAME and EXTRA_TRANSFER_ID.
 */
public class GeolocPullRequestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, and adding another
        // here would duplicate it.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            showRequest(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the request now shown.
        setIntent(intent);
        showRequest(intent);
    }

    private void showRequest(Intent intent) {
        // replace leaves only the latest request on screen, and a missing transfer id becomes 0.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, GeolocPullRequestFragment.createNew(
                        intent.getStringExtra("EXTRA_PHONE_NUMBER"),
                        intent.getStringExtra("EXTRA_NAME"),
                        intent.getIntExtra("EXTRA_TRANSFER_ID", 0)))
                .commit();
    }
}
