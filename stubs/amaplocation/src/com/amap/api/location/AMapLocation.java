/*
 * Stand-in for AMap's old (1.x) location SDK, whose LocationManagerProxy API is not served
 * any more; written for this project. An AMapLocation is a platform Location.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	/** A fix from the platform has no error: code 0. */
	public AMapLocException getAMapException() {
		return new AMapLocException();
	}
}
