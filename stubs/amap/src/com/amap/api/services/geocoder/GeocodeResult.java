/*
 * Stand-in for AMap's search SDK (com.amap.api.services, plain), written for this project: the
 * answer to a forward lookup, which the app never makes.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
	private GeocodeResult() {
	}
}
