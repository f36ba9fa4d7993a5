package com.google.android.gms.maps.model;

/** Stand-in for a marker on the stand-in map; a change redraws the map. */
public class Marker {
	private LatLng mPosition;
	private final String mTitle;
	private final Runnable mOnChange;

	public Marker(MarkerOptions options, Runnable onChange) {
		mPosition = options.position;
		mTitle = options.title;
		mOnChange = onChange;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng latLng) {
		mPosition = latLng;
		mOnChange.run();
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public String toString() {
		return (mTitle != null ? mTitle + " " : "") + mPosition;
	}
}
