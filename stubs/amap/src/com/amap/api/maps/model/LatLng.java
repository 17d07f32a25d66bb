/*
 * Stand-in for AMap's map model (com.amap.api.maps.model, plain, in-memory, no rendering), written
 * for this project. A point in degrees.
 */
package com.amap.api.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
