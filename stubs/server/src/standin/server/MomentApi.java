/*
 * Part of the stand-in server (see WatchServer): the moments parents publish (Store.topics) —
 * the list (all, near a place, or the caller's own), likes, comments, reports and deleting
 * one's own — and the user's head image (USER_HEAD_IMAGE), shown beside their moments and
 * comments. A moment with a report is "under review" (status 2) and still listed.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class MomentApi {
	static final int TOPIC_GONE = 170;
	static final int NOT_YOURS = 171;
	static final int REPORTED = 172;
	static final List<String> REPORT_TYPES = Arrays.asList("vulgar_harassment", "violent_pornography",
			"Rumors_information", "others");
	private static long nextId = 90001;

	/** A moment: who posted it and when, its text and picture, and what others did with it. */
	static class Topic {
		long id;
		String uid;
		String content;
		/** The picture's path ("topic/image/<id>.png", its thumbnail under topic/thumb/), or null. */
		String image;
		long time;
		double lat;
		double lng;
		final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		final Set<String> likers = new LinkedHashSet<String>();
		final Set<String> reporters = new LinkedHashSet<String>();
	}

	void install(final WatchServer server) {
		final Store store = server.store;
		// 动态列表: type=me 自己的, near 附近 (lat/lng 10 公里内), 其他为全部; 新的在前, page={"size":n,"endId":id} 取更早的
		server.signed("/topic/list", call -> {
			String type = call.get("type");
			JsonNode page = page(call);
			int size = page.path("size").asInt(10);
			long endId = page.path("endId").asLong(Long.MAX_VALUE);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = store.topics.size() - 1; i >= 0 && list.size() < size; i--) {
				Topic t = store.topics.get(i);
				boolean shown = "me".equals(type) ? t.uid.equals(call.account.uid) : !"near".equals(type) || near(t, call);
				if (t.id < endId && shown) {
					list.add(json(server, t, call.account));
				}
			}
			return WatchServer.map("topics", list);
		});
		// 赞 / 取消赞
		server.signed("/topic/like", call -> {
			Topic t = topic(store, call);
			if (!t.likers.remove(call.account.uid)) {
				t.likers.add(call.account.uid);
			}
			return WatchServer.map("likeNum", t.likers.size(), "youLike", t.likers.contains(call.account.uid));
		});
		// 评论列表: 先发的在前, page={"startId":id,"size":n} 取之后的
		server.signed("/topic/comment/list", call -> {
			Topic t = topic(store, call);
			JsonNode page = page(call);
			int size = page.path("size").asInt(10);
			long startId = page.path("startId").asLong(0);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : t.comments) {
				if ((Long) c.get("id") > startId && list.size() < size) {
					Map<String, Object> json = WatchServer.map("id", c.get("id"), "content", c.get("content"),
							"commentTime", c.get("commentTime"), "parentId", 0, "level", 0);
					json.put("commentPerson", name(store.accountsByUid.get(c.get("uid"))));
					json.put("commentPersonHeadImage", head(server, (String) c.get("uid")));
					list.add(json);
				}
			}
			return WatchServer.map("topicComments", list);
		});
		server.signed("/topic/comment/pub", call -> {
			Topic t = topic(store, call);
			long id = nextId++;
			t.comments.add(WatchServer.map("id", id, "uid", call.account.uid, "content", call.get("content"),
					"commentTime", System.currentTimeMillis() / 1000));
			return WatchServer.map("id", id);
		});
		// 举报: 每人每条一次, 理由为四种之一
		server.signed("/topic/complaint", call -> {
			Topic t = topic(store, call);
			if (!REPORT_TYPES.contains(call.get("type"))) {
				throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
			}
			if (!t.reporters.add(call.account.uid)) {
				throw new WatchServer.ApiError(REPORTED);
			}
			return WatchServer.map("complaintNum", t.reporters.size());
		});
		server.signed("/topic/del", call -> {
			Topic t = topic(store, call);
			if (!t.uid.equals(call.account.uid)) {
				throw new WatchServer.ApiError(NOT_YOURS);
			}
			store.topics.remove(t);
			return null;
		});
		// 用户头像 (表单文件 image)
		server.signed("/user/image", call -> {
			byte[] image = call.files.get("image");
			if (image == null) {
				throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
			}
			store.files.put("/user/image/" + call.account.uid, new Store.Binary("image/jpeg", image));
			return WatchServer.map("headImage", head(server, call.account.uid));
		});
	}

	/** A parent publishes a moment (with a picture and its thumbnail when image is true); returns it as the poster lists it. */
	static Map<String, Object> publish(WatchServer server, Store.Account from, String content, boolean image,
			double lat, double lng) {
		Topic t = new Topic();
		t.id = nextId++;
		t.uid = from.uid;
		t.content = content;
		t.time = System.currentTimeMillis() / 1000;
		t.lat = lat;
		t.lng = lng;
		if (image) {
			t.image = "topic/image/" + t.id + ".png";
			server.store.files.put("/" + t.image, png(480, 360));
			server.store.files.put("/topic/thumb/" + t.id + ".png", png(160, 120));
		}
		server.store.topics.add(t);
		return json(server, t, from);
	}

	/** A moment as the app reads it (CheckFindMomentBean), for the given viewer. */
	private static Map<String, Object> json(WatchServer server, Topic t, Store.Account viewer) {
		Store.Account poster = server.store.accountsByUid.get(t.uid);
		Map<String, Object> json = WatchServer.map("id", t.id, "content", t.content, "publishTime", t.time,
				"lat", t.lat, "lng", t.lng, "showAddr", false, "advise", 0, "areaCode", poster.areaCode);
		json.put("imageUrl", t.image == null ? null : server.baseUrl() + "/" + t.image);
		json.put("thumbnailUrl", t.image == null ? null : server.baseUrl() + "/" + t.image.replace("/image/", "/thumb/"));
		json.put("thumbnailSize", t.image == null ? null : "160*120");
		json.put("postPerson", name(poster));
		json.put("postPersonHeadImage", head(server, t.uid));
		json.put("likeNum", t.likers.size());
		json.put("youLike", t.likers.contains(viewer.uid));
		json.put("commentNum", t.comments.size());
		json.put("complaintNum", t.reporters.size());
		json.put("status", t.reporters.isEmpty() ? 1 : 2);
		return json;
	}

	private static Topic topic(Store store, WatchServer.Call call) throws WatchServer.ApiError {
		long id = Long.parseLong(call.get("tid"));
		for (Topic t : store.topics) {
			if (t.id == id) {
				return t;
			}
		}
		throw new WatchServer.ApiError(TOPIC_GONE);
	}

	private static JsonNode page(WatchServer.Call call) throws WatchServer.ApiError {
		try {
			return WatchServer.JSON.readTree(call.opt("page", "{}"));
		} catch (Exception e) {
			throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
		}
	}

	/** Within 10 km of the caller's lat/lng. */
	private static boolean near(Topic t, WatchServer.Call call) throws WatchServer.ApiError {
		double lat = Double.parseDouble(call.get("lat"));
		double lng = Double.parseDouble(call.get("lng"));
		double dx = Math.toRadians(t.lng - lng) * Math.cos(Math.toRadians((t.lat + lat) / 2));
		double dy = Math.toRadians(t.lat - lat);
		return 6371 * Math.sqrt(dx * dx + dy * dy) < 10;
	}

	/** Others see a parent by the phone number with its middle digits hidden: 138****0001. */
	private static String name(Store.Account account) {
		String phone = account.phone;
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	private static String head(WatchServer server, String uid) {
		return server.store.files.containsKey("/user/image/" + uid) ? server.baseUrl() + "/user/image/" + uid : "";
	}

	private static Store.Binary png(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xf4a259));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return new Store.Binary("image/png", out.toByteArray());
	}
}
