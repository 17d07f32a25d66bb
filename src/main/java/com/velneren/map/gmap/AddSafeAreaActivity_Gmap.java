/*
 * Lets the user place and size a circular safe area on a Google map and saves it to the server,
 * either as a new area or as an edit of one passed in through the launching Intent. onCreate reads
 * the intent, starts the asynchronous map load and builds the location client. onMapReady then
 * calls setUpMap, which creates the DraggableCircle and wires the seek bar and map listeners. The
 * circle center is kept in centerLatLng and is changed by marker drags, map taps and, for a new
 * area, the first location fix; the seek bar sets the radius. Address lookups and delayed camera
 * moves reach the views through UiMangerHandler, and the save button posts the final values and
 * closes the screen on success.
 */
package com.velneren.map.gmap;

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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.data.json.JsonUtil;
import com.velneren.config.AppConfig;
import com.velneren.databeans.SafeAreaDataBean;
import com.velneren.map.gmap.geocode.BipGeoCoder;
import com.velneren.map.gmap.geocode.LocationCallBack;
import com.velneren.map.gmap.geocode.RealTimeAddrGeoDataBean;
import com.velneren.utils.ChenJinShi;
import com.velneren.utils.inputlimit.InputUtils;
import com.velneren.watch.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;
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
import com.http.utils.GetHttpUtils;
import com.http.utils.VolleyParamsBuild;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSafeAreaActivity_Gmap extends FragmentActivity implements SeekBar.OnSeekBarChangeListener,
        GoogleMap.OnMarkerDragListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnMyLocationButtonClickListener,
		View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapClickListener {
	private String TAG = "安全区域";

	// UI尺寸
	private final int minCircleWidth = 200;
	/**
	 * Seek bar progress runs from 0 to maxCircleWidth, and the radius is progress plus
	 * minCircleWidth, so radii span 200 to 1000 m; for example, progress 250 gives a 450 m circle.
	 */
	private final int maxCircleWidth = 800;
	private final float strokeWidth = 6f;
	private final int mStrokeColor = 0xFF21F811;
	private final int mFillColor = 0x5521F777;
	private static final double DEFAULT_RADIUS = 400.00;
	/**
	 * Radius of the Earth, in meters.
	 */
	public static final double RADIUS_OF_EARTH_METERS = 6371009;

	// dataBean类
	private double radius = DEFAULT_RADIUS; // 半径
	/**
	 * Shared circle center. It is written by onCreate when editing, by the first location fix, by
	 * marker drags and by map taps, and read by the camera update and by saveSafeArea. The (0,0)
	 * start stays only if none of these sets it.
	 */
	private LatLng centerLatLng = new LatLng(0,0);
	/**
	 * Zoom used both for the handler's camera jump and for the animation after a map tap.
	 */
	private float zoonLevel = 14.0f;
	private SafeAreaDataBean safeAreaDataBean;

	// 定位 相机 标志位
    private boolean hasGetLocation = false;
	private String address = "";
	/**
	 * True unless the intent marks this screen as an edit. It decides whether location fixes move
	 * the circle and whether the saved bean keeps the old area id.
	 */
	private boolean isAddNew_SafeArea = true;
	private boolean isGetAddress = false;

	// 控制类
	private GoogleMap mMap;
	private GoogleApiClient mGoogleApiClient;
    /**
     * Created only in setUpMap, after the map is ready, so it is null until then;
     * onLocationChanged checks for this before asking the handler to move the circle.
     */
    private DraggableCircle mCircle = null;
	private List<RealTimeAddrGeoDataBean> realTimeAddrGeoDataBeans = null;

	// 控件类
	private SeekBar mWidthBar;
	private TextView addressText;
	private TextView minraduis;
	private EditText safe_area_name_edit;
	private LinearLayout next_button;

	private Context mContext;

	private RequestQueue mQueue = null;

	/**
	 * Request high accuracy location updates.
	 */
    private static final LocationRequest REQUEST = LocationRequest
			.create().setInterval(5000).setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);// 每5s间隔

	// 线程handler
 	private static final int RETURN = 2;
	private static final int UPDATE_REALTIME_LOCATION = 1;
	private static final int UPDATE_ADDRESS = 3;
	/**
	 * Built in a field initializer on the main thread, so it runs on the main looper; geocoder and
	 * save callbacks post messages here instead of touching views directly.
	 * UPDATE_REALTIME_LOCATION needs mMap and mCircle to exist, and UPDATE_ADDRESS reads a String
	 * from obj.
	 */
	final Handler UiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_REALTIME_LOCATION:
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoonLevel));
				mCircle.onCenterChange(centerLatLng);
				break;
			case UPDATE_ADDRESS:
				// The shown address and the saved address both get a trailing period, so a result
				// "Park Road" becomes "Park Road.".
				address = ((String) msg.obj) + ".";
				addressText.setText(((String) msg.obj) + ".");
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
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safearea_set_gmap);
		getActionBar().setHomeButtonEnabled(true);
		mContext = this;
		minraduis = (TextView) findViewById( R.id.minraduis);
		mWidthBar = (SeekBar) findViewById(R.id.widthSeekBar);
		// The max is 800, not the full radius range; onRadiusChange adds minCircleWidth back onto
		// the progress.
		mWidthBar.setMax(maxCircleWidth);
		next_button = (LinearLayout) findViewById(R.id.safe_area_next);
		next_button.setOnClickListener(this);

		safe_area_name_edit = (EditText) findViewById(R.id.safe_area_name_edit);
		addressText = (TextView) findViewById(R.id.address);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Any KEY_TAG other than -1 means edit mode, and Bundle.getInt returns 0 for an absent
		// key, so a missing tag also counts as an edit. In edit mode the bean's radius, address,
		// center and name fill the screen, and no GPS prompt is shown.
		if (bundle.getInt("KEY_TAG") != -1) {
			isAddNew_SafeArea = false;
			safeAreaDataBean = (SafeAreaDataBean) bundle.getSerializable("SAFEAREA_DATABEAN");

			if (safeAreaDataBean != null) {
				radius = safeAreaDataBean.getSafeAreaRadius();
				address = safeAreaDataBean.getAddress();
				addressText.setText(address);

				centerLatLng = new LatLng(safeAreaDataBean.getLatitude(), safeAreaDataBean.getLongitude());
				safe_area_name_edit.setText(safeAreaDataBean.getSafeAreaName());
				safe_area_name_edit.setSelection(safeAreaDataBean.getSafeAreaName().length());
			}
		}else {
			// For a new area the user is asked to turn GPS on if it is off, because the circle
			// starts at the first location fix.
			checkLocationService();
		}

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.safearea_map);
		// Map setup continues in onMapReady, so nothing that touches mMap can run before that
		// callback.
		mapFragment.getMapAsync(this);

		//连接google map 服务， 用来获取GPS定位信息 ， 类似于百度的LocationClient
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	/**
	 * 检查手机服务
	 */
	private void checkLocationService() {
		LocationManager alm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; if it is enabled, no dialog appears.
		Boolean bool_gps_state =  alm .isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!bool_gps_state) {
			AlertDialog.Builder dialog = new AlertDialog.Builder( mContext);
			dialog.setTitle(R.string.is_gps_on_tips);
			dialog.setMessage( R.string.why_gps_on_tips);
			dialog.setPositiveButton( R.string.yes,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent();
							// Opens the system location settings in a new task. If no activity
							// handles that action, the general settings screen is tried, and a
							// second failure is only logged.
							intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException ex) {
								// The location settings activity may be
								// missing; fall back to the general settings.
								intent.setAction("android.settings.SETTINGS");
								try {
									mContext.startActivity(intent);
								} catch (Exception e) {
									Log.w(TAG, e.toString());
								}
							}
						}
					});

			dialog.show();
		}
	}

	private void setUpMap() {
		mWidthBar.setOnSeekBarChangeListener(this);
		mMap.setOnMarkerDragListener(this);
		// This overrides the true set in onMapReady, so the my-location layer ends up off.
		mMap.setMyLocationEnabled(false);
		mMap.setOnMyLocationButtonClickListener(this);
		mMap.setOnMapClickListener(this);
        mCircle = new DraggableCircle(centerLatLng, radius);
        // The progress listener is already attached and mCircle already exists, so when the value
        // changes this call fires onProgressChanged and draws the radius label. For a radius of
        // 400 the progress is 200, which maps back to 400 m.
        mWidthBar.setProgress((int) radius - minCircleWidth); // 初始化进度 400 - 200
		if(!isAddNew_SafeArea || hasGetLocation){
			// Editing, or a first fix that arrived before the map: the camera moves to the center
			// after 0.5 s, once the map has been set up.
			UiMangerHandler.sendEmptyMessageDelayed(UPDATE_REALTIME_LOCATION,500);// 延迟0.5s绘制地图
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every progress change, whether made by the user or by code, recomputes the radius from
		// the bar.
		mCircle.onRadiusChange();
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		// Drag start, drag and drag end all call the same handler, so the circle follows the
		// marker the whole time.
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
	 * Pairs a draggable center marker with a filled circle on mMap. Both are added in the
	 * constructor, so it must be built only after onMapReady. Its radius field follows the seek
	 * bar and is the value saveSafeArea stores.
	 */
	private class DraggableCircle {
		private final Marker centerMarker;
		private final Circle circle;
		private double radius;

		public DraggableCircle(LatLng center, double radius) {
			this.radius = radius;
			centerMarker = mMap.addMarker(new MarkerOptions().position(center).icon( BitmapDescriptorFactory.fromResource(R.drawable.gmap_position_ico))
					.draggable(true));
			circle = mMap.addCircle(new CircleOptions().center(center).radius(radius)
					.strokeWidth(strokeWidth).strokeColor(mStrokeColor).fillColor(mFillColor));
		}

		public boolean onMarkerMoved(Marker marker) {
			// Only the center marker moves the circle; any other marker returns false and changes
			// nothing. Moving it also updates the shared centerLatLng that is used for saving.
			if (marker.equals(centerMarker)) {
				circle.setCenter(marker.getPosition());
				centerLatLng = marker.getPosition();
				return true;
			}
			return false;
		}

		public void onRadiusChange() {
			// The radius comes from the bar: progress 300 gives 500 m, and the label shows it as a
			// double, such as 500.0m.
			radius = mWidthBar.getProgress() + minCircleWidth;
			circle.setRadius(radius);
			String temp = getResources().getString(R.string.safe_area_min_tips);
			minraduis.setText(temp + radius + "m");
		}

		/**
		 * Moves the marker and the circle to the new center and syncs the stored radius with the
		 * bar again.
		 */
		public void onCenterChange(LatLng cnter) {
			centerLatLng = cnter;
			centerMarker.setPosition(centerLatLng);

			radius = mWidthBar.getProgress() + minCircleWidth;
			circle.setCenter(centerLatLng);

		}

	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		// setUpMap needs a non-null map because it builds the DraggableCircle on it.
		if(mMap != null){
			mMap.setMyLocationEnabled(true);
			mMap.setOnMyLocationButtonClickListener(this);
			setUpMap();
		}
	}

	/**
	 * 保存安全区域的相关信息
	 */
	private void saveSafeArea() {
		// An empty name stops the save with a toast; InputUtils then rejects names that contain
		// special characters.
		if (TextUtils.isEmpty(safe_area_name_edit.getText().toString())) {
			Toast.makeText(this, R.string.safe_area_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if(InputUtils.IsContainSpecialCharacters(safe_area_name_edit.getText().toString())){
			Toast.makeText(this, R.string.can_not_input_special_character, Toast.LENGTH_SHORT).show();
			return;
		}
		// The current device id is read from AppConfig storage. It is sent both inside the bean
		// and as the did parameter.
		String babyId = AppConfig.getInstance().getDBValue("CurrentBabyId");
		SafeAreaDataBean safeAreaDataBeannew;
		// A new bean has no area id, while an edit copies the id from the bean passed in. The
		// other constant fields are passed unchanged in both cases.
		if (isAddNew_SafeArea) {
			safeAreaDataBeannew = new SafeAreaDataBean(safe_area_name_edit.getText().toString(),centerLatLng.latitude,
					centerLatLng.longitude, address, mCircle.radius, "老爷",
					"没有标注", 480, 1060, babyId, AppConfig
							.getInstance().getDBValue(
									"FamilyUserId"), "1110010");
		} else {
			safeAreaDataBeannew = new SafeAreaDataBean(
					safeAreaDataBean.getSafeAreaId(),
					safe_area_name_edit.getText().toString(), centerLatLng.latitude,
					centerLatLng.longitude, address, mCircle.radius, "老爷",
					"没有标注", 480, 1060, babyId, AppConfig
							.getInstance().getDBValue(
									"FamilyUserId"), "1110010");
		}

		Log.e("SafeAreaFragment", babyId + "新加的数据" + safeAreaDataBeannew);
		String safeAreaDataJson = JsonUtil
				.objectToJson(safeAreaDataBeannew);
		// The whole bean is sent as JSON in the sar parameter.
		Params params = Params.newBuilder()
				.putParam("did", babyId)
				.putParam("sar", safeAreaDataJson)
				.service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.SAFE_AREA_ADD,
				params, new DefaultHttpCallback(this, true, null) {

					@Override
					public void success(Map<String, Object> data) {
						// 子线程
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(AddSafeAreaActivity_Gmap.this,
										R.string.add_safe_area_success, 1000)
										.show();
							}
						});
						// The toast is posted with runOnUiThread because this callback is not
						// assumed to run on the main thread. The screen closes 800 ms later
						// through the handler's RETURN message.
						UiMangerHandler.sendEmptyMessageDelayed(RETURN, 800);
					}

				});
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

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false lets the map keep its default behavior of centering on the user's
		// location.
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
       // Only the first fix is used, and only for a new area; later updates, and edits, leave the
       // circle where the user placed it.
       if( !hasGetLocation && isAddNew_SafeArea){
           hasGetLocation = true;
           centerLatLng = new LatLng(location.getLatitude(), location.getLongitude());

			// Success and failure both pass the result string to UPDATE_ADDRESS, so on failure
			// whatever text the geocoder returns is shown and saved as the address.
			new BipGeoCoder(this).getAddress(centerLatLng.latitude, centerLatLng.longitude,"--", new LocationCallBack() {
				@Override
				public void geoCodeSuccess(String result) {
                    Log.e("Addr","geoCodeSuccess:"+result);
					Message msg = Message.obtain();
					msg.obj = result;
					msg.what = UPDATE_ADDRESS;
					UiMangerHandler.sendMessage(msg);
				}

				@Override
				public void geoCodeFailure(String result) {
                    Log.e("Addr","geoCodeFailure:" + result);
					Message msg = Message.obtain();
					msg.obj = result;
					msg.what = UPDATE_ADDRESS;
					UiMangerHandler.sendMessage(msg);
				}
			});
			// The camera and marker move immediately once the map is set up (otherwise setUpMap
			// does it), while the address text is filled in later by UPDATE_ADDRESS.
			if (mCircle != null) {
				UiMangerHandler.sendEmptyMessage(UPDATE_REALTIME_LOCATION); //更新UI
			}
       }

	}

	// ---------------------------------Location services start
	// ---------------------------
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		//当未连接上google map服务地时候，回调此函数
		Log.e(TAG, "onConnectionFailed++  连接Google 地图服务失败！");
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Location updates start only after the client connects, which onResume triggers; each fix
		// arrives in this activity's onLocationChanged.
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this); //监听位置
	}

	@Override
	public void onConnectionSuspended(int i) {}

	@Override
	public void onResume() {
		super.onResume();
		// Connecting on each resume and disconnecting on pause ties the location client to the
		// visible screen.
		mGoogleApiClient.connect();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}



	// ---------------------------------Location services end
	// ---------------------------

	@Override
	public void onMapClick(final LatLng latLng) {
		// The old address is cleared at once, so the address of the previous point is not saved
		// while the lookup for the tapped point is pending.
		address = " ";
		addressText.setText(" ");
		// onCenterChange also sets centerLatLng to the tapped point, which is why the geocoder
		// call below can read centerLatLng.
		mCircle.onCenterChange(latLng); // 点击以后，重新设置圆的位置，圆心为 : latLng 点击的点坐标
		// The camera animates to the tapped point at the shared zoom with a small tilt; its finish
		// and cancel callbacks do nothing.
		CameraPosition SYDNEY = new CameraPosition.Builder().target(latLng)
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

		//根据地图经纬度信息获取位置信息
		new BipGeoCoder(this).getAddress(centerLatLng.latitude, centerLatLng.longitude,"--", new LocationCallBack() {
			@Override
			public void geoCodeSuccess(String result) {
				Log.e("Addr","geoCodeSuccess:"+result);
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = UPDATE_ADDRESS;
				UiMangerHandler.sendMessage(msg);
			}

			@Override
			public void geoCodeFailure(String result) {
				Log.e("Addr","geoCodeFailure:"+result);
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = UPDATE_ADDRESS;
				UiMangerHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Looks up the address of the given coordinates with a Volley web-service request.
	 */
	@SuppressWarnings("unused")
	private void getAddressByWS00(double _latitude,double _longitude) {
	    final double latitude = _latitude;
	    final double longitude = _longitude;

      	// Builds the request URL from an English language tag and a latitude,longitude pair such
      	// as 22.5,114.1.
      	String targetUrl = VolleyParamsBuild.newBuilder()
    			.putParam("language", "en-ww")
    			.putParam("latlng",new StringBuilder().append(latitude).append(",").append(longitude).toString())
    			.build().toString();
      	
      	// The queue comes from the shared GetHttpUtils instance, and the request is added to it at
      	// the end of this method.
      	mQueue = GetHttpUtils.getInstance(this).getRequestQueue();
      	
      	JsonObjectRequest stringRequest = new JsonObjectRequest(targetUrl, null,
      			new Response.Listener<JSONObject>() {
      				@Override
      				public void onResponse(JSONObject response) {

                        TypeFactory tf = JsonUtil.getMapper().getTypeFactory();
                        JavaType jt = tf.constructParametricType(List.class, RealTimeAddrGeoDataBean.class);
                        try {
                            // The results array is parsed into a list of RealTimeAddrGeoDataBean,
                            // and the formatted address of the first entry is taken as the full
                            // address.
                            String json = response.getString("results").toString();
                            realTimeAddrGeoDataBeans = JsonUtil.getMapper().readValue(json, jt);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
      	          		address = realTimeAddrGeoDataBeans.get(0).getFormatted_address(); // 第一个是全地址信息
						Log.d("Addr","Address："+ address);
      	        		UiMangerHandler.sendEmptyMessage(UPDATE_ADDRESS);
      				}
      			}, new Response.ErrorListener() {
      				@Override
      				public void onErrorResponse(VolleyError error) {
      					Log.e("Addr",error.toString());
      				}
      			});
      	
      	mQueue.add(stringRequest);
	}
	
	
	private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
		// Every camera move from a map tap animates over 800 ms.
		mMap.animateCamera(update, 800, callback);

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up/Home button closes the screen without saving.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
	}

}
