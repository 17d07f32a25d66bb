/*
 * Stand-in for AMap's old (1.x) location SDK, written for this project: the error of a fix;
 * 0 means none.
 */
package com.amap.api.location.core;

public class AMapLocException {

	public int getErrorCode() {
		return 0;
	}
}
