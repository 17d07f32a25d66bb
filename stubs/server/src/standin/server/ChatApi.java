/*
 * Part of the stand-in server (see WatchServer): voice and text chat with the watch. Messages
 * both ways are kept on the watch (Store.Device.messages, oldest first, ids 1, 2, ... per watch);
 * a voice file is served back at "/" + its content path.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ChatApi {
	static final String FROM_USER = "1";
	static final String FROM_WATCH = "2";

	void install(final WatchServer server) {
		final Store store = server.store;
		server.signed("/device/msg/text", call -> WatchServer.map("id",
				add(store, call.device(store), FROM_USER, call.account.uid, call.get("content"), null, "0").get("id")));
		server.signed("/device/msg/media", call -> {
			Store.Device d = call.device(store);
			byte[] voice = call.files.get("content");
			if (voice == null) {
				throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
			}
			return WatchServer.map("id", add(store, d, FROM_USER, call.account.uid, null, voice,
					call.opt("length", "0")).get("id"));
		});
		// page: {"startId":..,"size":..,"endId":..}; 新的在前
		server.signed("/device/msg/list", call -> {
			Store.Device d = call.device(store);
			JsonNode page;
			try {
				page = WatchServer.JSON.readTree(call.opt("page", "{}"));
			} catch (Exception e) {
				throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
			}
			long startId = page.path("startId").asLong(0);
			long endId = page.path("endId").asLong(Long.MAX_VALUE);
			int size = page.path("size").asInt(20);
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : d.messages) {
				long id = (Long) m.get("id");
				if (id > startId && id < endId) {
					found.add(m);
				}
			}
			// 有 startId 时取其后最早的 size 条, 否则取最新的 size 条
			if (found.size() > size) {
				found = page.has("startId") ? found.subList(0, size) : found.subList(found.size() - size, found.size());
			}
			List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>(found);
			java.util.Collections.reverse(messages);
			return WatchServer.map("messages", messages);
		});
	}

	/** Keeps one message of the watch: a text, or a voice file served at "/" + its content. */
	static Map<String, Object> add(Store store, Store.Device d, String sendType, String userId, String text,
			byte[] voice, String length) {
		long id = d.messages.size() + 1;
		String content = text;
		if (voice != null) {
			content = "voice/" + d.id + "/" + id + ".amr";
			store.files.put("/" + content, new Store.Binary("audio/amr", voice));
		}
		Map<String, Object> m = WatchServer.map("id", id, "deviceId", d.id, "userId", userId, "sendType", sendType,
				"sendTime", System.currentTimeMillis() / 1000, "type", voice != null ? "media" : "text",
				"content", content, "length", length);
		d.messages.add(m);
		return m;
	}
}
