/*
 * Stand-in for Google Maps (plain, in-memory, no rendering), written for this project.
 * Holds the values of the CircleOptions it was added with.
 */
package com.google.android.gms.maps.model;

public final class Circle {
	private LatLng center;
	private double radius;

	/** Called by GoogleMap.addCircle. */
	public Circle(CircleOptions options) {
		this.center = options.center;
		this.radius = options.radius;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
