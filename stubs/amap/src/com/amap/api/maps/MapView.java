/*
 * Stand-in for AMap's MapView (plain, in-memory, no rendering), written for this project: an
 * empty light grey FrameLayout that owns one AMap. Once resumed and attached to a window (shown),
 * it tells the map, which reports onMapLoaded the first time.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap map = new AMap();
	private boolean loaded;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE5E5E5);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public AMap getMap() {
		return map;
	}

	/** View.post runs once the view is attached to a window. */
	public void onResume() {
		final boolean first = !loaded;
		loaded = true;
		post(() -> map.shown(first));
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
