package com.velneren.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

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

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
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

	public String getCurrentBid() {
		return currentBid;
	}

	public void setCurrentBid(String currentBid) {
		this.currentBid = currentBid;
	}
}
