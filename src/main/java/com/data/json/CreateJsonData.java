/*
 * Builds JSON request bodies as strings and keeps no state between calls. The two location
 * requests share one envelope: userId and token at the top, with the request fields nested under
 * data. The status request uses a different envelope, with a fixed ID, an empty block and flag,
 * and a data object that holds cmd and a datas array. Exceptions are caught, so on failure callers
 * get null from the location builders and an empty string from the status builder.
 */
package com.data.json;

import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建json数据
 * 
 */
public class CreateJsonData {
	private CreateJsonData() {

	}

	/**
	 * 创建要请求设备实时位置的json
	 * 
	 * @param terminalId
	 * @return
	 */
	public static String createRealTimeLocationAsk(String terminalId, String token,
			String userId) {
		String jsonStr = null;
		try {
			JSONObject RealTimeLocationAskObj = new JSONObject();

			RealTimeLocationAskObj.put("userId", userId);
			RealTimeLocationAskObj.put("token", token);

			JSONObject dataObj = new JSONObject();
			dataObj.put("deviceId", terminalId);

			RealTimeLocationAskObj.put("data", dataObj);
			jsonStr = RealTimeLocationAskObj.toString();
			return jsonStr;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when building the JSON throws, so the caller receives null.
		return jsonStr;
	}

	/**
	 * 创建要请求设备历史轨迹的json
	 * 
	 * @param terminalId
	 * @param createHMTime 要请求的时间
	 * @return
	 */
	public static String createHistroyTraceAsk(String terminalId, String token,
			String userId, String createHMTime) {
		String jsonStr = null;
		try {
			JSONObject RealTimeLocationAskObj = new JSONObject();

			RealTimeLocationAskObj.put("userId", userId);
			RealTimeLocationAskObj.put("token", token);

			JSONObject dataObj = new JSONObject();
			// The terminal id goes under relatedId here, not under deviceId as in the real-time
			// request.
			dataObj.put("relatedId", terminalId);
			dataObj.put("date", createHMTime);

			RealTimeLocationAskObj.put("data", dataObj);
			jsonStr = RealTimeLocationAskObj.toString();
			return jsonStr;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonStr;
	}

	/**
	 * 用于服务器刷新状态
	 * 
	 * @param cmd
	 *            指令
	 * @param pointids
	 *            传感器编号
	 * @return json数据
	 */
	public static String createJsonGetStatusStr(String cmd,
			Vector<String> pointids) {
		try {
			JSONArray jsArray = new JSONArray();
			// Each id becomes its own object: ids "a" and "b" give
			// [{"pointid":"a"},{"pointid":"b"}]. An empty vector gives an empty array, and a null
			// vector throws inside the try, which leads to the empty-string return.
			for (int i = 0; i < pointids.size(); i++) {
				JSONObject js = new JSONObject();
				js.put("pointid", pointids.get(i));
				jsArray.put(js);
			}
			JSONObject data = new JSONObject();
			data.put("userid", "Android_Flag");
			data.put("cmd", cmd);
			data.put("datas", jsArray);
			JSONObject json = new JSONObject();
			json.put("ID", "Android_Flag");
			json.put("block", "");
			json.put("flag", "");
			json.put("data", data);
		 
			Log.e("222", json.toString());
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
