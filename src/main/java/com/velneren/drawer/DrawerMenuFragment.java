/*
 * Drives the side drawer menu: a list of function entries plus a header showing the current baby's
 * name, sex icon and head image, with buttons that open the switch-baby, settings and Bluetooth
 * screens. A list tap builds the matching content fragment and hands it to the host
 * DrawerMainActivity through switchContent, then posts FLUSH_MENU_LIST so the adapter highlights
 * the chosen row. onResume reads the current baby id from AppConfig. When both that id and the
 * account number are empty, it first rebuilds config and session values from the app database and
 * the KEY_DATA preferences. It then loads the baby record and the new-message flag and refreshes
 * the header, fetching the profile over HTTP when no local record exists. A broadcast receiver
 * registered in onCreateView and unregistered in onDestroy toggles the new-message marker, while
 * header refreshes, row highlighting and the bind prompt run as uiMangerHandler messages.
 */
package com.velneren.drawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.common.widget.circleimage.CircularImage;
import com.data.json.JsonUtil;
import com.pellenor.database.service.ApplicationDatabaseService;
import com.pellenor.database.service.BabyMessLastGetTimeDatabaseService;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.activity.BluetoothActivity;
import com.velneren.activity.SettingActivity;
import com.velneren.activity.SwitchBindWatchActivity;
import com.velneren.adapter.DrawerMenuListAdapter;
import com.velneren.application.VelnerenWatchApplication;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.BabyMessLastGetTime;
import com.velneren.drawer.fragment.BabyInfoFragment;
import com.velneren.drawer.fragment.FamilyMemberFragment;
import com.velneren.drawer.fragment.HistroyTraceFragment;
import com.velneren.drawer.fragment.PushMessageFragment;
import com.velneren.drawer.fragment.SafeAreaFragment;
import com.velneren.map.amap.RealTimeTraceFragment_Amap;
import com.velneren.map.gmap.RealTimeTraceFragment_Gmap;
import com.velneren.watch.R;
import com.http.utils.GetHttpUtils;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own list item and button click listener, so onItemClick and onClick receive every
 * tap wired in onCreateView.
 */
