/*
 * Holds the current server base address and the table of API endpoints built on it.
 * SERVICE_URL_HEAD is static mutable state: either setTestUrl replaces it, and every
 * RequestUrl.getUrl call prepends its value at call time, so a switch affects all later requests.
 * COMMON_PARAMS holds a query string of device details that setCommonParams builds once. TEST_URLS
 * lets callers override the built-in address for a key before setTestUrl is called.
 */
package com.network.http;

import android.os.Environment;
import android.text.TextUtils;

public class HttpURLConstant {
	public static final String QMARK = "?";
	private static final String SERVICE_URL_HEADLE = "http://appapi.alpha.example";
	private static final String SERVICE_URL_HEADLE2 = "http://192.168.100.30:8080/appServer";
	private static final String SERVICE_URL_HEADLE3 = "http://testappapi.beta.example";
	private static final String SERVICE_URL_HEADHAI4 = "http://192.168.100.110:8080/appServer";
	private static final String SERVICE_URL_HEADHAI = "http://appapi.alpha.example";

	/**
	 * Computed once when the class loads, as the external storage root followed by /image.
	 */
	public static String FileImageSavePath = Environment
			.getExternalStorageDirectory().getPath()
			+ "/"+ "image";
	/**
	 * Null until set; the five-argument setter fills it only while it is null or empty.
	 */
	public static String COMMON_PARAMS = null;
	/**
	 * Base address used until setTestUrl changes it.
	 */
	private static String SERVICE_URL_HEAD = "http://appapi.beta.example";

	public static void setCommonParams(String imei, String m, String av, String os, String dpi) {
		// Only the first call takes effect; later calls change nothing unless the single-argument
		// setter has emptied the field.
		if(TextUtils.isEmpty(COMMON_PARAMS)){
			// imei is inserted as given while the other values pass through encode; os follows
			// android with no separator, e.g. os 10 gives os=android10, and the string ends with
			// an empty et= for callers to complete.
			COMMON_PARAMS = "imei="
					+ imei + "&av="
					+ encode(av) + "&os=android"
					+ encode(os)
					+ "&m=" + encode(m) + "&dpi="
					+ encode(dpi)
					+ "&et=";
		}
	}
	public static void setCommonParams(String COMMON_PARAMS) {
		HttpURLConstant.COMMON_PARAMS = COMMON_PARAMS;
	}
	/**
	 * Escapes only spaces and asterisks, e.g. "a b*" becomes "a%20b%2A"; other characters pass
	 * through, and null returns null.
	 */
	public static String encode(String value) {
		if (value != null) {
			value = value.replaceAll(" ", "%20").replaceAll("\\*", "%2A");
		}
		return value;
	}

	/**
	 * Addresses of one's own: one given here for a key replaces the fixed one above (e.g. a server
	 * on this machine); keys not given keep theirs.
	 */
	public static final java.util.Map<Integer, String> TEST_URLS = new java.util.HashMap<Integer, String>();

	/**
	 * Selects the server address by key; unknown keys leave it unchanged.
	 */
	public static void setTestUrl(int key){
		// Overrides take priority, so a key present in TEST_URLS never reaches the switch below.
		if (TEST_URLS.containsKey(key)) {
			SERVICE_URL_HEAD = TEST_URLS.get(key);
			return;
		}
		switch (key) {
			// Keys 0 and 1 select the same address.
			case 0:
			case 1:
				SERVICE_URL_HEAD = SERVICE_URL_HEADLE;
				break;
			case 2:
				SERVICE_URL_HEAD = SERVICE_URL_HEADLE2;
				break;
			case 3:
				SERVICE_URL_HEAD = SERVICE_URL_HEADLE3;
				break;
			case 4:
				SERVICE_URL_HEAD = SERVICE_URL_HEADHAI4;
				break;

			// Key 111 restores the same address as the initial default.
			case 111:
				SERVICE_URL_HEAD = "http://appapi.beta.example";
				break;
			default:
				break;
		}
	}

