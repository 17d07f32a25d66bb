/*
 * Hosts the app's main screen as a sliding-drawer activity: a content frame shows a real-time map
 * fragment (or the message centre), and a behind-view holds the drawer menu. onCreate picks the
 * map fragment from the "CurrentMap" setting, then starts an update check and an email-activation
 * check. Each onResume first restores session data into AppConfig and the application object
 * (syncInitdata), then refreshes the bound-watch list from the server (getBindWatch), which relies
 * on that restored data. Network callbacks never show UI directly; they post codes to
 * uiMangerHandler, which opens the watch-binding screen, the email prompt or the update dialog. A
 * logout broadcast closes the screen.
 */
package com.velneren.drawer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.common.update.UpdateManager;
import com.data.json.JsonUtil;
import com.pellenor.database.service.ApplicationDatabaseService;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.activity.BaseActivity;
import com.velneren.activity.EmailActivity;
import com.velneren.activity.SwitchBindWatchActivity;
import com.velneren.activity.WelcomeActivity;
import com.velneren.application.VelnerenWatchApplication;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.VersionDataBean;
import com.velneren.drawer.fragment.MessageCentreFragment;
import com.velneren.map.amap.RealTimeTraceFragment_Amap;
import com.velneren.map.gmap.RealTimeTraceFragment_Gmap;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

//导航主类
@SuppressLint("HandlerLeak")
public class DrawerMainActivity extends DrawerBaseActivity{

	private Context mContext;
	/**
	 * Holds the fragment for the content frame; onSaveInstanceState stores it and switchContent
	 * replaces it.
	 */
	private Fragment mContent;//实时追踪fragment或者其他fragment

	/**
	 * Set only by switchContent, from the index the caller passes in.
	 */
	private int lastFragmentIndex =0;//上一次Fragment索引
	private ReceiveBroadCast receiveBroadCast ;

	/**
	 * 【升级管理】成员属性
	 */
	private UpdateManager mUpdateManager;
	/**
	 * Filled by the update-check callback before UPDATE_APK is posted; the handler reads its
	 * download URL and version code.
	 */
	private VersionDataBean vdb;

	private BindedWatchDatabaseService bws;
	/**
	 * Copied from AppConfig "CurrentBabyId" in getBindWatch and reused by the profile callback,
	 * which deletes that record on failure code 111.
	 */
	private String currentBabyId ;
    
	private String EMAIL_ACTIVE_PROMPT = "EMAIL_ACTIVE_PROMPT";//提示去激活
	/**
	 * Written to the "emailActiveLater" file value when the user picks the negative button;
	 * checkEmail then stops posting the prompt.
	 */
	private String EMAIL_ACTIVE_NO_PROMPT = "EMAIL_ACTIVE_NO_PROMPT";//稍后激活，不再提示
	/**
	 * Both values come from the GET_EMAIL_STATE response and are passed as extras to EmailActivity
	 * from the dialog.
	 */
	private boolean emailActive;
	private String email;


	public DrawerMainActivity() {
		// Passes a string resource id to DrawerBaseActivity.
		super(R.string.abs__action_mode_done);


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, as its own comment requires.
		ChenJinShi.chenJinShi(this);//沉浸式状态栏，放在onCreate首位
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.drawer_content_frame);
		getActionBar().setDisplayHomeAsUpEnabled(true);


		// After recreation the saved content fragment is restored; when there is none, "0" in
		// "CurrentMap" selects the Amap fragment, and any other value, including none, selects the
		// Gmap one.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		if (mContent == null) {

