/*
 * Part of the stand-in server (see WatchServer): real-time positions, locate now and listen, the
 * day's location list, and the geocoder the app asks for addresses (Google's reverse geocoding
 * shape: {"status":"OK","results":[{"formatted_address":..}]}).
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LocationApi {
	/** The watch has never reported a position, so "locate now" has nothing to send. */
	static final int NO_POSITION = 130;

	/** Known places (Chinese name for the server's own address and the zh geocoder, English one otherwise). */
	private static final Object[][] PLACES = {
			{ "广东省深圳市福田区", "Futian District, Shenzhen, Guangdong, China", 22.5431, 114.0579 },
			{ "北京市东城区", "Dongcheng District, Beijing, China", 39.9042, 116.4074 },
			{ "上海市黄浦区", "Huangpu District, Shanghai, China", 31.2304, 121.4737 },
			{ "雅加达中区", "Central Jakarta, Jakarta, Indonesia", -6.2088, 106.8456 } };
	private static final double NEAR_KM = 30;

	void install(final WatchServer server) {
		final Store store = server.store;
		server.signed("/loc/index", call -> WatchServer.map("location", last(call.device(store))));
		// 立即定位：手表马上重报最后的位置，时间为现在，标为应请求的定位
		server.signed("/loc/currentIndex", call -> {
			Store.Device d = call.device(store);
			Map<String, Object> last = last(d);
			if (last == null) {
				throw new WatchServer.ApiError(NO_POSITION);
			}
			Map<String, Object> fix = new LinkedHashMap<String, Object>(last);
			fix.put("positionTime", System.currentTimeMillis() / 1000);
			fix.put("requested", true);
			add(d, fix);
			return WatchServer.map("location", fix);
		});
		// 一天的位置：tfrom <= positionTime < tto（秒）
		server.signed("/loc/list", call -> {
			Store.Device d = call.device(store);
			long from = Long.parseLong(call.get("tfrom"));
			long to = Long.parseLong(call.get("tto"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : d.locations) {
				long t = ((Number) p.get("positionTime")).longValue();
				if (t >= from && t < to) {
					list.add(WatchServer.map("lat", p.get("lat"), "lng", p.get("lng"), "location", p.get("address"),
							"positionTime", t, "deviceId", Integer.valueOf(d.id), "positionType", p.get("positionType"),
							"accuracy", p.get("accuracy"), "stepCount", p.get("stepCount")));
				}
			}
			return WatchServer.map("locations", list);
		});
		// 监听：手表回拨到家长的手机
		server.signed("/device/monitor", call -> {
			call.device(store).commands.add("monitor:" + call.account.phone);
			return null;
		});
		// Imitates Google's reverse geocoding but does less: only latlng and language are read, so
		// a missing API key passes, where Google answers REQUEST_DENIED; at most one result comes
		// back, holding only formatted_address, where Google's results also carry
		// address_components, geometry and place_id; and a point far from every known place still
		// gets status OK with its coordinates as the address, where Google may answer
		// ZERO_RESULTS.
		server.open("/maps/api/geocode/json", call -> {
			String[] latlng = call.opt("latlng", "").split(",");
			List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
			try {
				double lat = Double.parseDouble(latlng[0]);
				double lng = Double.parseDouble(latlng[1]);
				Object[] place = near(lat, lng);
				int name = call.opt("language", "").startsWith("zh") ? 0 : 1;
				results.add(WatchServer.map("formatted_address", place != null ? place[name]
						: String.format(Locale.US, "%.5f,%.5f", lat, lng)));
			} catch (RuntimeException e) {
				return new WatchServer.RawAnswer(WatchServer.map("status", "INVALID_REQUEST", "results", results));
			}
			return new WatchServer.RawAnswer(WatchServer.map("status", "OK", "results", results));
		});
	}

	/** A position the watch reports (/standin/location): sn, lat, lng [, power, time, steps, type, accuracy]. */
	static Map<String, Object> report(Store.Device d, WatchServer.Call call) throws WatchServer.ApiError {
		double lat = Double.parseDouble(call.get("lat"));
		double lng = Double.parseDouble(call.get("lng"));
		Object[] place = near(lat, lng);
		Map<String, Object> p = WatchServer.map("lat", lat, "lng", lng,
				"positionTime", Long.parseLong(call.opt("time", String.valueOf(System.currentTimeMillis() / 1000))),
				"power", Integer.parseInt(call.opt("power", "100")), "accuracy", call.opt("accuracy", "10"),
				"positionType", call.opt("type", "GPS"), "address", place == null ? null : place[0],
				"stepCount", Integer.parseInt(call.opt("steps", "0")));
		add(d, p);
		return p;
	}

	/** Keeps the positions in time order. */
	private static void add(Store.Device d, Map<String, Object> p) {
		long t = ((Number) p.get("positionTime")).longValue();
		int i = d.locations.size();
		while (i > 0 && ((Number) d.locations.get(i - 1).get("positionTime")).longValue() > t) {
			i--;
		}
		d.locations.add(i, p);
	}

	private static Map<String, Object> last(Store.Device d) {
		return d.locations.isEmpty() ? null : d.locations.get(d.locations.size() - 1);
	}

	private static Object[] near(double lat, double lng) {
		for (Object[] place : PLACES) {
			double dLat = Math.toRadians(lat - (Double) place[2]);
			double dLng = Math.toRadians(lng - (Double) place[3]) * Math.cos(Math.toRadians(lat));
			if (6371 * Math.sqrt(dLat * dLat + dLng * dLng) < NEAR_KM) {
				return place;
			}
		}
		return null;
	}
}
