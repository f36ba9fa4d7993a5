/*
 * Gets one current location fix from Google Play services' fused location provider and hands it,
 * converted to a Geolocation, to a listener. start() builds and connects the client and arms a
 * timeout. onConnected() then either uses a cached fix or asks for live updates. The first fix
 * that is fresh and accurate enough, or the timeout, ends up in returnLocation(). That method
 * calls stop() and posts the result to the listener on the supplied Handler.
 */
package com.norlerel.android.rcs.im;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.Log;
import com.norlerel.android.rcs.activities.CheckLocationProvidersActivity;

public class CurrentLocationManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private static final String TAG = "CurrentLocationManager";
    private static final boolean DEBUG = true;

    private Context mContext = null;
    private Handler mHandler = null;
    private OnCurrentLocationListener mListener = null;
    private GoogleApiClient mGoogleApiClient = null;
    private LocationRequest mLocationRequest = null;
    /**
     * Newest fix seen, even one that failed isLocationAcceptable(); the timeout reports it as a
     * fallback, so the listener can get a stale or coarse fix, or null.
     */
    private Location mLastLocation = null;
    /**
     * 30000 ms, so a caller waits at most 30 seconds for a result once connect() has begun.
     */
    private long mTimeoutMs = 30000;

    public CurrentLocationManager(Context context, Handler handler, OnCurrentLocationListener l) {
        Log.d(TAG, "CurrentLocationManager created");
        mContext = context;
        mHandler = handler;
        mListener = l;
    }

    /**
     * Returns true only when the Play services check gives SUCCESS; start() does not consult this,
     * so callers check it themselves.
     */
    public boolean isAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    public void start() {
        // With no provider enabled there is nothing to wait for, so a null result is posted to the
        // listener at once and no client is built.
        if (!CheckLocationProvidersActivity.isAnyProviderEnabled(mContext)) {
            Log.d(TAG, "no location providers - nothing to wait for");
            returnLocation(null);
        } else {
            // The client is reused across calls and is rebuilt only after onConnectionFailed() has
            // dropped it.
            if (mGoogleApiClient == null) {
                Log.d(TAG, "starting");
                mGoogleApiClient =
                        new GoogleApiClient.Builder(mContext)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }

            // The guard keeps a repeated start() from connecting twice or arming a second timeout;
            // if the client is already connected, nothing is posted.
            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
                mHandler.postDelayed(mTimeoutCallback, mTimeoutMs);
            }
        }
    }

    public void stop() {
        // The timeout is removed first, even when no client exists, so a finished request cannot
        // fire a late result.
        mHandler.removeCallbacks(mTimeoutCallback);

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                Log.d(TAG, "stopping");

                // Updates are removed only if they were requested. Clearing mLocationRequest makes
                // the next onConnected() build a new request that reflects the current GPS state.
                if (mLocationRequest != null) {
                    Log.d(TAG, "stopping location monitoring");
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    mLocationRequest = null;
                }

                mGoogleApiClient.disconnect();
            } else if (mGoogleApiClient.isConnecting()) {
                Log.d(TAG, "stopping while connecting");
                mGoogleApiClient.disconnect();
            }
        }
    }

    /*
     * Called by Google Play services when the request to connect to the client fails.
     * The client is dropped so that the next start() builds a new one.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
        // The timeout posted by start() stays armed, so after a failed connect the listener still
        // gets mLastLocation, possibly null, when it fires.
        mGoogleApiClient = null;
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        Log.d(TAG, "onConnected");

        // The cached fix is tried first, which avoids waiting for updates when a recent accurate
        // fix already exists.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (isLocationAcceptable(mLastLocation)) {
            returnLocation(mLastLocation);
        } else {
            if (mLocationRequest == null) {
                mLocationRequest = LocationRequest.create();

                // High accuracy is asked for only when GPS is enabled; otherwise balanced power
                // accuracy uses the other enabled providers.
                if (CheckLocationProvidersActivity.isGPSProviderEnabled(mContext)) {
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                } else {
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                }

                // Fixes every 500 ms, or as often as every 200 ms, so an acceptable fix usually
                // arrives well before the 30-second timeout.
                mLocationRequest.setInterval(500);
                mLocationRequest.setFastestInterval(200);
            }

            Log.d(TAG, "starting location monitoring");
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /*
     * Called by Google Play services when the connection to the client is suspended.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "onConnectionSuspended(): GoogleApiClient connection has been suspend");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged: " + location);

        mLastLocation = location;

        // A rejected fix is still kept in mLastLocation so the timeout can fall back to it.
        if (isLocationAcceptable(mLastLocation)) {
            returnLocation(mLastLocation);
        }
    }

    /**
     * A fix passes only if it is under 60000 ms old and reports accuracy under 100 m. For example,
     * 45 s old at 30 m passes, while 90 s old at 10 m fails. A null fix, or one with no accuracy,
     * never passes.
     */
    private boolean isLocationAcceptable(Location location) {
        boolean result = false;
        if (location != null) {
            long now = System.currentTimeMillis();

            boolean timeOk = false;
            if (now - location.getTime() < 60000) { // one minute
                timeOk = true;
            }
            Log.d(TAG, "timeOk: " + timeOk + " - loc old: " + (now - location.getTime()));

            boolean accuracyOk = false;
            if (location.hasAccuracy() && location.getAccuracy() < 100) { // 100 meters
                accuracyOk = true;
            }
            Log.d(TAG, "accuracyOk: " + accuracyOk + " - accuracy: " + location.getAccuracy());

            if (timeOk && accuracyOk) {
                result = true;
            }
        }
        return result;
    }

    public Runnable mTimeoutCallback = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mTimeoutCallback - returning last location");
            returnLocation(mLastLocation);
        }
    };

    private void returnLocation(Location location) {
        Log.d(TAG, "returnLocation: " + location);

        // stop() runs first so that no further updates or timeout can trigger a second result for
        // this start().
        stop();

        Geolocation geo = null;
        if (location != null) {
            geo = new Geolocation();
            // Entity URI is "sip:" followed by the logged-in user's full id.
            geo.setEntitySipUri("sip:" + FgVoIP.getInstance().getLoggedInUserFullId());
            geo.setLatitude(location.getLatitude());
            geo.setLongitude(location.getLongitude());
            if (location.hasAccuracy()) {
                // Accuracy is rounded to whole metres, so 12.6 becomes 13. Without accuracy the
                // Geolocation's accuracy is left unset.
                geo.setAccuracy(Math.round(location.getAccuracy()));
            }
        }

        if (mListener != null) {
            final Geolocation result = geo;
            // Posting delivers the callback on the handler's thread, not on the Play services
            // callback thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onCurrentLocation(result);
                }
            });
        }
    }

    public interface OnCurrentLocationListener {
        public void onCurrentLocation(Geolocation location);
    }
}
