/*
 * Stand-in for AMap's CameraUpdate (plain, in-memory), written for this project: a change that
 * AMap applies to its current CameraPosition.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {
	final UnaryOperator<CameraPosition> change;

	CameraUpdate(UnaryOperator<CameraPosition> change) {
		this.change = change;
	}
}
