/*
 * Stand-in for AMap's map model (com.amap.api.maps.model, plain, in-memory, no rendering), written
 * for this project. Holds the values of the MarkerOptions it was added with. showInfoWindow asks
 * the owning map's InfoWindowAdapter for the window view: getInfoWindow first, getInfoContents
 * when that is null.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
	private final AMap map;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final boolean draggable;

	/** Called by AMap.addMarker. */
	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.draggable = options.draggable;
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

	public boolean isDraggable() {
		return draggable;
	}

	public void showInfoWindow() {
		AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null && adapter.getInfoWindow(this) == null) {
			adapter.getInfoContents(this);
		}
	}
}
