/*
 * Shows a watch wearer's location history as a trace on an AMap map. onCreate prepares the map
 * view and reads a start time from the intent. It then asks the server for the locations that fall
 * in a window starting at that time. The HTTP success callback parses the "locations" array into
 * hTraceList and sends a message to UiMangerHandler. The handler then draws a start marker, an end
 * marker, dots for the points between and a connecting polyline. The lifecycle overrides pass the
 * activity's state changes on to the MapView.
 */
package com.velneren.map.amap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.common.widget.circleimage.CircularImage;
import com.data.json.JsonUtil;
import com.velneren.activity.BaseActivity;
import com.velneren.config.AppConfig;
import com.velneren.databeans.HistroyTraceDataBean;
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

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*********
 * AmapSDK地图
 * 
 */
@SuppressLint({ "ShowToast", "HandlerLeak" })
public class HistoryMapMessActivity_Amap extends BaseActivity implements
		AMap.OnMapLoadedListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener,
		View.OnClickListener, AMap.CancelableCallback, LocationSource, AMap.OnMapClickListener {
	// Handler消息类型
	private static final int UPDATE_REALTIME_LOCATION = 1;
	// The only message code UiMangerHandler acts on; the trace request sends it once the response
	// has been parsed.
	private static final int UPDATE_HISTRACE_LOCATION = 2;
	private static final int MAP_INIT = 0;

	private String TAG = "Gmap";
	private Context mContext;
	private MapView mapView;
	private long timeFrom;
	// Written by the HTTP success callback and read by updateHistroyTrace. It stays null until a
	// response parses into it.
	private List<HistroyTraceDataBean> hTraceList = null;

	/**** 地图上常用的一些变量 ********/
	private AMap mMap;
	private UiSettings mUiSettings; // 用户交互接口
	// Zoom level used when the camera centres on the first trace point.
	private float zoonLevel = 17.0f;// 设定地图初始化缩放比例
	private Polyline mMutablePolyline; // 历史轨迹线

	/** 存放历史轨迹Marker，方便销毁 **/
	private final List<Marker> histroyMarker = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_histroymapmess_amap);
		getActionBar().setHomeButtonEnabled(true);
		mContext = this;
		mapView = (MapView) findViewById(R.id.a_map);
		// The MapView must get onCreate with the saved state before initMap asks it for its map.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// Builds the map before the request goes out, so mMap is already set when the response is
		// drawn.
		initMap();
		/** 获取历史位置消息时间点 **/
		timeFrom = this.getIntent().getLongExtra("LocationTimeFrom", 0);

		/** 获取历史轨迹 **/
		getHistroyTrace(timeFrom);

	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		/*** 高德地图初始化 **/
		if (mMap == null) {
			// The null guard makes a second call do nothing; the listeners registered here send
			// map events to this activity's callbacks.
			mMap = mapView.getMap();
			mMap.setMyLocationEnabled(true);// 启动定位蓝点
			mMap.setLocationSource(this);
			mMap.setOnMapLoadedListener(this);
			mMap.setOnInfoWindowClickListener(this);
			mMap.setOnMarkerClickListener(this);
			mMap.setOnMapClickListener(this);

			// 地图控件管理器
			mUiSettings = mMap.getUiSettings();
			mUiSettings.setScaleControlsEnabled(true);// 比例尺控件
			mUiSettings.setZoomControlsEnabled(false);// 缩放按钮
			mUiSettings.setCompassEnabled(true);// 显示指南针
			mUiSettings.setMyLocationButtonEnabled(false);// 不显示定位按钮

		}
	}

	@Override
	/**
	 * 地图初始化完成后回调
	 */
	public void onMapLoaded() {
		Log.e(TAG, "高的地图加载成功....");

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
	public boolean onMarkerClick(Marker marker) {

		// Returning false leaves the map's own marker-click handling in place.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public void activate(
			com.amap.api.maps.LocationSource.OnLocationChangedListener arg0) {

	}

	@Override
	public void deactivate() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 历史轨迹点
	 * 
	 */
	private void updateHistroyTrace() {
		// An empty or null list only adds a toast. An empty list still reaches mMap.clear below
		// and leaves a blank map.
		if (hTraceList == null || hTraceList.size() == 0) {
			Toast.makeText(mContext, R.string.NO_HIS_LOACTION_TIPS,
					Toast.LENGTH_SHORT).show();
		}

		if (mMap != null && hTraceList != null) {
			// Removes the markers and line of any earlier drawing before the new trace is added.
			mMap.clear();
			LatLng[] latLng = new LatLng[hTraceList.size()];

			if (hTraceList.size() > 0) {
				for (int i = 0; i < hTraceList.size(); i++) {
					latLng[i] = new LatLng(hTraceList.get(i).getLatitude(),
							hTraceList.get(i).getLongitude());

					// Index 0 gets the start icon, the last index gets the end icon and the points
					// between get the dot icon. A one-point list takes the i == 0 branch, so it
					// shows only a start marker. Titles read as the index, then ": ", then the
					// point's time, e.g. "3: " followed by that time.
					if (i == 0) {
						Marker startPosMarker = mMap
								.addMarker(new MarkerOptions()
										.position(
												new LatLng(hTraceList.get(i)
														.getLatitude(),
														hTraceList.get(i)
																.getLongitude()))
										.title(i
												+ ": "
												+ hTraceList.get(i)
														.getHistroyTraceTime())
										.snippet(
												hTraceList.get(i).getLocation())
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.start)));
						histroyMarker.add(startPosMarker);
					} else {
						if (i == hTraceList.size() - 1) {
							Marker endPosMarker = mMap
									.addMarker(new MarkerOptions()
											.position(
													new LatLng(hTraceList.get(i)
															.getLatitude(),
															hTraceList.get(i)
																	.getLongitude()))
											.title(i
													+ ": "
													+ hTraceList.get(i)
															.getHistroyTraceTime())
											.snippet(
													hTraceList.get(i)
															.getLocation())
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.end)));
							histroyMarker.add(endPosMarker);
						} else {
							Marker hisMarker = mMap
									.addMarker(new MarkerOptions()
											.position(
													new LatLng(hTraceList.get(i)
															.getLatitude(),
															hTraceList.get(i)
																	.getLongitude()))
											.title(i
													+ ": "
													+ hTraceList.get(i)
															.getHistroyTraceTime())
											.snippet(
													hTraceList.get(i)
															.getLocation())
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.histroy_trace_dot)));
							histroyMarker.add(hisMarker);

						}

					}
				}

				// The polyline joins every point in list order.
				PolylineOptions options = new PolylineOptions().add(latLng);
				// The OR with 0xff000000 forces full alpha, so only the RGB part varies with the
				// random int; a random value of 0 gives 0xffff0000, which is opaque red.
				mMutablePolyline = mMap.addPolyline(options
						.color((0xffff0000 + (new SecureRandom().nextInt())) | 0xff000000)
						.width(7));

				// Centres on the first point, not on the whole trace, and does so without
				// animation.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						hTraceList.get(0).getLatitude(), hTraceList.get(0)
								.getLongitude()), zoonLevel));
			}
		}
	}

	/**** **************网络请求**************************** */

	/**
	 * 获取历史轨迹
	 */
	public void getHistroyTrace(long tFrom) {

		// The window end is tFrom + 86400; for example, tFrom 1000 gives tto 87400.
		Log.e(TAG, "tFrom:" + tFrom + "+++++++++tto:" + (tFrom + 86400L));

		// "did" comes from the stored CurrentBabyId value; "tfrom" and "tto" bound the requested
		// time span.
		Params params = Params
				.newBuilder()
				.service()
				.putParam("tto", tFrom + 86400L)
				.putParam("tfrom", tFrom)
				.putParam(
						"did",
						AppConfig.getInstance().getDBValue(
								"CurrentBabyId")).build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.LOCATION_LIST, params,
				new DefaultHttpCallback(mContext, true, null) {

					@Override
					public void success(Map<String, Object> result) {
						// 获取历史轨迹序列

						String json = JsonUtil.objectToJson(result
								.get("locations"));
						// The "locations" value is turned back into JSON text and then read with a
						// List<HistroyTraceDataBean> type. This gives Jackson a concrete element
						// type, so the list holds beans rather than maps.
						TypeFactory tf = JsonUtil.getMapper().getTypeFactory();
						JavaType jt = tf.constructParametricType(List.class,
								HistroyTraceDataBean.class);
						try {
							// If parsing fails, the stack trace is printed and hTraceList keeps
							// its previous value. The redraw message is still sent.
							hTraceList = JsonUtil.getMapper().readValue(json,
									jt);
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// 刷新历史轨迹界面
						UiMangerHandler.sendEmptyMessage(UPDATE_HISTRACE_LOCATION);
					}
				});

	}

	// Inflates two copies of custom_info_window, one per callback. Both are filled by render with
	// the avatar bitmap.
	class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {
		// 消息框
		private final View mWindow;
		private final View mContents;

		CustomInfoWindowAdapter() {
			if (mContext != null) {
				mWindow = getLayoutInflater().inflate(
						R.layout.custom_info_window, null);
				mContents = getLayoutInflater().inflate(
						R.layout.custom_info_window, null);
			} else {
				mContents = mWindow = null;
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

		private void render(Marker marker, View view) {
			if (view != null) {
				// The avatar path is the external storage root, then "/", then the stored
				// CurrentBabyId value. If decodeFile cannot read a bitmap it returns null, which
				// clears the image view.
				String imagePath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/"
						+ AppConfig.getInstance().getDBValue(
								"CurrentBabyId");
				if (imagePath != null && new File(imagePath) != null) {
					// 取原型头像
					Bitmap bm = BitmapFactory.decodeFile(imagePath);
					CircularImage headImage = (CircularImage) view
							.findViewById(R.id.baby_headimg);
					headImage.setImageBitmap(bm);
				}

			}
		}
	}

	/**
	 * ************* Activity生命周期 ******************
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The MapView is given each lifecycle call right after the activity's own.
		mapView.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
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

	}

	// Created during field initialisation on the main thread, so it is tied to the main looper.
	// Messages sent from the HTTP callback therefore run updateHistroyTrace on the UI thread.
	final Handler UiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_HISTRACE_LOCATION:
				updateHistroyTrace();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onMapClick(LatLng arg0) {
	}
}