	public static void resetRequestUrl(){
	}
	/**
	 * Each endpoint path starts with "/", so urlHead should not end with a slash.
	 */
	public static void setTestUrl(String urlHead){
		SERVICE_URL_HEAD = urlHead;
	}
	public static String getServiceUrlHead(){
		return SERVICE_URL_HEAD;
	}
	/**
	 * Each constant holds an HTTP method, a path relative to the base address, and optional
	 * keywords, which are null for all of them here.
	 */
	public enum RequestUrl {
		CLEAR_PHONE("GET", "/testUser/clearCode", null),
		VALIDATE_PHONE("GET", "/user/validate", null),
		REGIRSTER_PASSWORD("POST", "/user/password", null),
		REPASSWORD("POST", "/user/repassword", null),
		LOGIN("POST", "/user/login", null),
		SYSTEM_CONFIG("GET", "/system/config/list", null),
		USER_CONFIG_SET("POST", "/user/config", null),
		USER_CONFIG_INFO("GET", "/user/configinfo", null),
		DEVICE_ADD("POST", "/device/add", null),
		DEVICE_CANCEL("GET", "/device/cancel", null),    // delete
		DEVICE_FINDWATCH("GET", "/device/findWatch", null), // find watch
		DEVICE_SHUTDOWN("GET", "/device/shutdown", null),
		DEVICE_BABY_SET("POST", "/device/baby", null),
		DEVICE_BABY_IMAGE("POST", "/device/baby/image", null),
		DEVICE_CONFIG_SET("POST", "/device/config", null),
		DEVICE_LIST("GET", "/device/list", null),
		DEVICE_BABY_INFO("GET", "/device/babyinfo", null),
		DEVICE_FAMILY_LIST("GET", "/device/family/list", null),
		DEVICE_FAMILY_BABY_SET("POST", "/device/family/baby", null),
		LOCATION_LIST("POST", "/loc/list", null),
		LOCATION_INDEX("GET", "/loc/index", null),
		CURRENT_INDEX("GET", "/loc/currentIndex", null),
		SET_FLOWER("POST", "/device/baby/flower", null),
		ADD_FLOWER("POST","/device/baby/addFlower", null),
		SET_EMAIL("POST", "/user/email", null),
		ACTIVE_EMAIL("GET", "/user/activeEmail", null),
		GET_EMAIL_STATE("GET", "/user/emailStatus", null),
		MSG_LIST("GET", "/msg/list", null),
		INVITE_ADD("POST", "/invite/add", null),
		INVITE_REMOVE("POST", "/invite/remove", null),
		SAFE_AREA_ADD("POST", "/sar/add", null),
		SAFE_AREA_LIST("GET", "/sar/list", null),
		SAFE_AREA_DEL("POST", "/sar/del", null),
		FEEDBACK_ADD("POST", "/feedback/add", null),
		VERSION_LAST("GET", "/version/last", null),
		VERSION_ERROR_LOG("POST", "/version/log", null),
		GET_CONFIGINFO("GET", "/device/configinfo", null),
		GET_TERMINAL("GET", "/device/terminal", null),
		SEND_SMS("POST", "/device/sms", null),
		DEVICE_MSG_TEXT("POST", "/device/msg/text", null),
		DEVICE_MSG_MEDIA("POST", "/device/msg/media", null),
		DEVICE_MSG_LIST("GET", "/device/msg/list", null),
		DEVICE_LISTEN("GET", "/device/monitor", null),

		EDIT_CONTACT("POST", "/device/contacts/edit", null),
		ADD_CONTACT("POST", "/device/contacts/add", null),
		DELETE_CONTACT("POST", "/device/contacts/del", null),
		GET_CONTACT("GET", "/device/contacts/list", null),
		SYN_WATCH_TIME("POST", "/device/timezone", null),
		;


		private String method;
		/**
		 * Relative path, changeable through setUrl; the change is seen by all callers because each
		 * constant exists once.
		 */
		private String url;
		private String keywords;

		RequestUrl(String method, String url, String keywords) {
			this.method = method;
			this.url = url;
			this.keywords = keywords;
		}

		public String getMethod() {
			return method;
		}

		/**
		 * The base is read at call time, so a base change applies at once; e.g. LOGIN yields the
		 * base followed by /user/login.
		 */
		public String getUrl() {
			return SERVICE_URL_HEAD + url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getKeywords() {
			return keywords;
		}

		public void setKeywords(String keywords) {
			this.keywords = keywords;
		}

		/**
		 * Matches on the relative path, not the full URL, and updates only the first constant with
		 * that path; returns false when none match, and a null url throws NullPointerException.
		 */
		public static boolean setKeywords(String url, String keywords) {
			for (RequestUrl requestUrl : RequestUrl.values()) {
				if (url.equals(requestUrl.url)) {
					requestUrl.setKeywords(keywords);
					return true;
				}
			}
			return false;
		}
	}
}
