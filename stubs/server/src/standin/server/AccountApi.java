/*
 * Part of the stand-in server (see WatchServer): registration, login, password reset, the
 * update check and the account e-mail state.
 */
package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountApi {
	static final int PHONE_REGISTERED = 101;
	static final int WRONG_CODE = 102;
	static final int NO_ACCOUNT = 103;
	static final int WRONG_PASSWORD = 104;
	static final int NO_EMAIL = 156;
	/** The newest app version the server offers (VERSION_LAST); the build's own is 1. */
	public static int latestVersionCode = 1;
	public static boolean forceUpdate = false;

	void install(final WatchServer server) {
		final Store store = server.store;
		// 测试用：清除号码的注册和验证码，号码可以重新注册
		server.open("/testUser/clearCode", call -> {
			String phone = call.get("phone");
			Store.Account account = store.accountsByPhone.remove(phone);
			if (account != null) {
				store.accountsByUid.remove(account.uid);
			}
			store.smsCodes.remove(phone);
			return null;
		});
		server.open("/user/validate", call -> {
			String phone = call.get("phone");
			if (store.accountsByPhone.containsKey(phone)) {
				throw new WatchServer.ApiError(PHONE_REGISTERED);
			}
			store.smsCodes.put(phone, Store.randomDigits(6));
			return null;
		});
		server.open("/user/password", call -> {
			String phone = call.get("phone");
			String code = call.get("code");
			if (store.accountsByPhone.containsKey(phone)) {
				throw new WatchServer.ApiError(PHONE_REGISTERED);
			}
			if (!code.equals(store.smsCodes.get(phone))) {
				throw new WatchServer.ApiError(WRONG_CODE);
			}
			store.smsCodes.remove(phone);
			store.addAccount(phone, call.opt("areaCode", "86"), call.get("password"), call.opt("email", ""));
			return null;
		});
		// 找回密码：新密码发到账号邮箱（邮件可在 /standin/mail 读到）
		server.open("/user/repassword", call -> {
			Store.Account account = store.accountsByPhone.get(call.get("phone"));
			if (account == null) {
				throw new WatchServer.ApiError(NO_ACCOUNT);
			}
			if (account.email == null || account.email.isEmpty()) {
				throw new WatchServer.ApiError(NO_EMAIL);
			}
			String newPassword = Store.randomDigits(6);
			account.password = WatchServer.md5(newPassword);
			store.mails.put(account.email, newPassword);
			return WatchServer.map("email", account.email);
		});
		server.open("/user/login", call -> {
			Store.Account account = store.accountsByPhone.get(call.get("phone"));
			if (account == null) {
				throw new WatchServer.ApiError(NO_ACCOUNT);
			}
			if (!account.password.equals(call.get("password"))) {
				throw new WatchServer.ApiError(WRONG_PASSWORD);
			}
			account.token = Store.randomToken();
			account.tokenTime = System.currentTimeMillis() / 1000;
			account.keywords.clear();
			Map<String, Object> keywords = new LinkedHashMap<String, Object>();
			for (String path : server.signedPaths()) {
				String keyword = Store.randomToken().substring(0, 8);
				account.keywords.put(path, keyword);
				keywords.put(path, keyword);
			}
			String currentBid = "";
			if (!store.devicesOf(account).isEmpty()) {
				currentBid = store.devicesOf(account).get(0).id;
			}
			return WatchServer.map("token", account.token, "uid", account.uid, "tokenExpire", Store.TOKEN_EXPIRE,
					"urlKeyWords", keywords, "currentBid", currentBid, "areaCode", account.areaCode,
					"email", account.email, "emailActive", account.emailActive);
		});
		server.signed("/version/last", call -> WatchServer.map("version", WatchServer.map("versionCode", latestVersionCode,
				"forceUpdate", forceUpdate, "downloadUrl", server.baseUrl() + "/download/watch.apk")));
		server.signed("/user/emailStatus", call -> WatchServer.map("email", call.account.email,
				"emailActive", call.account.emailActive));
	}
}
