/*
 * Shows a watch wearer's location on an AMap map in a support fragment, polling a location service
 * and redrawing markers, an info window and an optional day trace. Network callbacks store parsed
 * beans in fields and post a message to UiMangerHandler, which redraws through updateRealLocation
 * or updateHistroyTrace. onResume loads the current id and its BabyDataBean and fetches once.
 * After the map loads, a self-reposting runnable fetches every 30 seconds while the fragment is
 * between onResume and onStop. A four-item grid starts a one-off locate, a phone call, a listen
 * request or the chat screen.
 */
package com.velneren.map.amap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.toolbox.ImageLoader;
import com.common.widget.circleimage.CircularImage;
import com.data.json.JsonUtil;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.activity.MessageForBabyActivity;
import com.velneren.adapter.MainfunctionListAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.HistroyTraceDataBean;
import com.velneren.databeans.RealTimeLocationDataBean;
import com.velneren.util.DateUtils;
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
import java.util.List;
import java.util.Map;

/**
 * 高德地图
 */

@SuppressLint({ "ShowToast", "HandlerLeak" })
public class RealTimeTraceFragment_Amap extends Fragment
		implements AMap.OnMapLoadedListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener,
		View.OnClickListener, AMap.CancelableCallback, LocationSource, AMap.OnMapClickListener, AdapterView.OnItemClickListener {

	private String TAG = "Gmap";

	private Context mContext;

	// 地图API
	private MapView mapView;
	private AMap mMap;
	private UiSettings mUiSettings;

	private BabyDataBean babyDataBean;
	private RealTimeLocationDataBean realTimeLocationDataBean;
	private List<HistroyTraceDataBean> hTraceList = null;

	// Fixed zoom used by every camera move in updateRealLocation; nothing in this class changes
	// it.
	private float zoonLevel = 17;
	// Starts at (0, 0), so updateHistroyTrace draws its live marker at that point until
	// updateRealLocation has copied a fetched position in; no code here sets it back to null.
	private LatLng realTimeLatLng = new LatLng(0, 0);

	private TextView location, location_type, battery_level , position_time;
	private GridView somebabyinfo;
	// Collects the dot markers added by updateHistroyTrace; mMap.clear removes them from the map,
	// while each trace redraw appends to this list.
	private final List<Marker> histroyMarker = new ArrayList<Marker>();
	private Polyline mMutablePolyline;
	// Message codes for UiMangerHandler; MAP_INIT is accepted but triggers no work.
	private static final int MAP_INIT = 0;
	private static final int UPDATE_REALTIME_LOCATION = 1;
	private static final int UPDATE_HISTRACE_LOCATION = 2;

	
	// Read from AppConfig in onResume; when empty, the locate and listen requests return without
	// sending anything.
	private String CurrentBabyId;

	// True from onResume until onStop; the 30-second runnable only fetches while it is set.
	private boolean isOnMapView = false;
	private ProgressDialog progDialog = null;
	// Set while a one-off request from getRealTimeLocation is outstanding; both the periodic fetch
	// and updateRealLocation return early while it is true, and either callback clears it.
	private boolean isGetRealTimePosition = false;
	private ImageLoader imageLoader = null;

	// 数据库
	private BindedWatchDatabaseService ads;// 已经绑定手表的数据库

	// Created with the looper of the thread that builds the fragment, so redraws posted from
	// network callbacks run on that thread; it also carries the polling runnable.
	final Handler UiMangerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAP_INIT:

				break;
			case UPDATE_REALTIME_LOCATION:
				updateRealLocation();
				break;
			case UPDATE_HISTRACE_LOCATION:
				updateHistroyTrace();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_realtime_location_amap, container, false);

		mContext = getActivity();

		getActivity().setTitle(R.string.realtime_location_label);

		imageLoader = GetHttpUtils.getInstance(mContext).getImageLoader();
		// If the view is recreated while this fragment instance survives, the previous MapView is
		// torn down before the new one is bound.
		if (mapView != null) {
			mapView.onDestroy();
		}
		mapView = (MapView) rootView.findViewById(R.id.a_map);
		// The MapView gets onCreate with the saved state before initMap asks it for its map.
		mapView.onCreate(savedInstanceState);
		viewsInit(rootView);
		initMap();
		ads = new BindedWatchDatabaseService(getActivity());
		progDialog = new ProgressDialog(getActivity());
		return rootView;
	}

	private void viewsInit(View rootview) {
		location = (TextView) rootview.findViewById(R.id.location_text);
		location_type = (TextView) rootview.findViewById(R.id.location_type);
		battery_level = (TextView) rootview.findViewById(R.id.battery_level);
		position_time = (TextView) rootview.findViewById(R.id.position_time);

		somebabyinfo = (GridView) rootview.findViewById(R.id.main_function_griditem);
		somebabyinfo.setAdapter(new MainfunctionListAdapter(getActivity()));
		somebabyinfo.setOnItemClickListener(this);
	}
	// 获取当天的历史轨迹
	private void showTrack() {

		Log.i("info", "showTrack");
		Calendar c = Calendar.getInstance();
		int  year = c.get(Calendar.YEAR);
		int  month = c.get(Calendar.MONTH);
		int  dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so the toast adds 1 while getHistroyTrace receives the raw
		// value; for March, month is 2 and the toast shows 3.
		String date = year + "-" + (month + 1) + "-" + dayOfMonth;
		getHistroyTrace(year, month, dayOfMonth);
		Toast.makeText(mContext, date, Toast.LENGTH_SHORT).show();
	}

	// 更新实时定位
	private void updateRealLocation() {
		if (isGetRealTimePosition)  return;
		if(null == mMap || null == realTimeLocationDataBean)  return;
		realTimeLatLng = new LatLng(realTimeLocationDataBean.getLatitude(),realTimeLocationDataBean.getLongitude());
		// clear drops every marker, the polyline and the history dots, so a live redraw replaces
		// any trace drawn by updateHistroyTrace.
		mMap.clear();
		Marker realTimeMarker ;
		if (realTimeLatLng != null) {
			if(babyDataBean != null){
				// Battery is shown as power plus a percent sign, for example power 80 gives 80%.
				battery_level.setText(new StringBuilder(String.valueOf(realTimeLocationDataBean.getPower())).append("%").toString());
				position_time.setText("更新于" + DateUtils.MillisToData(realTimeLocationDataBean.getPositionTime()).toLocaleString());
				
				realTimeMarker = mMap.addMarker(new MarkerOptions().position(realTimeLatLng)
						.title(""+babyDataBean.getBabyLikeName())
						.snippet(realTimeLocationDataBean.getPower()+"%")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.gmap_position_ico))
						.visible(true));
			}else{
				realTimeMarker = mMap.addMarker(new MarkerOptions().position(realTimeLatLng)
						.title("Baby")
						.snippet(realTimeLocationDataBean.getPower()+"%")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.gmap_position_ico))
						.visible(true));
			}
			
			
			// A new adapter is set on each redraw so render reads the current babyDataBean head
			// image; showInfoWindow then opens the window without a tap.
			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			realTimeMarker.showInfoWindow();
		}
		if (mContext != null) {
			String locationTips = mContext.getResources().getString(R.string.REALTIME_LOACTION_TYPE);
			// REALTIME_LOACTION_TYPE is a format string filled with the accuracy first and the
			// position type second.
			locationTips = String.format(locationTips, realTimeLocationDataBean.getAccuracy(),
					realTimeLocationDataBean.getPositionType());
			location_type.setText(locationTips);
		}
		String locationtemp = realTimeLocationDataBean.getAddress();
		// A missing address from the server falls back to the GEO_LOCATION_FAILED text.
		if (null == locationtemp) {
			locationtemp = mContext.getResources().getString(R.string.GEO_LOCATION_FAILED);
		}
		location.setText(locationtemp);

		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(realTimeLatLng,zoonLevel));
	}

	// Redraws the live marker plus the fetched day trace: one dot marker per point, titled with
	// its index and time, and a magenta line of width 6 joining the points in list order.
	private void updateHistroyTrace() {

		if (mMap == null)return;
		if (hTraceList == null)return;

		mMap.clear();
		// 画出实时定位
		if (realTimeLatLng != null) {
			Marker realTimeMarker = mMap.addMarker(new MarkerOptions()
					.position(realTimeLatLng)
					.title(""+babyDataBean.getBabyLikeName())
					.snippet(realTimeLocationDataBean.getPower()+"%")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_position_ico))
					.visible(true));
			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			realTimeMarker.showInfoWindow();

		}
		// 画出时间段的轨迹线
		LatLng[] latLng = new LatLng[hTraceList.size()];
		// An empty list leaves only the live marker; a list of three points gives dots titled 0, 1
		// and 2 and a two-segment line.
		if (hTraceList.size() <= 0 )return;
		for (int i = 0; i < hTraceList.size(); i++) {
			latLng[i] = new LatLng(hTraceList.get(i).getLatitude(), hTraceList.get(i).getLongitude());
			histroyMarker.add(mMap.addMarker(new MarkerOptions()
					.position(new LatLng(hTraceList.get(i).getLatitude(),hTraceList.get(i).getLongitude()))
					.title(i + ": " + hTraceList.get(i).getHistroyTraceTime())
					.snippet(hTraceList.get(i).getLocation())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.histroy_trace_dot))));
		}
		PolylineOptions options = new PolylineOptions().add(latLng);
		mMutablePolyline = mMap.addPolyline(options.color(Color.MAGENTA).width(6));
	}

	/** 初始化地图 */
	private void initMap() {
		// Binds mMap once per view; onDestroyView sets it back to null so a recreated view binds
		// its new MapView.
		if (mMap != null)return;
		mMap = mapView.getMap();
		mMap.setMyLocationEnabled(true);// 设置地图中的蓝色小圆点显示，（定位）
		mMap.setLocationSource(this);// 设置定位监听事件
		mMap.setOnMapLoadedListener(this);// 设置地图加载监听
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnMapClickListener(this);
		mUiSettings = mMap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(true);// 设置比例尺 true(可以显示) ｜ false(不显示)
		mUiSettings.setZoomControlsEnabled(false);// 设置是否显示缩放按钮 true（显示）｜false（不显示）
		mUiSettings.setCompassEnabled(true); // 设置指南针
		mUiSettings.setMyLocationButtonEnabled(false);// 设置是否显示定位按钮

	}

	/** 地图加载成功，开始定时获取定位 */
	@Override
	public void onMapLoaded() {
		Log.e(TAG, "高的地图加载成功....");
		// Any pending copy is removed first, so a repeated load callback does not start a second
		// 30-second chain.
		UiMangerHandler.removeCallbacks(runnable);
		UiMangerHandler.postDelayed(runnable, 30 * 1000);
	}

	@Override
	public void onCancel() {
		Log.e("222", "changeCamera onCancel");
	}

	@Override
	public void onFinish() {
		Log.e("222", "changeCamera onFinish");
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {

		// Returning false leaves the map's default marker click handling in place.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {

	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {

	}

	@Override
	public void deactivate() {

	}

	// 监听宝贝
	protected void Listen() {

		// SHOW_LISTEN_TIPS defaults to YES, so the explanatory dialog appears until the user picks
		// the negative button once.
		SharedPreferences settings = getActivity().getSharedPreferences(
				"TESTONLY", Context.MODE_PRIVATE);
		String isShowListenTips = settings.getString("SHOW_LISTEN_TIPS","YES");
		if (!TextUtils.isEmpty(isShowListenTips)
				&& isShowListenTips.equals("YES")) {
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.listen_tips)
					.setPositiveButton(R.string.listen_baby,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The positive button sends DEVICE_LISTEN for the current id;
									// the success handler does nothing further.
									if (!TextUtils.isEmpty(CurrentBabyId)) {
										String listeningWait = RealTimeTraceFragment_Amap.this
												.getActivity().getResources()
												.getString(R.string.listening_wait);
										Params params = Params.newBuilder()
												.service()
												.putParam("did", CurrentBabyId)
												.build();
										HttpUtils
												.httpCall(
														HttpURLConstant.RequestUrl.DEVICE_LISTEN,
														params,
														new DefaultHttpCallback(
																RealTimeTraceFragment_Amap.this
																		.getActivity(),
																false,
																listeningWait,
																true) {

															@Override
															public void success(
																	Map<String, Object> data) {

															}
														});

									}

								}
							})
					.setNegativeButton(R.string.email_prompt_negative,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The negative button sends no request; it only stores NO, so
									// later calls skip the dialog and go straight to the request
									// in the else branch.
									SharedPreferences settings = getActivity()
											.getSharedPreferences("TESTONLY",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putString("SHOW_LISTEN_TIPS", "NO");
									editor.commit();
								}
							}).setCancelable(true).show();
		} else {

			// Same request as the dialog's positive button, sent without asking.
			if (!TextUtils.isEmpty(CurrentBabyId)) {
				String listeningWait = getActivity().getResources().getString(
						R.string.listening_wait);
				Params params = Params.newBuilder().service()
						.putParam("did", CurrentBabyId).build();
				HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_LISTEN,
						params, new DefaultHttpCallback(getActivity(), false,
								listeningWait, true) {

							@Override
							public void success(Map<String, Object> data) {

							}
						});

			}
		}
	}

	// 呼叫宝贝
	protected void CallBaby() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.CALL_BABY)
				.setMessage(R.string.call_baby_tips)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// ACTION_CALL dials at once instead of opening the dialer, which
								// on Android needs the CALL_PHONE permission; with no bean loaded
								// the tap is ignored.
								if (babyDataBean == null) return;
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ babyDataBean.getFullPhone()));
								startActivity(intent);
							}
						}).setNegativeButton(R.string.no, null).show();
	}

	/** 点击事件 */
	@Override
	public void onClick(View view) {
		view.getId();
	}

	
	// Fetches the last stored location for the current id; called from onResume and from the
	// 30-second runnable. On success it parses the location entry into realTimeLocationDataBean
	// and posts a redraw; a null parse result posts nothing.
	private void getLocationLately() {
		if (isGetRealTimePosition)  return;
		if (TextUtils.isEmpty(CurrentBabyId))	return ;
		Params params = Params.newBuilder().service().putParam("did",CurrentBabyId).build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.LOCATION_INDEX, params,
				new DefaultHttpCallback(mContext, true, null, false) {
					@Override
					public void success(Map<String, Object> data) {
						String json = JsonUtil.objectToJson(data.get("location"));
						realTimeLocationDataBean = JsonUtil.jsonToObject(json,RealTimeLocationDataBean.class);
						if (null != realTimeLocationDataBean) {
							UiMangerHandler.sendEmptyMessage(UPDATE_REALTIME_LOCATION);
						}
					}
					@Override
					public void failure(int errCode) {
						super.failure(errCode);
					}
		});
	}

	/** 获取实时的定位 */
	private void getRealTimeLocation() {
		if (TextUtils.isEmpty(CurrentBabyId))	return ;
		String tips = getActivity().getResources().getString(R.string.REALTIME_LOACTION_TIPS);
		// The flag is raised before the request and lowered in both callbacks, so periodic fetches
		// pause while this request is pending.
		isGetRealTimePosition = true;
		// The id sent is read again from AppConfig under the same key as CurrentBabyId, not from
		// the field checked above.
		Params params = Params.newBuilder().service().putParam("did",AppConfig.getInstance().getDBValue("CurrentBabyId")).build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.CURRENT_INDEX, params,new DefaultHttpCallback(getActivity(), false, tips) {
								@Override
								public void success(Map<String, Object> data) {
									String json = JsonUtil.objectToJson(data.get("location"));
									realTimeLocationDataBean = JsonUtil.jsonToObject(json,RealTimeLocationDataBean.class);
									if (null != realTimeLocationDataBean) {
										UiMangerHandler.sendEmptyMessage(UPDATE_REALTIME_LOCATION);
									}
									isGetRealTimePosition = false;
								}
								@Override
								public void failure(int errCode) {
									isGetRealTimePosition = false;
									super.failure(errCode);
								}
							});
	}

	/** 历史轨迹定位 */
	public void getHistroyTrace(int year, int month, int dayOfMonth) {
		// Day start comes from DateUtils given the zero-based month; tto adds 24 * 60 * 60 = 86400
		// to it, in whatever unit dateToMillis returns.
		long timeFrom = DateUtils.dateToMillis(year, (month), dayOfMonth);
		Log.e(TAG, "tFrom:" + timeFrom + "+++++++++tto:" + (timeFrom + 24 * 60 * 60));
		Params params = Params.newBuilder()
				.service()
				.putParam("tto", timeFrom + 24 * 60 * 60)// 到达时间
				.putParam("tfrom", timeFrom)// 开始时间
				.putParam("did", AppConfig.getInstance().getDBValue("CurrentBabyId"))
				.build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.LOCATION_LIST, params,
				new DefaultHttpCallback(getActivity(), true, null) {

					@Override
					public void success(Map<String, Object> data) {
						String json = JsonUtil.objectToJson(data.get("locations"));
						// 以list的方式获取解析后的json
						TypeFactory tf = JsonUtil.getMapper().getTypeFactory();
						JavaType jt = tf.constructParametricType(List.class,
								HistroyTraceDataBean.class);
						// On a parse error the exception is only printed, hTraceList keeps its
						// earlier value and the redraw message is still sent, so the previous
						// trace, or nothing if there was none, is drawn.
						try {
							hTraceList = JsonUtil.getMapper().readValue(json, jt);
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						UiMangerHandler.sendEmptyMessage(UPDATE_HISTRACE_LOCATION);
					}

				});
	}

	/** InfoWindow 自定义 */
	class CustomInfoWindowAdapter implements  AMap.InfoWindowAdapter {
		/**
		 * Both views inflate custom_info_window; they stay null when the adapter is built without
		 * an activity, and render then skips them.
		 */
		private final View mWindow;
		private  final View mContents;
	
		CustomInfoWindowAdapter() {
			if (RealTimeTraceFragment_Amap.this.getActivity() != null) {
				mWindow = RealTimeTraceFragment_Amap.this.getActivity().getLayoutInflater()
						.inflate(R.layout.custom_info_window, null);
				mContents = RealTimeTraceFragment_Amap.this.getActivity().getLayoutInflater()
						.inflate(R.layout.custom_info_window, null);
			} else {
				mContents = null;
				mWindow = null;
			}
		}

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		/**
		 * Fills only the head image: headimg0 shows while the image loads and if it fails, and
		 * with no bean a fixed placeholder name is requested instead of a head image address.
		 */
		private void render(Marker marker, View view) {
			if (view == null) return;

			// 从服务器获取宝贝头像
			CircularImage img = (CircularImage) view.findViewById(R.id.baby_headimg);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(img,R.drawable.headimg0, R.drawable.headimg0);
			if (null != babyDataBean) {
				imageLoader.get(babyDataBean.getHeadImage(), listener);
			} else {
				imageLoader.get("whereIsTheDefaultImgOnServer", listener);
			}
		}

	}

	/** 生命周期方法 */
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
		super.onResume();
		mapView.onResume();
		CurrentBabyId = AppConfig.getInstance().getDBValue("CurrentBabyId");

		// Looks up the bound watch record whose bindWatchBabyId matches the id; the bean may stay
		// null, and updateRealLocation then titles the marker "Baby".
		babyDataBean = ads.getSingleRecord(BabyDataBean.class,"bindWatchBabyId=?",CurrentBabyId);

		isOnMapView = true;
		// One immediate fetch on each resume; later fetches come from the runnable started in
		// onMapLoaded.
		getLocationLately();
		
		
	}

	
	@Override
	public void onStop() {
		super.onStop();
		isOnMapView = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops the polling chain so it no longer reposts after the fragment is destroyed.
		UiMangerHandler.removeCallbacks(runnable);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Lets initMap bind afresh when onCreateView runs again.
		mMap = null;
	}

	/** 定时器运行的逻辑 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (isOnMapView) {
				getLocationLately();
			}
			// Reposts itself every 30 seconds whether or not it fetched, so fetching resumes by
			// itself once onResume sets isOnMapView again.
			UiMangerHandler.postDelayed(this, 30 * 1000);
		}
	};

	/** 对象必须实现 */
	@Override
	public void onMapClick(LatLng latLng) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions 0 to 3 start locate, call, listen and chat; any other position does
		// nothing.
		switch (position) {
			case 0:
				getRealTimeLocation();
				break;
			case 1:
				CallBaby();
				break;
			case 2:
				Listen();
				break;
			case 3:
				chatWithBaby();
				break;
		}
	}

	private void chatWithBaby() {
		// Chat opens only for a version above 1. A missing or non-numeric version counts as no
		// chat.
		int version = 0;
		try {
			if (babyDataBean != null) version = Integer.parseInt(babyDataBean.getVersion());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// For example version "2" opens MessageForBabyActivity, while "1" or "2.0" shows
		// no_function, since "2.0" fails parseInt and leaves 0.
		if (version > 1) {
			startActivity(new Intent(getActivity(), MessageForBabyActivity.class));
		} else {
			Toast.makeText(getActivity(), R.string.no_function, Toast.LENGTH_SHORT).show();
		}
	}
}
