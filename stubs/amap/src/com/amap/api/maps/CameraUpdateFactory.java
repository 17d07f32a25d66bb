/*
 * Stand-in for AMap's CameraUpdateFactory (plain, in-memory), written for this project.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** Moves the target to latLng and sets the zoom; tilt and bearing are kept. */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(current -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
	}

	/** Replaces the whole camera position. */
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(current -> position);
	}
}
