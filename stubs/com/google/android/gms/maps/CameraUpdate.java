package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for a Google Maps camera move: a new target and, if given, a new zoom. */
public class CameraUpdate {
	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
