/*
 * Builds a map screen once, in onCreate, from the intent extras: it looks up the GoogleMap in the
 * layout's map fragment, adds a titled marker for each geolocation, then moves the camera. The
 * focus point is chosen before any marker is added but applied only after all of them.
 */
package com.norlerel.android.rcs.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.MingleUtils;

import java.util.ArrayList;

/**
 * Shows the locations of EXTRA_GEOLOCATIONS as markers on a map, centred on EXTRA_GEOLOCATION
 * (else the first of them).
 */
public class GeolocShowOnMapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.geoloc_show_title);
        setContentView(R.layout.geoloc_show_on_map);
        // The fragment is found in the layout just inflated, so setContentView must run before
        // this lookup.
        GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        Geolocation focus = getIntent().getParcelableExtra("EXTRA_GEOLOCATION");
        ArrayList<Geolocation> locations = getIntent().getParcelableArrayListExtra("EXTRA_GEOLOCATIONS");
        // A missing list becomes an empty one. The loop then adds nothing and, with no focus extra
        // either, the camera stays where the map starts.
        if (locations == null) {
            locations = new ArrayList<Geolocation>();
        }
        if (focus == null && !locations.isEmpty()) {
            focus = locations.get(0);
        }
        for (Geolocation geo : locations) {
            // The marker title is the label when it is non-empty, otherwise the number extracted
            // from the entity's SIP URI.
            String title = !TextUtils.isEmpty(geo.getLabel()) ? geo.getLabel()
                    : MingleUtils.Number.extractNumberFromUri(geo.getEntitySipUri());
            map.addMarker(new MarkerOptions().position(new LatLng(geo.getLatitude(), geo.getLongitude())).title(title));
        }
        if (focus != null) {
            // Zoom level 15 is fixed, whatever the spread of the markers.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(focus.getLatitude(), focus.getLongitude()), 15));
        }
    }
}
