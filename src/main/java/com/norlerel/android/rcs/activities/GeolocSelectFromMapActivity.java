/*
 * Lets the user choose a location by tapping the map, after the map has been centred on the
 * device's position. It uses the same Play services and provider checks, and the same
 * GoogleApiClient connect/monitor/disconnect cycle tied to onStart and onStop, as the
 * current-location picker. Fused fixes here only centre the camera once and feed the blue dot
 * through OurLocationSource. The first map tap creates a draggable marker and enables OK. OK
 * returns the marker's position as a Geolocation extra with accuracy 0 and label "Location";
 * Cancel returns RESULT_CANCELED.
 */
package com.norlerel.android.rcs.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeolocSelectFromMapActivity extends AppCompatActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
            GoogleMap.OnMapClickListener {

    private static final String TAG = "GeolocSelectFromMapActivity";
    private static final boolean DEBUG = true;

    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;

    private OurLocationSource mLocationSource = null;
    /**
     * True until the first non-null fix, which reveals the map and centres the camera once.
     */
    private boolean    mFirstLocation = true;
    private LocationRequest   mLocationRequest = null;
    /**
     * Null until the first map tap; its existence is what enables OK, and its position is what OK
     * returns.
     */
    private Marker mMarker = null;
    private View mMapHolder = null;
    private View mProgress = null;
    /**
     * Kept so onMapClick can enable the button once a marker exists.
     */
    private View mBtnOk = null;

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

        // Without Play services neither map taps nor fused fixes can work, so the activity shows
        // an error screen and closes.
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

        // Uses the same layout as the current-location picker; the map stays hidden behind the
        // progress view until the first fix.
        setContentView(R.layout.geoloc_select_current);
        mMapHolder = findViewById(R.id.mapHolder);
        mMapHolder.setVisibility(View.GONE);
        mProgress = findViewById(R.id.progress);
        mBtnOk = findViewById(R.id.btnOk);

        InstrumentationCallbacks.setOnClickListenerCalled(mBtnOk, this);
        InstrumentationCallbacks.setOnClickListenerCalled(findViewById(R.id.btnCancel), this);

        // OK stays disabled until the user has tapped the map, so it cannot return a result with
        // no marker.
        mBtnOk.setEnabled(false);

        mLocationSource = new OurLocationSource();
        startMap();
        // startMap has already called finish() when no map is available, so the action bar and the
        // location client are not set up.
        if (mGoogleMap == null) {
            return;
        }
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));  // Hide logo in activity title bar
        // onStart repeats this call, and the connection-state guard in startLocationClient keeps
        // the client from connecting twice.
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
        // Removes updates and disconnects before the superclass stops, so no fixes arrive in the
        // background.
        stopLocationClient();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        /* Inflate the menu; this adds items to the action bar if it is present */
        getMenuInflater().inflate(R.menu.menu_map, menu);

        MenuItem mi = menu.findItem(R.id.menu_map_type_normal);
        if (mi != null)
            mi.setChecked(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Type selections before the map exists fall through to the superclass.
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
            // Reads the marker's current position, so a position changed by dragging after the tap
            // is the one returned.
            returnLocation(mMarker != null ? mMarker.getPosition() : null);
        }

        else if (viewId == R.id.btnCancel) {
            // The cast selects the Location overload, since a bare null would fit both
            // returnLocation signatures; either overload cancels on null.
            returnLocation((Location) null);
        }
    }

    @Override
    public void onConnected(Bundle dataBundle)
    {
        if (DEBUG) Log.d(TAG, "GPS onConnected");
        // The last known fix may be null; onLocationChanged skips it, and the map stays hidden
        // until monitoring produces a fix.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        onLocationChanged(lastLocation);
        startLocationMonitoring();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        if (DEBUG) Log.d(TAG, "GPS onConnectionFailed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionSuspended(): GoogleApiClient connection has been suspend");
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (DEBUG) Log.d(TAG, "GPS onLocationChanged: " + location);

        // Unlike the current-location picker, the camera moves only on the first fix, so later
        // fixes never pull the view away from where the user is choosing.
        if (location != null) {
            if (mFirstLocation) {
                mProgress.setVisibility(View.GONE);
                mMapHolder.setVisibility(View.VISIBLE);
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Centres on the device at zoom 15 so the user starts choosing near their own
                // position.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                mFirstLocation = false;
            }

            // Set only while the map has activated the source; the blue dot keeps updating even
            // though the camera no longer follows.
            if (mLocationSource.listener != null) {
                mLocationSource.listener.onLocationChanged(location);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        // The first tap creates the single marker and enables OK. Later taps reuse it, so there is
        // never more than one marker.
        if (mMarker == null) {
            MarkerOptions markerOpt = new MarkerOptions();
            markerOpt.position(latLng);
            markerOpt.draggable(true);
            mMarker = mGoogleMap.addMarker(markerOpt);
            mBtnOk.setEnabled(true);
        }

        // On the first tap this repeats the position already given in the options. On later taps
        // it moves the marker to the new point, and the camera then pans there.
        mMarker.setPosition(latLng);
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    private void startLocationClient()
    {
        if (DEBUG) Log.d(TAG, "GPS startLocationClient");
        // The client is created once and reused across stop/start cycles.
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
            // removeLocationUpdates needs a connected client, so it runs before disconnect().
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
                // Always uses balanced power, since the fix only centres the view and is not
                // itself returned by OK.
                mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                mLocationRequest.setInterval(1000);
                mLocationRequest.setFastestInterval(500);
            }
            // Updates arrive in onLocationChanged roughly every 1000 ms, and never more often than
            // every 500 ms.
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
        // A null map means the map service is unavailable, and the activity finishes.
        mGoogleMap = supportMapFragment.getMap();
        if (mGoogleMap == null) {
            Log.e(TAG, "startMap: Google Map not available");
            finish();

        } else {
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.setLocationSource(mLocationSource);
            // Taps on the map go to onMapClick, which is the only way a marker, and so a result,
            // is created.
            mGoogleMap.setOnMapClickListener(this);
        }
    }

    /**
     * Builds a RESULT_OK result from a device fix, using its accuracy or 0 when it has none, or
     * cancels on null; either way the activity closes.
     */
    private void returnLocation(Location location)
    {
        if (DEBUG) Log.d(TAG, "returnLocation: " + location);
        if (location != null) {
            if (DEBUG) Log.d(TAG, "returnLocation: from " +
                   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                           new Date(location.getTime())));

            setResult(location.getLatitude(), location.getLongitude(),
                    location.hasAccuracy() ? location.getAccuracy() : 0.0f);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Used by OK with the marker position. A tapped point carries no measured accuracy, so 0 is
     * passed.
     */
    private void returnLocation(LatLng latLng)
    {
        if (DEBUG) Log.d(TAG, "returnLocation: " + latLng);
        if (latLng != null) {
            setResult(latLng.latitude, latLng.longitude, 0.0f);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Overloads Activity.setResult to wrap coordinates in a Geolocation owned by the logged-in
     * user's "sip:" URI. Accuracy is rounded to whole metres, for example 7.4f becomes 7 and 0.0f
     * stays 0.
     */
    private void setResult(double lat, double lng, float accuracy)
    {
        Geolocation geolocation = new Geolocation();
        geolocation.setEntitySipUri("sip:" + FgVoIP.getInstance().getLoggedInUserFullId());
        geolocation.setLatitude(lat);
        geolocation.setLongitude(lng);
        geolocation.setAccuracy(Math.round(accuracy));
        // Every result from this helper carries the label "Location", whether it came from a tap
        // or from a fix.
        geolocation.setLabel("Location");

        Intent intent = new Intent();
        intent.putExtra("EXTRA_GEOLOCATION", geolocation);
        // Stored under "EXTRA_GEOLOCATION", the same key the current-location picker uses.
        setResult(RESULT_OK, intent);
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
     * Holds the listener the map passes to activate and clears it on deactivate; onLocationChanged
     * forwards fixes only while it is set.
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
