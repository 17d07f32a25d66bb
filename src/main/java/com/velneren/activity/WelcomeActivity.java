/*
 * Shows a fading splash image, then two seconds later reads push settings from the manifest,
 * starts the push SDK, builds the shared HTTP query parameters from device and display details,
 * and picks the next screen from saved login state. The delay is a message to a main-thread
 * handler, and onDestroy removes it so a destroyed activity never runs the setup. A missing phone
 * leads to the introduction, "LOGOUT" leads to login, and any other phone leads to login or the
 * main drawer depending on token age. The activity finishes after each route.
 */
package com.velneren.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.pellenor.database.service.ApplicationDatabaseService;
import com.pellenor.database.service.BabyMessLastGetTimeDatabaseService;
import com.velneren.application.VelnerenWatchApplication;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyMessLastGetTime;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.util.DataConvertUtils;
import com.velneren.watch.R;
import com.igexin.sdk.PushManager;
import com.network.http.HttpURLConstant;

import java.util.Map;

/**
 * 欢迎界面
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {
	private ImageView welcomeImg;
	private BabyMessLastGetTime bmlgt;
	private BabyMessLastGetTimeDatabaseService blgts;
	/**
	 * Filled by DataInit from the manifest metadata; they keep their earlier values when there is
	 * no metadata bundle.
	 */
	private String appkey ="";
	private static final String MASTERSECRET = "YOUR_MASTER_SECRET";
	private String appsecret ="";
	private String appid ="";
	private String TAG = WelcomeActivity.class.getSimpleName();
	private VelnerenWatchApplication wApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
        welcomeImg = (ImageView) findViewById(R.id.welcome);
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.alpha_anim);
		welcomeImg.startAnimation(animation);
		wApplication = (VelnerenWatchApplication) getApplication();
		// Message 0 is the only one the handler acts on, and the 2000 ms delay lets the alpha
		// animation play before routing.
		UiHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onDestroy() {
		// Dropping the pending message stops DataInit from starting activities after this one is
		// gone.
		UiHandler.removeMessages(0);
		super.onDestroy();
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, the main
	 * thread, so DataInit runs on the UI thread.
	 */
	private Handler UiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					DataInit();
				break;
				default:
				break;
			}
		};
	};
	
	// 设置通用参数，拼接成一个字符串
	private String setCommonParams(String imei, String m, String av, String os, String dpi) {
		// The IMEI goes in unencoded, and the OS version is appended straight after "android" with
		// no separator, so release 9 gives "os=android9". The string ends with an empty "et=" key.
		return "imei=" + imei + "&av=" + HttpURLConstant.encode(av) + "&os=android" + HttpURLConstant.encode(os)
						+ "&m=" + HttpURLConstant.encode(m) + "&dpi=" + HttpURLConstant.encode(dpi) + "&et=";
	}

	private void DataInit() {
		// Runs first so the test URL set is already chosen before any HTTP parameters are stored.
		checkIsTest();
		String packageName = getApplicationContext().getPackageName();
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				appid = appInfo.metaData.getString("PUSH_APPID");
				appsecret = appInfo.metaData.getString("PUSH_APPSECRET");
				// Reading through get().toString() accepts the key whether the manifest stored it
				// as a string or a number. A missing key gives null.
				appkey = appInfo.metaData.get("PUSH_APPKEY") != null ? appInfo.metaData.get("PUSH_APPKEY")
						.toString() : null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d("GetuiSdkDemo", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
		String Imei = TelephonyMgr.getDeviceId();
		String commonParams = setCommonParams(Imei, Build.MODEL, 
				VelnerenWatchApplication.getAppVersionName(this),
				Build.VERSION.RELEASE, H + "x" + W);
		HttpURLConstant.setCommonParams(commonParams);
		
		SharedPreferences mSharedPreferencesPRI = this.getSharedPreferences("appconfig", 0);
		// AppConfig is filled from the "appconfig" preferences before routing, so later screens
		// can read file values such as loginPhone.
		AppConfig.getInstance().initFileConfig(mSharedPreferencesPRI);
		String loginPhone=mSharedPreferencesPRI.getString("loginPhone", null);
		if (TextUtils.isEmpty(loginPhone)) {
			Intent intent = new Intent();  
			intent.setClass(WelcomeActivity.this, IntroductionActivity.class);
			startActivity(intent);
			finish();
		}else if(loginPhone.equals("LOGOUT")) {
			startActivity(LoginActivity.class);
			finish();
		} else {
			//接着判断Token是否过期
			Long tokenExpire=mSharedPreferencesPRI.getLong("tokenExpire", 604800);//token的有效时间，默认是一星期
			VelnerenWatchApplication.getInstance().setAccountNum(loginPhone);
			AppConfig.getInstance().setDBValue("AccountNum",loginPhone);
			// The account number is stored in AppConfig before the single application record is
			// read and loaded into AppConfig's database values.
			Map<String, String> map=new ApplicationDatabaseService<String>(this).GetSingleRecord(null, null);
			AppConfig.getInstance().initDBConfig(map);
			Long operateLastTime=DataConvertUtils.toLong(map.get("OperateLastTime"));
			// Example: if now is 1,000,000 s and OperateLastTime is 300,000 s, the age is 700,000,
			// which exceeds 604,800, so the login screen opens.
			if(System.currentTimeMillis()/1000-operateLastTime>tokenExpire){
				startActivity(LoginActivity.class);
				Log.e("token", "token 过期");
			}else {
				startActivity(DrawerMainActivity.class);
			}
			finish();
		}
	}

	private void checkIsTest() {
		SharedPreferences mSharedPreferencesPRI = getSharedPreferences("TESTONLY", 0);
		String isTest = mSharedPreferencesPRI.getString("ISTEST", "NO");
		// The default is "NO", so only an explicit "YES" under ISTEST switches to test URL set 3
		// and shows the toast.
		if ( !TextUtils.isEmpty(isTest) ) {
			if (isTest.equals("YES")) {
				HttpURLConstant.setTestUrl(3);
				Toast.makeText(this, "内部测试模式！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
}
