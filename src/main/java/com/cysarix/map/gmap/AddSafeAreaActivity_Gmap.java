/*
 * Lets the user place and size a circular safe area on a Google map, then sends it to the server,
 * either as a new area or as an edit of an existing one. onCreate picks add or edit mode from the
 * intent extras and asks for the map asynchronously. onMapReady then draws a DraggableCircle
 * around centerLatLng. In add mode the first fused-location fix becomes the centre. Map taps,
 * marker drags and the SeekBar move or resize the circle, and geocoder results reach the address
 * label through UiMangerHandler. The save button serialises a SafeAreaDataBean to JSON, posts it,
 * and closes the screen on success.
 */
package com.cysarix.map.gmap;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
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
import com.android.volley.RequestQueue;
import com.cysarix.databeans.SafeAreaDataBean;
import com.cysarix.main.BipApplication;
import com.cysarix.map.gmap.geocode.BipGeoCoder;
import com.cysarix.map.gmap.geocode.LocationCallBack;
import com.cysarix.map.gmap.geocode.RealTimeAddrGeoDataBean;
import com.velneren.watch.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;

import java.util.List;
import java.util.Map;

public class AddSafeAreaActivity_Gmap extends FragmentActivity implements
		SeekBar.OnSeekBarChangeListener, GoogleMap.OnMarkerDragListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnMyLocationButtonClickListener, View.OnClickListener,
		OnMapReadyCallback, GoogleMap.OnMapClickListener {

	private Context mContext;
	private String TAG = AddSafeAreaActivity_Gmap.class.getSimpleName();
	private boolean isGetAddress = false;
	private GoogleMap mMap;

	/**
	 * Lower bound added to the SeekBar progress: the bar runs 0..maxCircleWidth, so the radius
	 * spans 200..1000 metres.
	 */
	private final int minCircleWidth = 200; // 200米
	private final int maxCircleWidth = 800;
	private final float strokeWidth = 6;
	private final int mStrokeColor = 0xFF21F811;
	private final int mFillColor = 0x5521F777;
	private DraggableCircle mCircle = null;
	/**
	 * Initial radius in metres; in edit mode it is replaced by the stored radius before the circle
	 * is built.
	 */
	private double radius = 400;
	private LatLng centerLatLng = new LatLng(0, 0);
	private float zoonLevel = 14;
	/**
	 * Shared by every instance and passed to requestLocationUpdates in onConnected: a 5 s
	 * interval, accepting fixes as often as 16 ms apart, at high accuracy.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private GoogleApiClient mGoogleApiClient;
	private List<RealTimeAddrGeoDataBean> realTimeAddrGeoDataBeans = null;
	private RequestQueue mQueue = null;
	public static final double RADIUS_OF_EARTH_METERS = 6371009;
	/**
	 * Latches after the first fix in add mode, so later fixes never move a centre the user has
	 * already chosen.
	 */
	private boolean hasGetLocation = false;
	/**
	 * Holds the text saved with the area: the stored address in edit mode, a geocoder result with
	 * "." appended, or " " right after a map tap.
	 */
	private String address = "";
	private EditText safe_area_name_edit;
	private LinearLayout next_button;
	private static final double DEFAULT_RADIUS = 400;
	private SeekBar mWidthBar;
	private TextView minraduis;
	private TextView addressText;
	/**
	 * Set to false in onCreate when an existing area is edited; it decides whether GPS is checked,
	 * whether fixes are used, and which SafeAreaDataBean constructor saveSafeArea calls.
	 */
	private boolean isAddNew_SafeArea = true;// 区分是新增还是修改
	private SafeAreaDataBean safeAreaDataBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safearea_set_gmap);
		// Enable the Up button
		getActionBar().setHomeButtonEnabled(true);
		mContext = this;

		minraduis = (TextView) findViewById(R.id.minraduis);
		mWidthBar = (SeekBar) findViewById(R.id.widthSeekBar);
		mWidthBar.setMax(maxCircleWidth);
		next_button = (LinearLayout) findViewById(R.id.safe_area_next);
		next_button.setOnClickListener(this);
		safe_area_name_edit = (EditText) findViewById(R.id.safe_area_name_edit);
		addressText = (TextView) findViewById(R.id.address);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Only a KEY_TAG of -1 selects add mode; a missing key reads as 0 from the Bundle and so
		// also selects edit mode.
		if (bundle.getInt("KEY_TAG") != -1) {// 修改安全区域
			isAddNew_SafeArea = false;
			safeAreaDataBean = (SafeAreaDataBean) bundle
					.getSerializable("SAFEAREA_DATABEAN");
			if (safeAreaDataBean != null) {
				radius = safeAreaDataBean.getRadius();
				address = safeAreaDataBean.getAddress();
				addressText.setText(address);
				// Seeds centerLatLng so that setUpMap builds the circle on the stored location
				// instead of (0, 0).
				centerLatLng = new LatLng(safeAreaDataBean.getLat(),
						safeAreaDataBean.getLng());
				safe_area_name_edit.setText(safeAreaDataBean.getName());
				safe_area_name_edit.setSelection(safeAreaDataBean.getName()
						.length());
			}
		} else {// 添加安全区域
			// The GPS prompt is shown only when adding, because an edit already has a centre.
			checkLocationService();
		}

		// getMapAsync delivers the map later in onMapReady; until then mMap and mCircle are null.
		SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.safearea_map));

		// 获取GoogleMap对象
		mapFragment.getMapAsync(this);

		// 上下文，连接监听器，连接错误监听器
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

	}

	/**
	 * 检测GPS是否开启
	 */
	private void checkLocationService() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS模块是否开启，如果没有则开启
		if (!locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {

			new AlertDialog.Builder(mContext)
					.setTitle(R.string.is_gps_on_tips)
					.setMessage(R.string.why_gps_on_tips)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent gpsOptionsIntent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// Tries the location settings screen first, then falls back to
									// the general settings screen; if both fail, only a log line
									// is written.
									try {
										mContext.startActivity(gpsOptionsIntent);
									} catch (ActivityNotFoundException e) {
										// 如果没有找GPS Setting页面，就跳转设置页面
										gpsOptionsIntent.setAction(Settings.ACTION_SETTINGS);
										try {
											mContext.startActivity(gpsOptionsIntent);
										} catch (Exception e2) {
											Log.w(TAG, e2.toString());
										}
									}
								}
							}).show();
		}
	}

	private void setUpMap() {
		// The listener is registered here and not in onCreate, because onProgressChanged calls
		// mCircle, which exists only once the map is ready.
		mWidthBar.setOnSeekBarChangeListener(this);
		mMap.setOnMarkerDragListener(this);
		mMap.setMyLocationEnabled(false);
		mMap.setOnMyLocationButtonClickListener(this);
		mMap.setOnMapClickListener(this);
		// The circle must exist before setProgress below, since that call can fire
		// onProgressChanged, which calls mCircle.onRadiusChange.
		mCircle = new DraggableCircle(centerLatLng, radius);
		// Maps the radius back to bar progress, e.g. the default 400 becomes 200. A stored radius
		// under 200 gives a negative value, which SeekBar clamps to 0, so it reads back as 200.
		mWidthBar.setProgress((int) radius - minCircleWidth);

		if (isAddNew_SafeArea == false || hasGetLocation) {
			// Edit mode, or a first fix that arrived before the map: after 500 ms the camera moves
			// to the centre, and the marker and circle are moved onto it.
			UiMangerHandler.sendEmptyMessageDelayed(UPDATE_REALTIME_LOCATION,
					500);
		}
	}

	private static final int UPDATE_REALTIME_LOCATION = 1; // 更新安全区域
	private static final int RETURN = 2; // 返回
	private static final int UPDATE_ADDRESS = 3; // 更新地址信息
	/**
	 * Created on the main thread, so geocoder callbacks and delayed actions that post here update
	 * views on that thread.
	 */
	final Handler UiMangerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_REALTIME_LOCATION:
				// Used both for the first fix and for the delayed edit-mode centring: the camera
				// jumps without animation at zoonLevel and the marker and circle follow.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng,
						zoonLevel));
				mCircle.onCenterChange(centerLatLng);
				break;
			case RETURN:
				finish();
				break;
			case UPDATE_ADDRESS:
				// The field and the label get the same text, so what is saved matches what is
				// shown.
				address = (String) msg.obj + ".";
				addressText.setText((String) msg.obj + ".");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Every change, whether from the user or from setUpMap's setProgress, recomputes the
		// radius from the bar position.
		mCircle.onRadiusChange();
	}

	/**
	 * Start, drag and end all route here, so the circle follows the marker continuously. Unlike a
	 * map tap, dragging neither clears nor re-geocodes the address.
	 */
	@Override
	public void onMarkerDragStart(Marker marker) {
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
	 * Keeps a draggable centre marker and a filled circle in step on mMap. Its own radius field,
	 * not the activity's, is what saveSafeArea uploads.
	 */
	private class DraggableCircle {
		private final Marker centerMarker;
		private final Circle circle;
		private double radius;

		/**
		 * Needs mMap to be non-null, since both shapes are added to the map right away.
		 */
		public DraggableCircle(LatLng center, double radius) {
			this.radius = radius;
			centerMarker = mMap.addMarker(new MarkerOptions()
					.position(center)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.safe_zone_my_pos))
					.draggable(true));

			circle = mMap.addCircle(new CircleOptions().center(center)
					.radius(radius).strokeWidth(strokeWidth)
					.strokeColor(mStrokeColor).fillColor(mFillColor));
		}

		/**
		 * 拖动中心标记时更新区域
		 * 
		 * @param marker
		 * @return 是否为中心标记
		 */
		public boolean onMarkerMoved(Marker marker) {
			// Returns false for any marker other than its own centre marker, leaving those markers
			// to other handlers.
			if (marker.equals(centerMarker)) {
				circle.setCenter(marker.getPosition());
				centerLatLng = marker.getPosition();
				return true;
			}
			return false;
		}

		/**
		 * 根据滑动条更新半径
		 */
		public void onRadiusChange() {
			// E.g. progress 200 gives 400; the label then shows the tips string followed by
			// "400.0m", since the radius is a double.
			radius = mWidthBar.getProgress() + minCircleWidth;
			circle.setRadius(radius);
			String temp = getResources().getString(R.string.safe_area_min_tips);
			minraduis.setText(temp + radius + "m");
		}

		/**
		 * 中心点产生变化
		 */
		public void onCenterChange(LatLng cnter) {
			// Writes the activity's shared centre, so later geocoding and saving use the new
			// point.
			centerLatLng = cnter;
			centerMarker.setPosition(centerLatLng);
			// Re-reads the radius from the bar so the field stays consistent with the slider after
			// recentring.
			radius = (mWidthBar.getProgress() + minCircleWidth);
			circle.setCenter(centerLatLng);
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		if (mMap != null) {
			// Enables the my-location layer, but setUpMap, called next, switches it off again
			// before the first frame is used.
			mMap.setMyLocationEnabled(true);
			mMap.setOnMyLocationButtonClickListener(this);

			setUpMap();
		}

	}

	/**
	 * 添加安全区域
	 */
	private void saveSafeArea() {
		if (TextUtils.isEmpty(safe_area_name_edit.getText().toString())) {// 名称为空
			Toast.makeText(this, R.string.safe_area_name_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			String babyId = BipApplication.getInstance().getCacheData("babyId");
			String uid = BipApplication.getInstance().getCacheData("uid");
			SafeAreaDataBean safeAreaDataBeannew = null;
			// A null stored bean falls back to the add constructor, which has no id, so the server
			// receives it as a new area.
			if (isAddNew_SafeArea || safeAreaDataBean == null) {// 新增
				safeAreaDataBeannew = new SafeAreaDataBean(safe_area_name_edit
						.getText().toString(), centerLatLng.latitude,
						centerLatLng.longitude, address, mCircle.radius,
						"remark", 480, 1060, babyId, uid, "1110010");
			} else {// 修改
				safeAreaDataBeannew = new SafeAreaDataBean(
						safeAreaDataBean.getId(), safe_area_name_edit.getText()
								.toString(), centerLatLng.latitude,
						centerLatLng.longitude, address, mCircle.radius,
						"remark", 480, 1060, babyId, uid, "1110010");
			}

			Log.e("SafeAreaFragment", babyId + "新加的Baby:" + safeAreaDataBeannew);
			String safeAreaDataJson = JSON.toJSONString(safeAreaDataBeannew);
			// The whole area travels as one JSON string under "sar", with the baby id repeated as
			// "did".
			HttpParamsBuild params = HttpParamsBuild.newBuilder()
					.putParam("did", babyId)
					.putParam("sar", safeAreaDataJson).putBaseParams()
					.build();
			HttpRequest.httpCall(AddSafeAreaActivity_Gmap.this,
					HttpURLConstant.RequestUrl.SAFE_AREA_ADD, params,
					new DefaultHttpCallback(this, true) {

						/*
						 * 这里处理业务
						 */
						@Override
						public void success(Map<String, Object> data) {
							// The callback may run off the main thread, so the toast is posted to
							// the UI thread. The 800 ms RETURN delay lets the toast appear before
							// finish().
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											AddSafeAreaActivity_Gmap.this,
											getResources().getString(
													R.string.add_safe_area_success),
											Toast.LENGTH_LONG).show();
									UiMangerHandler
											.sendEmptyMessageDelayed(RETURN, 800);
								}
							});
						}

					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.safe_area_next: // 保存
			saveSafeArea();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false lets the map apply its default behaviour of moving the camera to the
		// device location.
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix in add mode is used; edit mode ignores fixes so the stored centre
		// stays put.
		if (hasGetLocation == false && isAddNew_SafeArea) {// 新加
			hasGetLocation = true;
			centerLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			new BipGeoCoder(this).getAddress(centerLatLng.latitude,
					centerLatLng.longitude, "--", new LocationCallBack() {

						@Override
						public void geoCodeSuccess(String address) {
							Log.e("Addr", "geoCodeSuccess:" + address);
							Message msg = Message.obtain();
							msg.obj = address;
							msg.what = UPDATE_ADDRESS;
							UiMangerHandler.sendMessage(msg);

						}

						@Override
						public void geoCodeFailure(String address) {
							Log.e("Addr", "geoCodeFailure:" + address);
							Message msg = Message.obtain();
							msg.obj = address;
							msg.what = UPDATE_ADDRESS;
							UiMangerHandler.sendMessage(msg);
						}

					});

			// If the map is not ready yet, this step is skipped; setUpMap sees hasGetLocation and
			// centres the circle itself.
			if (mCircle != null) {
				UiMangerHandler.sendEmptyMessage(UPDATE_REALTIME_LOCATION);
			}
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e(TAG, "onConnectionFailed++  \ufffd\ufffd\ufffd\ufffdGoogle \ufffd\ufffd\u037c\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\u0723\ufffd");

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Updates start only after the client connects; since onPause disconnects and onResume
		// reconnects, they stop and restart with the activity's visibility.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, REQUEST, this); // LocationListener
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onResume() {
		super.onResume();
		mGoogleApiClient.connect();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		// Clears the old address at once, so a save made before the geocoder answers does not keep
		// the previous place's text.
		address = " ";
		addressText.setText(" ");
		// Must run before the geocode call below, because it sets centerLatLng to the tapped point
		// that getAddress then reads.
		mCircle.onCenterChange(point);
		CameraPosition SYDNEY = new CameraPosition.Builder().target(point)
				.zoom(zoonLevel).bearing(0).tilt(15).build();
		changeCamera(CameraUpdateFactory.newCameraPosition(SYDNEY),
				new GoogleMap.CancelableCallback() {

					@Override
					public void onFinish() {

					}

					@Override
					public void onCancel() {

					}

				});
		new BipGeoCoder(this).getAddress(centerLatLng.latitude,
				centerLatLng.longitude, "--", new LocationCallBack() {

					@Override
					public void geoCodeSuccess(String address) {
						Log.e("Addr", "geoCodeSuccess:" + address);
						Message msg = Message.obtain();
						msg.obj = address;
						msg.what = UPDATE_ADDRESS;
						UiMangerHandler.sendMessage(msg);

					}

					@Override
					public void geoCodeFailure(String address) {
						Log.e("Addr", "geoCodeFailure:" + address);
						Message msg = Message.obtain();
						msg.obj = address;
						msg.what = UPDATE_ADDRESS;
						UiMangerHandler.sendMessage(msg);
					}

				});
	}

	private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {

		// Animates over 800 ms; the callback is handed on to the map unchanged.
		mMap.animateCamera(update, 800, callback);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// The action bar home button closes the screen without saving.
		case android.R.id.home:
			this.finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
