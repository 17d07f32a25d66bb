/*
 * Stand-in for AMap's Projection (screen to map points), written for this project; the app only
 * declares a field of this type.
 */
package com.amap.api.maps;

public final class Projection {
	private Projection() {
	}
}
