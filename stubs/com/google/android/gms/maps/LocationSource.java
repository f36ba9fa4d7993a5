package com.google.android.gms.maps;

import android.location.Location;

/** Stand-in for Google Maps' provider of the my-location layer. */
public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
