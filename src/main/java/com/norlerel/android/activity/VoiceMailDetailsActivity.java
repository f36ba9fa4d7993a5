/*
 * Hosts a VoiceMailDetailsFragment in the window's content area without a layout of its own. The
 * fragment is added only when nothing occupies android.R.id.content and there is no saved state,
 * so a recreated activity keeps its restored fragment instead of gaining a second one.
 */
package com.norlerel.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.norlerel.android.common.Log;
import com.norlerel.android.fragments.VoiceMailDetailsFragment;

public class VoiceMailDetailsActivity extends AppCompatActivity{

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(android.R.id.content) == null) {
            // The add runs in a posted runnable after onCreate returns, and any exception from it
            // is logged rather than thrown.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (savedInstanceState == null) {
                        // During initial setup, plug in the details fragment.
                        try {
                            VoiceMailDetailsFragment details = new VoiceMailDetailsFragment();

                            fragmentManager.beginTransaction().add(android.R.id.content, details).commit();
                        } catch (Exception e) {
                            Log.e("CallDetailsActivity", "inserting CallDetailsFragment", e);
                        }
                    }
                }
            });
        }
    }


}
