/*
 * Part of the stand-in server (see WatchServer): the baby page: profile, head image, watch controls, contacts, rewards, call plan.
 */
package standin.server;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BabyApi {
	/** ADD_FLOWER: no goal is set, or the goal is already reached. */
	static final int NO_FLOWER_LEFT = 137;
	/** The watch's phone book, by device id. */
	final Map<String, List<Map<String, Object>>> contacts = new LinkedHashMap<String, List<Map<String, Object>>>();
	private int nextContact = 1;
	private int nextImage = 1;

	void install(final WatchServer server) {
		final Store store = server.store;
		server.signed("/device/findWatch", call -> command(call.device(store), "findWatch"));
		server.signed("/device/shutdown", call -> {
			Store.Device d = admin(call, store);
			return command(d, "shutdown");
		});
		server.signed("/device/timezone", call -> command(call.device(store),
				"syncTime:" + call.get("timezone") + ":" + call.get("timeseconds")));
		// 解除绑定：管理员解绑时手表回到未绑定状态，家人全部解绑
		server.signed("/device/cancel", call -> {
			Store.Device d = call.device(store);
			if (call.account.uid.equals(d.adminUid)) {
				d.members.clear();
				d.adminUid = null;
			} else {
				d.members.remove(d.member(call.account.uid));
			}
			return null;
		});
		server.signed("/device/baby", call -> {
			Store.Device d = admin(call, store);
			Map<String, Object> baby = json(call.get("baby"));
			for (String key : new String[] { "nickName", "sex", "birthday", "bodyHeight", "bodyWeight", "grade", "address" }) {
				if (baby.get(key) != null) {
					d.baby.put(key, baby.get(key));
				}
			}
			return null;
		});
		// 宝贝头像：存下上传的图片，资料里记下它的地址
		server.signed("/device/baby/image", call -> {
			Store.Device d = call.device(store);
			byte[] image = call.files.get("image");
			if (image == null) {
				throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
			}
			String path = "/images/baby/" + d.id + "-" + nextImage++ + ".jpg";
			boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
			store.files.put(path, new Store.Binary(png ? "image/png" : "image/jpeg", image));
			d.baby.put("headImage", server.baseUrl() + path);
			return WatchServer.map("headImage", d.baby.get("headImage"));
		});
		server.signed("/device/contacts/list", call -> WatchServer.map("contacts", contactsOf(call.device(store))));
		// 新联系人的 id 为 0；带已有 id 时改写该联系人
		server.signed("/device/contacts/add", call -> {
			Store.Device d = call.device(store);
			Map<String, Object> sent = json(call.get("contact"));
			Map<String, Object> contact = find(d, String.valueOf(sent.get("id")));
			if (contact == null) {
				contact = WatchServer.map("id", nextContact++, "deviceId", Long.valueOf(d.id), "areaCode", "");
				contactsOf(d).add(contact);
			}
			contact.put("phone", call.get("phone"));
			contact.put("nickName", call.get("nickName"));
			return WatchServer.map("contact", contact);
		});
		server.signed("/device/contacts/del", call -> {
			Store.Device d = call.device(store);
			contactsOf(d).remove(find(d, call.get("cid")));
			return null;
		});
		server.signed("/device/baby/flower", call -> {
			Store.Device d = admin(call, store);
			Map<String, Object> flower = json(call.get("flower"));
			d.baby.put("flowerCount", ((Number) flower.get("flowerCount")).intValue());
			d.baby.put("rewards", String.valueOf(flower.get("rewards")));
			d.baby.put("flowerIndex", 0);
			return null;
		});
		server.signed("/device/baby/addFlower", call -> {
			Store.Device d = call.device(store);
			int count = ((Number) d.baby.get("flowerCount")).intValue();
			int index = ((Number) d.baby.get("flowerIndex")).intValue();
			if (count == 0 || index >= count) {
				throw new WatchServer.ApiError(NO_FLOWER_LEFT);
			}
			d.baby.put("flowerIndex", index + 1);
			command(d, "flower:" + (index + 1));
			return WatchServer.map("flowerCount", count, "flowerIndex", index + 1, "rewards", d.baby.get("rewards"));
		});
		// 套餐用量：只有运营商（+62）的手表卡有套餐，按 did 找手表的卡
		server.signed("/device/terminal", call -> {
			Map<String, Object> plan = planOf(call.device(store));
			return plan == null ? null : WatchServer.map("terminalUsage", plan);
		});
	}

	/** The SIM plan of a "+62" watch card this month, or null: 100 minutes, 50 MB, 100 SMS. */
	static Map<String, Object> planOf(Store.Device d) {
		if (!d.fullPhone.startsWith("+62")) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
		long start = c.getTimeInMillis();
		c.add(Calendar.MONTH, 1);
		return WatchServer.map("ratePlanName", "Kids Watch 100", "termStartDate", start, "termEndDate", c.getTimeInMillis() - 1000,
				"totalVoice", 6000, "totalVoiceUsage", String.valueOf(d.simVoiceSeconds), "totalData", 50 * 1024 * 1024,
				"totalDataUsage", d.simDataBytes, "totalSms", 100);
	}

	private List<Map<String, Object>> contactsOf(Store.Device d) {
		List<Map<String, Object>> list = contacts.get(d.id);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			contacts.put(d.id, list);
		}
		return list;
	}

	private Map<String, Object> find(Store.Device d, String id) {
		for (Map<String, Object> c : contactsOf(d)) {
			if (String.valueOf(c.get("id")).equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static Store.Device admin(WatchServer.Call call, Store store) throws WatchServer.ApiError {
		Store.Device d = call.device(store);
		if (!call.account.uid.equals(d.adminUid)) {
			throw new WatchServer.ApiError(107);
		}
		return d;
	}

	private static Map<String, Object> json(String text) throws WatchServer.ApiError {
		try {
			return WatchServer.JSON.readValue(text, new TypeReference<Map<String, Object>>() {
			});
		} catch (java.io.IOException e) {
			throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
		}
	}

	private static Object command(Store.Device d, String command) {
		d.commands.add(command);
		return null;
	}
}
