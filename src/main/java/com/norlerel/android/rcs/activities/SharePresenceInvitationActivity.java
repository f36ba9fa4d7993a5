/*
 * Shows a share-presence invitation through a SharePresenceInvitationFragment placed directly in
 * the activity's content view. Callers build the launch Intent with createShowInvitationIntent,
 * which packs the phone number, name, notification id and tag as extras, and onCreate reads them
 * back when it adds the fragment. When a new Intent reaches a running instance, the activity
 * starts that Intent and finishes itself rather than updating the fragment already shown.
 * Lifecycle and touch events are reported to InstrumentationCallbacks before super.
 */
package com.norlerel.android.rcs.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.norlerel.android.rcs.fragments.SharePresenceInvitationFragment;

public class SharePresenceInvitationActivity extends AppCompatActivity {

    /**
     * These keys are private, so createShowInvitationIntent is the only producer onCreate can rely
     * on, and both sides must keep them identical.
     */
    private static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String EXTRA_NOTIF_ID = "EXTRA_NOTIF_ID";
    private static final String EXTRA_NOTIF_TAG = "EXTRA_NOTIF_TAG";

    // AppDynamics build id marker
    static {
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
                BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
            }
        } catch (Throwable e) {}
    }

    /**
     * The Intent is explicit, targeting this class, and carries all four values as extras.
     */
    public static Intent createShowInvitationIntent(Context context, String phoneNumber,
                                                    String name, int notifId, String notifTag) {
        Intent intent = new Intent(context, SharePresenceInvitationActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_NOTIF_ID, notifId);
        intent.putExtra(EXTRA_NOTIF_TAG, notifTag);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // The fragment is added only when the content container is empty, so after a recreation
        // the fragment restored by super.onCreate is kept and no second one is added.
        if (fragmentManager.findFragmentById(android.R.id.content) == null) {
            // Posting to a Handler defers the transaction until after onCreate returns, on the
            // thread that created the Handler.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = getIntent();
                    // A missing EXTRA_NOTIF_ID reads as 0, and missing string extras read as null.
                    SharePresenceInvitationFragment fragment = SharePresenceInvitationFragment.createNew(
                            intent.getStringExtra(EXTRA_PHONE_NUMBER),
                            intent.getStringExtra(EXTRA_NAME),
                            intent.getIntExtra(EXTRA_NOTIF_ID, 0),
                            intent.getStringExtra(EXTRA_NOTIF_TAG));

                    // The tag lets the fragment be found later with findFragmentByTag.
                    fragmentManager.beginTransaction()
                            .add(android.R.id.content, fragment, "SharePresenceInvitationFragment")
                            .commit();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Starts the new Intent, then closes this instance, so the replacement shows the new
        // invitation instead of this instance.
        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports the touch before normal dispatch and returns the framework's result.
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
