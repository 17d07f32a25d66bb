/*
 * Part of the stand-in server (see WatchServer): settings, e-mail, feedback and position mode;
 * the system constants (the website and the service mail);
 * the update package, and the server list the app's fastest-server probe reads.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

class SettingsApi {
	static final int BAD_EMAIL = 150;
	/** The support mailbox: feedback is forwarded there (read it through /standin/mail). */
	static final String SERVICE_MAIL = "service@watchmaker.example";
	/** The watch reports its position every heartCycle seconds until the app sets another. */
	static final long DEFAULT_HEART_CYCLE = 600;
	/** Activation codes mailed to an address, by code. */
	private final Map<String, Store.Account> activations = new LinkedHashMap<String, Store.Account>();
	private final Map<String, Long> heartCycles = new LinkedHashMap<String, Long>();

	void install(final WatchServer server) {
		final Store store = server.store;
		store.files.put("/download/watch.apk", new Store.Binary("application/vnd.android.package-archive",
				"Velneren watch update package".getBytes(StandardCharsets.UTF_8)));
		server.signed("/user/email", call -> {
			String email = call.get("email");
			if (!call.account.password.equals(call.get("password"))) {
				throw new WatchServer.ApiError(AccountApi.WRONG_PASSWORD);
			}
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new WatchServer.ApiError(BAD_EMAIL);
			}
			call.account.email = email;
			call.account.emailActive = false;
			return WatchServer.map("email", email);
		});
		// 发激活邮件：邮件里是激活链接，打开链接后邮箱激活
		server.signed("/user/activeEmail", call -> {
			if (call.account.email == null || call.account.email.isEmpty()) {
				throw new WatchServer.ApiError(AccountApi.NO_EMAIL);
			}
			String code = Store.randomToken();
			activations.put(code, call.account);
			store.mails.put(call.account.email, server.baseUrl() + "/user/activate?code=" + code);
			return null;
		});
		server.open("/user/activate", call -> {
			Store.Account account = activations.remove(call.get("code"));
			if (account == null) {
				throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
			}
			account.emailActive = true;
			return WatchServer.map("email", account.email);
		});
		server.signed("/system/config/list", call -> WatchServer.map("website", server.baseUrl(), "serviceMail", SERVICE_MAIL));
		server.signed("/feedback/add", call -> {
			Map<?, ?> feedback = parse(call.get("feedback"));
			if (feedback.get("type") == null || feedback.get("content") == null) {
				throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
			}
			store.mails.put(SERVICE_MAIL, call.account.phone + " [" + feedback.get("type") + "] " + feedback.get("content"));
			return null;
		});
		server.signed("/device/configinfo", call -> {
			Long cycle = heartCycles.get(call.device(store).id);
			return WatchServer.map("deviceConfig", WatchServer.map("heartCycle",
					cycle == null ? DEFAULT_HEART_CYCLE : cycle));
		});
		server.signed("/device/config", call -> {
			Store.Device d = call.device(store);
			Object cycle = parse(call.get("config")).get("heartCycle");
			if (cycle == null) {
				throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
			}
			heartCycles.put(d.id, Long.valueOf(String.valueOf(cycle)));
			d.commands.add("heartCycle:" + cycle);
			return null;
		});
		// 服务器列表（测速服务读取）：每项是不带 http:// 的主机；/down 是网关后已停止的服务器
		server.open("/server.json", call -> {
			String host = server.baseUrl().substring("http://".length());
			return new WatchServer.RawAnswer(Arrays.asList(host + "/down", host));
		});
		// 测速服务探测的主机根路径
		server.open("/", call -> new WatchServer.RawAnswer(WatchServer.map("server", "standin")));
	}

	private static Map<?, ?> parse(String json) throws WatchServer.ApiError {
		try {
			return WatchServer.JSON.readValue(json, Map.class);
		} catch (java.io.IOException e) {
			throw new WatchServer.ApiError(WatchServer.MISSING_PARAM);
		}
	}
}
