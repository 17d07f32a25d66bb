/*
 * Collects request parameters in a map through a fluent Builder, optionally adding a time value
 * plus the user id and token from stored config, then exposes the map or renders it as a
 * query-style string. Build the Builder with newBuilder(), chain putParam and service(), then call
 * build().
 */
package com.network.http.params;

import android.text.TextUtils;

import com.velneren.application.VelnerenWatchApplication;
import com.velneren.config.AppConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Params {
	private final Map<String, Object> map;
 
	public Map<String, Object> getMap() {
		return map;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public Params(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * Each entry is prefixed with "&", so {a=1} gives "&a=1", and HashMap order makes the entry
	 * order unpredictable; a null value prints as "null".
	 */
	@Override
	public String toString() {
		if (null == map || map.isEmpty()) {
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		Set<String> set = map.keySet();
		for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
			String key = iterator.next();
			stringBuilder.append("&");
			stringBuilder.append(key);
			stringBuilder.append("=");
			stringBuilder.append(map.get(key));
		}
		return stringBuilder.toString();
	}

	public static class Builder {
		private Map<String, Object> map = null;

		public Builder() {
			map = new HashMap<String, Object>();
		}

		public Builder putParam(String key, Object value) {
			map.put(key, value);
			return this;
		}

		/**
		 * "et" is the current time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
		 * Later putParam calls with the same keys overwrite these values.
		 */
		public Builder service() {
			String et = new StringBuilder(
					String.valueOf(System.currentTimeMillis() / 1000)).toString();
			map.put("et", et);
			String uid = AppConfig.getInstance().getDBValue("FamilyUserId");

			// Falls back to the application's values when the stored ones are null or empty.
			if (TextUtils.isEmpty(uid)) {
				uid = VelnerenWatchApplication.getInstance().getUid();
			}
			map.put("uid", uid);

			String token = AppConfig.getInstance().getDBValue("Token");
			if (TextUtils.isEmpty(token)) {
				token = VelnerenWatchApplication.getInstance().getToken();
			}
			map.put("token", token);
			return this;
		}

		/**
		 * The built Params holds this builder's own map, so later puts on the builder still change
		 * it.
		 */
		public Params build() {
			return new Params(map);
		}
	};
}
