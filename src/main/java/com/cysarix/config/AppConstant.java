/*
 * Holds string keys, broadcast action names, request and response codes and a few other values
 * shared across the app. All of them are final except isUpdating, a mutable static flag that every
 * class in the process sees. Other code matches intents, stored data and activity results by these
 * exact values, so changing one splits whoever still uses the old value.
 */
package com.cysarix.config;

import com.velneren.watch.R;

public class AppConstant {

	/**
	 * These key strings are what gets stored or passed, so renaming one makes data written under
	 * the old string unreadable.
	 */
	public static final String DEVICE_NEW_MESSAGE = "device_new_message";
	public static final String FAMILY_NEW_MESSAGE = "family_new_message";
	public static final String NEW_MESSAGE_COUNT = "new_message_count";
	public static final String UNREAD_MESSAGE_TOTAL_COUNTS = "unread_message_total_counts";
	public static final String CAMERA_OR_GALLERY = "android.intent.action.CAMERA_OR_GALLERY";

	// broadcast
	public static final String ACTION_HAVE_NEW_MESSAGE = "com.velneren.watch.intent.action.HAVE_NEW_MESSAGE";
	public static final String ACTION_BIND_NEW_WATCH = "com.velneren.watch.intent.action.BIND_NEW_WATCH";
	/**
	 * Has no package prefix, unlike most actions here; the sender and the receiver only have to
	 * agree on this exact string.
	 */
	public static final String ACTION_EXIT_APP = "EXIT.APP";

	// key
	public static final String KEY_HAVE_NEWMESSAGE = "HAVE_NEW_MESSAGE";
	/**
	 * Key for the currently selected child's id; reads and writes must use the same string.
	 */
	public static final String KEY_CURRENTBABYID = "KEY_CURRENTBABYID";
	public static final String EMAIL_ACTIVE = "emailActiveLater";
	public static final String KEY_RELOGIN = "ISRELOGIN";
	public static final String userinfo = "USERINFO";
	public static final String KEY_RELOGIN_CODE = "RELOGIN_CODE";

	/**
	 * Prefix concatenated at compile time into SP_APP_CONFIG and SP_TEST.
	 */
	public static final String ACTION_HEAD = "com.cysarix.watch.";
	/**
	 * Resolves to "com.cysarix.watch.spname.SP_APP_CONFIG".
	 */
	public static final String SP_APP_CONFIG = ACTION_HEAD + "spname.SP_APP_CONFIG";

	/**
	 * Resolves to "com.cysarix.watch.spname.SP_TEST".
	 */
	public static final String SP_TEST = ACTION_HEAD + "spname.SP_TEST";

	public static final String FIND_MOMENT_CURRENT_ITEM = "FIND_MOMENT_CURRENT_ITEM";

	/** Android system color resource id */
	public final static int REFRESH_COLOR_1 = 17170451;
	/**
	 * Resource id from the app's own R class, unlike REFRESH_COLOR_1 above.
	 */
	public final static int REFRESH_COLOR_2 = R.color.light_blue_main;

	/**
	 * action
	 */
	public static final String ACTION_LOGOUT = "com.velneren.watch.intent.action.LOGOUT";
	/**
	 * Uses the com.cysarix prefix, while the other intent actions use com.velneren. Sender and
	 * receiver must use this exact string.
	 */
	public static final String ACTION_LOGIN = "com.cysarix.watch.intent.action.LOGIN";
	public static final String ACTION_SELECT_FAST_SERVER = "com.velneren.watch.intent.action.SELECT_FAST_SERVER";
	/**
	 * Although it carries the android.intent.action prefix, this is an app-defined action string.
	 */
	public static final String ACTION_NEW_MESSAGE_COUNT = "android.intent.action.NEW_MESSAGE_COUNT";

	/**
	 * 被请求页面的返回参数
	 */
	public final static int HEAD_IMAGE_RESPONSECODE = 103;
	/**
	 * Response codes 103, 104, 105 and 112 are all different, so the caller can tell which value a
	 * returning page edited.
	 */
	public final static int NICKNAME_RESPONSECODE = 104;
	public final static int GENDER_RESPONSECODE = 105;
	public final static int SIGNATURE_RESPONSECODE = 112;
	
	/**
     * 判断watch service是否正在升级
     */
    public static boolean isUpdating = false;

	/**
	 * Request code used when opening the personal information page; results come back under the
	 * response codes above.
	 */
	public final static int PERSONAL_INFORMATION_REQUESTCODE = 102;

	/** 邮箱匹配字符串信息 */
	public final static String emailRegexp = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
	/** 发现跳转宝宝基本信息 */
	public final static int BABY_INFORMATION_REQUESTCODE = 113;

	/** 来自评论和分享详情页的回来 */
	public final static int FIND_MOMENT_REQUEST_CODE = 113;
	/** 发现页面获取详情后 */
	public final static int FIND_MOMENT_RESPONSE_CODE = 114;
	
	/**发现或者新闻界面GPS定位查询最近时间间隔，默认为60秒*/
	public final static int GET_LOCATION_LATELY_PERIOD_TIME = 60000;

}
