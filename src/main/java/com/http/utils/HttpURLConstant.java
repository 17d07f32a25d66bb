/*
 * Holds the service host and the catalogue of REST endpoints, each RequestUrl constant pairing an
 * HTTP method string with a path and an optional signing keyword. getUrl joins a constant's path
 * to the host returned by getServiceUrlHead, which delegates to com.network.http.HttpURLConstant,
 * while setUrlHead, setTestUrlHead and setTestUrl rewrite this class's own SERVICE_URL_HEAD.
 * Because enum constants are process-wide singletons, setUrl and both setKeywords methods change
 * the path or keyword seen by every later request.
 */
package com.http.utils;

/**
 * 网络请求地址枚举
 * 
 */
public class HttpURLConstant {

	public static final String QMARK = "?";

	/**
	 * Mutable static host prefix; only the three setters below change it.
	 */
	private static String SERVICE_URL_HEAD = "http://appapi.tracker.example";

	/**
	 * Percent-encodes just spaces and asterisks, leaving every other character as is; replaceAll
	 * takes a regex, hence the escaped asterisk. "a b*" becomes "a%20b%2A", and null is returned
	 * unchanged.
	 */
	public static String encode(String value) {
		if (value != null) {
			value = value.replaceAll(" ", "%20").replaceAll("\\*", "%2A");
		}
		return value;
	}

	/**
	 * The area code is prepended as a subdomain ahead of the normal service host.
	 */
	public static void setUrlHead(String areaCode) {
		SERVICE_URL_HEAD = "http://" + areaCode + ".appapi.tracker.example";
	}

	/**
	 * Here "test" is appended to the area code inside the same host label, so "86" gives a host
	 * beginning "86test.".
	 */
	public static void setTestUrlHead(String areaCode) {
		SERVICE_URL_HEAD = "http://" + areaCode + "test.appapi.tracker.example";
	}

	/**
	 * Replaces the whole prefix, scheme included, with the caller's string.
	 */
	public static void setTestUrl(String urlHead) {
		SERVICE_URL_HEAD = urlHead;
	}

	// 与 com.network.http.HttpURLConstant 用同一个服务器地址
	public static String getServiceUrlHead() {
		return com.network.http.HttpURLConstant.getServiceUrlHead();
	}

	public static void resetRequestUrl() {
	}

	/**
	 * HttpRequest.httpCall compares the method string with "POST"; any other value, such as "GET",
	 * sends parameters in the query string. Every constant starts with null keywords.
	 */
	public enum RequestUrl {
		// 注册& 登录
		 CLEAR_PHONE("GET", "/testUser/clearCode", null), // 清除账号
		 VALIDATE_PHONE("GET", "/user/validate", null), // 验证账号
		 REGIRSTER_PASSWORD("POST", "/user/password", null), // 设置密码
		 REPASSWORD("POST", "/user/repassword", null),
		LOGIN("POST", "/user/login", null), // 用户登录

		SYSTEM_CONFIG("GET", "/system/config/list", null), // 系统常量列表
		USER_CONFIG_SET("POST", "/user/config", null), // 设置用户常量
		USER_CONFIG_INFO("GET", "/user/configinfo", null), // 获取用户的常量信息
		
		// 终端管理
		DEVICE_ADD("POST", "/device/add", null), // 终端添加
		DEVICE_CANCEL("GET", "/device/cancel", null), // 解除终端绑定
		DEVICE_FINDWATCH("GET", "/device/findWatch", null), // 寻找手表
		DEVICE_SHUTDOWN("GET", "/device/shutdown", null), // 远程关机
		DEVICE_BABY_SET("POST", "/device/baby", null), // 宝贝信息设置
		DEVICE_BABY_IMAGE("POST", "/device/baby/image", null), // 宝贝头像设置
		DEVICE_CONFIG_SET("POST", "/device/config", null), // 设置终端常量
		DEVICE_LIST("GET", "/device/list", null), // 获取终端列表
		DEVICE_BABY_INFO("GET", "/device/babyinfo", null), // 获取宝贝信息
		DEVICE_FAMILY_LIST("GET", "/device/family/list", null), // 终端家人和好友
		DEVICE_FAMILY_BABY_SET("POST", "/device/family/baby", null), // 会获取宝贝信息

		// 位置查询
		LOCATION_LIST("POST", "/loc/list", null), // 位置查询查询
		LOCATION_INDEX("GET", "/loc/index", null), // 位置游标
		CURRENT_INDEX("GET", "/loc/currentIndex", null), // 获取最新一条数据

		SET_FLOWER("POST", "/device/baby/flower", null), // 宝贵花朵设置
		ADD_FLOWER("POST", "/device/baby/addFlower", null), // 宝贵花朵加

		// 设置邮箱地址
		SET_EMAIL("POST", "/user/email", null), // 设置邮箱地址

		// 激活邮箱
		ACTIVE_EMAIL("GET", "/user/activeEmail", null), // 激活邮箱

