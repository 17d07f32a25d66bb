/*
 * Shows one reported location on an AMap map, with its time, address and message text. onCreate
 * reads a LocationDataBeans object from the intent, fills the text views and title from it, and
 * builds the map. When the map finishes loading, onMapLoaded sends UPDATE_REALTIME_LOCATION to
 * UiMangerHandler. The handler's updateRealLocation places a single marker, attaches
 * DevondfoWindowAdapter, opens its info window and centres the camera. The home menu item returns
 * to WelcomeActivity when the bean's flag is "PUSH".
 */
package com.velneren.map.amap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.common.widget.circleimage.CircularImage;
import com.velneren.activity.WelcomeActivity;
import com.velneren.databeans.LocationDataBeans;
import com.velneren.drawer.fragment.PushMessageFragment;
import com.velneren.util.DateUtils;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;

import java.io.File;

/**
 * 实时地图
 * 
 */
@SuppressLint({ "ShowToast", "HandlerLeak" })
public class LocationMapMessActivity_Amap extends Activity implements
		AMap.OnMapLoadedListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener,
		View.OnClickListener, AMap.CancelableCallback, LocationSource, AMap.OnMapClickListener {
	// Handler消息类型
	private static final int UPDATE_REALTIME_LOCATION = 1;
	private static final int MAP_INIT = 0;

	private String TAG = "Gmap";
	private Context mContext;
	private MapView mapView;

	/**** 地图上常用的一些变量 ********/
	private AMap mMap;
	private UiSettings mUiSettings; // 用户交互接口
	private float zoonLevel = 17.0f;// 设定地图初始化缩放比例

	/** 实时位置相关 **/
	private LocationDataBeans beans;// 实时位置
	// Taken from the bean in onCreate; render uses it to build the avatar file path.
	private String CurrentBabyId;
	private TextView messTime;
	private TextView messDetail;
	private Button bt_msg;
	// Replaced with the bean's coordinates each time updateRealLocation draws.
	private LatLng realTimeLatLng = new LatLng(0, 0);
	private TextView address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationmapmess_amap);
		getActionBar().setHomeButtonEnabled(true);
		mContext = this;
		mapView = (MapView) findViewById(R.id.a_map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		Intent intent = this.getIntent();
		// The bean may be missing. In that case the time, address, title and message text are all
		// left as the layout set them.
		beans = (LocationDataBeans) intent
				.getSerializableExtra("LocationDataBeans");
		messTime = (TextView) this.findViewById(R.id.time);// 实时位置时间
		messDetail = (TextView) this.findViewById(R.id.mess_detail);// 实时位置内容
		address = (TextView) this.findViewById(R.id.address);// 地址
		if (beans != null) {
			messTime.setText(DateUtils.MillisToData(beans.getTime())
					.toLocaleString());

			// An empty address shows as a single space; otherwise the address gets a leading
			// space, so "Main St" becomes " Main St".
			if (TextUtils.isEmpty(beans.getAddr())) {
				address.setText(" ");
			} else {
				address.setText(" " + beans.getAddr());
			}
			CurrentBabyId = beans.getBabyId();// 获取当前babyId
			setTitle(beans.getMessTitle());// 设置Title
		}
		// 需要替换
		if (beans != null && intent.hasExtra("NEEDREPLACE")
				&& intent.getBooleanExtra("NEEDREPLACE",
						false)) {
			// With NEEDREPLACE true, String.replace swaps every "BABY" in the content for
			// PushMessageFragment.babyLikeName.
			messDetail.setText(beans.getMessContent().replace(
					"BABY",
					PushMessageFragment.babyLikeName));
		} else if (beans != null) {
			// 不需要替换
			messDetail.setText(beans.getMessContent());
		}
		// Drawing waits for onMapLoaded, so the marker is placed only once the map is ready.
		initMap();
	}

	/**
	 * 更新实时位置
	 */
	private void updateRealLocation() {
		// Both the map and the bean are required; otherwise the map is left untouched.
		if (mMap != null && beans != null) {
			realTimeLatLng = new LatLng(beans.getLatitude(),
					beans.getLongitude());
			// Clears any earlier marker so that only one position is shown.
			mMap.clear();
			if (realTimeLatLng != null) {
				Marker mDefaultMarker = mMap.addMarker(new MarkerOptions()
						.position(realTimeLatLng).title("")
						.snippet("")
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.gmap_position_ico))
						.visible(true));
				// 设置infowindow
				mMap.setInfoWindowAdapter(new DevondfoWindowAdapter());
				// Called after the adapter is set, so the opened window uses custom_info_window
				// with the avatar.
				mDefaultMarker.showInfoWindow();
			}

			// Centres on the position at zoom 17 without animation.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(realTimeLatLng,
					zoonLevel));

		}

	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		/*** 高德地图初始化 **/
		if (mMap == null) {
			mMap = mapView.getMap();
			mMap.setMyLocationEnabled(true);// 启动定位蓝点
			mMap.setOnMapLoadedListener(this);
			mMap.setOnMapClickListener(this);

			// 地图控件管理器
			mUiSettings = mMap.getUiSettings();
			mUiSettings.setScaleControlsEnabled(true);// 比例尺控件
			mUiSettings.setZoomControlsEnabled(false);// 缩放按钮
			mUiSettings.setCompassEnabled(true);// 显示指南针
			mUiSettings.setMyLocationButtonEnabled(false);// 不显示定位按钮

		}
	}

	/**
	 * menu
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_location_map_mess_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// For "PUSH" the activity starts WelcomeActivity and then finishes. For any other flag
			// it only finishes.
			if (beans.getFlag().equals("PUSH")) {
				Intent intentNew = new Intent();
				intentNew.setClass(LocationMapMessActivity_Amap.this,
						WelcomeActivity.class);
				startActivity(intentNew);
				finish();
			} else {
				finish();
			}

			break;
		case R.id.close:

			finish();

			break;
		}
		// Returns true for every item, so every menu event counts as handled here.
		return true;
	}

	@Override
	/**
	 * 地图初始化完成后回调
	 */
	public void onMapLoaded() {
		// Drawing is posted to the handler rather than done inside this callback.
		UiMangerHandler.sendEmptyMessage(UPDATE_REALTIME_LOCATION);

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

	// Inflates two copies of custom_info_window, one for each callback, and fills the baby_headimg
	// view through render.
	class DevondfoWindowAdapter implements AMap.InfoWindowAdapter {
		// 消息框
		private final View mWindow;
		private final View mContents;

		DevondfoWindowAdapter() {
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
				// The avatar file sits at the external storage root under the CurrentBabyId name.
				// A file that cannot be decoded gives a null bitmap, which clears the image.
				String imagePath = Environment.getExternalStorageDirectory()
						.getPath() + "/" + CurrentBabyId;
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

	// Bound to the main looper because it is created during field initialisation; it routes
	// UPDATE_REALTIME_LOCATION to updateRealLocation.
	final Handler UiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_REALTIME_LOCATION:
				updateRealLocation();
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
