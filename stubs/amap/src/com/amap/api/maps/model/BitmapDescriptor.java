/*
 * Stand-in for AMap's map model (com.amap.api.maps.model, plain, in-memory, no rendering), written
 * for this project. An icon; nothing is drawn, so it holds nothing.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
