/*
 * Shows one stored location trace on an AMap map and can replay it step by step.
 * updateHisTraceMess replaces the point list, clears the map, adds one marker per point, joins the
 * points with a polyline and fits the camera to their bounds. If there are at least two points, it
 * shows the playback controls and loads a head image in the background to build the moving marker.
 * The control button starts playback through UiMangerHandler, which advances currentPlayIndex
 * every delayMillis, moving mRealMarker, the camera and the progress bar. onCreateView must run
 * before updateHisTraceMess, because that method uses the views and the map set up there.
 */
package com.cysarix.map.amap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.VolleyError;
import com.cysarix.main.BipApplication;
import com.db.dao.HistroyTraceDataBean;
import com.velneren.util.BitmapUtils;
import com.velneren.util.DateUtils;
import com.velneren.watch.R;
import com.http.utils.BitmapCallback;
import com.http.utils.BitmapRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself serves as the map's click, load, camera-callback and info-window listener;
 * initMap registers it.
 */
@SuppressLint({"ShowToast", "HandlerLeak"})
public class HistoryTrace_Amap extends Fragment implements AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener, AMap.CancelableCallback,
        AMap.OnMapClickListener, AMap.InfoWindowAdapter, View.OnClickListener {

	private AMap mMap;
	private MapView mapView;
	private TextView data_text;
	private LinearLayout no_mess_layout;
	private ProgressBar progressBar;
	private LinearLayout trace_play_layout;

	private ImageView control_btn;

	private UiSettings mUiSettings;
	private String TAG = "Gmap";
	// The points now on screen. updateHisTraceMess replaces the whole list, and playback reads
	// from it by index.
	private List<HistroyTraceDataBean> hTraceList = new ArrayList<HistroyTraceDataBean>();


	private float zoonLevel = 17;
	// The last marker tapped, kept so that a tap on the map can hide its info window.
	private Marker currentMarker;
	
	// Holds one marker per trace point. It is emptied on each update, when mMap.clear() has
	// already removed the markers from the map.
	final private List<Marker> histroyMarker = new ArrayList<Marker>();

	private final static int START_PLAY_TRACE = 1;
	private final static int PAUSE_PLAY_TRACE = 2;
	
	// Wait between playback steps, and before the first step after a tap. The 800 ms camera
	// animation in playTrace fits inside it.
	private long delayMillis = 1500;
	// Index of the next point to play. It is reset to 0 on each update and each tap of the control
	// button.
	private int currentPlayIndex = 0;
	
	//初始化轨迹播放
	private Marker mRealMarker ;
	private Polyline mMutablePolyline;
	
	private long timeFrom;

	// Built without a Looper argument, so it runs on the looper of the thread that constructs the
	// fragment; playback steps run there.
	final Handler UiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PLAY_TRACE:
				// Reschedules itself every delayMillis after each point it plays. Past the last
				// index no further message is posted.
				if(currentPlayIndex < hTraceList.size()){
					playTrace(currentPlayIndex);
					currentPlayIndex++;
					UiMangerHandler.sendEmptyMessageDelayed(START_PLAY_TRACE,delayMillis);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.histroy_trace_fragment_amap,
				container, false);
		data_text = (TextView) view.findViewById(R.id.data_text);
		no_mess_layout = (LinearLayout) view
				.findViewById(R.id.no_histrace_tips);
		control_btn = (ImageView) view.findViewById(R.id.control_btn);
		control_btn.setOnClickListener(this);
		trace_play_layout = (LinearLayout) view
				.findViewById(R.id.trace_play_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		mapView = ((MapView) view.findViewById(R.id.a_map));
		// The MapView must get onCreate before initMap asks it for its map.
		mapView.onCreate(savedInstanceState);
		initMap();
		return view;
	}





	// Sets progress to index+1, so with 5 points and a bar max of 5, index 4 fills the bar. If
	// mRealMarker is null (image request still pending, or fewer than two points), only the camera
	// moves, to zoom 18.
	private void playTrace(int index){
		progressBar.setProgress(index+1);
		LatLng temp = new LatLng( hTraceList.get(index).getLat(),hTraceList.get(index).getLng());
		if(mRealMarker!=null){
			mRealMarker.setPosition(temp);
		}else{
			Log.e(TAG, "mRealMarker is null");
		}
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(temp, 18), 800, null);
	}
	
	private void initMap() {
		// The guard makes listener and UI setup happen once per map instance.
		if (mMap == null) {
			mMap = mapView.getMap();
			mMap.setMyLocationEnabled(false);
			mMap.setOnMapLoadedListener(this);
			mMap.setOnMarkerClickListener(this);
			mMap.setInfoWindowAdapter(this);

			mMap.setOnMapClickListener(this);
			mMap.setOnMarkerClickListener(this);
			mUiSettings = mMap.getUiSettings();
			mUiSettings.setCompassEnabled(false);
			mUiSettings.setScaleControlsEnabled(true);
			mUiSettings.setZoomControlsEnabled(false);
			mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮
			
		}
	}

	
	/**
	 * 地图加载完毕
	 */
	@Override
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

	public void updateHisTraceMess(List<HistroyTraceDataBean> hTraceListtemp,
			String date) {
		data_text.setText(date);
		if (hTraceListtemp != null && hTraceListtemp.size() != 0){
			data_text.setVisibility(View.VISIBLE);
			no_mess_layout.setVisibility(View.INVISIBLE);
			hTraceList.clear();
			hTraceList.addAll(hTraceListtemp);
		} else {
			hTraceList.clear();
			data_text.setVisibility(View.INVISIBLE);
			no_mess_layout.setVisibility(View.VISIBLE);
		}
		// clear() also removes the old moving marker, which is why mRealMarker is set to null
		// below.
		if (mMap != null)
			mMap.clear();
		histroyMarker.clear();
		// Drops any pending step, so playback of the old list can't run past the end of the new
		// one.
		UiMangerHandler.removeMessages(START_PLAY_TRACE);
		currentPlayIndex = 0;
		mRealMarker = null;
		progressBar.setProgress(0);
		
		// Playback is offered only for two or more points. The bar max equals the point count,
		// matching the index+1 progress in playTrace.
		if(hTraceListtemp != null && hTraceListtemp.size() >1 ){
			trace_play_layout.setVisibility(View.VISIBLE);
			progressBar.setMax(hTraceListtemp.size());
			// Runs asynchronously. The moving marker appears at the first point of whatever list
			// is current when the callback fires.
			initMarker();
		} else {
			trace_play_layout.setVisibility(View.INVISIBLE);
		}
		
		
		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder(); 
		
		if (mMap != null && hTraceList != null) {
			// One entry per point, passed all at once to a single polyline.
			LatLng[] latLng = new LatLng[hTraceList.size()];
			if (hTraceList.size() > 0) {
				for (int i = 0; i < hTraceList.size(); i++) {
					latLng[i] = new LatLng(hTraceList.get(i).getLat(), hTraceList.get(i).getLng());
					boundsBuilder.include(latLng[i]);
					// Title is the point's time as a locale string and snippet is its location;
					// they appear in the default info window, since the adapter methods return
					// null.
					histroyMarker.add(mMap.addMarker(new MarkerOptions()
									.position(new LatLng(hTraceList.get(i).getLat(),hTraceList.get(i).getLng()))
									.snippet(hTraceList.get(i).getLocation())
									.title(DateUtils.MillisToData(hTraceList.get(i).getPositionTime()).toLocaleString())
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.new_message))));
				}
				PolylineOptions options = new PolylineOptions().add(latLng);
				mMutablePolyline = mMap.addPolyline(options.color(0xff0fb9a9).width(8));
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100) );
				
			}

		}
	}

	
	
	@Override
	public void onResume() {
		super.onResume();
		// MapView lifecycle calls are forwarded from the matching fragment callbacks.
		mapView.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 2.activity调用mapView,reMapView.onPause().
		mapView.onPause();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Pending playback is removed before the map view is destroyed, so no later step moves a
		// marker or camera on a destroyed map.
		super.onDestroy();
		// 去掉定时器

		UiMangerHandler.removeMessages(START_PLAY_TRACE);
		// 3. activity调用 mapView.onDestroy();
		mapView.onDestroy();
		currentMarker = null;
		mRealMarker = null;
		
	}

	/**
	 * 点击地图
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		if (currentMarker != null) {
			currentMarker.hideInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		currentMarker = marker;
		// Returning false lets the map's default marker-click handling go on after recording the
		// marker.
		return false;
	}

	/**
	 * 弹出框
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Returning null from both adapter methods leaves the map to draw its default info window.
		return null;

	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	// Draws the background resource, then the foreground scaled to a square of background width
	// minus 12, inset 6 px. For example, a 60x70 background holds a 48x48 image at (6,6). The
	// image is grayed when isOnLine is false. Returns null if the background fails to decode.
	public Bitmap combineBitmap(Bitmap foreground, boolean isOnLine) {
		int bian = 6;
		Bitmap newmap = null;
		Bitmap background = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.icon_bg_locate);
		if (background == null) {
			return null;
		}
		int bgWidth = background.getWidth();// 背景宽度
		int bgHeight = background.getHeight(); // 背景高度
		Bitmap bitmap = Bitmap.createScaledBitmap(foreground, bgWidth - bian
				* 2, bgWidth - bian * 2, false);
		newmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
		if (!isOnLine) {
			bitmap = BitmapUtils.getGrayBitmap(bitmap);

		}
		Canvas canvas = new Canvas(newmap);
		canvas.drawBitmap(background, 0, 0, null);
		canvas.drawBitmap(bitmap, bian, bian, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newmap;
	}

	
	
	
	private void initMarker() {
		// Head image URL comes from the application cache. On success the combined bitmap becomes
		// the marker icon; on error a fixed drawable is used. Both paths need a map and a
		// non-empty list.
		BitmapRequest.BitmapCall(
				getActivity(),
				BipApplication.getInstance().getCacheData("baby_headimg_url"),
				new BitmapCallback() {
					
					@Override
					public void success(Bitmap bitmap) {
						if (mMap != null && !hTraceList.isEmpty()) {
							mRealMarker = mMap.addMarker(new MarkerOptions()
							.icon(BitmapDescriptorFactory.fromBitmap( combineBitmap(bitmap,true))).position(new LatLng(hTraceList.get(0).getLat(), hTraceList.get(0).getLng())));
						}
					}
					
					@Override
					public void error(VolleyError error) {
						if (mMap != null && !hTraceList.isEmpty()) {
							mRealMarker  = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.location_bg0)).position(new LatLng(hTraceList.get(0).getLat(), hTraceList.get(0).getLng())));
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_btn:
			// Each tap restarts from the first point rather than pausing: pending steps are
			// dropped, the index is reset, and the first step fires after delayMillis.
			UiMangerHandler.removeMessages(START_PLAY_TRACE);
			currentPlayIndex = 0;
			UiMangerHandler.sendEmptyMessageDelayed(START_PLAY_TRACE,delayMillis);
			break;
		default:
			break;
		}
	}
}
