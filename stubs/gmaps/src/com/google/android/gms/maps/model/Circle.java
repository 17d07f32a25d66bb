/*
 * Stand-in for Google Maps (plain, in-memory, no rendering), written for this project.
 * Holds the values of the CircleOptions it was added with.
 */
package com.google.android.gms.maps.model;

public final class Circle {
	private LatLng center;
	private double radius;
	private final float strokeWidth;
	private final int strokeColor;
	private final int fillColor;

	/** Called by GoogleMap.addCircle. */
	public Circle(CircleOptions options) {
		this.center = options.center;
		this.radius = options.radius;
		this.strokeWidth = options.strokeWidth;
		this.strokeColor = options.strokeColor;
		this.fillColor = options.fillColor;
	}

	public LatLng getCenter() {
		return center;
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

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getFillColor() {
		return fillColor;
	}
}
