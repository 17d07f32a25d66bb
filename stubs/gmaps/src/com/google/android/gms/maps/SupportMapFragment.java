/*
 * Stand-in for Google Maps (plain, in-memory, no rendering), written for this project.
 * The fragment shows an empty light grey FrameLayout and owns one GoogleMap. getMapAsync hands
 * that map to the callback on the main looper, once the fragment's view exists: straight after
 * the call when the view is already there (for example a <fragment> tag inflated from a layout),
 * otherwise after onCreateView.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private static final int MAP_BACKGROUND = 0xFFE5E5E5;

	private final GoogleMap map = new GoogleMap();
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(MAP_BACKGROUND);
		List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>(pending);
		pending.clear();
		for (OnMapReadyCallback callback : waiting) {
			deliver(callback);
		}
		return view;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (callback == null) {
			throw new NullPointerException("callback must not be null");
		}
		if (getView() != null) {
			deliver(callback);
		} else {
			pending.add(callback);
		}
	}

	private void deliver(final OnMapReadyCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
