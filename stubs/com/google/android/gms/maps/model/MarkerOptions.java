package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker description. */
public class MarkerOptions {
	LatLng position;
	String title;
	/**
	 * Ignored here; Google Maps lets users drag such markers.
	 */
	boolean draggable;

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
