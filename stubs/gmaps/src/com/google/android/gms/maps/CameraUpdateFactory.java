/*
 * Stand-in for Google Maps (plain, in-memory, no rendering), written for this project.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** Moves the target to latLng and sets the zoom; tilt and bearing are kept. */
	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition applyTo(CameraPosition current) {
				return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
			}
		});
	}

	/** Replaces the whole camera position. */
	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition applyTo(CameraPosition current) {
				return position;
			}
		});
	}
}
