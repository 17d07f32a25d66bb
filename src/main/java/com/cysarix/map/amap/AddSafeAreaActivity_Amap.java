/*
 * Lets the user place a circular area on an AMap map, set its radius with a seek bar, name it, and
 * send it to the server as JSON. onCreate chooses between adding and editing from the launch
 * extras; in edit mode the stored centre, radius, address and name are loaded before init builds
 * the map, marker and circle. Map clicks, marker drags and, in add mode, the first location fix
 * all move the shared centerLatLng, and reverse geocoding fills the shared address field. These
 * callbacks post to UiMangerHandler, which moves the camera, shows the address or closes the
 * screen.
 */
package com.cysarix.map.amap;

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

import com.alibaba.fastjson.JSON;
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
import com.cysarix.databeans.SafeAreaDataBean;
import com.cysarix.main.BipApplication;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;

import java.util.Map;

public class AddSafeAreaActivity_Amap extends Activity implements LocationSource,   View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, AMapLocationListener, AMap.OnMarkerDragListener, AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener {

	private LinearLayout next_button;
	private LinearLayout safe_area_more;
	private EditText safe_area_name_edit;
	private ProgressDialog progDialog = null;
	private LatLonPoint latLonPoint = null;
	private String TAG = "安全区域";
	/**
	 * 半径的最小值和最大值(以米为单位。)
	 */
	private final int minCircleWidth = 200;
	/**
	 * Used as the seek bar maximum, so progress runs 0 to 800 and, with minCircleWidth added, the
	 * radius spans 200 to 1000 m.
	 */
	private final int maxCircleWidth = 800;

	/**
	 * 设置圆圈显示的圆圈边宽(像素为单位)
	 */
	private final float strokeWidth = 6;

	/**
	 * 圆形的颜色和透明的描边和填充
	 */
	private final int mStrokeColor = 0xff21f811;

	/**
	 * The top byte 0x55 is alpha, so the fill is partly transparent while the stroke (alpha 0xff)
	 * is opaque.
	 */
	private final int mFillColor = 0x5521f777;

	private AMap aMap;
	private MapView mapView;
	private TextView minraduis;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	private DraggableCircle mCircle = null;

