/*
 * Stand-in for AMap's search SDK (com.amap.api.services, plain), written for this project. A
 * reverse lookup (getFromLocationAsyn) asks the geocoder set with setBaseUrl, which answers in
 * Google's reverse geocoding shape ({"results":[{"formatted_address":..}]}), for the point in
 * Chinese, on a thread of its own; the result reaches the listener on the main thread: code 0 with
 * the first address (none when there is no result), or code -1 and no result when the geocoder
 * can't be reached.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GeocodeSearch {
	/** The point's coordinate system: AMap's own. */
	public static final String AMAP = "amap";

	private static volatile String baseUrl;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	/** Points the lookups at a geocoder (tests and the start: the stand-in server's). */
	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		new Thread(() -> {
			RegeocodeResult result = null;
			LatLonPoint point = query.getPoint();
			try (InputStream in = new URL(baseUrl + "?language=zh-CN&latlng=" + point.getLatitude() + ","
					+ point.getLongitude()).openStream()) {
				JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
						.getJSONArray("results");
				result = new RegeocodeResult(new RegeocodeAddress(
						results.length() > 0 ? results.getJSONObject(0).getString("formatted_address") : null));
			} catch (IOException | JSONException e) {
				// the geocoder can't be reached: no result
			}
			RegeocodeResult found = result;
			mainHandler.post(() -> listener.onRegeocodeSearched(found, found != null ? 0 : -1));
		}).start();
	}
}
