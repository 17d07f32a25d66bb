/*
 * Sends a request described by a RequestUrl entry on a new background thread, signs its
 * parameters, and reports the outcome through an HttpCallback. httpCall fills the shared
 * COMMON_PARAMS string if it is empty, then calls httpConnect, which hashes the token, builds the
 * parameter string and picks httpConnByGet or httpConnByPost from the entry's method. Both
 * transports return the body for status 200, "HTTP_ERROR-<code>" for other statuses, or null after
 * an exception. httpCall turns these into success with the parsed Result data or failure with a
 * numeric code.
 */
package com.network.http;

import android.text.TextUtils;
import android.util.Log;

import com.data.json.JsonUtil;
import com.velneren.application.VelnerenWatchApplication;
import com.velneren.config.AppConfig;
import com.network.http.params.Params;
import com.network.http.result.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtils {

	private static String TAG = "HttpUtils";

	private static boolean isDebug = false;

	/**
	 * Timeouts in milliseconds applied to every connection: 8 seconds for reads, 10 seconds for
	 * connecting.
	 */
	private static int readTimeout = 8 * 1000;
	private static int connectTimeout = 10 * 1000;
	
	public static boolean isNetConnected = false;
	
	/**
	 * Callbacks run on the worker thread started here, not on the caller's thread. Failure codes
	 * are the HTTP status for a non-200 reply, the server's Result code when isOk is false, 1 for
	 * a null result or a body JsonUtil cannot map, and 2 for an IOException from httpConnect.
	 */
	public static void httpCall(final HttpURLConstant.RequestUrl ru, final Params params, final HttpCallback httpCallback) {
		new Thread() {
			public void run() {
				// COMMON_PARAMS is static and shared, so only a call that finds it empty loads it:
				// first from the stored "CommonParam" value, then from the application object.
				if (TextUtils.isEmpty(HttpURLConstant.COMMON_PARAMS)) {
					Log.e(TAG, "COMMON_PARAMS==null");
					HttpURLConstant.COMMON_PARAMS = AppConfig.getInstance().getDBValue("CommonParam");

					if (TextUtils.isEmpty(HttpURLConstant.COMMON_PARAMS)) {
						HttpURLConstant.COMMON_PARAMS = VelnerenWatchApplication.getInstance().getCommonParams();
					}
				}
				String result = "";
				try {
					result = httpConnect(ru, params);
					httpCallback.dismissDialog();
					if (!TextUtils.isEmpty(result) && result.startsWith("HTTP_ERROR")) {
						// strip the "HTTP_ERROR-" prefix to get the status code
						String s = result.substring(11);
						// For "HTTP_ERROR-404", substring(11) yields "404", and failure receives
						// 404.
						int failed = Integer.parseInt(s);
						httpCallback.failure(failed);
					} else if (result != null) {
						Result data = JsonUtil.jsonToObject(result, Result.class);
						if (data != null) {
							if (data.isOk()) {
								// Stores the success time in whole seconds since the epoch; for
								// example, 1700000000123 ms becomes "1700000000".
								String time = System.currentTimeMillis() / 1000 + "";
								AppConfig.getInstance().setDBValue("OperateLastTime", time);
								httpCallback.success(data.getData());
							} else {
								httpCallback.failure(data.getCode());
							}
						} else {
							httpCallback.failure(1);
						}
					} else {
						httpCallback.failure(1);
					}
				} catch (IOException e) {
					httpCallback.failure(2);
				}
			}
		}.start();
	}

	/**
	 * @param ru
	 *            :URL枚举对象
	 * @param params
	 *            :HTTP参数
	 * @return HTTP连接返回结果
	 * @throws IOException
	 */
	private static String httpConnect(HttpURLConstant.RequestUrl ru, Params params) throws IOException {
		String result = null;

		// Mutates the caller's Params: "et" is read and then removed so params.toString() does not
		// repeat it, and "token" is replaced by its MD5 signature. Passing the same Params twice
		// would hash the already hashed token without "et".
		String token = (String) params.getMap().get("token");

		String et = (String) params.getMap().get("et");
		params.getMap().remove("et");

		if (token != null) {
			// The signature input is the raw token, et, uid and the endpoint keywords,
			// concatenated in that order.
			params.getMap().put("token", Md5.md5(token + et + params.getMap().get("uid") + ru.getKeywords()));
		}
		// et sits between the common parameters and the rest, the same layout HttpFileUpload
		// builds for its query.
		String paramsData = HttpURLConstant.COMMON_PARAMS + et + params.toString();

		if ("POST".equals(ru.getMethod())) {
			result = httpConnByPost(ru, paramsData);
		} else if ("GET".equals(ru.getMethod())) {
			result = httpConnByGet(ru, paramsData);
		}

		// Null when the method is neither POST nor GET, which httpCall reports as failure 1.
		return result;
	}

	/**
	 * @param ru
	 *            :URL枚举对象
	 * @param paramsData
	 *            :HTTP参数
	 * @return HTTP连接返回结果
	 */
	private static String httpConnByGet(HttpURLConstant.RequestUrl ru, String paramsData) {
		// GET sends everything in the query string, and this URL is logged every time, while the
		// POST path logs only when isDebug is set.
		String urlPath = ru.getUrl() + "?" + paramsData;
		Log.w("NETURL", "geturl  " + urlPath);
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] data = new byte[2048];
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(readTimeout); // 读取超时 毫秒
			conn.setConnectTimeout(connectTimeout);// 连接超时时间
			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {// 服务器成功响应请求
				InputStream inStream = conn.getInputStream();
				int len = -1;
				while ((len = inStream.read(data)) != -1) {
					outStream.write(data, 0, len);
				}
				inStream.close();
				if (isDebug) 
					Log.e(TAG, "get 返回数据" + new String(outStream.toByteArray()));
				return new String(outStream.toByteArray());
			} else {
				Log.e(TAG, "get 网络连接失败" + conn.getResponseCode());
				// A non-200 status becomes a marker string rather than an exception, so httpCall
				// can parse the code back out of it.
				return "HTTP_ERROR-" + conn.getResponseCode();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e(TAG, "MalformedURLException e");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "IOException e");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only after an exception was caught and logged; the finally block has already
		// disconnected.
		return null;
	}

	/**
	 * @param ru
	 *            :URL枚举对象
	 * @param paramsData
	 *            :HTTP参数
	 * @return HTTP连接返回结果
	 */
	private static String httpConnByPost(HttpURLConstant.RequestUrl ru, String paramsData) {
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL(ru.getUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");// 默认GET
			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			if (isDebug)
				Log.w("NETURL", "posturl   " + url + "?" + paramsData);
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length is the byte count of the same getBytes() encoding written below, so the
			// header and the body agree.
			conn.setRequestProperty("Content-Length", String.valueOf(paramsData.getBytes().length));
			conn.setRequestProperty("User-Agent", "Velneren_Watch,Android-device.");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);// Post 请求不能使用缓存
			conn.connect();

			OutputStream outStream = conn.getOutputStream();
			outStream.write(paramsData.getBytes());
			outStream.flush();

			// getResponseCode blocks until the server has answered the body written above.
			int responseCode = conn.getResponseCode();

			if (responseCode == 200) {

				// 读取返回结果
				InputStream inputStream = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len = -1;
				byte[] data = new byte[2048];
				while ((len = inputStream.read(data)) != -1) {
					baos.write(data, 0, len);
				}
				inputStream.close();
				baos.close();
				String result = new String(baos.toByteArray());
				if (isDebug)
					Log.e(TAG, "Post返回的数据:" + result);
				return new String(baos.toByteArray());
			} else {
				Log.e(TAG, responseCode + "#Post 网络连接失败#" + conn.getErrorStream());
				return "HTTP_ERROR-" + conn.getResponseCode();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e(TAG, "MalformedURLException e");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		Log.e(TAG, "Post 请求返回为空");
		return null;
	}
}
