/*
 * Part of the stand-in server (see WatchServer): the extra paths under /standin/ through which
 * the start, the tests and a person do what a phone network or a watch would do — read the
 * verification code "sent" by SMS, read a "sent" mail, make a new watch. Answers are plain JSON.
 */
package standin.server;

import java.util.Map;

class WatchSimulator {

	void install(final WatchServer server) {
		final Store store = server.store;
		server.open("/standin/code", call -> new WatchServer.RawAnswer(
				WatchServer.map("code", store.smsCodes.get(call.get("phone")))));
		server.open("/standin/mail", call -> new WatchServer.RawAnswer(
				WatchServer.map("text", store.mails.get(call.get("email")))));
		// 出厂一块手表：设备号和手表里的SIM卡号
		server.open("/standin/device", call -> {
			Store.Device d = store.devicesBySn.get(call.get("sn"));
			if (d == null) {
				d = store.addDevice(call.get("sn"), call.opt("phone", ""));
			}
			return new WatchServer.RawAnswer(WatchServer.map("id", d.id, "sn", d.sn));
		});
		// 宝贝页：运营商记下手表卡用掉的通话秒数和流量字节
		server.open("/standin/simUse", call -> {
			Store.Device d = watch(store, call);
			d.simVoiceSeconds += Long.parseLong(call.opt("voiceSeconds", "0"));
			d.simDataBytes += Long.parseLong(call.opt("dataBytes", "0"));
			return new WatchServer.RawAnswer(BabyApi.planOf(d));
		});
		// 地图：手表上报一个位置（lat, lng，可带 power、time(秒)、steps(当天步数)、type、accuracy）
		server.open("/standin/location", call -> {
			Store.Device d = store.devicesBySn.get(call.get("sn"));
			if (d == null) {
				throw new WatchServer.ApiError(105);
			}
			return new WatchServer.RawAnswer(LocationApi.report(d, call));
		});
		// 聊天：手表发来文字 (text=..) 或语音 (表单文件 content, 可带 length=秒数)
		server.open("/standin/msg", call -> {
			Store.Device d = store.devicesBySn.get(call.get("sn"));
			if (d == null) {
				throw new WatchServer.ApiError(105);
			}
			byte[] voice = call.files.get("content");
			Map<String, Object> message = ChatApi.add(store, d, ChatApi.FROM_WATCH, d.adminUid,
					voice == null ? call.get("text") : null, voice, call.opt("length", "0"));
			PushApi.push(store, d, null, "DEVICE_MSG", "", 0, 0, "", System.currentTimeMillis() / 1000);
			return new WatchServer.RawAnswer(message);
		});
		// 报警和消息：手表报警 (sn, type=报警类型, args=逗号分隔的参数, 可选 lat/lng/addr)，同时推送给家人
		server.open("/standin/alert", call -> {
			Map<String, Object> alert = AlertApi.raise(store, call);
			@SuppressWarnings("unchecked")
			Map<String, Object> at = (Map<String, Object>) alert.get("location");
			PushApi.push(store, watch(store, call), null, call.get("type"), call.opt("args", ""), (Double) at.get("lat"),
					(Double) at.get("lng"), String.valueOf(at.get("location")), (Long) at.get("positionTime"));
			return new WatchServer.RawAnswer(alert);
		});
		// 推送: 邀请等其他推送 (sn, type=locKey, args=逗号分隔的参数, 宝贝昵称自动放在最前, 可选 lat/lng/addr),
		// 发给关注这块手表、已上传 ClientID 的家人
		server.open("/standin/push", call -> new WatchServer.RawAnswer(WatchServer.map("sent",
				PushApi.push(store, watch(store, call), null, call.get("type"), call.opt("args", ""),
						Double.parseDouble(call.opt("lat", "0")), Double.parseDouble(call.opt("lng", "0")), call.opt("addr", ""),
						System.currentTimeMillis() / 1000))));
		// 家庭圈: 家人 (phone) 在手表 sn 的家庭圈里发文字 (text=..) 或一张图片 (image=1)
		server.open("/standin/family", call -> {
			Store.Device d = watch(store, call);
			Store.Account from = store.accountsByPhone.get(call.get("phone"));
			if (from == null || d.member(from.uid) == null) {
				throw new WatchServer.ApiError(Store.DEVICE_GONE);
			}
			return new WatchServer.RawAnswer(call.params.containsKey("image") ? FamilyChatApi.addImage(store, d, from)
					: FamilyChatApi.add(store, d, from, "text", call.get("text"), "0"));
		});
		// 动态: 家长 (phone) 发一条动态 (text=.., 可带 image=1 配图, lat/lng 位置)
		server.open("/standin/topic", call -> {
			Store.Account from = store.accountsByPhone.get(call.get("phone"));
			if (from == null) {
				throw new WatchServer.ApiError(AccountApi.NO_ACCOUNT);
			}
			return new WatchServer.RawAnswer(MomentApi.publish(server, from, call.get("text"), call.params.containsKey("image"),
					Double.parseDouble(call.opt("lat", "0")), Double.parseDouble(call.opt("lng", "0"))));
		});
	}

	private static Store.Device watch(Store store, WatchServer.Call call) throws WatchServer.ApiError {
		Store.Device d = store.devicesBySn.get(call.get("sn"));
		if (d == null) {
			throw new WatchServer.ApiError(105);
		}
		return d;
	}
}
