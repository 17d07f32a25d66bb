/*
 * Stand-in for AMap's map model (com.amap.api.maps.model, plain, in-memory, no rendering), written
 * for this project. Holds the centre and radius it was added with.
 */
package com.amap.api.maps.model;

public final class Circle {
	private LatLng center;
	private double radius;

	/** Called by AMap.addCircle. */
	public Circle(CircleOptions options) {
		this.center = options.center;
		this.radius = options.radius;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
