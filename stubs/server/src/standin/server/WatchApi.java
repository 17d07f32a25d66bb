/*
 * Part of the stand-in server (see WatchServer): the watches an account has bound and their
 * baby profiles.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WatchApi {

	void install(final WatchServer server) {
		final Store store = server.store;
		server.signed("/device/list", call -> {
			List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
			for (Store.Device d : store.devicesOf(call.account)) {
				content.add(store.deviceJson(d));
			}
			return WatchServer.map("devices", WatchServer.map("content", content));
		});
		server.signed("/device/babyinfo", call -> WatchServer.map("babyProfile", store.deviceJson(call.device(store))));
	}
}
