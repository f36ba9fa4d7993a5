/*
 * Obtains and caches a Google Cloud Messaging registration id for the sender id given at
 * construction. Callers check Play Services with isPlayServicesReady, then ask for an id through
 * the listener-based getRegistrationId. When SharedPreferences holds an id stamped with the
 * current app version code, that id is reported at once. Otherwise RegisterAsyncTask registers in
 * the background, stores the id with that version code, and reports either the id or the caught
 * exception to the listener on the main thread.
 */
package com.norlerel.android.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norlerel.android.common.Log;

public class GcmClient {
    private static final String TAG = "GcmClient";
    
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play Services error dialog, so the activity's result callback can
     * tell this resolution flow apart from its other requests.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Sender id passed to GoogleCloudMessaging.register on each background registration; it is not
     * part of the cache key, so a cached id is reused whatever sender id a later instance holds.
     */
    private String mSenderId;
    
    public GcmClient(String senderId) {
        mSenderId = senderId;
    }
    
    /**
     * Returns true only when Play Services reports SUCCESS. Otherwise, with isInteractive set, it
     * shows the resolution dialog for recoverable errors, or logs and optionally finishes the
     * activity on unsupported devices. With isInteractive false it returns false and shows
     * nothing.
     */
    public boolean isPlayServicesReady(Activity activity, boolean isInteractive, boolean finishOnUnsupported) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            if (isInteractive) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    Log.w(TAG, "This device is not supported.");
                    if (finishOnUnsupported) {
                        activity.finish();
                    }
                }
            }
            return false;
        }
    }
    
    // To be called from main application thread
    public void getRegistrationId(Context context, OnRegistrationIdListener listener) {
        // A cached id reaches the listener synchronously, before this method returns. An empty
        // result (nothing stored, or stored under another version code) starts a RegisterAsyncTask
        // whose callback arrives later. A null listener is accepted and simply skipped.
        String regId = getRegistrationId(context);
        if (!TextUtils.isEmpty(regId)) {
            Log.d(TAG, "Reporting known registrationId = " + regId);
            if (listener != null) {
                listener.onRegistrationId(regId);
            }
        } else {
            Log.d(TAG, "Starting async registration");
            // The three null params are ignored by doInBackground.
            new RegisterAsyncTask(context, listener).execute(null, null, null);
        }        
    }
    
    /**
     * Each getRegistrationId call invokes at most one of these two methods.
     */
    public interface OnRegistrationIdListener {
        void onRegistrationId(String registrationId);
        void onRegistrationError(Exception error);
    }

    /**
     * Runs the blocking register call off the main thread, keeps any failure in mError, and hands
     * the outcome to the listener from onPostExecute on the main thread.
     */
    private class RegisterAsyncTask extends AsyncTask<Void, Void, String> {
        private Context mContext;
        private OnRegistrationIdListener mRegIdListener;
        private Exception mError = null;
        
        public RegisterAsyncTask(Context context, OnRegistrationIdListener listener) {
            mContext = context;
            mRegIdListener = listener;
        }
        
        @Override
        protected String doInBackground(Void... params) {
            return registerDevice(params);
        }
        
        @Override
        protected void onPostExecute(String registrationId) {
            notifyRegistrationResult(registrationId);
        }
        
        /**
         * Returns "" when register throws. If register succeeds but storing fails, the id is still
         * returned, yet mError is set, so the listener gets onRegistrationError.
         */
        protected String registerDevice(Void... params) { 
            String msg = "";
            try {
                Log.d(TAG, "Starting async registration for sender id " + mSenderId);
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
                String regid = gcm.register(mSenderId);
                msg = regid;
                
                Log.d(TAG, "regId=" + regid);
                
                sendRegistrationIdToBackend(msg);

                // The id is cached only after register returns, together with the current version
                // code, so a later call on the same version skips the network.
                storeRegistrationId(mContext, regid);
            } catch (Exception ex) {
                Log.e(TAG, "error", ex);
                mError = ex;
            }
            return msg;
        }

        // Currently a no-op
        private void sendRegistrationIdToBackend(String regid) {
        }
        
        // to be called from the main thread
        protected void notifyRegistrationResult(String registrationId) {
            // An error takes priority over the returned string, which may be empty or a valid id.
            if (mError != null) {
                if (mRegIdListener != null) mRegIdListener.onRegistrationError(mError);
            } else {
                if (mRegIdListener != null) mRegIdListener.onRegistrationId(registrationId);
            }
        }
    }
    
    /**
     * Version code of the installed package, used as the cache stamp so that any app update
     * invalidates the stored id.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name", e);
        }
    }
    
    /**
     * All state lives in a private preferences file named after this class's simple name, so
     * renaming the class would leave previously cached ids unread.
     */
    private SharedPreferences getGcmPreferences(final Context context) {
        return context.getSharedPreferences(GcmClient.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private void storeRegistrationId(final Context context, final String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.d(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously; in this flow it runs on the AsyncTask worker thread.
        editor.commit();
    }

    /**
     * Returns an empty string, not null, when nothing is stored or the version differs; callers
     * test the result with TextUtils.isEmpty.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (TextUtils.isEmpty(registrationId)) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A missing version entry reads as Integer.MIN_VALUE. For example, an id stored with code
        // 5 is dropped after an update to code 6, and an id stored with no code is dropped unless
        // the current code equals that minimum.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed");
            return "";
        }
        return registrationId;
    }
}
