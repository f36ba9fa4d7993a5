/*
 * Lets the user send their current device location as a result: it checks that Google Play
 * services and a location provider are available, then shows a map and reports live fixes from a
 * GoogleApiClient fused-location connection. onStart connects the client, and onConnected seeds
 * the map with the last known fix and then starts periodic updates. onStop removes the updates and
 * disconnects. Each fix goes to onLocationChanged, which reveals the map on the first fix, moves
 * the camera, and forwards the fix to OurLocationSource so the map's my-location layer draws it.
 * OK returns the latest fused fix as a Geolocation extra, and Cancel returns RESULT_CANCELED.
 */
package com.norlerel.android.rcs.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeolocSelectCurrentActivity extends AppCompatActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "GeolocSelectCurrentActivity";
    private static final boolean DEBUG = true;

    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap       mGoogleMap       = null;

    /**
     * Bridge between the fused fixes received here and the map's my-location layer; it is
     * installed in startMap.
     */
    private OurLocationSource mLocationSource      = null;
    /**
     * True until the first non-null fix, which switches the view from the progress indicator to
     * the map.
     */
    private boolean           mFirstLocation       = true;
    /**
     * Built once on the first connection and reused when monitoring restarts after onStop/onStart.
     */
    private LocationRequest   mLocationRequest     = null;
    private View              mMapHolder           = null;
    private View              mProgress            = null;

    static {
        // Sets the BuildInfo flag once when the class loads; any Throwable is swallowed so class
        // initialisation cannot fail here.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
                BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
            }
        } catch (Throwable e) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        // Without Play services neither the map nor the fused location API can work, so the
        // activity shows an error screen and closes before inflating any layout.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            GooglePlayErrorActivity.show(this);
            this.finish();
            return;
        }

        if (!CheckLocationProvidersActivity.isAnyProviderEnabled(this)) {
            CheckLocationProvidersActivity.showLocationProvidersNotEnabled(this);
            this.finish();
            return;
        }

        // The map stays hidden behind the progress view until onLocationChanged receives a real
        // fix.
        setContentView(R.layout.geoloc_select_current);
        mMapHolder = findViewById(R.id.mapHolder);
        mMapHolder.setVisibility(View.GONE);
        mProgress = findViewById(R.id.progress);

        InstrumentationCallbacks.setOnClickListenerCalled(findViewById(R.id.btnOk), this);
        InstrumentationCallbacks.setOnClickListenerCalled(findViewById(R.id.btnCancel), this);

        mLocationSource = new OurLocationSource();
        startMap();
        // startMap has already called finish() when no map is available; returning here means no
        // location client is ever built.
        if (mGoogleMap == null) {
            return;
        }
        // onStart calls startLocationClient again right after this, and the
        // isConnected/isConnecting guard in that method keeps the second call from issuing another
        // connect().
        startLocationClient();
    }

    @Override
    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
        startLocationClient();
    }

    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        // Updates are removed and the client disconnected before the superclass stops, so no fixes
        // arrive while the activity is invisible.
        stopLocationClient();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        /* Inflate the menu; this adds items to the action bar if it is present */
        getMenuInflater().inflate(R.menu.menu_map, menu);

        // Normal is the default map type, so its item starts checked to match the map.
        MenuItem mi = menu.findItem(R.id.menu_map_type_normal);
        if (mi != null)
            mi.setChecked(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Before the map exists, type selections fall through to the superclass and are not marked
        // checked.
        if (mGoogleMap != null) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_map_type_normal) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                item.setChecked(true);
                return true;

            } else if (itemId == R.id.menu_map_type_satellite) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                item.setChecked(true);
                return true;

            } else if (itemId == R.id.menu_map_type_terrain) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                item.setChecked(true);
                return true;

            } else if (itemId == R.id.menu_map_type_hybrid) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                item.setChecked(true);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnOk) {
            // Reads the freshest fused fix at the moment of the tap, which can differ from the
            // last fix shown on the map. When the client is not connected, or no fix is known,
            // null reaches returnLocation and the result is RESULT_CANCELED.
            Location location =
                    mGoogleApiClient.isConnected() ?
                            LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
                                                   : null;

            returnLocation(location);
        }

        else if (viewId == R.id.btnCancel) {
            returnLocation(null);
        }
    }

    @Override
    public void onConnected(Bundle dataBundle)
    {
        if (DEBUG) Log.d(TAG, "GPS onConnected");
        // getLastLocation can return null right after connecting; onLocationChanged ignores null,
        // so the map stays hidden until a real update arrives.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        onLocationChanged(lastLocation);
        // Must run after the client is connected, because startLocationMonitoring does nothing
        // while disconnected.
        startLocationMonitoring();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionSuspended(): GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        if (DEBUG) Log.d(TAG, "GPS onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (DEBUG) Log.d(TAG, "GPS onLocationChanged: " + location);

        // Null fixes are dropped entirely, so they neither reveal the map nor clear
        // mFirstLocation.
        if (location != null) {

            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            if (mFirstLocation) {
                mProgress.setVisibility(View.GONE);
                mMapHolder.setVisibility(View.VISIBLE);
                // The first fix jumps straight to street-level zoom 15. Later fixes only animate a
                // pan, which keeps any zoom the user has chosen.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                mFirstLocation = false;
            } else {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }

            // The listener is null until the map activates the source, and again after it
            // deactivates, so fixes received then are shown only by the camera move.
            if (mLocationSource.listener != null) {
                mLocationSource.listener.onLocationChanged(location);
            }
        }
    }

    private void startLocationClient()
    {
        if (DEBUG) Log.d(TAG, "GPS startLocationClient");
        // The client is built lazily and kept across stop/start cycles; later calls only reconnect
        // it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    private void stopLocationClient()
    {
        if (DEBUG) Log.d(TAG, "GPS stopLocationClient");
        if (mGoogleApiClient != null) {
            // Removing updates requires a connected client, so it must come before disconnect().
            stopLocationMonitoring();
            mGoogleApiClient.disconnect();
        }
    }

    private void startLocationMonitoring()
    {
        if (DEBUG) Log.d(TAG, "GPS startLocationMonitoring");
        if (mGoogleApiClient.isConnected()) {
            if (mLocationRequest == null) {
                mLocationRequest = LocationRequest.create();
                // Uses high accuracy when the GPS provider is enabled, and otherwise settles for
                // balanced power. Updates are requested every 1000 ms but accepted as often as
                // every 500 ms.
                if (CheckLocationProvidersActivity.isGPSProviderEnabled(this)) {
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                } else {
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                }
                mLocationRequest.setInterval(1000);
                mLocationRequest.setFastestInterval(500);
            }
            // Registers this activity as the LocationListener, so updates arrive in
            // onLocationChanged. stopLocationMonitoring removes the same listener.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    private void stopLocationMonitoring()
    {
        if (DEBUG) Log.d(TAG, "GPS stopLocationMonitoring");
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    private void startMap()
    {
        SupportMapFragment supportMapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // A null map means the map service could not initialise, and the activity closes without a
        // result set here.
        mGoogleMap = supportMapFragment.getMap();
        if (mGoogleMap == null) {
            Log.e(TAG, "startMap: Google Map not available");
            finish();

        } else {
            mGoogleMap.setMyLocationEnabled(true);
            // Replacing the map's own location provider makes the blue dot follow the same fused
            // fixes that drive the camera.
            mGoogleMap.setLocationSource(mLocationSource);
        }
    }

    /**
     * Turns a fix into the activity result and always closes the activity. A non-null fix becomes
     * RESULT_OK with a Geolocation under "EXTRA_GEOLOCATION"; null becomes RESULT_CANCELED.
     */
    private void returnLocation(Location location)
    {
        if (DEBUG) Log.d(TAG, "returnLocation: " + location);
        if (location != null) {
            if (DEBUG) Log.d(TAG, "returnLocation: from " +
                   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                           new Date(location.getTime())));

            Geolocation geolocation = new Geolocation();
            // Marks the location as belonging to the logged-in user by prefixing that user's full
            // id with "sip:".
            geolocation.setEntitySipUri("sip:" + FgVoIP.getInstance().getLoggedInUserFullId());
            geolocation.setLatitude(location.getLatitude());
            geolocation.setLongitude(location.getLongitude());
            if (location.hasAccuracy()) {
                // Accuracy is stored in whole metres, for example 12.6f becomes 13; when the fix
                // has no accuracy, the field is never set.
                geolocation.setAccuracy(Math.round(location.getAccuracy()));
            }

            Intent intent = new Intent();
            intent.putExtra("EXTRA_GEOLOCATION", geolocation);
            setResult(RESULT_OK, intent);

        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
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

    /**
     * Implements the map's LocationSource contract: the map hands over its listener in activate
     * and withdraws it in deactivate, and onLocationChanged pushes fixes through whichever
     * listener is current.
     */
    private class OurLocationSource implements LocationSource {
        public OnLocationChangedListener listener = null;

        @Override
        public void activate(OnLocationChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void deactivate() {
            listener = null;
        }
    }
}
