/*
 * Stand-in for Google Maps (plain, in-memory, no rendering), written for this project.
 * An icon reference; here it only remembers which drawable resource it came from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
