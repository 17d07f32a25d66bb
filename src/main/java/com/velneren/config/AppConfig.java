/*
 * Keeps app settings in two write-back caches: setDBValue and setFileValue only stage values in
 * memory. flush writes staged file values to SharedPreferences, and writes staged DB values into
 * the map given to initDBConfig plus one database update. Reads go through the same caches, and
 * getDBValue and getFileValue fall back to a flush and a second lookup when a key is missing.
 * Request URL settings are also pushed into both HttpURLConstant.RequestUrl tables, both when set
 * with REQUEST_URL and when initFileConfig loads keys holding "/". Set the context and call
 * initDBConfig before relying on persistence, since flush skips each store until its target
 * exists.
 */
package com.velneren.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.pellenor.database.service.ApplicationDatabaseService;
import com.velneren.util.DataConvertUtils;
import com.network.http.HttpURLConstant;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppConfig {
	/**
	 * Created eagerly at class load, so getInstance hands the same object to every caller.
	 */
	private static final AppConfig appConfig = new AppConfig();

	public static enum FileConfigType {
		REQUEST_URL
	}

	String TAG = AppConfig.class.getSimpleName();
	private Context context;
	private Map<String, String> map; // 从数据缓存中读取
	private SharedPreferences sharedPreferences;
	/**
	 * Staged DB values; while no map is set, getDBValue reads straight from here.
	 */
	private final Map<String, String> dbConfigCache = new HashMap<String, String>();// 缓存要存储到数据库里面的configs
	private final Map<String, String> fileConfigCache = new HashMap<String, String>();// 缓存要存储到文件里面的configs

	/**
	 * 保存到文件中并且同时保存到内存中
	 */
	public AppConfig setFileValue(String key, String value,
			FileConfigType fileConfigType) {
		if (FileConfigType.REQUEST_URL.equals(fileConfigType)) { // 如果要配置URL路径，需要保存到内存中。
			HttpURLConstant.RequestUrl.setKeywords(key, value);
			com.http.utils.HttpURLConstant.RequestUrl.setKeywords(key, value);
		}
		return setFileValue(key, value);
	}

	/**
	 * A later put of the same key overwrites an earlier one; nothing reaches SharedPreferences
	 * until flush.
	 */
	public AppConfig setFileValue(String key, String value) {
		fileConfigCache.put(key, value);
		return this;
	}

	/**
	 * 通过key获取value,
	 * 
	 * @param key
	 * @return 获取不到数据，会先把缓存写入后再读取一次，如还不行，会返回null
	 */
	public String getDBValue(String key) {
		String objStr;
		if (map == null) {
			Log.e("what", "getDbValue.map==null----dbConfigCache.get(key)="
					+ dbConfigCache.get(key));
			objStr = dbConfigCache.get(key);
		} else {
			objStr = map.get(key);
			if (objStr == null) { // map中没有，先把缓存写入map再取
				Log.e(TAG, "map!=null=============map.get(key)" + "    " + key
						+ ":" + map.get(key));
				// flush also persists any staged file values as a side effect.
				flush();
				objStr = map.get(key); // 需要再次取一次值
			}
		}
		return objStr;
	}

	/**
	 * 通过key从文件中获取value
	 * 
	 * @param key
	 * @return 获取不到数据，会从文件中重新从读取一次，如还不行，会返回空字符串
	 */
	public String getFileValue(String key) {
		if (sharedPreferences == null) {
			Log.e("AppConfig", "sharedPreferences==null  =========   "
					+ "去初始化SharedPreferences");
			// Lazily binds the private "appconfig" preferences when a context has already been
			// set.
			if (context != null) {
				SharedPreferences configSharePre = context
						.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
				initFileConfig(configSharePre);
			} else {
				Log.e(TAG, "context==null");
			}
		}
		if (sharedPreferences == null) {
			String cached = fileConfigCache.get(key);
			return cached == null ? "" : cached;
		}
		String objStr = sharedPreferences.getString(key, null);
		if (objStr == null) {
			// apply updates the in-memory preferences at once, so the re-read right after sees the
			// values just flushed.
			flush();
			objStr = sharedPreferences.getString(key, "");
		}
		return objStr;
	}

	public void initDBConfig(Map<String, String> dbmap) {
		map = dbmap;
	}

	/**
	 * 并且同时保存到内存中
	 */
	public AppConfig setDBValue(String key, String value) {
		if (TextUtils.isEmpty(value)) {
			Log.e(TAG, "setDBValue  key=" + key + "  value=" + value);
		}
		dbConfigCache.put(key, value);

		return this;
	}

	public void initFileConfig(SharedPreferences sharedPreferences) {
		// Only the first non-null preferences object is accepted; later calls are ignored.
		if (this.sharedPreferences != null || sharedPreferences == null) {
			return;
		} else {
			this.sharedPreferences = sharedPreferences;
			Map<String, ?> map = sharedPreferences.getAll();
			if (map.isEmpty()) {
				return;
			}
			Set<String> ks = map.keySet();
			for (String key : ks) {
				if (key.indexOf("/") != -1) {
					HttpURLConstant.RequestUrl.setKeywords(key, map.get(key).toString());
					com.http.utils.HttpURLConstant.RequestUrl.setKeywords(key, map.get(key).toString());
				}
			}
		}
	}

	/**
	 * 保存缓存里面的信息
	 */
	public void flush() {

		if (!fileConfigCache.isEmpty() && sharedPreferences != null) {// 保存到文件里面去
			SharedPreferences.Editor editor = sharedPreferences.edit();
			Set<String> ks = fileConfigCache.keySet();
			for (String key : ks) {
				editor.putString(key, fileConfigCache.get(key));
			}
			editor.apply();
			fileConfigCache.clear();
		}
		ContentValues values = null;
		// With no map yet, staged DB values are kept for a later flush.
		if (!dbConfigCache.isEmpty() && map != null) {
			Set<String> ks = dbConfigCache.keySet();
			for (String key : ks) {
				String newVal = dbConfigCache.get(key);
				String oldVal = map.get(key);
				// Example: map {a=1}, staged {a=1, b=2}: a is skipped, b differs from null, so map
				// gains b=2 and values holds only b, giving one update call.
				if (!newVal.equals(oldVal)) {// 更新数据
					if (values == null) {
						values = new ContentValues();
					}
					map.put(key, newVal);
					values.put(key, newVal);
				}
			}
			if (values != null)// 至少一个数据不相等，需要更新
			{
				ApplicationDatabaseService<?> ads = new ApplicationDatabaseService<>(
						context);
				ads.updateRecord(values, null, null);
			}
			dbConfigCache.clear();
		}
	}

	public static AppConfig getInstance() {
		if (appConfig == null) {
			Log.e("AppConfig", "appConfig==null");
		}
		return appConfig;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public static long getUserId() {
		String uid = AppConfig.getInstance().getDBValue("FamilyUserId");

		return DataConvertUtils.toLong(uid);
	}

}
