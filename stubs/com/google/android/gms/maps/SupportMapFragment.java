package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Stand-in for Google Maps' fragment: its view is a plain text view of the map. */
public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	/**
	 * Gives the map even before the view exists, where Google Maps gives null until then.
	 */
	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final TextView view = new TextView(inflater.getContext());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.click();
			}
		});
		mMap.setOnChange(new Runnable() {
			@Override
			public void run() {
				view.setText(mMap.toString());
			}
		});
		return view;
	}
}
