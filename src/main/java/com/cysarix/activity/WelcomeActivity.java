/*
 * Splash screen that shows a language-specific image fading in, initialises the push SDK and then,
 * after a delay, decides where the app starts. The delay is 3000 ms, or 5000 ms when no account is
 * cached or the account is "LOGOUT". When message 0 fires, DataInit builds the JSON common request
 * parameters, caches them, registers cached URL keywords and routes: no account to
 * IntroductionActivity, "LOGOUT" to LoginActivity, a stored dbVersion below 2 to a cleared
 * database directory and LoginActivity, otherwise BipMainActivity. onDestroy drops the pending
 * message so no routing happens after the screen is gone.
 */
package com.cysarix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.cysarix.databeans.CommonParam;
import com.cysarix.main.BipApplication;
import com.cysarix.main.BipMainActivity;
import com.cysarix.utils.CacheUtils;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.http.utils.HttpURLConstant;
import com.igexin.sdk.PushManager;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 欢迎界面
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends OrmLiteBaseActivity<DBHelper> {

	private String TAG = WelcomeActivity.class.getSimpleName();
	private ImageView welcomeImg;
	/**
	 * Read by sendEmptyMessageDelayed in onCreate, so pushServerInit must change it before that
	 * call, as onCreate's order ensures.
	 */
	private long delayTime = 3000;
	private String appkey="";
	private String appsecret="";
	private String appid="";
	private static final String MASTERSECRET = "YOUR_MASTER_SECRET";
	
	/**
	 * Created on the main thread, so DataInit runs there when message 0 arrives.
	 */
	private Handler UiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DataInit();
		
				break;
			default:
				break;
			}
			
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features and flags are set before super.onCreate and setContentView, as
		// requestWindowFeature must precede content being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		pushServerInit();
		
		welcomeImg = (ImageView) findViewById(R.id.welcome);
		
		isLanguageSetting();
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_anim_on);

		welcomeImg.startAnimation(animation);
	
		// Schedules the single routing step; it is the only place message 0 is sent.
		UiHandler.sendEmptyMessageDelayed(0, delayTime);
		// Base URL chosen from the cached areaCode while the splash is showing, before any request
		// screen opens.
		HttpURLConstant.setUrlHead(BipApplication.getInstance().getCacheData("areaCode"));
	}

	@Override
	protected void onDestroy() {
		// Without this, a back press during the splash would still start the next screen when the
		// delay ends.
		UiHandler.removeMessages(0);
		super.onDestroy();
	}
	
	
	private void isLanguageSetting(){
		Locale locale=getResources().getConfiguration().locale; 
		String language = locale.getLanguage(); 
		// Only the bare language code is compared, so every Chinese region gets the zh image and
		// all other languages the en one.
		if (language.equals("zh")) {
			welcomeImg.setBackgroundResource(R.drawable.welcome_zh);
		}else{
			welcomeImg.setBackgroundResource(R.drawable.welcome_en);
		}
	}
	
	private void pushServerInit() {
		String packageName = getApplicationContext().getPackageName();  
		ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				appid = appInfo.metaData.getString("PUSH_APPID");
				appsecret = appInfo.metaData.getString("PUSH_APPSECRET");
				// Read with get() and toString() so a value the manifest parses as a number still
				// yields a string; null when the key is absent.
				appkey = (appInfo.metaData.get("PUSH_APPKEY") != null) ? appInfo.metaData.get("PUSH_APPKEY").toString() : null;
			}

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		Log.d("GetuiSdkDemo", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
		String account = BipApplication.getInstance().getCacheData("currentAccount");
		// Same account states that route to the introduction or login screens get the longer
		// splash.
		if (TextUtils.isEmpty(account) || account.equals("LOGOUT")) {
			delayTime = 5000;
		}
	}
	
	private void DataInit() {

				DisplayMetrics mDisplayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
				int W = mDisplayMetrics.widthPixels;
				int H = mDisplayMetrics.heightPixels;

				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String Imei = telephonyManager.getDeviceId();//获取IMEI
				
				// Resolution is height then width, e.g. "1920x1080" for a 1080-wide portrait
				// display.
				String commonParams = getCommonParams(Imei, Build.MODEL, BipApplication.getAppVersionName(this), "android"+Build.VERSION.RELEASE, H + "x" + W);
				Map<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("commonParams", commonParams);
				BipApplication.getInstance().putCacheData(tempMap);
				setUrlKeyWords();
				String account = BipApplication.getInstance().getCacheData("currentAccount");
				String oldVersion = BipApplication.getInstance().getCacheData("dbVersion");
				// A missing dbVersion counts as "0", so a logged-in user without one falls into
				// the below-2 branch and is sent to log in again.
				if (TextUtils.isEmpty(oldVersion)) {
					oldVersion = "0";
				}
				if (TextUtils.isEmpty(account)) {
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, IntroductionActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				}else{
					if (account.equals("LOGOUT")) {
						Intent i1 = new Intent();
						i1.setClass(this, LoginActivity.class);
						startActivity(i1);
						WelcomeActivity.this.finish();
					}else{
						if (Integer.parseInt(oldVersion)<2) {
							// Local database files are removed before the login screen so older
							// data isn't read.
							CacheUtils.clearFiles(DBHelper.DATABASE_DIR);
							Intent i1 = new Intent();
							i1.setClass(this, LoginActivity.class);
							startActivity(i1);
							WelcomeActivity.this.finish();
						}else{
							Intent i2 = new Intent();
							i2.setClass(this, BipMainActivity.class);
							startActivity(i2);
							WelcomeActivity.this.finish();
						}
					}
				}
			}
	
	private void setUrlKeyWords(){
		String urlKeyWord = BipApplication.getInstance().getCacheData("urlKeyWord");
		if (!TextUtils.isEmpty(urlKeyWord)) {
			// The cached JSON object becomes a map, and each key/value pair is registered with
			// RequestUrl.setKeywords.
			Map<String, String> urlKeyWordMap = JSON.parseObject(urlKeyWord,Map.class);//生成map数据，不必再逐条解析
			Set<String> set = urlKeyWordMap.keySet();  
	        for (String key : set) {
	        	HttpURLConstant.RequestUrl.setKeywords(key, urlKeyWordMap.get(key));
			}
		}
	}
	
	private String getCommonParams(String imei,String m,String av,String os,String dpi){
		// App version, OS, model and resolution are encoded while the IMEI is passed as is; the
		// JSON string is cached under "commonParams".
		CommonParam commonParam = new CommonParam(imei,HttpURLConstant.encode(av),
				HttpURLConstant.encode(os), HttpURLConstant.encode(m),HttpURLConstant.encode(dpi));
		return JSON.toJSONString(commonParam);
	}
}
