/*
 * Stand-in for AMap's UiSettings (plain, no rendering), written for this project: the map's
 * controls are not drawn, so the settings change nothing.
 */
package com.amap.api.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
