/*
 * Callback for address lookups: the found address on success, the default on failure.
 */
package com.cysarix.map.gmap.geocode;

public interface LocationCallBack {
	
	public void geoCodeSuccess(String address);
	
	public void geoCodeFailure(String defAddress);
	
}
