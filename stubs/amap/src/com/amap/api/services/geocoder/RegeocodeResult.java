/*
 * Stand-in for AMap's search SDK (com.amap.api.services, plain), written for this project: the
 * answer to a reverse lookup.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