			if("0".equals(AppConfig.getInstance().getDBValue("CurrentMap"))){
				mContent = new RealTimeTraceFragment_Amap();
			} else{
				mContent = new RealTimeTraceFragment_Gmap();
			}
		}

		// set the Above View

		Bundle mainBundle = this.getIntent().getExtras();
		// When the extras carry "Flag" and "Message" ends with its value (for example "Message"
		// itself), the message centre fills the content frame. mContent is still built but not
		// added, so onSaveInstanceState skips it.
		if(mainBundle!=null && mainBundle.containsKey("Flag"))
		{
			String message=mainBundle.getString("Flag");
			if("Message".endsWith(message))
			{
				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, new MessageCentreFragment())
				.commit();
			}
		}else
		{
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.content_frame, mContent)
			.commit();
		}

			

		// set the Behind View
		setBehindContentView(R.layout.drawer_menu_frame);
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame, new DrawerMenuFragment())
		.commit();

		// customize the SlidingMenu
		getSlidingMenu().setTouchModeAbove(0);

		// The update manager must exist before checkUpdateInfo, because the UPDATE_APK case calls
		// it.
		mUpdateManager = new UpdateManager(mContext);
		checkUpdateInfo();//检查版本更新

		checkEmail();//检查邮箱
		
		
		/**
		 * 注册广播
		 */
		receiveBroadCast=new ReceiveBroadCast();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.velneren.watch.intent.action.LOGOUT");
		// Listens only for the LOGOUT action; onDestroy unregisters this same receiver.
		registerReceiver(receiveBroadCast, mFilter);

		Log.e("what","DrawmainActivity onCreate");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment needs a fragment held by the manager, so a fragment that was never added is
		// not saved; onCreate then chooses a new one.
		if (mContent.isAdded())
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * Replaces the content fragment, records the caller's index and closes the drawer so the new
	 * content shows.
	 */
	public void switchContent(Fragment fragment, int lastFragmentIndex) {
		mContent = fragment;
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, mContent)
		.commit();
		this.lastFragmentIndex=lastFragmentIndex;
		getSlidingMenu().showContent();
	}

	/**
	 * 升级检查
	 */
	private void checkUpdateInfo() {
		// Without URL keywords for VERSION_LAST, the keywords are reloaded from the "KEY_DATA"
		// preferences and no request is sent on this call. When keywords exist, the latest version
		// is fetched.
		Params params=Params.newBuilder().service().build();
		
		if (HttpURLConstant.RequestUrl.VERSION_LAST.getKeywords()==null) {
			//没有URL关键字时，从文件中读取
			SharedPreferences keydata_sp=getSharedPreferences("KEY_DATA",Context.MODE_PRIVATE);

			// The stored "UrlKeyWord" JSON object is turned into a map, and each key/value pair is
			// registered with HttpURLConstant.RequestUrl.
			String urlKeyWord=keydata_sp.getAll().get("UrlKeyWord").toString();
			if (!TextUtils.isEmpty(urlKeyWord)) {
				//json转成map
				Map<String, String> urlKeyWordMap=JsonUtil.jsonToObject(urlKeyWord, Map.class);
				Set<String> set=urlKeyWordMap.keySet();
				for (String key : set) {
					HttpURLConstant.RequestUrl.setKeywords(key, urlKeyWordMap.get(key));
				}

			}

			if (params.getMap().get("token")==null) {
			}
		} else {
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.VERSION_LAST, params, new DefaultHttpCallback(this,true,null) {

				@Override
				public void success(Map<String, Object> data) {
					String json=JsonUtil.objectToJson(data.get("version"));
					vdb = JsonUtil.jsonToObject(json, VersionDataBean.class);
					if (vdb != null) {
						// versionId stays 0 when the package lookup fails, and the "versionId!=0"
						// test then suppresses the dialog.
						int versionId = 0;
						try {
							PackageInfo pinfo=mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
							versionId = pinfo.versionCode;        
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						// Example: server versionCode 12, installed 10. The dialog is posted
						// unless "leastVersion" equals "12". A forced update is posted even when
						// the codes are equal.
						if ((vdb.getVersionCode() > versionId || vdb.isForceUpdate())
								&&(versionId!=0)) {//有新版本或强制升级时，弹出对话框
							//该版本已记录为leastVersion时不再提示
							if(String.valueOf(vdb.getVersionCode()).equals(AppConfig.getInstance().getFileValue("leastVersion"))){
								return;
							}
							// The dialog is shown through the handler, which was created on the
							// thread that built the activity.
							uiMangerHandler.sendEmptyMessage(UPDATE_APK);
						}
					}
				}

				@Override
				public void failure(int code) {
				}
			});
		}
	}



	/**
	 * Called from onResume. It replaces the local bound-watch table with the server's device list,
	 * then refreshes the profile of the current baby.
	 */
	public void getBindWatch() {
		bws=new BindedWatchDatabaseService(this);
		
		Params params=Params.newBuilder().
				service().
				build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_LIST, params, 
				new DefaultHttpCallback(DrawerMainActivity.this, true, null,false) {

					@Override
					public void success(Map<String, Object> data) {
						// The device list is read from data.devices.content and re-parsed into a
						// typed List<BabyDataBean> with Jackson, because the generic map holds
						// untyped values. Parse errors only print the stack trace and leave bs
						// null.
						String json=JsonUtil.objectToJson(((LinkedHashMap<String, String>)data.get("devices")).get("content"));
						List<BabyDataBean> bs = null;
						TypeFactory tf = JsonUtil.getMapper().getTypeFactory();
						JavaType jt = tf.constructParametricType(List.class, BabyDataBean.class);
						try {
							bs = JsonUtil.getMapper().readValue(json, jt);
						}catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (bs!=null&&!bs.isEmpty()) {
						 
							// The local table is cleared only when the server returned at least
							// one device, so an empty or unparsable answer keeps the old rows.
							bws.deleteRecord(null, null);

							for(BabyDataBean bdb:bs){
								bws.addRecord(bdb);	
							}	
						

							currentBabyId=AppConfig.getInstance().getDBValue("CurrentBabyId");
							// Publishes the current baby id as "bid" through
							// BaseActivity.putValue.
							BaseActivity.putValue("bid",currentBabyId);
							Log.e("switch",AppConfig.getInstance().getDBValue("CurrentBabyId")+"currentBabyId:"+currentBabyId);

						 
							
							
							// With a selected baby, its profile is fetched. Without one, the user
							// goes to SwitchBindWatchActivity to choose.
							if (!TextUtils.isEmpty(currentBabyId)) {
								
								Params params= Params.newBuilder()
										.putParam("bid", currentBabyId)
										.service()
										.build() ;
							
								 
								HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_BABY_INFO, params, 
										new DefaultHttpCallback(DrawerMainActivity.this, true, null,false) {

											@Override
											public void success(Map<String, Object> data) {
												String json=JsonUtil.objectToJson(data.get("babyProfile"));
												BabyDataBean bdb=JsonUtil.jsonToObject(json, BabyDataBean.class);
												// Copies the server profile's display fields into
												// the row whose bindWatchBabyId matches.
												ContentValues cv=new ContentValues();
												cv.put("HeadImage", bdb.getHeadImage());
												cv.put("BabyLikeName", bdb.getBabyLikeName());
												cv.put("BabySex", bdb.getBabySex());
												cv.put("BabyBirthdy", bdb.getBabyBirthdy());
												cv.put("BabyHigh", bdb.getBabyHigh());
												cv.put("BabyWeith", bdb.getBabyWeith());
												cv.put("BabyClassType", bdb.getBabyClassType());
												cv.put("BabyAddress", bdb.getBabyAddress());
												cv.put("FlowerCount", bdb.getFlowerCount());
												cv.put("FlowerIndex", bdb.getFlowerIndex());
												cv.put("Rewards", bdb.getRewards());
												bws.updateRecord(cv, "bindWatchBabyId=?", bdb.getBindWatchBabyId());
												BabyDataBean bs=null;
												 bs = (BabyDataBean) bws.getSingleRecord(BabyDataBean.class,"bindWatchBabyId=?", bdb.getBindWatchBabyId());
											}

											@Override
											public void failure(int code) {
												// Code 111 removes the local row for currentBabyId
												// before the default failure handling runs.
												if (code==111) {

													bws.deleteRecord("bindWatchBabyId = ?", currentBabyId);

												}
												super.failure(code);
											}

										});

							}else {
								Intent switchIntent=new Intent();
								switchIntent.setClass(DrawerMainActivity.this, SwitchBindWatchActivity.class);
								startActivity(switchIntent);
							}
						}else {
							//延迟若干毫秒发送open switch watch 消息
							uiMangerHandler.sendEmptyMessageDelayed(PLEASE_ADD_WATCH,1200);
						}

					}

					@Override
					public void failure(int code) {
						super.failure(code);
					}
				});



	}

	/**
	 * Back needs two presses within 2000 ms to finish. Example: a press at t=5000 shows the toast
	 * and sets exitTime; a press at t=6500 (1500 ms later) finishes, while one at t=7500 shows the
	 * toast again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
		) {
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), R.string.double_return_exit,
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private long exitTime = 0;
	final int PLEASE_ADD_WATCH=1;
	final int ACTIVE_EMAIL=2;
	final int UPDATE_APK=3;
	/**
	 * Carries the callbacks' UI work onto the handler's thread; the codes are PLEASE_ADD_WATCH=1,
	 * ACTIVE_EMAIL=2 and UPDATE_APK=3.
	 */
	final Handler uiMangerHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLEASE_ADD_WATCH:
				Toast.makeText(DrawerMainActivity.this,R.string.no_watch_bind_tips, Toast.LENGTH_LONG).show();
				Intent switchIntent=new Intent();
				switchIntent.setClass(DrawerMainActivity.this, SwitchBindWatchActivity.class);
				startActivity(switchIntent);
				break;
			case ACTIVE_EMAIL:
				showMyDialog();
				break;
			case UPDATE_APK:
				mUpdateManager.showUpdateNoticeDialog(vdb.getDownloadUrl(),String.valueOf(vdb.getVersionCode()));
				break;
			}
			
			super.handleMessage(msg);
		};
	};



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Hides the soft keyboard of the focused view before the menu item is handled.
		InputMethodManager imm = (InputMethodManager)getSystemService(
				INPUT_METHOD_SERVICE);
		View v= getCurrentFocus();
		if(v!=null){
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs only when both the current baby id and the account number are empty. It rebuilds
	 * AppConfig from the application table and restores account, common params, token, uid and
	 * current bid from the "KEY_DATA" preferences.
	 */
	private void syncInitdata(){
		String currentBaby=AppConfig.getInstance().getDBValue(
				"CurrentBabyId");

		if(TextUtils.isEmpty(currentBaby) && TextUtils.isEmpty(VelnerenWatchApplication.getInstance().getAccountNum())) {

			// AppConfig gets this activity as its context when none is set, before the database is
			// read.
			if(AppConfig.getInstance().getContext() == null)
				AppConfig.getInstance().setContext(this);

			//直接读取表里面的数据
			ApplicationDatabaseService ads = new ApplicationDatabaseService(this);

			Map<String, String> map = ads.GetSingleRecord(null, null);
			AppConfig.getInstance().initDBConfig(map);

			// 初始化查询参数
			SharedPreferences keydata_sp=getSharedPreferences("KEY_DATA",Context.MODE_PRIVATE);

			Map<String, ?> mapKeyData=keydata_sp.getAll();

			String urlKeyWord=mapKeyData.get("UrlKeyWord").toString();

			if (!TextUtils.isEmpty(urlKeyWord)) {
				//json转成map
				Map<String, String> urlKeyWordMap=JsonUtil.jsonToObject(urlKeyWord, Map.class);
				Set<String> set=urlKeyWordMap.keySet();
				for (String key : set) {
					HttpURLConstant.RequestUrl.setKeywords(key, urlKeyWordMap.get(key));
				}

			}


			VelnerenWatchApplication.getInstance().setAccountNum(mapKeyData.get("AccountNum").toString());
			VelnerenWatchApplication.getInstance().setCommonParams(mapKeyData.get("commonParams").toString());
			VelnerenWatchApplication.getInstance().setToken(mapKeyData.get("Token").toString() );
			VelnerenWatchApplication.getInstance().setUid(mapKeyData.get("uid").toString());
			VelnerenWatchApplication.getInstance().setCurrentBid(mapKeyData.get("currentBid").toString());

			// 如果没有当前默认bid，则使用保存的currentBid

			currentBaby=AppConfig.getInstance().getDBValue(
					"CurrentBabyId");

			// If the table had no current baby, the saved "currentBid" is used; the result is
			// written back and flushed so later reads see it.
			if(TextUtils.isEmpty(currentBaby)) {
				currentBaby=mapKeyData.get("currentBid").toString();
			}

			AppConfig.getInstance().setDBValue( "CurrentBabyId",
					currentBaby).flush();
		}

	}
	
    /**
     * Starts the fastest-server selection service in this package unless the "TESTONLY" preference
     * ISTEST holds something other than "NO"; a missing value counts as "NO".
     */
    private void chooseFastestServer(){
    	
    	SharedPreferences preferences = getSharedPreferences("TESTONLY", Context.MODE_PRIVATE);
 	   	String isTest=preferences.getString("ISTEST","NO");//SharedPreferences里面的值 
 	   	if ("NO".equalsIgnoreCase(isTest)) {
 	   	Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.velneren.watch.intent.action.SELECT_FAST_SERVER");
		serviceIntent.setPackage(mContext.getPackageName());
		startService(serviceIntent);
		}
	
   }

	private void checkEmail(){
		Params params=Params.newBuilder().
				service().
				build();
		// Without a token in the built params, the state request is not sent and no prompt can
		// appear.
		if(params.getMap().get("token")==null) {
			return;
		}
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.GET_EMAIL_STATE, params, 
				new DefaultHttpCallback(DrawerMainActivity.this, false, "",false) {

			@Override
			public void success(Map<String, Object> map) {
				if(map != null){
					// Values are read through String.valueOf, so a missing "emailActive" parses as
					// false and a missing "email" becomes the text "null".
					emailActive = Boolean.parseBoolean(String.valueOf(map.get("emailActive")));
					email = String.valueOf(map.get("email"));
					if(!emailActive){
						String isEmailActive = AppConfig.getInstance().getFileValue("emailActiveLater");
						// The prompt is posted unless the user earlier chose to be reminded later.
						if(!EMAIL_ACTIVE_NO_PROMPT.equalsIgnoreCase(isEmailActive)){//不是稍后在弹的话
							uiMangerHandler.sendEmptyMessage(ACTIVE_EMAIL);
						}

					}
				}
			}


			@Override
			public void failure(int code) {
				super.failure(code);
			}

		});
	}



	/**
	 * The positive button opens EmailActivity with the stored email and state. The negative one
	 * saves EMAIL_ACTIVE_NO_PROMPT and flushes it, so checkEmail stops asking.
	 */
	private void showMyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.email_prompt)).setMessage(getResources().getString(R.string.email_prompt_message))
		.setPositiveButton(getResources().getString(R.string.email_prompt_positive), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(DrawerMainActivity.this,EmailActivity.class);
				intent.putExtra("email", email);
				intent.putExtra("emailActive", emailActive);
				startActivity(intent);
			}
		}).setNegativeButton(getResources().getString(R.string.email_prompt_negative), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppConfig.getInstance().setFileValue("emailActiveLater", EMAIL_ACTIVE_NO_PROMPT);
				AppConfig.getInstance().flush();
			}
		})
		.create()
		.show();
	}
	
	
	@Override  
    protected void onStart() {  
        super.onStart();  
        Log.e("MainLife", "*************onStart");  
    }  
    @Override  
    public void onResume() {  
    	// syncInitdata must run first, because getBindWatch reads the CurrentBabyId and request
    	// data it restores.
    	syncInitdata();
    	getBindWatch();
    	
        Log.e("MainLife", "*************onResume");  
        super.onResume();
        
        
    }  
    @Override  
    protected void onRestart() {  
        super.onRestart();  
        Log.e("MainLife", "*************onRestart");  
    }  
    @Override  
    protected void onPause() {  
        super.onPause();  
        Log.e("MainLife", "*************onPause");  
    }  
    @Override  
    protected void onDestroy() {  
    	// Pairs with registerReceiver in onCreate.
    	unregisterReceiver(receiveBroadCast);
		
        super.onDestroy();  
        Log.e("MainLife", "*************onDestroy");  
    }  
    @Override  
    protected void onStop() {  
         
        super.onStop();  
        Log.e("MainLife", "*************onStop");  
    }  


    
    
    /**
     * Handles the logout broadcast: "EXIT.APP" just closes this screen, and any other "data" value
     * first opens WelcomeActivity. finish() runs in both cases.
     */
    public class ReceiveBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(DrawerMainActivity.class.getName(), intent.getStringExtra("data"));
			if (intent.getStringExtra("data").equals("EXIT.APP")) {
				
			}
			else {
				  
				 Intent intentNew = new Intent();
				//--跳转到欢迎界面
				intentNew.setClass(DrawerMainActivity.this, WelcomeActivity.class);
				startActivity(intentNew);
			}
			finish();
		}
	}


}
