/*
 * This activity opens the system KeyChain picker for an RSA private key as soon as it is created.
 * When a key is picked, it fetches the certificate chain, wraps the first certificate in a
 * TrustedCertificateEntry and hands its alias to StrongSwanProxy, which saves it. The activity
 * finishes after the callback whether or not a key was chosen. Each lifecycle and input override
 * reports to the instrumentation callbacks before calling super.
 */
package com.norlerel.android.vpn;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.norlerel.android.common.Log;

import java.security.cert.X509Certificate;

import org.strongswan.android.security.TrustedCertificateEntry;

public class UserCertificateAlias extends Activity implements KeyChainAliasCallback {
    /**
     * This is assigned only on the UI thread after a non-empty chain is returned.
     */
    private TrustedCertificateEntry mUserCertEntry;

    static {
        try {
            // Any Throwable from touching the BuildInfo flag is swallowed, so class loading cannot
            // fail here.
            if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
                BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
            }
        } catch (Throwable th) {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        Log.i("UserCertificateAlias", "Open activityUserCertificateAlias");
        String strKeyAlias = null;
        if (this.mUserCertEntry != null) {
            strKeyAlias = this.mUserCertEntry.getAlias();
        }
        // The arguments allow only RSA keys, set no issuer or host filter, pass port -1, and
        // preselect strKeyAlias when one is known.
        KeyChain.choosePrivateKeyAlias(this, this, new String[]{"RSA"}, null, null, -1, strKeyAlias);
    }

    /**
     * KeyChain delivers this callback off the main thread; a null alias means nothing was chosen.
     */
    public void alias(final String alias) {
        if (alias != null) {
            try {
                // The chain is fetched on this background thread, and only the UI update is posted
                // with runOnUiThread.
                final X509Certificate[] chain = KeyChain.getCertificateChain(this, alias);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A null or empty chain leaves the saved alias unchanged.
                        if (chain != null && chain.length > 0) {
                            UserCertificateAlias.this.mUserCertEntry = new TrustedCertificateEntry(alias, chain[0]);
                            StrongSwanProxy.getInstance().setUserCertificateAlias(UserCertificateAlias.this.mUserCertEntry.getAlias());
                        }
                    }
                });
            } catch (KeyChainException e) {
                e.printStackTrace();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        // finish() is called right away, even while the UI runnable may still be queued.
        finish();
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
