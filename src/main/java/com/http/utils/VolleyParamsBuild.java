/*
 * Builds a GET URL for geocode requests. The builder collects key/value pairs in insertion order,
 * build takes the static base URL as it is at that moment, and toString appends each pair
 * URL-encoded in UTF-8, after '?' and then '&'. The base URL is volatile, so a change made on
 * another thread is seen by later builds but not by objects already built.
 */
package com.http.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 拼接地理编码请求的 URL: base + "?" + k=v&k=v, 值做 URL 编码.
 * 用法: VolleyParamsBuild.newBuilder().putParam(k, v).build().toString()
 */
public class VolleyParamsBuild {

	private static volatile String baseUrl = "https://maps.googleapis.com/maps/api/geocode/json";

	/**
	 * 修改请求地址 (测试时指向本地服务)
	 */
	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {

		// 保持参数的加入顺序
		private final Map<String, String> map = new LinkedHashMap<String, String>();

		public Builder putParam(String key, String value) {
			map.put(key, value);
			return this;
		}

		public VolleyParamsBuild build() {
			return new VolleyParamsBuild(baseUrl, map);
		}
	}

	private final String url;
	private final Map<String, String> map;

	private VolleyParamsBuild(String url, Map<String, String> map) {
		this.url = url;
		this.map = map;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(url);
		// Example: the pairs address=a b and sensor=false give base?address=a+b&sensor=false; with
		// no pairs, the base URL is returned unchanged.
		char separator = '?';
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			separator = '&';
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this exception is not expected to be
			// thrown.
			throw new IllegalStateException(e);
		}
	}
}
