/*
 * Shows one day of stored location history on a Google map. onCreate reads a start time from the
 * intent and requests the location list for that window over HTTP; the response's "locations"
 * value is parsed into hTraceList. Drawing happens in updateHistroyTrace, which is reached both
 * from the HTTP callback (through the handler) and from onMapReady, because either the map or the
 * data can arrive first. Whichever of the two arrives second does the drawing. A GoogleApiClient
 * connects in onResume, disconnects in onPause and requests location updates once connected, but
 * the updates are ignored.
 */
package com.velneren.map.gmap;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.data.json.JsonUtil;
import com.velneren.config.AppConfig;
import com.velneren.databeans.HistroyTraceDataBean;
import com.velneren.databeans.RealTimeLocationDataBean;
import com.velneren.utils.ChenJinShi;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryMapMessActivity_Gmap extends FragmentActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		GoogleMap.OnMyLocationButtonClickListener, LocationListener,
		View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapClickListener {

	private String TAG = "HistoryMapMessActivity";
	private GoogleApiClient mGoogleApiClient;
	private GoogleMap mMap;
	private Context mContext;
	/**
	 * Stays null until the HTTP response parses, and keeps its previous value if parsing throws.
	 */
	private List<HistroyTraceDataBean> hTraceList = null;
	private Polyline mMutablePolyline;
	private long timeFrom;
	/**
	 * Zoom used when the camera centres on the first point of the trace.
	 */
	private float zoonLevel = 17f;
	private RealTimeLocationDataBean realTimeLocationDataBean;
	private static final int MAP_INIT = 0;
	private static final int UPDATE_REALTIME_LOCATION = 1;
	private static final int UPDATE_HISTRACE_LOCATION = 2;
	/**
	 * Used only in onConnected; updates every 5 s, at most every 16 ms, at high accuracy.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Every marker that updateHistroyTrace adds is appended here.
	 */
	private final List<Marker> histroyMarker = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_histroymapmess_gmap);
		 getActionBar().setHomeButtonEnabled(true);
		
		mContext = this;
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.gmap);
		// The map arrives later in onMapReady, while the history request at the end of onCreate
		// runs at the same time, so neither can assume the other has finished.
		mapFragment.getMapAsync(this);
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		// A missing extra gives 0, so the request still runs with tfrom 0 and tto 86400.
		timeFrom = getIntent().getLongExtra("LocationTimeFrom", 0);
		getHistroyTrace(timeFrom);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		if (mMap != null) {

			// Hides the device's own location dot, since only the stored trace is shown.
			mMap.setMyLocationEnabled(false);

			mMap.setOnMyLocationButtonClickListener(this);
			mMap.setOnMapClickListener(this);

			Log.e(TAG, "onMapReady");
			// Redraws only if the data is already here; otherwise the HTTP callback triggers the
			// drawing once the list is parsed.
			if (hTraceList != null && hTraceList.size() > 0) {
				updateHistroyTrace();
			}
		}
	}

	/*
	 * 画点画路径
	 */
	private void updateHistroyTrace() {
		// The toast comes before the map check, so an empty result is reported even if the map is
		// not ready yet.
		if (hTraceList == null || hTraceList.size() == 0) {
			Toast.makeText(mContext, R.string.NO_HIS_LOACTION_TIPS, Toast.LENGTH_SHORT).show();
		}
		// Drawing needs the map, so this returns early before onMapReady, which then redraws.
		if (mMap == null) {
			return;
		}
		if (hTraceList == null) {
			return;
		} else {
			// Clearing first removes the markers and line from an earlier call, so repeated calls
			// do not stack drawings.
			mMap.clear();
			// Filled in list order, so the polyline joins the points in the order the server
			// returned them.
			LatLng[] latLng = new LatLng[hTraceList.size()];

			if (hTraceList.size() > 0) {
				for (int i = 0; i < hTraceList.size(); i++) {

					latLng[i] = new LatLng(hTraceList.get(i).getLatitude(),
							hTraceList.get(i).getLongitude());

					// The first index is tested first, so a one-point list gets only a start icon.
					// Two points give start and end icons; five points give a start icon, three
					// dots and an end icon.
					if (i == 0) { // 起点
						Marker markerstart = mMap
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
						histroyMarker.add(markerstart);
					} else if (i == hTraceList.size() - 1) { // 终点
						Marker markerend = mMap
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
												.fromResource(R.drawable.end)));
						histroyMarker.add(markerend);
					} else { // other
						Marker markerend = mMap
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
												.fromResource(R.drawable.histroy_trace_dot)));
						histroyMarker.add(markerend);
					}
				}

				// 画路径
				PolylineOptions pOptions = new PolylineOptions().add(latLng);
				mMutablePolyline = mMap
						.addPolyline(pOptions.color(Color.RED).width(4));
				// Centres on the first point at zoom 17 rather than fitting the whole trace into
				// view.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(hTraceList.get(0).getLatitude(), hTraceList
								.get(0).getLongitude()), zoonLevel));

			}

		}

	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false leaves the map's default button behaviour in place.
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

	/**
	 * Created while the activity is constructed, so it runs messages on the main thread, where map
	 * drawing must happen.
	 */
	final Handler UiMangerHandler = new Handler() {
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
	public void onClick(View v) {
		int id = v.getId();

	}

	

	public void getHistroyTrace(long timeFrom) {
		Log.e(TAG, "tFrom:" + timeFrom
				+ "+++++++++tto:" + (timeFrom + 24 * 60 * 60));

		// The window ends 86400 (24*60*60) after tfrom, and did comes from the stored
		// "CurrentBabyId" value.
		Params params = Params
				.newBuilder()
				.service()
				.putParam("tto", timeFrom + 24 * 60 * 60)
				.putParam("tfrom", timeFrom)
				.putParam("did",
						AppConfig.getInstance().getDBValue("CurrentBabyId"))
				.build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.LOCATION_LIST, params,
				new DefaultHttpCallback(mContext, true, null) {
					@Override
					public void success(Map<String, Object> data) {
						// The "locations" value is turned back into JSON and read as
						// List<HistroyTraceDataBean>. The parametric JavaType carries the element
						// type, which a plain List.class cannot.
						String json = JsonUtil.objectToJson(data
								.get("locations"));
						TypeFactory tf = JsonUtil.getMapper()
								.getTypeFactory();
						JavaType jt = tf.constructParametricType(List.class,
								HistroyTraceDataBean.class);
						// On a parse failure the stack trace is printed, and the message below is
						// still sent, so the screen shows the no-history toast when the list is
						// still null.
						try {
							hTraceList = JsonUtil.getMapper().readValue(json,
									jt);
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Routed through the handler so that updateHistroyTrace touches the map on
						// the main thread.
						UiMangerHandler.sendEmptyMessage(UPDATE_HISTRACE_LOCATION);

					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The action bar's home button just closes this screen.
		if (item.getItemId() == android.R.id.home) {

			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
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
		if (realTimeLocationDataBean != null) {
			UiMangerHandler.sendEmptyMessageDelayed(UPDATE_REALTIME_LOCATION,
					1000);
		}

	}

}
