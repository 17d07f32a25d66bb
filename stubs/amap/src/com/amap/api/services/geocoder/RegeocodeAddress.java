/*
 * Stand-in for AMap's search SDK (com.amap.api.services, plain), written for this project: the
 * address a reverse lookup found.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
