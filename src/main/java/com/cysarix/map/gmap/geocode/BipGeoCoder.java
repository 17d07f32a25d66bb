/*
 * Looks up a human-readable address for a coordinate with a web geocoding request on a shared
 * Volley queue and reports the result through a LocationCallBack. getAddress builds the URL with
 * language and latlng parameters and stores the caller's default address. The response listener
 * replaces that address with the first result's formatted address when one exists. Network errors
 * and responses without results report the default address through the failure callback.
 */
package com.cysarix.map.gmap.geocode;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.http.utils.HttpCoreUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BipGeoCoder {

	/**
	 * The reported address is held in a field, so a second call on the same instance before the
	 * first answers replaces it.
	 */
	private String address;

	private List<RealTimeAddrGeoDataBean> realTimeAddrGeoDataBeans = null;

	private RequestQueue mQueue = null;
	
	private Context context;

	public BipGeoCoder(Context context) {
		super();
		this.context = context;
	}

	public void getAddress(double latitude, double longitude, final String defAddress,
			final LocationCallBack locationCallBack) {
		String addressUrl = VolleyParamsBuild.newBuilder()
				.putParam("language", "en-ww")
				.putParam("latlng", latitude + "," + longitude).build()
				.toString();
		address = defAddress;
		mQueue = HttpCoreUtils.getInstance(context).getRequestQueue();
		// Passing null as the body makes Volley send a GET request.
		JsonObjectRequest stringRequest = new JsonObjectRequest(
				addressUrl, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						JSONArray jsonArray = null;
						try {
							jsonArray = new JSONObject(response.toString())
									.getJSONArray("results");
						} catch (JSONException e) {
							e.printStackTrace();
							locationCallBack.geoCodeFailure(address);
						}
						// If "results" is missing, the failure callback reports the default address.
						// An empty result list still reports success, with the default address.
						if (jsonArray != null) {
							// Only the first result is used.
							realTimeAddrGeoDataBeans = JSON.parseArray(jsonArray.toString(),	RealTimeAddrGeoDataBean.class);
							if(realTimeAddrGeoDataBeans != null && realTimeAddrGeoDataBeans.size() > 0) {
								address = realTimeAddrGeoDataBeans.get(0).getFormatted_address();
							}
							locationCallBack.geoCodeSuccess(address);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						locationCallBack.geoCodeFailure(address);
						Log.e("Addr", error.toString());
					}
				});
		mQueue.add(stringRequest);
	}

}
