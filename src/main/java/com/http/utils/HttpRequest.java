/*
 * Sends the app's REST calls through a shared Volley queue and turns each JSON reply into
 * HttpCallback calls. httpCall and fileUpLoad first replace any "token" parameter with a
 * signature, then build the URL from a RequestUrl constant. httpCall picks GET or POST from that
 * constant, while fileUpLoad sends a multipart body. Replies are parsed into Result and routed,
 * after dismissDialog, to success with the data map, to failure with the result code, or to error
 * for transport and parse problems; reLogin is a preset login call that caches the returned token.
 */
package com.http.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.network.http.Md5;
import com.network.http.result.Result;
import com.velneren.application.VelnerenWatchApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpRequest {

	/**
	 * Created lazily from the first Context passed in, then shared by every later call in the
	 * process whatever Context they pass.
	 */
	private static RequestQueue mQueue;

	private static String TAG = HttpRequest.class.getSimpleName();

	public static void httpCall(Context mContext, HttpURLConstant.RequestUrl requestUrl, final HttpParamsBuild params,
			final HttpCallback httpCallback) {
		if (mQueue == null) {
			mQueue = GetHttpUtils.getInstance(mContext).getRequestQueue();
		}
		String url = requestUrl.getUrl();
		int requestMethod = Method.GET;
		// Signing rewrites the caller's map in place: token becomes Md5.md5 of token + et + uid +
		// keywords. With token "abc", et "123", uid "7" and null keywords, the concatenated input
		// is "abc1237null". Passing the same params object twice signs the signed value again, and
		// a non-String token or uid makes the cast throw.
		if (params.getMap().containsKey("token")) {
			String tokenTemp = (String) params.getMap().get("token");
			String uidTemp = (String) params.getMap().get("uid");
			String token = Md5.md5(tokenTemp + params.getMap().get("et")
					+ uidTemp + requestUrl.getKeywords());

			params.getMap().put("token", token);
		}

		if ("POST".equals(requestUrl.getMethod())) {
			requestMethod = Method.POST;
		} else {
			// For anything but "POST" the parameters travel only in the query string, via
			// params.toString(); POST sends them as a form body through getParams below.
			url += "?" + params.toString();
		}

		final StringRequest httpRequest = new StringRequest(requestMethod, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						httpCallback.dismissDialog();
						// An empty or null body ends here after dismissDialog with none of
						// success, failure or error called; a null parse result does the same.
						if (!TextUtils.isEmpty(response)) {
							Result result;
							try {
								result = JSON.parseObject(response,
										Result.class);
							} catch (JSONException e) {
								// Malformed JSON is reported through error, the same path as
								// network failures, wrapped in a VolleyError.
								httpCallback.error(new VolleyError(e));
								return;
							}
							if (result != null){
								if (result.isOk()){
									httpCallback.success(result.getData());
								}else{
									httpCallback.failure(result.getCode());
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						httpCallback.dismissDialog();
						httpCallback.error(error);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley asks for this only to build a POST body; each value goes through
				// toString, so a null value in the map throws here.
				Map<String, String> map = new HashMap<String, String>();
				Set<String> keySet = params.getMap().keySet();
				for (String key : keySet) {
					map.put(key, params.getMap().get(key).toString());
				}
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type-cysarix", "cysarix-application/json; charset=UTF-8");
				return headers;
			}
		};

		mQueue.add(httpRequest);
	}

	public static void fileUpLoad(Context mContext, HttpURLConstant.RequestUrl requestUrl,
			final HttpParamsBuild params, Map<String, Object> bodyParams,
			String filePartName, String filePath,
			final HttpCallback httpCallback) {
		if (mQueue == null) {
			mQueue = GetHttpUtils.getInstance(mContext).getRequestQueue();
		}
		String url = requestUrl.getUrl();

		// Same in-place token signing as httpCall.
		if (params.getMap().containsKey("token")) {
			String tokenTemp = (String) params.getMap().get("token");
			String uidTemp = (String) params.getMap().get("uid");
			String token = Md5.md5(tokenTemp + params.getMap().get("et")
					+ uidTemp + requestUrl.getKeywords());

			params.getMap().put("token", token);
		}

		File file = new File(filePath);
		
		Map<String, String> tempMap = new HashMap<String, String>();
		// The topic value moves out of the query string into the multipart form fields; params
		// must contain "topic", since toString on an absent entry throws a NullPointerException.
		tempMap.put("topic", params.getMap().get("topic").toString());

		params.getMap().remove("topic");
		
		// Every remaining parameter, including the signed token, goes in the query string; the
		// body carries the file under filePartName plus tempMap.
		url += "?" + params.toString();
		MultipartRequest multipartRequest = new MultipartRequest(url,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						httpCallback.dismissDialog();
						Log.e(TAG, "HTTP upLoad 请求出错:\n");
						httpCallback.error(error);				
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						httpCallback.dismissDialog();
						Log.e(TAG, "HTTP upLoad OK:\n" + response);
						// Unlike httpCall, only null is screened out here, so an empty body still
						// reaches JSON.parseObject.
						if (response != null){
							Result result;
							try {
								result = JSON.parseObject(response,
										Result.class);
							} catch (JSONException e) {
								httpCallback.error(new VolleyError(e));
								return;
							}
							if (result != null){
								if (result.isOk()){
									httpCallback.success(result.getData());
								}else{
									httpCallback.failure(result.getCode());
								}
							}
						}							
					}
				}, filePartName, file, tempMap ) {
				};	
		
		mQueue.add(multipartRequest);

	}

	public static void reLogin(Context mContext, String phone, String areaCode,
			String password, String clientid) {
		// The password is passed through Md5.GetCodeMd5 before sending; no "token" key is added,
		// so httpCall does no signing for this request.
		HttpParamsBuild params = HttpParamsBuild.newBuilder()
				.putParam("phone", phone).putParam("areaCode", areaCode)
				.putParam("password", Md5.GetCodeMd5(password))
				.putParam("clientid", clientid).build();
		httpCall(mContext, HttpURLConstant.RequestUrl.LOGIN, params, new DefaultHttpCallback(
				null, false) {
			public void success(Map<String, Object> data) {
				Map<String, String> tempMap = new HashMap<String, String>();
				// On success the returned token is written into the application's cache map; a
				// reply without "token" throws a NullPointerException here.
				tempMap.put("token", data.get("token").toString());
				VelnerenWatchApplication.getInstance().putCacheData(
						tempMap);
			}

			public void failure(int status){
				
			}
		});
	}

}
