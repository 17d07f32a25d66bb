/*
 * Stand-in for AMap's old (1.x) location SDK, written for this project: the listener extends
 * the platform LocationListener and adds the AMapLocation callback.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
