/*
 * Part of the stand-in server (see WatchServer): the alerts and the message centre.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class AlertApi {
	/** 手表能发出的报警类型，App 以 R.string.<类型> 为标题、<类型>_CONTENT 为内容显示 */
	static final List<String> ALARM_KEYS = Arrays.asList("SOS_POLICE", "POLICE_LOWPOWER", "OUT_SAFE_AREA",
			"IN_SAFE_AREA", "POLICE_TAKE_OUT", "POLICE_POWER_OFF");
	private static long nextId = 50001;

	void install(final WatchServer server) {
		final Store store = server.store;
		// 报警消息：定位时间在 tfrom（秒）之后的，新的在前
		server.signed("/msg/list", call -> {
			Store.Device d = call.device(store);
			long from = Long.parseLong(call.opt("tfrom", "0"));
			List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> alert : d.alerts) {
				if ((Long) ((Map<?, ?>) alert.get("location")).get("positionTime") > from) {
					content.add(0, alert);
				}
			}
			return WatchServer.map("userMessages", WatchServer.map("content", content));
		});
		// 给手表发短信
		server.signed("/device/sms", call -> {
			call.device(store).commands.add("sms:" + call.get("content"));
			return null;
		});
	}

	/**
	 * 手表报警（/standin/alert）：sn 手表设备号，type 报警类型，args 逗号分隔的内容参数（宝贝昵称自动放在最前），
	 * 位置取 lat/lng/addr，没给时取手表最后上报的位置。
	 */
	static Map<String, Object> raise(Store store, WatchServer.Call call) throws WatchServer.ApiError {
		Store.Device d = store.devicesBySn.get(call.get("sn"));
		String type = call.get("type");
		if (d == null || !ALARM_KEYS.contains(type)) {
			throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
		}
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(d.baby.get("nickName")));
		if (!call.opt("args", "").isEmpty()) {
			args.addAll(Arrays.asList(call.opt("args", "").split(",")));
		}
		Map<String, Object> last = d.locations.isEmpty() ? WatchServer.map() : d.locations.get(d.locations.size() - 1);
		Map<String, Object> location = WatchServer.map(
				"positionTime", System.currentTimeMillis() / 1000,
				"lat", Double.valueOf(call.opt("lat", String.valueOf(last.getOrDefault("lat", 0)))),
				"lng", Double.valueOf(call.opt("lng", String.valueOf(last.getOrDefault("lng", 0)))),
				"location", call.opt("addr", String.valueOf(last.getOrDefault("address", ""))),
				"deviceId", Long.valueOf(d.id), "positionType", last.getOrDefault("positionType", "GPS"),
				"accuracy", last.getOrDefault("accuracy", "10"));
		try {
			Map<String, Object> alert = WatchServer.map("id", nextId++, "locKey", type,
					"locArgs", WatchServer.JSON.writeValueAsString(args), "location", location);
			d.alerts.add(alert);
			return alert;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
