/*
 * Part of the stand-in server (see WatchServer): the extra paths under /standin/ through which
 * the start, the tests and a person do what a phone network or a watch would do — read the
 * verification code "sent" by SMS, read a "sent" mail, make a new watch. Answers are plain JSON.
 */
package standin.server;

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
			Store.Device d = store.devicesBySn.get(call.get("sn"));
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
			return new WatchServer.RawAnswer(ChatApi.add(store, d, ChatApi.FROM_WATCH, d.adminUid,
					voice == null ? call.get("text") : null, voice, call.opt("length", "0")));
		});
		// 报警和消息：手表报警 (sn, type=报警类型, args=逗号分隔的参数, 可选 lat/lng/addr)
		server.open("/standin/alert", call -> new WatchServer.RawAnswer(AlertApi.raise(store, call)));
	}
}
