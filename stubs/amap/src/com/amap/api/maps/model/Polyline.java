/*
 * Stand-in for AMap's map model (com.amap.api.maps.model, plain, in-memory, no rendering), written
 * for this project. Holds the points and colour of the PolylineOptions it was added with.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private final int color;

	/** Called by AMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
	}

	/** A copy of the points, in the order they were added. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public int getColor() {
		return color;
	}
}
