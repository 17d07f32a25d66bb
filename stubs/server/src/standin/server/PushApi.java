/*
 * Part of the stand-in server (see WatchServer): the push service side. USER_INFO keeps the
 * Getui client id the app uploads; push(...) queues a pass-through message for every family
 * member of a watch who has uploaded one (Store.pushes). The push service itself is Getui's:
 * here the start and the tests take the queue (Store.takePushes) and hand each message to
 * PushManager.push, in the same JVM.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class PushApi {
	/** The locKeys the app has texts for (R.string.<key> and <key>_CONTENT): alarms, invitations, chat. */
	static final List<String> KEYS = Arrays.asList("SOS_POLICE", "POLICE_LOWPOWER", "OUT_SAFE_AREA", "IN_SAFE_AREA",
			"POLICE_TAKE_OUT", "POLICE_POWER_OFF", "INVITE_ADD", "INVITE_REMOVE", "SWITCH_DEVICE_ADMIN", "DEVICE_MSG",
			"FAMILY_MSG");

	void install(final WatchServer server) {
		final Store store = server.store;
		// 用户信息: user={"deviceToken":<个推ClientID>}
		server.signed("/user/info", call -> {
			JsonNode user;
			try {
				user = WatchServer.JSON.readTree(call.get("user"));
			} catch (Exception e) {
				throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
			}
			if (user.hasNonNull("deviceToken")) {
				call.account.clientId = user.get("deviceToken").asText();
			}
			return null;
		});
	}

	/**
	 * Queues {"locKey","locArgs":"[nickName, args...]","payload":{did,time,lat,lng,addr}} for the
	 * members of the watch (but exceptUid) that have a client id; returns how many were queued.
	 */
	static int push(Store store, Store.Device d, String exceptUid, String locKey, String args,
			double lat, double lng, String addr, long time) throws WatchServer.ApiError {
		if (!KEYS.contains(locKey)) {
			throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
		}
		List<String> locArgs = new ArrayList<String>();
		locArgs.add(String.valueOf(d.baby.get("nickName")));
		if (!args.isEmpty()) {
			locArgs.addAll(Arrays.asList(args.split(",")));
		}
		String message;
		try {
			Map<String, Object> payload = WatchServer.map("did", d.id, "time", time, "lat", lat, "lng", lng, "addr", addr);
			message = WatchServer.JSON.writeValueAsString(WatchServer.map("locKey", locKey,
					"locArgs", WatchServer.JSON.writeValueAsString(locArgs), "payload", payload));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		int sent = 0;
		for (Store.Member m : d.members) {
			Store.Account account = m.uid == null ? null : store.accountsByUid.get(m.uid);
			if (m.state == 1 && !m.uid.equals(exceptUid) && account != null && account.clientId != null) {
				store.pushes.computeIfAbsent(account.clientId, k -> new ArrayList<String>()).add(message);
				sent++;
			}
		}
		return sent;
	}
}
