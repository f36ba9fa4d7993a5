/*
 * Drives the three geolocation screens under Robolectric: GeolocSelectCurrentActivity with a
 * simulated GPS location and with every provider turned off, GeolocSelectFromMapActivity where a
 * click on the map places a marker, and GeolocShowOnMapActivity given a list of locations. The map
 * fragment's view is cast to a TextView whose text describes the map's centre, zoom and markers,
 * so the assertions read what the map shows as a string. A chosen location comes back as a
 * Geolocation parcelable under EXTRA_GEOLOCATION in the activity's result intent.
 */
package com.norlerel.android.rcs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Geolocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeolocScreensTest {

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Builds a GPS Location with accuracy 12.6 m and the current time and delivers it through the
	 * shadow LocationManager's simulateLocation, so listeners registered by the activity receive
	 * it.
	 */
	private static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(12.6f);
		l.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(l);
	}

	private static String mapText(android.support.v7.app.AppCompatActivity a) {
		return ((TextView) a.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
	}

	@Test
	public void currentLocationIsShownOnTheMapAndReturnedOnOk() {
		ActivityController<GeolocSelectCurrentActivity> c = Robolectric.buildActivity(GeolocSelectCurrentActivity.class).setup();
		GeolocSelectCurrentActivity a = c.get();
		assertFalse(a.isFinishing());
		// The location arrives after setup, and the main looper is idled so that the activity can
		// show the map holder and describe the location to five decimals, 48.8584 being shown as
		// 48.85840.
		fix(48.8584, 2.2945);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.findViewById(R.id.mapHolder).isShown());
		assertTrue(mapText(a), mapText(a).contains("my location 48.85840, 2.29450"));

		a.findViewById(R.id.btnOk).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Geolocation g = shadowOf(a).getResultIntent().getParcelableExtra("EXTRA_GEOLOCATION");
		assertEquals(48.8584, g.getLatitude(), 1e-9);
		// The 12.6 m accuracy of the simulated location comes back as 13, rounded to the nearest
		// whole number.
		assertEquals(13, g.getAccuracy());
	}

	@Test
	public void aTapOnTheMapPlacesTheMarkerThatOkReturns() {
		// The location is delivered before the activity is built, so the map already has it when
		// it opens.
		fix(51.5, -0.12);
		GeolocSelectFromMapActivity a = Robolectric.buildActivity(GeolocSelectFromMapActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// OK stays disabled until a marker exists; a click on the map's view places one, and the
		// test expects its latitude to be that of the simulated location, 51.5, with the label
		// "Location".
		assertFalse(a.findViewById(R.id.btnOk).isEnabled());
		a.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
		assertTrue(a.findViewById(R.id.btnOk).isEnabled());
		a.findViewById(R.id.btnOk).performClick();
		Geolocation g = shadowOf(a).getResultIntent().getParcelableExtra("EXTRA_GEOLOCATION");
		assertEquals("Location", g.getLabel());
		assertEquals(51.5, g.getLatitude(), 1e-9);
	}

	@Test
	public void noProviderOnAsksForTheLocationSettings() {
		// With both GPS and network disabled, the activity finishes during setup and starts
		// CheckLocationProvidersActivity.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		GeolocSelectCurrentActivity a = Robolectric.buildActivity(GeolocSelectCurrentActivity.class).setup().get();
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CheckLocationProvidersActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void locationsAreMarkedOnTheMap() {
		ArrayList<Geolocation> list = new ArrayList<Geolocation>();
		// Two locations from the same SIP URI, at latitudes 10 and 20, both at longitude 5.
		for (double lat : new double[] { 10, 20 }) {
			Geolocation g = new Geolocation();
			g.setEntitySipUri("sip:5550100@example.com");
			g.setLatitude(lat);
			g.setLongitude(5);
			list.add(g);
		}
		// EXTRA_GEOLOCATION, the second location at 20, is expected as the map's centre, and
		// EXTRA_GEOLOCATIONS provides every marker.
		Intent i = new Intent().putExtra("EXTRA_GEOLOCATION", list.get(1)).putParcelableArrayListExtra("EXTRA_GEOLOCATIONS", list);
		GeolocShowOnMapActivity a = Robolectric.buildActivity(GeolocShowOnMapActivity.class, i).setup().get();
		String map = mapText(a);
		assertTrue(map, map.startsWith("Map (normal) at 20.00000, 5.00000, zoom 15"));
		// Markers follow the list order and are joined by "; ", each labelled with the number
		// 5550100 from its SIP URI and its coordinates to five decimals.
		assertTrue(map, map.contains("marker 5550100 10.00000, 5.00000; marker 5550100 20.00000, 5.00000"));
	}
}
