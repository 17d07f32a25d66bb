/*
 * Stand-in for Google Maps (plain, in-memory, no rendering), written for this project.
 * A change to the camera; GoogleMap applies it to its current CameraPosition.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	interface Change {
		CameraPosition applyTo(CameraPosition current);
	}

	private final Change change;

	CameraUpdate(Change change) {
		this.change = change;
	}

	CameraPosition applyTo(CameraPosition current) {
		return change.applyTo(current);
	}
}
