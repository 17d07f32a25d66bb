/*
 * Keeps the logged-in session values in memory for the process and makes itself reachable through
 * a static instance that is set as early as attachBaseContext. It also initializes the image
 * loader in onCreate. getCacheData and putCacheData map outside key names onto the stores the
 * login screen writes: babyId goes to AppConfig's database value, currentAccount and areaCode go
 * to the appconfig preferences, and every other key goes to KEY_DATA, with a few keys renamed.
 */
package com.velneren.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velneren.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用程序：保存当前登录账号、通用参数、token、用户ID和当前宝贝ID
 */
public class VelnerenWatchApplication extends Application {
	private static VelnerenWatchApplication instance;
	private String accountNum;
	private String commonParams;
	private String token;
	private String uid;
	private String currentBid;
	private String geTuiClientId;

	// 在 onCreate 之前就有实例: 清单里的推送接收器可能在应用的 onCreate 之前被创建并收到广播
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Universal Image Loader must be initialized before its first use, so this is done once
		// here with the default configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static VelnerenWatchApplication getInstance() {
		return instance;
	}

	/**
	 * 当前安装包的版本名，取不到时返回空字符串
	 */
	public static String getAppVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// The package's versionName can be null, so it is normalized to an empty string.
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(String accountNum) {
		this.accountNum = accountNum;
	}

	public String getCommonParams() {
		return commonParams;
	}

	public void setCommonParams(String commonParams) {
		this.commonParams = commonParams;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCurrentBid(String currentBid) {
		this.currentBid = currentBid;
	}

	public void setGeTuiClientId(String geTuiClientId) {
		this.geTuiClientId = geTuiClientId;
	}

	/**
	 * 版本C的缓存键, 读登录时保存的同一个值: uid、token 在 KEY_DATA,
	 * currentAccount (退出后为 "LOGOUT")、areaCode 在 appconfig, babyId 为当前宝贝
	 */
	public String getCacheData(String key) {
		if ("babyId".equals(key)) {
			return AppConfig.getInstance().getDBValue("CurrentBabyId");
		}
		if ("commonParams".equals(key)) {
			// "imei=..&av=..&et=" 转成 JSON, 空值(et)不带
			Map<String, String> params = new LinkedHashMap<String, String>();
			// Example: "imei=123&av=2.0&et=" splits into three pairs, and et= is dropped because
			// nothing follows '=', giving {"imei":"123","av":"2.0"}. A pair with no '=' is also
			// dropped, so an empty stored value yields {}.
			for (String pair : cache("commonParams").getString("commonParams", "").split("&")) {
				int eq = pair.indexOf('=');
				// eq > 0 rejects a pair with an empty key, and eq < length - 1 rejects one with an
				// empty value; a value that itself contains '=' keeps everything after the first
				// '='.
				if (eq > 0 && eq < pair.length() - 1) {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			return JSON.toJSONString(params);
		}
		// Missing entries read as an empty string.
		return cache(key).getString(cacheKey(key), "");
	}

	public void putCacheData(Map<String, String> data) {
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if ("babyId".equals(entry.getKey())) {
				// babyId is written to the database config and flushed at once, not to
				// preferences, so getCacheData reads it back from the same place.
				AppConfig.getInstance().setDBValue("CurrentBabyId", entry.getValue()).flush();
			} else {
				// Each entry is committed separately and synchronously.
				cache(entry.getKey()).edit().putString(cacheKey(entry.getKey()), entry.getValue()).commit();
			}
		}
	}

	private SharedPreferences cache(String key) {
		// Only these two keys live in appconfig, where the login screen writes loginPhone and
		// AreaCode.
		if ("currentAccount".equals(key) || "areaCode".equals(key)) {
			return getSharedPreferences("appconfig", 0);
		}
		return getSharedPreferences("KEY_DATA", 0);
	}

	/**
	 * Renames outside keys to the names saveLogin uses: currentAccount to loginPhone, areaCode to
	 * AreaCode and token to Token; other keys, such as uid, pass through unchanged.
	 */
	private static String cacheKey(String key) {
		if ("currentAccount".equals(key)) {
			return "loginPhone";
		} else if ("areaCode".equals(key)) {
			return "AreaCode";
		} else if ("token".equals(key)) {
			return "Token";
		}
		return key;
	}
}