		// 获取邮箱激活状态
		GET_EMAIL_STATE("GET", "/user/emailStatus", null), // 获取邮箱激活状态

		// 消息管理
		MSG_LIST("GET", "/msg/list", null), // 消息列表

		// 成员管理
		INVITE_ADD("POST", "/invite/add", null), // 邀请添加
		INVITE_REMOVE("POST", "/invite/remove", null), // 取消邀请

		// 电子围栏管理
		SAFE_AREA_ADD("POST", "/sar/add", null), // 安全区域添加
		SAFE_AREA_LIST("GET", "/sar/list", null), // 安全区域列表
		SAFE_AREA_DEL("POST", "/sar/del", null), // 安全区域删除

		// 意见反馈
		FEEDBACK_ADD("POST", "/feedback/add", null), // 提交意见反馈

		// 版本更新
		VERSION_LAST("GET", "/version/last", null), // 获取最新版本号

		VERSION_ERROR_LOG("POST", "/version/log", null), // 上传错误日志

		GET_CONFIGINFO("GET", "/device/configinfo", null), // 获取手表信息
		GET_TERMINAL("GET", "/device/terminal", null), // 获取手表位置

		SEND_SMS("POST", "/device/sms", null), // 发送短信

		DEVICE_MSG_TEXT("POST", "/device/msg/text", null), // 发送文本信息

		DEVICE_MSG_MEDIA("POST", "/device/msg/media", null), // 上传音频

		// 家庭圈消息管理
		FAMILY_MSG_TEXT("POST", "/family/msg/pub/text", null), // 家庭圈文本信息

		FAMILY_MSG_MEDIA("POST", "/family/msg/pub/media", null), // 家庭圈语音信息

		FAMILY_MSG_IMAGE("POST", "/family/msg/pub/image", null), // 家庭圈图片上传

		FAMILY_MSG_LIST("GET", "/family/msg/list", null), // 家庭圈消息列表

		DEVICE_LISTEN("GET", "/device/monitor", null), // 监听接口

		// 通讯录
		EDIT_CONTACT("POST", "/device/contacts/edit", null), // 通讯录修改

		ADD_CONTACT("POST", "/device/contacts/add", null), // 通讯录添加

		DELETE_CONTACT("POST", "/device/contacts/del", null), // 通讯录删除

		GET_CONTACT("GET", "/device/contacts/list", null), // 获取通讯录列表

		// 用户管理
		USER_INFO("POST", "/user/info", null), // 设置用户昵称，语音 -- 昵称可空
		USER_HEAD_IMAGE("POST", "/user/image", null), // 用户头像

		DEVICE_MSG_LIST("GET", "/device/msg/list", null), // 获取对讲信息列表
		SYN_WATCH_TIME("POST", "/device/timezone", null), // 同步时间
		
		TOPIC_LIST("GET", "/topic/list", null), // 话题列表内容
		
		TOPIC_PUBLISH("POST", "/topic/pub", null), // 发布话题内容
		
		TOPIC_PUBLISH_TEXT("POST", "/topic/pub/text", null), // 家庭圈发送文本
		
		TOPIC_LIKE("GET", "/topic/like", null), // 赞Topic

		INVITE_SWITCHADMIN("POST", "/invite/switchAdmin", null), // 转移管理员
		
		PUBLISH_COMMENT("POST", "/topic/comment/pub", null), // 发表评论
		
		COMMENT_LIST("GET", "/topic/comment/list", null), // 评论列表
		
		CONTENT_REPORT("GET", "/topic/complaint", null), // 内容举报
		
		USER_LOGOUT("GET", "/user/logout", null), // 退出登陆
		
		DELETE_MYMOMENT("GET", "/topic/del", null); // 删除自己的内容

		private String method;
		private String url;
		/**
		 * Mixed into the token signature; while null, string concatenation adds the literal text
		 * "null" to the signed input.
		 */
		private String keywords;

		private RequestUrl(String method, String url, String keywords) {
			this.method = method;
			this.url = url;
			this.keywords = keywords;
		}

		public String getMethod() {
			return this.method;
		}

		public String getUrl() {
			// The full URL is rebuilt on each call, so a host change in the delegated class
			// applies to the next request.
			return getServiceUrlHead() + this.url;
		}

		/**
		 * Replaces only the path; the host is still added by getUrl.
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		public String getKeywords() {
			return this.keywords;
		}

		public void setKeywords(String keywords) {
			this.keywords = keywords;
		}

		/**
		 * Finds the constant whose raw path, not its full URL, equals url and sets its keyword;
		 * the first match wins and false means none matched. For example ("/user/login", "k")
		 * updates LOGIN and returns true, while a null url throws.
		 */
		public static boolean setKeywords(String url, String keywords) {
			RequestUrl[] requestUrls;
			int count = (requestUrls = values()).length;
			for (int i = 0; i < count; i++) {
				RequestUrl requestUrl = requestUrls[i];
				if (url.equals(requestUrl.url)) {
					requestUrl.setKeywords(keywords);
					return true;
				}
			}
			return false;
		}
	}
}
