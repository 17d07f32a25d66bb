/*
 * Stand-in for Google Maps (plain, in-memory, no rendering), written for this project.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
