/*
 * Turns a latitude/longitude pair into a readable address by queuing a Volley JSON request and
 * binding its "results" array with Jackson. The caller hears back only through LocationCallBack:
 * geoCodeSuccess with the first result's formatted address (or defAddress when nothing usable was
 * parsed), or geoCodeFailure with defAddress when the request itself errors.
 */
package com.velneren.map.gmap.geocode;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.data.json.JsonUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.http.utils.GetHttpUtils;
import com.http.utils.VolleyParamsBuild;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BipGeoCoder {

	private Context context;
	private List<RealTimeAddrGeoDataBean> realTimeAddrGeoDataBeans = null;
	private RequestQueue mQueue = null;

	private String address;

	public BipGeoCoder(Context context) {
		this.context = context;
	}

	/**
	 * Returns as soon as the request is queued, so callers get nothing on return; the address
	 * arrives later through locationCallBack.
	 */
	public void getAddress(double latitude, double longitude,
			/**
			 * 查询失败或没有结果时返回的默认地址
			 */ 
			final String defAddress,
			 final LocationCallBack locationCallBack) {

		String url = VolleyParamsBuild
				.newBuilder()
				// 设置获取到的地址语言为英文
				.putParam("language", "en-ww").putParam("latlng", "" + latitude + "," + longitude)
				.build().toString();

		// 默认使用传入的地址
		address = defAddress;

		// The request is only sent once it is added to this queue at the end of the method.
		mQueue = GetHttpUtils.getInstance(context).getRequestQueue();
		JsonObjectRequest stringRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						TypeFactory tf = JsonUtil.getMapper().getTypeFactory();
						JavaType jt = tf.constructParametricType(
								List.class, RealTimeAddrGeoDataBean.class);
						// Cleared before parsing so that, if this parse throws, a list left over
						// from an earlier response on this instance is not reused.
						realTimeAddrGeoDataBeans = null;
						try {
							// The "results" array is turned back into text so Jackson can bind it
							// to a List of RealTimeAddrGeoDataBean using the parametric type built
							// above.
							String str = response.getString("results")
									.toString();
							realTimeAddrGeoDataBeans = (List<RealTimeAddrGeoDataBean>) JsonUtil
									.getMapper().readValue(str, jt);

						} catch (JsonParseException e) {

							e.printStackTrace();
						} catch (JsonMappingException e) {

							e.printStackTrace();
						} catch (IOException e) {

							e.printStackTrace();
						} catch (JSONException e) {

							e.printStackTrace();
						}
						// Parse errors above are only logged, so a malformed response still
						// reports success with defAddress; an empty results array likewise leaves
						// size 0, and result stays defAddress.
						String result = defAddress;
						if (realTimeAddrGeoDataBeans != null
								&& realTimeAddrGeoDataBeans.size() > 0) {
							result = realTimeAddrGeoDataBeans.get(0)
									.getFormatted_address();
						}
						// 回调通知地址查询成功
						locationCallBack.geoCodeSuccess(result);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						locationCallBack.geoCodeFailure(defAddress);
						Log.e("Addr", error.toString());
					}
				});

		// 放入请求序列中
		mQueue.add(stringRequest);

	}

}