	/**
	 * 半径——以米为单位
	 */
	private double radius = 400;
	/**
	 * Starts at 0,0 in add mode until the first location fix or a map click replaces it;
	 * uptoServer reads it when saving.
	 */
	private LatLng centerLatLng = new LatLng(0.0, 0.0);
	private float zoonLevel = 15;
	private Projection projection;
	private Point point;
	private TextView addressText;
	private SeekBar mWidthBar;
	/**
	 * Set on the first fix so that later periodic fixes no longer recentre the circle.
	 */
	private boolean hasGetLocation = false;
	private GeocodeSearch geocoderSearch;
	/**
	 * Holds the last reverse-geocoded text and is sent unchanged when saving; in add mode it stays
	 * empty until a geocode answers.
	 */
	private String address = "";
	private SafeAreaDataBean safeAreaDataBean;
	/**
	 * Decides whether uptoServer reuses the stored id and whether location fixes may recentre the
	 * circle.
	 */
	private boolean isAddNew_SafeArea = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safearea_set_amap);

		getActionBar().setHomeButtonEnabled(true);
		mapView = (MapView) findViewById(R.id.map);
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
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		//判断是编辑安全区域
		if (bundle!=null&&bundle.getInt("KEY_TAG")!=-1) {
			isAddNew_SafeArea =false;
			safeAreaDataBean = (SafeAreaDataBean) bundle.getSerializable("SAFEAREA_DATABEAN");
			if (safeAreaDataBean != null) {
				radius = safeAreaDataBean.getRadius();
				address = safeAreaDataBean.getAddress();
				addressText .setText(address);
				 centerLatLng = new LatLng(safeAreaDataBean.getLat(), safeAreaDataBean.getLng());
				 safe_area_name_edit.setText(safeAreaDataBean.getName());
				 safe_area_name_edit.setSelection(safeAreaDataBean.getName().length());
				Log.e("TAG", radius+"  "+centerLatLng+"          "+bundle.getInt("KEY_TAG"));

			}
		}
		// Must follow the edit-mode load, because setUpMap builds the circle from radius and
		// centerLatLng.
		init();
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		progDialog = new ProgressDialog(this);
	}

	//初始化AMap对象
	private void init() {
		// Guards against building the map twice; getMap is only valid after mapView.onCreate
		// above.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		aMap.setLocationSource(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerDragListener(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// Enabling my-location makes AMap call activate on this LocationSource, which starts the
		// location requests.
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		mWidthBar.setOnSeekBarChangeListener(this);
		mCircle = new DraggableCircle(centerLatLng, radius);
		// The listener and mCircle must already exist, because a progress change calls
		// mCircle.onRadiusChange. Progress is radius minus 200: the default 400 m gives 200, and a
		// stored 600 m gives 400.
		mWidthBar.setProgress((int) radius-minCircleWidth);
		if(!isAddNew_SafeArea){
			//判断是编辑安全区域,改变中心点.
			UiMangerHandler.sendEmptyMessageDelayed(UPDATE_REALTIME_LOCATION, 500);
		}
	}


	/**
	 * Draggable circle class.
	 */
	private class DraggableCircle {
		private  Circle circle;
		private double radius;
		private final Marker centerMarker;

		public DraggableCircle(LatLng center, double radius) {
			this.radius = radius;
			centerMarker = aMap.addMarker(new MarkerOptions().position(center).draggable(true));
			circle = aMap.addCircle(new CircleOptions().center(center).radius(radius).strokeWidth(strokeWidth).strokeColor(mStrokeColor).fillColor(mFillColor));
		}

		/**
		 * Returns true only for its own marker. It moves the circle and centerLatLng without a new
		 * geocode, so address keeps the last geocoded text.
		 */
		public boolean onMarkerMoved(Marker marker) {
			if (marker.equals(centerMarker)) {
				circle.setCenter(marker.getPosition());
				centerLatLng=marker.getPosition();
				Log.e("Gamp", "中心位置"+centerLatLng);
				return true;
			}
			return false;
		}

		public void onRadiusChange() {
			// For example, progress 350 gives 550 m, shown as the tip text followed by "550.0m"
			// because radius is a double.
			radius = mWidthBar.getProgress() + minCircleWidth;
			circle.setRadius(radius);
			String temp = getResources().getString(R.string.safe_area_min_tips);
			minraduis.setText( temp +radius +"m");
			Log.e("radius","radius"+radius);
		}

		public void onCenterChange(LatLng cnter) {
			centerLatLng = cnter;
			centerMarker.setPosition(cnter);
			// Re-reads the radius from the seek bar so the saved value matches the bar; the drawn
			// circle's radius is not touched here.
			radius = mWidthBar.getProgress() + minCircleWidth;
			circle.setCenter(cnter);
		}
	}

	/**
	 * Needs a non-empty name, otherwise a toast is shown, and a cached babyId; if babyId is empty,
	 * nothing is sent.
	 */
	private void saveSafeArea() {
		if (TextUtils.isEmpty(safe_area_name_edit.getText().toString())) {
			Toast.makeText(this, R.string.safe_area_name_empty, Toast.LENGTH_SHORT).show();
		} else {
			String babyId = BipApplication.getInstance().getCacheData(
					"babyId");
			if (!TextUtils.isEmpty(babyId)) {
				uptoServer(address);
			}
		}
	}

	private void uptoServer(String address) {
		String babyId = BipApplication.getInstance().getCacheData(
				"babyId");
		String uid = BipApplication.getInstance().getCacheData("uid");
		SafeAreaDataBean safeAreaDataBeannew ;
		// New areas are built without an id; edits pass the id of the bean from the extras as the
		// first argument.
		if (isAddNew_SafeArea) {
			 safeAreaDataBeannew = new SafeAreaDataBean(safe_area_name_edit
					.getText().toString(), centerLatLng.latitude, centerLatLng.longitude,
					address, mCircle.radius, "没有标注", 480, 1060,
					babyId, uid, "1110010");
		}else {
			safeAreaDataBeannew = new SafeAreaDataBean(safeAreaDataBean.getId(),safe_area_name_edit
					.getText().toString(), centerLatLng.latitude, centerLatLng.longitude,
					address, mCircle.radius, "没有标注", 480, 1060,
					babyId, uid, "1110010");
		}
		Log.e("SafeAreaFragment", babyId + "新加的Baby:" + safeAreaDataBeannew);
		// fastjson serialises the bean into the sar parameter, sent with did and the builder's
		// base parameters.
		String safeAreaDataJson = JSON.toJSONString(safeAreaDataBeannew);
		HttpParamsBuild params = HttpParamsBuild.newBuilder()
				.putParam("did", babyId)
				.putParam("sar", safeAreaDataJson)
				.putBaseParams().build();
		// Both adding and editing post to the same SAFE_AREA_ADD URL.
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.SAFE_AREA_ADD, params,new DefaultHttpCallback(this, true) {

			@Override
			public void success(Map<String, Object> data) {
				// Toasts need a looper thread, so the toast is posted via runOnUiThread; the
				// RETURN message then finishes the screen after 800 ms.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(AddSafeAreaActivity_Amap.this, getResources().getString(R.string.add_safe_area_success),Toast.LENGTH_LONG).show();
						UiMangerHandler.sendEmptyMessageDelayed(RETURN, 800);
					}
				});

			}

		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Fires for programmatic changes as well as user drags, including the setProgress call in
		// setUpMap.
		mCircle.onRadiusChange();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		// All three drag phases go to the same update, so the circle follows the marker
		// continuously.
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
	 * 地球半径(以米为单位)
	 */
	public static final double RADIUS_OF_EARTH_METERS = 6371009;


	//AMapLocationServer方法，地理编码
	public void getAddress(final LatLonPoint latLonPoint){
		showDialog();
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");//第一个参数表示经纬度点，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是基础地理坐标系,新版本基础地理类型的地址和周边描述更准确。
		// The answer arrives asynchronously in onRegeocodeSearched.
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		dismissDialog();
		// Only rCode 0 is handled; any other code leaves address and the label unchanged.
		if(rCode == 0){
			if(result!=null&&result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null){
				// A missing result or formatted address falls back to a fixed text in the else
				// branch.
				address = result.getRegeocodeAddress().getFormatAddress()+"";//地址描述
			} else{
				address = "地址不详";
			}
			//反向地理编码完成后，就开始发送到主线程改变地址的UI
			Log.e("wew", address);
			// The label is updated through the handler rather than directly from the geocode
			// callback.
			UiMangerHandler.sendEmptyMessage(UPDATE_ADDRESS);
		}
	}


	public void showDialog() {
	}

	public void dismissDialog() {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.safe_area_next:
			saveSafeArea();
			break;
		default:
			break;
		}
	}
	private static final int UPDATE_REALTIME_LOCATION = 1;
	private static final int UPDATE_ADDRESS = 3;
	private static final int RETURN = 2;
	/**
	 * 更新UI信息的handler
	 */
	final Handler UiMangerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_REALTIME_LOCATION:
					// Jumps without animation to centerLatLng at zoom level 15, then places the
					// marker and circle there.
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoonLevel));

					mCircle.onCenterChange(centerLatLng);
					break;
				case UPDATE_ADDRESS:
					addressText.setText( address);
					break;
				case RETURN:
					finish();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates whenever the screen leaves the foreground; the MapView also needs
		// every lifecycle call forwarded.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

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


	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is null after deactivate, so fixes that arrive late are dropped.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);
			// Only the first fix in add mode recentres the area and geocodes it; edit mode keeps
			// the stored centre while still feeding the location dot.
			if (!hasGetLocation&&isAddNew_SafeArea) {
				hasGetLocation = true;
				 centerLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				getAddress(new LatLonPoint(centerLatLng.latitude, centerLatLng.longitude));
				UiMangerHandler.sendEmptyMessage(UPDATE_REALTIME_LOCATION);
			}
		}
	}



	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Requests fixes from the lbs provider every 2000 ms or after 10 m of movement,
			// delivered to onLocationChanged(AMapLocation).
			mAMapLocationManager
					.requestLocationUpdates(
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
		// Cleared so that the next activate creates a fresh proxy.
		mAMapLocationManager = null;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		
		// Geocodes the clicked point and moves the marker and circle there, then animates the
		// camera to it over 700 ms at the same zoom level.
		getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
		mCircle.onCenterChange(latLng);

		aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(new LatLng(latLng.latitude,
						latLng.longitude), zoonLevel, 0, 20)), 700, null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button, enabled in onCreate, closes the screen without saving.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}



}
