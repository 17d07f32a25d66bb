/*
 * Stand-in for Google Maps (plain, in-memory, no rendering), written for this project.
 * Holds the values of the MarkerOptions it was added with. showInfoWindow asks the owning map's
 * InfoWindowAdapter for the window view: getInfoWindow first, getInfoContents when that is null.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private boolean infoWindowShown;

	/** Called by GoogleMap.addMarker. */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		GoogleMap.InfoWindowAdapter adapter = map == null ? null : map.getInfoWindowAdapter();
		if (adapter != null) {
			View window = adapter.getInfoWindow(this);
			if (window == null) {
				adapter.getInfoContents(this);
			}
		}
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
