/*
 * Shows a single location message on a Google map. onCreate takes a LocationDataBeans from the
 * intent, fills the time, address and message views and the title, and keeps the baby id. When the
 * map is ready, a handler message runs updateRealLocation, which clears the map, places one marker
 * at the bean's coordinates, opens its info window and centres the camera there.
 * CustomInfoWindowAdapter builds that window and loads a head image from external storage named by
 * the baby id. A map click repeats the update after one second.
 */
package com.velneren.map.gmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.common.widget.circleimage.CircularImage;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.activity.WelcomeActivity;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.LocationDataBeans;
import com.velneren.drawer.fragment.PushMessageFragment;
import com.velneren.util.DateUtils;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;

public class LocationMapMessActivity_Gmap extends FragmentActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		GoogleMap.OnMyLocationButtonClickListener, LocationListener,
		OnMapReadyCallback,GoogleMap.OnMapClickListener {

	private String TAG = "Gmap";
	private GoogleApiClient mGoogleApiClient;
	private GoogleMap mMap;
	private BindedWatchDatabaseService ads;
	private Context mContext;
	private float zoonLevel = 17f;
	private String CurrentBabyId; // 当前watchId
	private TextView address, messTime, messDetail;
	LocationDataBeans beans;
	private BabyDataBean babyDataBean;
	/**
	 * Starts at (0,0) and is replaced with the bean's coordinates on each update.
	 */
	private LatLng realTimeLatLng = new LatLng(0, 0);
	private static final int MAP_INIT = 0;
	private static final int UPDATE_REALTIME_LOCATION = 1;
	private static final int UPDATE_HISTRACE_LOCATION = 2;

	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationmapmess_gmap);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();

		beans = (LocationDataBeans) intent
				.getSerializableExtra("LocationDataBeans");
		mContext = this;
		messTime = (TextView) findViewById(R.id.time);
		messDetail = (TextView) findViewById(R.id.mess_detail);
		address = (TextView) findViewById(R.id.address);

		// Without the extra, the text views keep their layout text and CurrentBabyId stays null.
		if (beans != null) {
			messTime.setText(DateUtils.MillisToData(beans.getTime())
					.toLocaleString());
			// An empty address shows a single space; otherwise the address gets a leading space.
			if (TextUtils.isEmpty(beans.getAddr())) {
				address.setText(" ");
			} else {
				address.setText(" " + beans.getAddr());
			}

			CurrentBabyId = beans.getBabyId();
			this.setTitle(beans.getMessTitle());
		}
		// With NEEDREPLACE true, each literal "BABY" in the content is replaced by
		// PushMessageFragment.babyLikeName, so "BABY is home" becomes that name followed by " is
		// home".
		if (beans != null && intent.hasExtra("NEEDREPLACE")
				&& intent.getBooleanExtra("NEEDREPLACE", false)) {
			messDetail.setText(beans.getMessContent().replace("BABY",
					PushMessageFragment.babyLikeName));
		} else if (beans != null) {
			messDetail.setText(beans.getMessContent());
		}

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.gmap);
		mapFragment.getMapAsync(this);
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		ads = new BindedWatchDatabaseService(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_location_map_mess_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// For a message opened from a push ("PUSH"), WelcomeActivity is started before
			// closing; otherwise the screen just closes.
			if (beans.getFlag().equals("PUSH")) {
				Intent intentNew = new Intent();
				intentNew.setClass(this, WelcomeActivity.class);
				startActivity(intentNew);
				finish();
			} else {
				finish();
			}
			break;
		// 关闭界面
		case R.id.close:
			finish();
			break;
		}
		// Returns true for every item, so no item falls through to the default handling.
		return true;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		if (mMap != null) {

			mMap.setMyLocationEnabled(false);

			mMap.setOnMyLocationButtonClickListener(this);
			mMap.setOnMapClickListener(this);
			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			Log.e(TAG, "onMapReady");
			// Drawing goes through the handler, the same path that map clicks use.
			UiMangerHandler.sendEmptyMessage(UPDATE_REALTIME_LOCATION);
		}
	}

	/*
	 * 更新实时位置
	 */
	private void updateRealLocation() {
		// Nothing is drawn until both the map and the bean exist.
		if (mMap == null || beans == null) {
			return;
		}
		realTimeLatLng = new LatLng(beans.getLatitude(), beans.getLongitude());
		mMap.clear();
		Marker marker= null;
		if (realTimeLatLng != null) {
			// Both branches add the same marker with the gmap_position_ico icon.
			if (babyDataBean != null) {
				marker = mMap
						.addMarker(new MarkerOptions()
								.position(realTimeLatLng)
								.visible(true)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.gmap_position_ico)));
			} else {
				marker= mMap
						.addMarker(new MarkerOptions()
								.position(realTimeLatLng)
								.visible(true)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.gmap_position_ico)));
			}
			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			// Opens the adapter's window at once, so the head image shows without a tap.
			marker.showInfoWindow();
		}
		mMap.moveCamera(CameraUpdateFactory
				.newLatLngZoom(realTimeLatLng, zoonLevel));
	}

	@Override
	public boolean onMyLocationButtonClick() {
		return false;
	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		Log.e(TAG, "onConnectionFailed++  连接Google 地图服务失败！");
	}

	@Override
	public void onConnected(Bundle arg0) {

		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, REQUEST, this);

	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	final Handler UiMangerHandler = new Handler() {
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

	/**
	 * getInfoWindow returns a non-null view, so the Maps API uses it as the whole window and does
	 * not call getInfoContents.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View mWindow;
		private final View mContents;

		CustomInfoWindowAdapter() {
			// mContext is set in onCreate before the map is requested. If it were null, both views
			// would be null and render would do nothing.
			if (mContext != null) {
				mWindow = getLayoutInflater().inflate(
						R.layout.custom_info_window, null);
				mContents = getLayoutInflater().inflate(
						R.layout.custom_info_window, null);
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

		private void render(Marker marker, View view) {
			if (view != null) {
				CircularImage baby_headimg = (CircularImage) view
						.findViewById(R.id.baby_headimg);
				// Built from the storage root plus the id; a null CurrentBabyId makes the path end
				// in "/null".
				String imagePath = Environment.getExternalStorageDirectory()
						.getPath() + "/" + CurrentBabyId;

				if (imagePath != null && (new File(imagePath)) != null) {
					// decodeFile returns null for a missing or unreadable file, and setting null
					// leaves the image view empty.
					Bitmap head_bm = BitmapFactory.decodeFile(imagePath);
					baby_headimg.setImageBitmap(head_bm);
				}

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with disconnect in onPause, so location updates run only while the screen is in
		// the foreground.
		mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		Log.e(TAG, "onPause");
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
	public void onMapClick(LatLng arg0) {
		if (beans != null) {
			// After 1000 ms the marker is redrawn, its window is reopened and the camera
			// re-centres on the message location.
			UiMangerHandler.sendEmptyMessageDelayed(UPDATE_REALTIME_LOCATION, 1000);
		}

	}

}
