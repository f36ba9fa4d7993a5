package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for a Google map (the maps library needs the Play services app): it keeps its type,
 * camera, my-location fix and markers, and SupportMapFragment shows them as text. A tap on the map
 * is a tap at the camera target.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;
	private static final String[] TYPE_NAMES = { "none", "normal", "satellite", "terrain", "hybrid" };

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	private int mMapType = MAP_TYPE_NORMAL;
	private LatLng mTarget = new LatLng(0, 0);
	private float mZoom = 2;
	private boolean mMyLocationEnabled;
	private LocationSource mLocationSource;
	private Location mMyLocation;
	private OnMapClickListener mClickListener;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private Runnable mOnChange;

	private final Runnable mChanged = new Runnable() {
		@Override
		public void run() {
			if (mOnChange != null)
				mOnChange.run();
		}
	};

	/** The view that shows this map redraws itself through this. */
	void setOnChange(Runnable onChange) {
		mOnChange = onChange;
		mChanged.run();
	}

	public void setMapType(int type) {
		mMapType = type;
		mChanged.run();
	}

	public int getMapType() {
		return mMapType;
	}

	public void moveCamera(CameraUpdate update) {
		mTarget = update.target;
		if (update.zoom != null)
			mZoom = update.zoom;
		mChanged.run();
	}

	/**
	 * Jumps to the new camera at once, where Google Maps animates the move over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		activateSource();
	}

	public void setLocationSource(LocationSource source) {
		if (mLocationSource != null)
			mLocationSource.deactivate();
		mLocationSource = source;
		activateSource();
	}

	/**
	 * With no source set, no my-location fixes ever arrive here, while Google Maps then falls back
	 * to its built-in location provider.
	 */
	private void activateSource() {
		if (mMyLocationEnabled && mLocationSource != null)
			mLocationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					mMyLocation = location;
					mChanged.run();
				}
			});
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	/** A tap on the map at the camera target. */
	void click() {
		// Passes the camera target, where Google Maps passes the point the user tapped.
		if (mClickListener != null)
			mClickListener.onMapClick(mTarget);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mChanged);
		mMarkers.add(marker);
		mChanged.run();
		return marker;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(String.format(Locale.US, "Map (%s) at %s, zoom %.0f",
				TYPE_NAMES[mMapType], mTarget, mZoom));
		if (mMyLocation != null)
			b.append("; my location ").append(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()));
		for (Marker m : mMarkers)
			b.append("; marker ").append(m);
		return b.toString();
	}
}
