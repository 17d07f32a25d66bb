/*
 * Shows the selected watch's profile screen: avatar, nickname, the user's relation to the watch,
 * and a set of action rows and grid items. onResume reads the current baby id from AppConfig,
 * shows or hides rows based on the local bound-watch record, refreshes the display through
 * babyInfoInit and recomputes the admin flag. Clicks either open other activities or send HTTP
 * requests keyed by the "bid" value, some of them behind a confirm dialog. When the local
 * family-member record is missing, babyInfoInit fetches the list from the server and stores it,
 * and uiHandler re-runs babyInfoInit after a delay a limited number of times.
 */
package com.velneren.drawer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.common.widget.circleimage.CircularImage;
import com.data.json.JsonUtil;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.pellenor.database.service.FamilyMemberDatabaseService;
import com.velneren.activity.BabyContactActivity;
import com.velneren.activity.BabyInfoDetailActivity;
import com.velneren.activity.BabyQRImageActivity;
import com.velneren.activity.BaseActivity;
import com.velneren.activity.CallPackagesActivity;
import com.velneren.activity.RelateNameSettingActivity;
import com.velneren.activity.RewardActivity;
import com.velneren.activity.SwitchBindWatchActivity;
import com.velneren.adapter.SomeBabyInfoListAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.FamilyMemberDataBean;
import com.velneren.watch.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.http.utils.GetHttpUtils;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is its own click and grid-item listener, so one onClick switch and one onItemClick
 * switch route all user input.
 */
