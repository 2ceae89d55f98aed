/*
 * Stand-in for Google Play services' GoogleMap: keeps the camera's zoom and target and the
 * markers added, readable afterwards. Nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private float mZoom = 2;
	private LatLng mTarget = new LatLng(0, 0);
	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();

	/** There is no device location to show here. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		if (update.zoom != null) {
			mZoom = update.zoom;
		}
		if (update.target != null) {
			mTarget = update.target;
		}
	}

	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
	}

	public float getZoom() {
		return mZoom;
	}

	public LatLng getTarget() {
		return mTarget;
	}

	public List<MarkerOptions> getMarkers() {
		return mMarkers;
	}
}
