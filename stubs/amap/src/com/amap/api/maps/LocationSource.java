/*
 * Stand-in for AMap's LocationSource, written for this project: the app's source of the device's
 * position; the map activates it when the my-location layer is on.
 */
package com.amap.api.maps;

public interface LocationSource {
	interface OnLocationChangedListener {
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
