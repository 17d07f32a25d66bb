/*
 * Stand-in for AMap's search SDK (com.amap.api.services, plain), written for this project: a
 * reverse lookup of a point (the radius and coordinate system are not used).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
