/*
 * Stand-in for Google Maps (plain, in-memory, no rendering), written for this project.
 * Holds the values of the PolylineOptions it was added with.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private final int color;
	private final float width;

	/** Called by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
		this.width = options.width;
	}

	/** A copy of the points, in the order they were added. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
