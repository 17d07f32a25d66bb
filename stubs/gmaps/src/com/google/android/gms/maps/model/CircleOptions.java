/*
 * Stand-in for Google Maps (plain, in-memory, no rendering), written for this project.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius = 0;
	float strokeWidth = 10f;
	int strokeColor = 0xFF000000;
	int fillColor = 0x00000000;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/** Radius in meters. */
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}
