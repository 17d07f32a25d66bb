/*
 * Part of the stand-in server (see WatchServer): the family group chat of a watch — every
 * member who has joined the watch reads and writes it (Store.Device.familyMessages). A new
 * message is pushed (FAMILY_MSG) to the other members; a picture is served at "/" + content.
 */
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

class FamilyChatApi {
	private static long nextId = 70001;

	void install(final WatchServer server) {
		final Store store = server.store;
		server.signed("/family/msg/list", call -> WatchServer.map("messages", joined(store, call).familyMessages));
		server.signed("/family/msg/pub/text", call -> WatchServer.map("id",
				add(store, joined(store, call), call.account, "text", call.get("content"), "0").get("id")));
	}

	/** The watch named by did, which the caller must have joined. */
	private static Store.Device joined(Store store, WatchServer.Call call) throws WatchServer.ApiError {
		Store.Device d = call.device(store);
		if (d.member(call.account.uid).state != 1) {
			throw new WatchServer.ApiError(Store.DEVICE_GONE);
		}
		return d;
	}

	/** Keeps one message of a member and pushes FAMILY_MSG to the others. */
	static Map<String, Object> add(Store store, Store.Device d, Store.Account from, String type, String content,
			String length) throws WatchServer.ApiError {
		long time = System.currentTimeMillis() / 1000;
		Map<String, Object> message = WatchServer.map("id", nextId++, "userId", from.uid, "deviceId", d.id,
				"type", type, "content", content, "length", length, "sendTime", time, "headImage", "");
		d.familyMessages.add(message);
		PushApi.push(store, d, from.uid, "FAMILY_MSG", "", 0, 0, "", time);
		return message;
	}

	/** A member's picture: a small one-colour PNG, served by the server. */
	static Map<String, Object> addImage(Store store, Store.Device d, Store.Account from) throws WatchServer.ApiError {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x3f88c5));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		String path = "family/image/" + nextId + ".png";
		store.files.put("/" + path, new Store.Binary("image/png", png.toByteArray()));
		return add(store, d, from, "image", path, "160*120");
	}
}
