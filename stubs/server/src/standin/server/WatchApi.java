/*
 * Part of the stand-in server (see WatchServer): the watches an account has bound and their
 * baby profiles; binding a new watch.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WatchApi {
	/** No watch has this device number. */
	static final int NO_DEVICE = 105;
	/** The watch has an admin, who has not invited this account. */
	static final int BOUND_BY_OTHER = 106;

	void install(final WatchServer server) {
		final Store store = server.store;
		server.signed("/device/list", call -> {
			List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
			for (Store.Device d : store.devicesOf(call.account)) {
				content.add(deviceJson(store, d, call.account));
			}
			return WatchServer.map("devices", WatchServer.map("content", content));
		});
		server.signed("/device/babyinfo", call -> WatchServer.map("babyProfile",
				deviceJson(store, call.device(store), call.account)));
		// 绑定手表：第一个绑定的人是管理员，他填的SIM卡号就是手表的号码；其他人要先被管理员邀请
		server.signed("/device/add", call -> {
			Store.Device d = store.devicesBySn.get(call.get("device_sn"));
			if (d == null) {
				throw new WatchServer.ApiError(NO_DEVICE);
			}
			if (d.adminUid == null) {
				d.fullPhone = "+" + call.get("areaCode") + call.get("phone_num");
			} else if (d.member(call.account.uid) == null) {
				Store.Member invited = null;
				for (Store.Member m : d.members) {
					if (m.uid == null && call.account.phone.equals(m.phone)) {
						invited = m;
					}
				}
				if (invited == null) {
					throw new WatchServer.ApiError(BOUND_BY_OTHER);
				}
				invited.uid = call.account.uid;
			}
			store.bind(d, call.account, "");
			return WatchServer.map("did", d.id);
		});
	}

	/** The watch as this account sees it: with its own name for the baby, if it gave one. */
	private static Map<String, Object> deviceJson(Store store, Store.Device d, Store.Account account) {
		Map<String, Object> json = store.deviceJson(d);
		Store.Member m = d.member(account.uid);
		if (m != null && m.nickName != null) {
			json.put("nickName", m.nickName);
		}
		return json;
	}
}
