/*
 * Converts between Java objects and JSON strings through one shared Jackson ObjectMapper that
 * ignores JSON properties the target class lacks. Both directions log the IOException and return
 * null instead of throwing, so callers must check the result for null.
 */
package com.data.json;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Jackson转换工具：对象与JSON字符串互转，转换失败时返回null
 */
public class JsonUtil {
	private static final String TAG = "JsonUtil";
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static ObjectMapper getMapper() {
		return mapper;
	}

	public static <T> T jsonToObject(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			return mapper.readValue(json, cls);
		} catch (IOException e) {
			Log.e(TAG, "jsonToObject: " + e);
			return null;
		}
	}

	public static String objectToJson(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (IOException e) {
			Log.e(TAG, "objectToJson: " + e);
			return null;
		}
	}
}