public class DrawerMenuFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private String TAG = "DrawerMenu";
	private Context context;
	
	/**
	 * Besides the highlight, onResume replays a click on this position when the map type changes.
	 */
	private int functionItem = 0; // 0-实时追踪  1-历史轨迹 2-推送消息 3-安全区域 4-亲友圈 5-宝贝信息
	private ListView menuGridView = null;;
	private CircularImage babyImg;
	private ImageView switchBaby, setting;
	private ImageButton blueTooth;
	private TextView firstView, secondView;
	private ImageView thirdView;
	private DrawerMenuListAdapter drawerMenuListAdapter;

	/**
	 * "0" selects the Amap real-time fragment and any other value the Gmap one, so the default "1"
	 * gives Gmap until a CurrentMap value is stored.
	 */
	private String currentMapFlag = "1"; //当前地图标志位
	/**
	 * Empty means no bound watch is selected; the broadcast receiver compares incoming ids against
	 * this value.
	 */
	private String currentBaby = "";
	
	private BindedWatchDatabaseService bws;
	private BabyDataBean babyDataBean;
	private BabyMessLastGetTimeDatabaseService blgts;
	private BabyMessLastGetTime bmlgt;
	private GetNewMessageBroadCast getNewMessageBroadCast;
	private ImageLoader imageLoader = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.drawer_menu_layout, container, false);
		this.context = getActivity();
		menuGridView = (ListView) rootView.findViewById(R.id.drawer_gridview);
		drawerMenuListAdapter = new DrawerMenuListAdapter(getContext());
		menuGridView.setAdapter(drawerMenuListAdapter);
		menuGridView.setOnItemClickListener(this);
		babyImg = (CircularImage) rootView.findViewById(R.id.baby_headimg);
		switchBaby = (ImageView) rootView.findViewById(R.id.baby_switch);
		setting = (ImageView) rootView.findViewById(R.id.setting);
		blueTooth = (ImageButton) rootView.findViewById(R.id.bluetooth);
		firstView = (TextView) rootView.findViewById(R.id.tv_main_first);
		secondView = (TextView) rootView.findViewById(R.id.tv_main_second);
		thirdView = (ImageView) rootView.findViewById(R.id.tv_main_third);
		
		babyImg.setOnClickListener(this);
		switchBaby.setOnClickListener(this);
		blueTooth.setOnClickListener(this);
		setting.setOnClickListener(this);
		
		// The stored value replaces the default only when it is non-empty.
		if(!TextUtils.isEmpty(AppConfig.getInstance().getDBValue("CurrentMap"))){
			currentMapFlag = AppConfig.getInstance().getDBValue("CurrentMap");
		}
		
		// Used by updateBabyInfo to load the head image into babyImg.
		imageLoader = GetHttpUtils.getInstance(getActivity()).getImageLoader();
		bws = new BindedWatchDatabaseService(getContext());
		getNewMessageBroadCast = new GetNewMessageBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velneren.watch.intent.action.HAVE_NEW_MESSAGE");
		// Paired with unregisterReceiver in onDestroy, so the receiver stays active for the
		// fragment's whole life, not just while it is resumed.
		getContext().registerReceiver(getNewMessageBroadCast, filter); 
		
		Log.e("what","DrawerMenuFragment onCreate");
		return rootView;
	}


	/**
	 * Switch between fragments
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment,int index) {
		// A detached fragment has no host, so the request is dropped.
		if (getActivity() == null) {
			return;
		}

		// Only a DrawerMainActivity host can switch content; under any other activity the call
		// does nothing.
		if (getActivity() instanceof DrawerMainActivity) {
			DrawerMainActivity fca = (DrawerMainActivity) getActivity();
			fca.switchContent(fragment,index); 
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Fragment newContent = null;
		// Stored before switching so FLUSH_MENU_LIST and the replayed click in onResume use this
		// position.
		functionItem = position;
		switch(position){
		case 0:
			// Example: flag "0" builds RealTimeTraceFragment_Amap; "1", or any other value, builds
			// RealTimeTraceFragment_Gmap.
			if(currentMapFlag != null && "0".equals(currentMapFlag)){
				newContent = new RealTimeTraceFragment_Amap();
			}
			else{
				newContent = new RealTimeTraceFragment_Gmap();
			}
			break;
		case 1:
			newContent = new HistroyTraceFragment();
			break;
		case 2:
			newContent = new PushMessageFragment();
			break;
		case 3:
			newContent = new SafeAreaFragment();
			break;
		case 4:
			newContent = new FamilyMemberFragment();
			break;
		case 5:
			newContent = new BabyInfoFragment();
			break;
		}
		
		// A position outside 0–5 leaves newContent null, so only the highlight refresh below runs.
		if (newContent != null)
			switchFragment(newContent,position);
		// Sent through the handler, so the adapter updates after this click handler returns.
		uiMangerHandler.sendEmptyMessage(FLUSH_MENU_LIST);
	}


	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.baby_headimg:
			// The index passed here is a view resource id, not one of the 0–5 menu positions used
			// by onItemClick.
			switchFragment(new BabyInfoFragment(),R.id.baby_img);
			break;
		case R.id.baby_switch:
			Intent intent = new Intent();
			intent.setClass(getContext(), SwitchBindWatchActivity.class);
			startActivity(intent);
			break;
		case R.id.setting:
			Intent intent2 = new Intent();
			intent2.setClass(getContext(), SettingActivity.class);
			startActivity(intent2);
			break;
		case R.id.bluetooth:
			Intent intent3 = new Intent();
			intent3.setClass(getContext(), BluetoothActivity.class);
			startActivity(intent3);
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG, "onAttach");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	private void updateBabyInfo(){
		if(babyDataBean != null){
			Log.e("what", babyDataBean.getBabySex()+" "+babyDataBean.getBabyLikeName()+" "+babyDataBean.getHeadImage());
			// A sex value of 0 shows the boy icon; every other value shows the girl icon.
			if(babyDataBean.getBabySex() == 0){
				thirdView.setImageResource(R.drawable.boy);
			}
			else{
				thirdView.setImageResource(R.drawable.girl);
			}
			secondView.setText(babyDataBean.getBabyLikeName()+" ");
			// headimg0 serves both as the placeholder while loading and as the image shown on
			// error.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(babyImg,
					R.drawable.headimg0, R.drawable.headimg0);
			imageLoader.get(babyDataBean.getHeadImage(), listener);
		}
	}
	
	/**
	 * 刷新宝贝信息，从网络获取
	 */
	private void flushBabyInfo(){
		// Only when onResume found no local record is the profile requested; the parsed
		// babyProfile is kept in memory and shown via FLUSH_BABY_INFO.
		if(babyDataBean == null){
			Params params = Params.newBuilder().putParam("bid", currentBaby).service().build();
			HttpUtils
			.httpCall(HttpURLConstant.RequestUrl.DEVICE_BABY_INFO,params,
					new DefaultHttpCallback(getContext(), true,null,false) {
		
						@Override
						public void success(Map<String, Object> data) {
							String str = JsonUtil.objectToJson(data.get("babyProfile"));
							babyDataBean = JsonUtil.jsonToObject(str, BabyDataBean.class);
							Log.e("what", "从网络更新宝贝信息数据："+babyDataBean.toString());
							uiMangerHandler.sendEmptyMessage(FLUSH_BABY_INFO);
						}
			 });
		}
		else{
			// A local record skips the network and refreshes the header straight away.
			uiMangerHandler.sendEmptyMessage(FLUSH_BABY_INFO);
		}
	}
	
	/**
	 * Returns the cached context unless its activity is finishing, in which case it re-reads
	 * getActivity(), which yields null once the fragment is detached.
	 */
	private Context getContext() {
		if(context != null){
			Activity mParentActivity = (Activity) context;
			if (mParentActivity == null || mParentActivity.isFinishing()) {
				context = getActivity();
				return context;
			} else {
				return context;
			}
		}
		else{
			context = getActivity();
			return context;
		}
	}
	
	/**
	 * Rebuilds AppConfig and the application session from persisted data; AppConfig is given a
	 * context first if it has none.
	 */
	private void ifMemoisEmpty(){
		if(AppConfig.getInstance().getContext() == null){
			AppConfig.getInstance().setContext(getContext());
		}
		// Passing null selection and arguments reads one record, whose key-value map becomes
		// AppConfig's database config.
		Map<String,String> map = new ApplicationDatabaseService<>(getContext()).GetSingleRecord(null,null);
		AppConfig.getInstance().initDBConfig(map);
		
		SharedPreferences keydata_sp = getActivity().getSharedPreferences("KEY_DATA", 0);
		Map<String, ?> mapKeyData = keydata_sp.getAll();
		//将urlkeywords写入路由
		String urlKeyWord = mapKeyData.get("UrlKeyWord").toString();
		if(!TextUtils.isEmpty(urlKeyWord)){
			Map<String,String> urlKeyWordMap = JsonUtil.jsonToObject(urlKeyWord, Map.class);
			Set<String> set = urlKeyWordMap.keySet();
			Iterator<String> iterator = set.iterator();
			String key;
			while(iterator.hasNext()){
				key = iterator.next();
				HttpURLConstant.RequestUrl.setKeywords(key,urlKeyWordMap.get(key));
			}
		}
		// Session values are copied from preferences into the application singleton.
		VelnerenWatchApplication.getInstance().setAccountNum(mapKeyData.get("AccountNum").toString());
		VelnerenWatchApplication.getInstance().setCommonParams(mapKeyData.get("commonParams").toString());
		VelnerenWatchApplication.getInstance().setToken(mapKeyData.get("Token").toString());
		VelnerenWatchApplication.getInstance().setUid(mapKeyData.get("uid").toString());
		VelnerenWatchApplication.getInstance().setCurrentBid(mapKeyData.get("currentBid").toString());
		//从数据库中获取当前监听宝贝信息
		currentBaby = AppConfig.getInstance().getDBValue("CurrentBabyId");
		//数据库中无记录
		if(TextUtils.isEmpty(currentBaby)){
			currentBaby = mapKeyData.get("currentBid").toString();
		}
		// Written back and flushed so the next onResume finds an id and skips this rebuild.
		AppConfig.getInstance().setDBValue("CurrentBabyId",currentBaby).flush();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume rather than cached from onCreateView.
		currentBaby = AppConfig.getInstance().getDBValue("CurrentBabyId");
		// The rebuild runs only when both the baby id and the account number are empty.
		if (TextUtils.isEmpty(currentBaby) && TextUtils.isEmpty(VelnerenWatchApplication.getInstance().getAccountNum())) {
			ifMemoisEmpty();
		}


		Log.e("what", "=============onDrawMenu,current:" + currentBaby);
		// Still empty after any rebuild: a toast, then PLEASE_ADD_WATCH after 1000 ms, which
		// checks the id again before redirecting.
		if (TextUtils.isEmpty(currentBaby)) {
			Toast.makeText(getActivity(), R.string.switch_baby_tips, Toast.LENGTH_LONG).show();
			uiMangerHandler.sendEmptyMessageDelayed(PLEASE_ADD_WATCH, 1000);
        }
		else{
			blgts = new BabyMessLastGetTimeDatabaseService(getContext());
			bmlgt = blgts.getSingleRecord(BabyMessLastGetTime.class, "BabyId=?", currentBaby);
			// With no stored record the adapter's message flag is left as it was.
			if(bmlgt != null){
				// Any count above zero turns the marker on; zero or below turns it off.
				if(bmlgt.getHasNewMessage() > 0){
					drawerMenuListAdapter.setNewMessageFlag(true);
					drawerMenuListAdapter.notifyDataSetChanged();
				}else{
					drawerMenuListAdapter.setNewMessageFlag(false);
					drawerMenuListAdapter.notifyDataSetChanged();
				}
			}
			if (bws == null) {
				bws = new BindedWatchDatabaseService(getContext());
			}

			// A null result here makes flushBabyInfo fetch the profile from the network.
			babyDataBean = bws.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", currentBaby);
			flushBabyInfo();
			Log.e("what",currentBaby + "  --  "+babyDataBean+"  bws  "+bws);

			// Example: flag "1" and stored CurrentMap "0" updates the flag and replays a click on
			// functionItem, so a real-time view on position 0 is rebuilt as Amap.
			if(!TextUtils.isEmpty(currentMapFlag) && !currentMapFlag.equals(AppConfig.getInstance().getDBValue("CurrentMap"))){
				currentMapFlag = AppConfig.getInstance().getDBValue("CurrentMap");
				menuGridView.performItemClick(menuGridView, functionItem, functionItem);
			}
			Log.e(TAG, "onResume menu !!!!!!!!!!!!!!!!!!!");
		}
	}

	@Override
	public void onPause() {
		Log.e(TAG, "onPause");
		// A bind prompt still waiting is dropped; onResume asks again while there is no baby.
		uiMangerHandler.removeMessages(PLEASE_ADD_WATCH);
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Acts only when the intent's CurrentBabyId equals currentBaby, setting the marker from
	 * HAVE_NEW_MESSAGE, which defaults to false.
	 */
	public class GetNewMessageBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getStringExtra("CurrentBabyId").equals(currentBaby))
			{
				drawerMenuListAdapter.setNewMessageFlag(intent.getBooleanExtra("HAVE_NEW_MESSAGE",false));
				drawerMenuListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreateView.
		getContext().unregisterReceiver(getNewMessageBroadCast); 
		super.onDestroy();
		Log.e(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Message codes handled by uiMangerHandler.
	 */
	final int PLEASE_ADD_WATCH = 1;
	final int FLUSH_BABY_INFO = 2;
	final int FLUSH_MENU_LIST = 3;
	/**
	 * Created without an explicit looper, so it uses the looper of the thread that builds the
	 * fragment, and handleMessage runs there.
	 */
	final Handler uiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PLEASE_ADD_WATCH:
					// Re-read at delivery time, so a baby chosen during the one-second delay
					// cancels the redirect.
					currentBaby = AppConfig.getInstance().getDBValue("CurrentBabyId");
					if (TextUtils.isEmpty(currentBaby)) {
						//无设备
						Intent intent = new Intent();
						// An implicit intent resolved by action; whichever activity declares
						// SWITCH_BABY handles it.
						intent.setAction("com.velneren.watch.intent.action.SWITCH_BABY");
						getContext().startActivity(intent);
					}
					break;
				case FLUSH_BABY_INFO:
					updateBabyInfo();
					break;
				case FLUSH_MENU_LIST:
					// Highlights the row stored by the latest onItemClick.
					drawerMenuListAdapter.setSelectIndex(functionItem);
					drawerMenuListAdapter.notifyDataSetChanged();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
}
