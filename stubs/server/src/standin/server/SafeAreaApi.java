/*
 * Part of the stand-in server (see WatchServer): safe areas.
 */
package standin.server;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class SafeAreaApi {
	/** 要修改或删除的安全区域已不存在 */
	static final int NO_SAFE_AREA = 161;
	private static long nextId = 30001;

	void install(final WatchServer server) {
		final Store store = server.store;
		server.signed("/sar/list", call -> WatchServer.map("regions", WatchServer.map("content", call.device(store).safeAreas)));
		// 添加安全区域；sar 里带 id 时修改该区域
		server.signed("/sar/add", call -> {
			Store.Device d = call.device(store);
			Map<String, Object> area;
			try {
				area = WatchServer.JSON.readValue(call.get("sar"), new TypeReference<LinkedHashMap<String, Object>>() {
				});
			} catch (java.io.IOException e) {
				throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
			}
			area.put("deviceId", d.id);
			if (area.get("id") == null) {
				area.put("id", nextId++);
				d.safeAreas.add(area);
			} else {
				d.safeAreas.set(indexOf(d, String.valueOf(area.get("id"))), area);
			}
			return WatchServer.map("id", area.get("id"));
		});
		server.signed("/sar/del", call -> {
			Store.Device d = call.device(store);
			d.safeAreas.remove(indexOf(d, call.get("sid")));
			return null;
		});
	}

	private static int indexOf(Store.Device d, String id) throws WatchServer.ApiError {
		for (int i = 0; i < d.safeAreas.size(); i++) {
			if (id.equals(String.valueOf(d.safeAreas.get(i).get("id")))) {
				return i;
			}
		}
		throw new WatchServer.ApiError(NO_SAFE_AREA);
	}
}
