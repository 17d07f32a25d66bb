/*
 * Lets the user place a circular area on an AMap map, size it with a seek bar, name it and send it
 * to the server. onCreate reads the intent extras to choose edit mode, which takes a stored
 * SafeAreaDataBean, or add mode, which centres the area on the first location fix. Map clicks,
 * marker drags and seek bar moves all go through the inner DraggableCircle. It keeps the shared
 * centerLatLng and its own radius in step with the drawn marker and circle. Reverse geocoding
 * fills address asynchronously, and UiMangerHandler applies UI changes: the address label,
 * recentring, or finishing after an upload succeeds.
 */
package com.velneren.map.amap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.data.json.JsonUtil;
import com.velneren.config.AppConfig;
import com.velneren.databeans.SafeAreaDataBean;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.util.Map;

public class AddSafeAreaActivity_Amap extends Activity implements
		LocationSource, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		AMapLocationListener, AMap.OnMarkerDragListener, AMap.OnMapClickListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private AMap aMap;
	private MapView mapView;
	private ProgressDialog progDialog = null;
	private LinearLayout next_button;
	private LinearLayout safe_area_more;
	private LocationManagerProxy mAMapLocationManager;
	private LocationSource.OnLocationChangedListener mListener;
	// 当前屏幕坐标对象
	private Point point;
	private LatLonPoint latLonPoint = null;
	// 地理信息搜索对象
	private GeocodeSearch geocoderSearch;
	private TextView minraduis;
	private Projection projection;
	private EditText safe_area_name_edit;
	private SafeAreaDataBean safeAreaDataBean;
	private String TAG = "安全区域";
	/* Constants */
	public static final double RADIUS_OF_EARTH_METERS = 6371009;
	private DraggableCircle mCircle = null;
	/**
	 * Message codes handled by UiMangerHandler; they only need to be distinct.
	 */
	private static final int UPDATE_REALTIME_LOCATION = 1;
	private static final int UPDATE_ADDRESS = 3;
	private static final int RETURN = 2;
	/**
	 * Seek bar progress is offset by minCircleWidth, so radius = progress + 200 m. With the bar's
	 * max of 800, the radius spans 200 to 1000 m.
	 */
	private final int minCircleWidth = 200;
	private final int maxCircleWidth = 800;
	private final float strokeWidth = 6f;
	/**
	 * ARGB colours: the stroke is opaque, while the fill has alpha 0x55, so the map shows through
	 * the circle.
	 */
	private final int mStrokeColor = 0xFF21F811;
	private final int mFillColor = 0x5521F777;
	/**
	 * UI
	 */
	private SeekBar mWidthBar;

	/**
	 * Initial radius only. Once the circle exists, the value that gets uploaded is mCircle.radius,
	 * not this field.
	 */
	private double radius = 400;
	/**
	 * Shared centre read by the circle, the camera and the upload. It stays (0,0) until the stored
	 * area, the first fix or a map click sets it.
	 */
	private LatLng centerLatLng = new LatLng(0, 0);
	private float zoonLevel = 15;// 比例尺
	/**
	 * Makes sure only the first location fix recentres the area in add mode.
	 */
	private boolean hasGetLocation = false;
	/**
	 * Comes from the stored area or from reverse geocoding, and is sent with the upload. It stays
	 * empty if no lookup has finished.
	 */
	private String address = "";
	private TextView addressText;
	// 是否是添加新的安全区域
	private boolean isAddNew_SafeArea = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safearea_set_amap);

		getActionBar().setHomeButtonEnabled(true);
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs the activity lifecycle forwarded to it; the onResume, onPause,
		// onSaveInstanceState and onDestroy overrides below do the same.
		mapView.onCreate(savedInstanceState);
		mWidthBar = (SeekBar) findViewById(R.id.widthSeekBar);
		mWidthBar.setMax(maxCircleWidth);
		addressText = (TextView) findViewById(R.id.address);
		next_button = (LinearLayout) findViewById(R.id.safe_area_next);
		next_button.setOnClickListener(this);
		safe_area_more = (LinearLayout) findViewById(R.id.safe_area_more);
		safe_area_more.setOnClickListener(this);
		minraduis = (TextView) findViewById(R.id.minraduis);
		safe_area_name_edit = (EditText) findViewById(R.id.safe_area_name_edit);

		// 判断是添加还是编辑
		Intent intent = getIntent();
		// 获取Bundle对象
		Bundle bundle = intent.getExtras();
		// 获取Bundle中的数据，注意类型和key
		if (bundle != null && bundle.getInt("KEY_TAG") != -1) {
			// Extras without KEY_TAG read as 0, so any extras not tagged -1 select edit mode.
			isAddNew_SafeArea = false;
			safeAreaDataBean = (SafeAreaDataBean) bundle
					.getSerializable("SAFEAREA_DATABEAN");
			// With no bean, edit mode still applies, but the radius stays 400 and the centre stays
			// (0,0).
			if (safeAreaDataBean != null) {
				radius = safeAreaDataBean.getSafeAreaRadius();
				address = safeAreaDataBean.getAddress();
				addressText.setText(address);
				centerLatLng = new LatLng(safeAreaDataBean.getLatitude(),
						safeAreaDataBean.getLongitude());
				safe_area_name_edit.setText(safeAreaDataBean.getSafeAreaName());
				// Puts the cursor after the last character of the prefilled name.
				safe_area_name_edit.setSelection(safeAreaDataBean
						.getSafeAreaName().length());
				Log.e("TAG",radius + "  "+centerLatLng+"          "+bundle.getInt("KEY_TAG"));
			}
		}
		// Must run after the bundle is read, because setUpMap builds the circle from the current
		// centerLatLng and radius.
		init();

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		progDialog = new ProgressDialog(this);

	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerDragListener(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		mWidthBar.setOnSeekBarChangeListener(this);
		// In add mode this draws at (0,0) with 400 m until the first fix moves it.
		mCircle = new DraggableCircle(centerLatLng, radius);
		// Changing progress fires onProgressChanged, which is why mCircle is built first. For
		// example, radius 400 gives progress 200, which maps back to 400. A stored 200 leaves
		// progress at 0, so no callback runs and the label stays unset.
		mWidthBar.setProgress((int) radius - minCircleWidth);
		// Edit mode recentres on the stored centre 500 ms later through the handler; add mode
		// waits for a fix instead.
		if (!isAddNew_SafeArea) {
			UiMangerHandler.sendEmptyMessageDelayed(UPDATE_REALTIME_LOCATION,
					500);
		}
	}

	/**
	 * An empty name shows a toast and stops here. An empty CurrentBabyId also sends nothing, but
	 * with no message.
	 */
	private void saveSafeArea() {
		if (TextUtils.isEmpty(safe_area_name_edit.getText().toString())) {
			Toast.makeText(this, R.string.safe_area_name_empty,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			String babyId = AppConfig.getInstance().getDBValue("CurrentBabyId");
			if (!TextUtils.isEmpty(babyId)) {
				uptoServer(address);
			}
		}

	}

	/**
	 * Both branches pass the same fields and fixed literals; the edit branch adds the stored
	 * area's id.
	 */
	private void uptoServer(String address) {

		SafeAreaDataBean safeAreaDataBeannew = null;
		String babyId = AppConfig.getInstance().getDBValue("CurrentBabyId");
		if (isAddNew_SafeArea) {
			safeAreaDataBeannew = new SafeAreaDataBean(safe_area_name_edit
					.getText().toString(), centerLatLng.latitude,
					centerLatLng.longitude, address, mCircle.radius, "老爷",
					"没有标注", 480, 1060, babyId, AppConfig.getInstance().getDBValue("FamilyUserId"),
					"1110010");
		} else {
			safeAreaDataBeannew = new SafeAreaDataBean(safeAreaDataBean.getSafeAreaId(),
					safe_area_name_edit.getText().toString(),
					centerLatLng.latitude, centerLatLng.longitude, address,
					mCircle.radius, "老爷", "没有标注", 480, 1060, babyId, AppConfig.getInstance().getDBValue("FamilyUserId"),
					"1110010");
		}

		Log.e("SafeAreaFragment", babyId + "新加的Baby:" + safeAreaDataBeannew);
		// The bean travels as JSON under "sar", and the device id goes under "did".
		String safeAreaDataJson = JsonUtil.objectToJson(safeAreaDataBeannew);
		Params params = Params.newBuilder().putParam("did", babyId)
				.putParam("sar", safeAreaDataJson).service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.SAFE_AREA_ADD, params,
				new DefaultHttpCallback(this, true, null) {

					@Override
					public void success(Map<String, Object> data) {
						
						// The toast is shown on the UI thread, which has the Looper it needs.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										AddSafeAreaActivity_Amap.this,
										getResources().getString(
												R.string.add_safe_area_success),
										Toast.LENGTH_LONG).show();
							}
						});
						// The handler lives on the main thread, so finish() runs there 800 ms
						// later whatever thread the callback uses.
						UiMangerHandler.sendEmptyMessageDelayed(RETURN, 800);
					}
				});

	}

	/**
	 * 拖动滚动条radius变化
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Ignores the progress argument; onRadiusChange reads the bar itself.
		mCircle.onRadiusChange();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * 对marker标注点拖动响应事件
	 */
	@Override
	public void onMarkerDragStart(Marker marker) {
		// All three drag phases route here, so the circle follows the marker continuously.
		onMarkerMoved(marker);
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		onMarkerMoved(marker);
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		onMarkerMoved(marker);
	}

	private void onMarkerMoved(Marker marker) {
		mCircle.onMarkerMoved(marker);
	}

	/**
	 * Owns the draggable centre marker and the circle. Its updates write the outer centerLatLng so
	 * uploads see the latest centre.
	 */
	private class DraggableCircle {
		private double radius;
		private final Marker centerMarker;
		private final Circle circle;

		public DraggableCircle(LatLng center, double radius) {
			this.radius = radius;
			this.centerMarker = aMap.addMarker(new MarkerOptions()
					.position(center)
					.draggable(true));

			this.circle = aMap.addCircle(new CircleOptions().center(center)
					.radius(radius).strokeWidth(strokeWidth)
					.strokeColor(mStrokeColor).fillColor(mFillColor));
		}

		/**
		 * 中心点 marker 移动时，将circle的中心点重置改变
		 */
		public boolean onMarkerMoved(Marker marker) {
			// Only the centre marker is handled, and the result reports whether it matched.
			// Dragging does not reverse-geocode, so address keeps its last value.
			if (marker.equals(centerMarker)) {
				circle.setCenter(marker.getPosition());
				centerLatLng = marker.getPosition();
				Log.e("Gamp", "中心位置" + centerLatLng);
				return true;
			}
			return false;
		}

		/**
		 * 拖动滚动条radius变化
		 */
		public void onRadiusChange() {
			// For example, progress 350 gives 550, and the label reads the tip followed by
			// "550.0m" because radius is a double.
			radius = mWidthBar.getProgress() + minCircleWidth;
			circle.setRadius(radius);
			String temp = getResources().getString(R.string.safe_area_min_tips);
			minraduis.setText(temp + radius + "m");
			Log.e("radius", "radius" + radius);
		}

		/**
		 * 地图上点击设置圆的中心点
		 * 
		 * @param cnter
		 *            点击处坐标
		 */
		public void onCenterChange(LatLng cnter) {
			centerLatLng = cnter;
			centerMarker.setPosition(cnter);
			// The radius is re-read from the bar, but the drawn circle keeps the size set by
			// onRadiusChange.
			radius = mWidthBar.getProgress() + minCircleWidth;
			circle.setCenter(cnter);
		}

	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	/*
	 * 根据经纬度查询当前地址
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		showDialog();
		// Asks for the address within 200 m of the point; the answer arrives in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);

	}

	/*
	 * 通过经纬度获取的AaddressName
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		dismissDialog();
		// Only rCode 0 updates address; any other code leaves the field and the label unchanged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				address = result.getRegeocodeAddress().getFormatAddress() + "";
			} else {
				// Used when the result carries no formatted address.
				address = "地址不详";
			}
			Log.e("wew", address);
			UiMangerHandler.sendEmptyMessage(UPDATE_ADDRESS);
		}
	}

	/**
	 * Built during activity construction, so it is bound to the main looper, and every case
	 * touches views or the map.
	 */
	final Handler UiMangerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_ADDRESS:
				addressText.setText(address);
				break;
			case UPDATE_REALTIME_LOCATION:
				// Moves the camera first, then brings the marker and circle to the same centre.
				aMap.moveCamera(CameraUpdateFactory
						.newLatLngZoom(centerLatLng, zoonLevel));
				mCircle.onCenterChange(centerLatLng);
				break;
			case RETURN:
				finish();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 显示进度条对话框
	 */
	public void showDialog() {

	}

	/**
	 * 隐藏进度条对话框
	 */
	public void dismissDialog() {

	}

	@Override
	public void onClick(View v) {
		// Only the next button acts; safe_area_more is registered but falls through to default.
		switch (v.getId()) {
		case R.id.safe_area_next:
			saveSafeArea();
			break;
		default:
			break;
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Releases the location manager so updates stop while the activity is paused.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 添加新的安全区域时，首次定位成功后以当前位置为圆心
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fires only once, and only in add mode while the map's location layer is active. Later
		// fixes are ignored.
		if (mListener != null && aLocation != null && !hasGetLocation && isAddNew_SafeArea) {
			hasGetLocation = true;
			centerLatLng = new LatLng(aLocation.getLatitude(),
					aLocation.getLongitude());
			getAddress(new LatLonPoint(centerLatLng.latitude,
					centerLatLng.longitude));
			// The recentre runs through the handler after this callback returns.
			UiMangerHandler.sendEmptyMessage(UPDATE_REALTIME_LOCATION);
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Creates one manager per activation and asks for "lbs" updates at least 2000 ms and 10 m
		// apart.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Clearing the reference lets the next activate create a fresh manager.
		mAMapLocationManager = null;
	}

	@Override
	public void onMapClick(LatLng latlng) {
		// A click starts an address lookup, moves the circle there and animates the camera to
		// zoonLevel over 700 ms.
		getAddress(new LatLonPoint(latlng.latitude, latlng.longitude));
		mCircle.onCenterChange(latlng);
		aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(new LatLng(
						latlng.latitude, latlng.longitude), zoonLevel, 0, 20)),
				700, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button leaves without saving.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