public class BabyInfoFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private static final String TAG =BabyInfoFragment.class.getName();
	private RelativeLayout ianbabys,remote_shutdown,baby_info_detail,callpackages,baby_communication,syn_watch_time_layout;
	private LinearLayout adminTips;
	LinearLayout baby_info_head;
	private Button cancel_love;
	private TextView relateName,baby_nickname;
	private GridView somebabyinfo;
	FamilyMemberDataBean member=null;
	/**
	 * Id of the watch whose record babyInfoInit loads. It is copied from AppConfig "CurrentBabyId"
	 * in onResume just before babyInfoInit runs, so it stays empty until the first resume.
	 */
	private String currentBaby = "";
	private CircularImage headImg;
	private ImageLoader imageLoader = null;
	/**
	 * Overwritten by haveCXTCPermission whenever a bound-watch record exists. When no record is
	 * found, the previous value stays. The value "1" makes onResume hide the baby_communication
	 * row.
	 */
	private String watchVersion = "1";
	/**
	 * Filled lazily from getActivity in onResume and babyInfoInit. onClick and several callbacks
	 * build intents and services with it, so it is null until one of those has run.
	 */
	private Context mContext;
	/**
	 * Recomputed at the end of each onResume. shutdownWatch only sends its request when this is
	 * true.
	 */
	private boolean isAdmin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.baby_info_fragment_layout, container,false);
		getActivity().setTitle(R.string.baby_info_label);
		//init baby_info views.
		initViews(view);
		// Must follow initViews, because the listener setup dereferences every view field that
		// initViews assigns.
		setListenersAndAdapter();
		// imageLoader is set only here. babyInfoInit uses it to load the avatar, and that runs
		// from onResume after this view exists.
		this.imageLoader = GetHttpUtils.getInstance(getActivity()).getImageLoader();
		return view;
	}
	private void setListenersAndAdapter() {
		baby_info_head.setOnClickListener(this);
		baby_info_detail.setOnClickListener(this);
		ianbabys.setOnClickListener(this);
		callpackages.setOnClickListener(this);
		remote_shutdown.setOnClickListener(this);	
		cancel_love.setOnClickListener(this);
		baby_communication.setOnClickListener(this);
		// onItemClick handles grid positions 0 to 2; any other position does nothing.
		somebabyinfo.setAdapter(new SomeBabyInfoListAdapter(getActivity()));
		somebabyinfo.setOnItemClickListener(this);
		syn_watch_time_layout.setOnClickListener(this);
	}
	private void initViews(View view) {
		baby_info_head = (LinearLayout) view.findViewById(R.id.baby_info_head);
		headImg = (CircularImage) view.findViewById(R.id.baby_img);
		baby_info_detail = (RelativeLayout) view.findViewById(R.id.baby_info_detail);
		ianbabys = (RelativeLayout) view.findViewById(R.id.ianbabys);
		remote_shutdown = (RelativeLayout) view.findViewById(R.id.remote_shutdown);
		callpackages=(RelativeLayout) view.findViewById(R.id.callpackages);
		baby_communication = (RelativeLayout) view.findViewById(R.id.baby_communication);
		syn_watch_time_layout = (RelativeLayout) view.findViewById(R.id.syn_watch_time_layout);
		cancel_love = (Button) view.findViewById(R.id.cancel_love);
		relateName = (TextView) view.findViewById(R.id.tv_baby_info_relatename);
		baby_nickname = (TextView) view.findViewById(R.id.baby_nickname);
		adminTips = (LinearLayout) view.findViewById(R.id.admin_tips);
		somebabyinfo = (GridView) view.findViewById(R.id.some_baby_info_griditem);
	}
	
	@Override
	public void onClick(View arg0) {
		// The header and the detail row open the same detail screen. Ids without a case are
		// ignored.
		switch(arg0.getId()){
		case R.id.baby_info_head:
			Intent detailHead = new Intent();
			detailHead.setClass(mContext,BabyInfoDetailActivity.class);
			startActivity(detailHead);
			break;
		case R.id.baby_info_detail:
			Intent detailInfo = new Intent();
			detailInfo.setClass(mContext,BabyInfoDetailActivity.class);
			startActivity(detailInfo);
			break;
		case R.id.ianbabys:
			startActivity(new Intent(mContext, RelateNameSettingActivity.class));
			break;
		case R.id.remote_shutdown:
			shutdownWatch();
			break;
		case R.id.syn_watch_time_layout:
			synWatchTime();
			break;
		case R.id.baby_communication:
			startActivity(new Intent(mContext, BabyContactActivity.class));
			break;
		case R.id.callpackages:
			startActivity(new Intent(mContext, CallPackagesActivity.class));
			break;
		case R.id.cancel_love:
			cancelLove();
			break;
		}
	}
	
	/**
	 * 同步手表时间
	 */
	private void synWatchTime() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.syn_watch_time).setMessage(R.string.syn_watch_time_tips).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Despite its name, this holds milliseconds; it is divided by 1000 when added to
				// the request.
				long seconds = System.currentTimeMillis();
				// ZONE_OFFSET is the raw offset in milliseconds without daylight saving. Integer
				// division turns it into whole hours, e.g. 28800000 / 60 / 60 / 1000 = 8, while a
				// 19800000 offset gives 5 because the half hour is dropped.
				int second = Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET);
				second = second / 60/ 60 / 1000;
				// "did" carries the watch id stored under "bid"; every request in this class
				// identifies the watch that way.
				Params params = Params.newBuilder().putParam("timezone", second).putParam("timeseconds", seconds/1000).putParam("did", BaseActivity.getValue("bid")).service().build();
				HttpUtils.httpCall(HttpURLConstant.RequestUrl.SYN_WATCH_TIME, params, new DefaultHttpCallback(mContext, true, null) {
					@Override
					public void success(Map<String,Object> data) {
						// The response may arrive after the fragment has left its activity.
						// getActivity() is then null and the toast is skipped.
						final Activity activity = getActivity();
						if(activity==null){
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, R.string.syn_watch_time_success, Toast.LENGTH_SHORT).show();
							}
						});
					}
					@Override
					public void failure(int code) {
						Log.i("info", "code="+code);
						// Logs the code, then leaves the rest of the handling to
						// DefaultHttpCallback's own failure.
						super.failure(code);
					}
				});
			}
		}).setNegativeButton(R.string.no, null).show();
	}
	/**
	 * Looks up the bound-watch record for CurrentBabyId and returns true only when the record
	 * exists and its full phone number starts with "+62". As a side effect it copies the record's
	 * version into watchVersion, which onResume reads right after this call.
	 */
	private boolean haveCXTCPermission(){
		boolean haserailPermission=false;
		BindedWatchDatabaseService bdd=new BindedWatchDatabaseService(getActivity());
		BabyDataBean babybean=bdd.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", AppConfig.getInstance().getDBValue("CurrentBabyId"));
		if(babybean!=null){
			String phoneNumber= babybean.getFullPhone();
			watchVersion = babybean.getVersion();
			if(phoneNumber.startsWith("+62")){
				haserailPermission = true;
			}else{
				haserailPermission=false;
			}
		}
		return haserailPermission;
	}
	/**
	 * 手表查找
	 */
	private void findWatch() {
		// Sends one find request for the watch under "bid". On success a toast is posted to the UI
		// thread, with the same detached-fragment guard as synWatchTime.
		Params params = Params.newBuilder().putParam("did", BaseActivity.getValue("bid")).service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_FINDWATCH, params, new DefaultHttpCallback(mContext, true, null) {
			@Override
			public void success(Map<String,Object> data) {
				final Activity activity = getActivity();
				if(activity==null){
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, R.string.listen_watch_music, Toast.LENGTH_SHORT).show();
					}
				});
			}
			@Override
			public void failure(int code) {
				Log.i("info", "code="+code);
				super.failure(code);
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Only positions 0, 1 and 2 act. Position 0 sends a request, while 1 and 2 open activities
		// built from getActivity() rather than mContext.
		switch(position){
		case 0://查找手表 
			findWatch();
			break;
		case 1://奖赏手表
			Intent intent = new Intent(getActivity(), RewardActivity.class);
			startActivity(intent);
			break;
		case 2://二维码添加好友
			Intent intentQR = new Intent(getActivity(), BabyQRImageActivity.class);
			startActivity(intentQR);
			break;
		}
	}
	/**
	 * 远程关机
	 */
	private void shutdownWatch() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.sure_shut_down_watch).setMessage(R.string.warming_shut_down_watch).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The admin check runs when the user confirms, using isAdmin from the last
				// onResume. Non-admins get a toast and no request is sent.
				if(isAdmin){
						Params params = Params.newBuilder().putParam("did", BaseActivity.getValue("bid")).service().build();
						HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_SHUTDOWN, params, new DefaultHttpCallback(getActivity(), true, null) {
							@Override
							public void success(Map<String,Object> data) {
								// Toast needs a Looper on the calling thread, so this callback
								// posts to the UI thread like the other callbacks.
								final Activity activity = getActivity();
								if(activity==null){
									return;
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity, R.string.shut_down_ok, Toast.LENGTH_LONG).show();
									}
								});
						}});
				}else{
					// Dialog button clicks already run on the UI thread, so this post only queues
					// the toast behind the current work.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), R.string.not_administrator, Toast.LENGTH_SHORT).show();
						}
					});
				}		
			}
		}).setNegativeButton(R.string.no, null).show();
	}
	
	/**
	 * cancel love
	 */
	private void cancelLove() {
		FamilyMemberDatabaseService familyMbDBS= new FamilyMemberDatabaseService(getActivity());
		// The confirm dialog is offered only when a family-member row links the logged-in user to
		// the watch under "bid". Without one, the click does nothing. This also overwrites the
		// shared member field.
		member=familyMbDBS.getSingleRecord(FamilyMemberDataBean.class, "familyUserID = ? and BabyId = ?", AppConfig.getUserId()+"", BaseActivity.getValue("bid"));
		if(member!=null){
			Log.d(TAG,"The watch become current user!");
			new AlertDialog.Builder(getActivity()).setTitle(R.string.sure_cancel_love).setMessage(R.string.warming_cancel_lovewatch).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancel();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				// The empty listener means choosing no just dismisses the dialog.
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}
	
	/**
	 * Unbinds the watch under "bid" on the server. On success it deletes the local bound-watch
	 * record, clears CurrentBabyId and sends the user to SwitchBindWatchActivity.
	 */
	private void cancel(){
		Params params = Params.newBuilder().putParam("did", BaseActivity.getValue("bid")).service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_CANCEL, params, new DefaultHttpCallback(getActivity(), false, null) {
			@Override
			public void success(Map<String,Object> data) {
				
				Log.d(TAG,"Watch unbind success!");
				Log.i("info", "data="+data);
				BindedWatchDatabaseService bws= new BindedWatchDatabaseService(mContext);
				//取消关注后删除该记录
				bws.deleteRecord("bindWatchBabyId = ?", BaseActivity.getValue("bid"));
				List<BabyDataBean> list = bws.getListRecord(BabyDataBean.class, null, null);
				Iterator<BabyDataBean> it= list.iterator();
				// CurrentBabyId is cleared and flushed before the detached check, so the stored
				// selection is reset even when there is no screen left to navigate from.
				AppConfig.getInstance().setDBValue("CurrentBabyId", "").flush();
				if(getActivity()==null){
					return;
				}
				// Both branches start SwitchBindWatchActivity; the remaining list only decides
				// whether a log line is written.
				if(it.hasNext()){
					Log.i("Switch", "默认关注："+AppConfig.getInstance().getDBValue("CurrentBabyId"));
					startActivity(new Intent(getActivity(), SwitchBindWatchActivity.class));
				}else{
					// 当前用户所有手表都已经取消关注,跳转到切换界面
					startActivity(new Intent(getActivity(), SwitchBindWatchActivity.class));
					
				}
		}@Override
		public void failure(int code) {
			super.failure(code);
			Log.i("info", "code="+code);
		}});
	}
	/**
	 * 宝贝信息刷新
	 */
	public void babyInfoInit(){
		// Runs from onResume and from uiHandler, and may run before onResume has set mContext,
		// hence the same lazy fill here.
		if(this.mContext==null){
			this.mContext = getActivity();
		}
		BindedWatchDatabaseService bws= new BindedWatchDatabaseService(this.mContext);
		// The watch record is keyed by currentBaby, while the family-member lookup below uses
		// "bid"; the two ids come from different stores.
		BabyDataBean data=bws.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", currentBaby);
		// 初始化更新baby头像、昵称,如果是管理员，还需要相应的提示
		if(data!=null){
			// Placeholder and error image are both headimg0, so the default avatar shows while
			// loading and when loading fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImg, R.drawable.headimg0,R.drawable.headimg0);
			imageLoader.get(data.getHeadImage(), listener);
			// The tip is made visible here when the admin user id equals the stored
			// FamilyUserId, and hidden otherwise.
			if(data.getBabyAdminUserId().toString().equals(AppConfig.getInstance().getDBValue("FamilyUserId"))){
				adminTips.setVisibility(View.VISIBLE);
			}else{
				adminTips.setVisibility(View.GONE);
			}
			baby_nickname.setText(data.getBabyLikeName()+"");
		}
		final FamilyMemberDatabaseService familyMbDBS= new FamilyMemberDatabaseService(this.mContext);
		//获取当前手表与用户的关系,数据库不存在则到服务器再搜索一遍
		member=familyMbDBS.getSingleRecord(FamilyMemberDataBean.class, "familyUserID = ? and BabyId = ?", AppConfig.getUserId()+"", BaseActivity.getValue("bid"));
		if(member==null){
			Log.d(TAG,"Not found FamilyMember.");
			//本地数据库中不存在宗亲关系,从服务器获取，然后写入本地数据库
			Params params = Params.newBuilder().putParam("did", BaseActivity.getValue("bid")).service().build();
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_FAMILY_LIST, params, new DefaultHttpCallback(this.mContext, true, null, false) {
				@Override
				public void success(Map<String,Object> data) {
					List<FamilyMemberDataBean> familyMbList = new ArrayList<FamilyMemberDataBean>();
					// The "invites" entry is re-serialized to JSON and read back through a
					// parametric List<FamilyMemberDataBean> JavaType, because a plain List.class
					// would make Jackson produce maps instead of beans.
					String json = JsonUtil.objectToJson(data.get("invites"));
					if(!TextUtils.isEmpty(json)){
						List<FamilyMemberDataBean> list = null;
						TypeFactory typeFactory = JsonUtil.getMapper().getTypeFactory();
						JavaType superType = typeFactory.constructParametricType(List.class, FamilyMemberDataBean.class);
						try {
							list = (List<FamilyMemberDataBean>) JsonUtil.getMapper().readValue(json,superType);
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(list!=null&&!list.isEmpty()){
							familyMbList.addAll(list);		
						}
					}
					//familyMbList获得列表，存入本地数据库
					familyMbDBS.addRecords(familyMbList);
					Log.d(TAG,"Get familyMember from server add into Datebase.");
					member=familyMbDBS.getSingleRecord(FamilyMemberDataBean.class, "familyUserID = ? and BabyId = ?", AppConfig.getUserId()+"", BaseActivity.getValue("bid"));
					// The record is re-read, and a message with what = 1 (UPDATE_INFO) is queued
					// for 2000 ms later. babyInfoInit then runs again and, if the row now exists,
					// takes the else branch that fills relateName.
					uiHandler.sendEmptyMessageDelayed(1, 2000);
				}
			});
		}else{
			//查找到宗亲关系,更新显示
			if(member.getFamilyMbRelation().equalsIgnoreCase("administrator")||member.getFamilyMbRelation().equalsIgnoreCase("管理员")){
				this.relateName.setText(R.string.baby_admin);
			}else if (member.getFamilyMbRelation().equalsIgnoreCase("familyMember") || member.getFamilyMbRelation().equalsIgnoreCase("亲人")){
				this.relateName.setText(R.string.family_mb_relation);
			}else{
				this.relateName.setText(member.getFamilyMbRelation()+"");
			}
			// data is null when no watch record matches currentBaby, so the nickname is only
			// refreshed when the record exists.
			if(data!=null)this.baby_nickname.setText(data.getBabyLikeName()+"");
		}
	}
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// This must run first: it refreshes watchVersion, which the next check reads.
		if(haveCXTCPermission()){
			callpackages.setVisibility(View.VISIBLE);
		}else{
			callpackages.setVisibility(View.GONE);
		}
		if (!"1".equals(watchVersion)) {
			baby_communication.setVisibility(View.VISIBLE);
		} else {
			baby_communication.setVisibility(View.GONE);
		}
		if(this.mContext==null){
			this.mContext = getActivity();
		}
		// currentBaby is refreshed before babyInfoInit, which reads it. With no stored selection
		// the display is left unchanged.
		currentBaby = AppConfig.getInstance().getDBValue("CurrentBabyId");
		if(!TextUtils.isEmpty(currentBaby)){
			 babyInfoInit();
		}
		super.onResume();

		// The admin flag is derived like the tip in babyInfoInit, by comparing the record's admin
		// user id with the stored FamilyUserId. A missing record makes it false.
		BindedWatchDatabaseService bws = new BindedWatchDatabaseService(this.mContext);
		BabyDataBean data = bws.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", AppConfig.getInstance().getDBValue("CurrentBabyId"));
		if (data != null && data.getBabyAdminUserId().toString().equals(AppConfig.getInstance().getDBValue("FamilyUserId"))) {
			isAdmin = true;
		} else {
			isAdmin = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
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
	 * Matches the literal what = 1 sent from babyInfoInit's server callback.
	 */
	private final int UPDATE_INFO = 1;
	/**
	 * Counts re-runs and is never reset. Over the fragment's lifetime at most two delayed re-runs
	 * happen (at tryTimes 1 and 2), and later messages are dropped.
	 */
	private int tryTimes = 1;
	// 重新读取宗亲关系，最多重试到第3次
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_INFO:
				if(tryTimes<3){
					babyInfoInit();
					tryTimes++;
				}
				break;
			}
		};
	};
}
