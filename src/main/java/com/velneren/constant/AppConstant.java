/*
 * Shared string keys and broadcast action names used across the app, plus one numeric period
 * value.
 */
package com.velneren.constant;

public class AppConstant {

	
	public static final String KEY_RELOGIN = "ISRELOGIN";
	
	public static final int GET_LOCATION_LATELY_PERIOD_TIME = 30000;
	
	public static final String EMAIL_ACTIVE = "emailActiveLater";
	
	public static final String NO_UPDATE_APP_LEAST_VERSION = "leastVersion";
	
	/**
	 * The login, logout, new-message, fast-server and baby-switch actions share a package-style
	 * prefix; ACTION_EXIT_APP uses a short name without it.
	 */
	public static final String ACTION_LOGOUT = "com.velneren.watch.intent.action.LOGOUT";
	public static final String ACTION_LOGIN = "com.velneren.watch.intent.action.LOGIN";
	public static final String ACTION_EXIT_APP = "EXIT.APP";
	
	public static final String ACTION_HAVE_NEW_MESSAGE = "com.velneren.watch.intent.action.HAVE_NEW_MESSAGE";
	public static final String KEY_HAVE_NEWMESSAGE = "HAVE_NEW_MESSAGE";
	public static final String KEY_RELOGIN_CODE = "RELOGIN_CODE";
	public static final String ACTION_SELECT_FAST_SERVER="com.velneren.watch.intent.action.SELECT_FAST_SERVER";
	public static final String KEY_CURRENTBABYID = "CurrentBabyId";
	public static final String SWITCH_BABY = "com.velneren.watch.intent.action.SWITCH_BABY";

}
