/*
 * Shows a recorded trace of positions on a Google map and can replay it point by point. A caller
 * passes trace points and a date label to updateHisTraceMess, which draws a dot marker per point
 * and a polyline joining them, then fits the camera to them. If the map is not ready yet,
 * onMapReady redraws from the stored list once it arrives. With two or more points, a moving
 * marker is built from a downloaded avatar image. The control button restarts playback, which the
 * handler steps through using the shared list and index.
 */
package com.cysarix.map.gmap;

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

import com.android.volley.VolleyError;
import com.cysarix.main.BipApplication;
import com.db.dao.HistroyTraceDataBean;
import com.velneren.util.BitmapUtils;
import com.velneren.util.DateUtils;
import com.velneren.watch.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.http.utils.BitmapCallback;
import com.http.utils.BitmapRequest;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ShowToast", "HandlerLeak"})
public class HistoryTrace_Gmap extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
		GoogleMap.CancelableCallback, GoogleMap.OnMapClickListener, GoogleMap.InfoWindowAdapter, View.OnClickListener {

	private String TAG = "Gmap";
	private GoogleMap googleMap;
	// Points of the trace currently shown. updateHisTraceMess replaces them wholesale, and the
	// handler, playTrace and the avatar marker callbacks read them.
	private List<HistroyTraceDataBean> hTraceList = new ArrayList<HistroyTraceDataBean>();
	private float zoonLevel = 17f;
	// Last marker the user tapped, kept so that a tap on empty map can hide its info window.
	private Marker currentMarker;
	// Dot markers of the current trace, cleared together with the map.
	private final List<Marker> histroyMarker = new ArrayList<Marker>();
	private UiSettings mUiSettings;
	private TextView data_text;
	private ImageView control_btn;
	// 虚拟轨迹点
	private Polyline mMutablePolyline;
	// 真实轨迹点
	private Marker mRealMarker;
	private LinearLayout no_mess_layout;
	
	private LinearLayout trace_play_layout;
	private ProgressBar progressBar;

	// Pause between playback steps in milliseconds, also used as the wait before the first step
	// after the button is pressed.
	private long delayMillis = 1500;
	
	private long timeFrom;
	
	// Index of the next point playback will show. It is reset to 0 for each new trace and on each
	// button press.
	private int currentPlayIndex = 0;
	
	private static final int START_PLAY_TRACE = 0x01;
	private static final int PAUSE_PLAY_TRACE = 0x02;
	
	// Drives playback on the main thread. Each START_PLAY_TRACE message shows the point at
	// currentPlayIndex, advances the index and posts itself again after delayMillis. Once the
	// index passes the list end, no further message is posted.
	final Handler UiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PLAY_TRACE:
				if (currentPlayIndex < hTraceList.size()) {
					playTrace(currentPlayIndex);
					currentPlayIndex++;
					UiMangerHandler.sendEmptyMessageDelayed(START_PLAY_TRACE, delayMillis);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater
				.inflate(R.layout.histroy_trace_fragment_gmap, container, false);
		// The map fragment is looked up by id through the activity's fragment manager. getMapAsync
		// later calls onMapReady on this fragment.
		SupportMapFragment mapFragment = (SupportMapFragment) getActivity()
				.getSupportFragmentManager()
				.findFragmentById(R.id.histrace_gmap);
		mapFragment.getMapAsync(this);
		data_text = (TextView) v.findViewById(R.id.data_text);
		no_mess_layout = (LinearLayout) v.findViewById(R.id.no_histrace_tips);
		control_btn = (ImageView) v.findViewById(R.id.control_btn);
		control_btn.setOnClickListener(this);
		trace_play_layout = (LinearLayout) v.findViewById(R.id.trace_play_layout);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		return v;
	}

	// Moves the avatar marker to the point at index and animates the camera there at zoom 18 over
	// 800 ms. Progress is index+1 so that, with the maximum set to the point count, the last point
	// fills the bar: with 5 points, index 4 gives 5 of 5. If the avatar image request has not
	// returned yet, the marker is still null and only the camera moves.
	private void playTrace(int index) {
		progressBar.setProgress(index+1);
		LatLng temp = new LatLng(hTraceList.get(index).getLat(), hTraceList.get(
				index).getLng());
		if(mRealMarker != null) {
			mRealMarker.setPosition(temp);
		}
		if (googleMap != null) {
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder().target(temp)
							.zoom(18).bearing(0.0f).build()), 800, null);
		}
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(false);
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			googleMap.setOnMarkerClickListener(this);
			googleMap.setOnMapClickListener(this);
			Log.e(TAG, "onMapReady");
			// Redraws a trace that arrived before the map was ready. A copy is passed because
			// updateHisTraceMess clears hTraceList before adding the new items, which would leave
			// it empty if the same list were passed in.
			if (hTraceList.size() > 0) {
				updateHisTraceMess(new ArrayList<HistroyTraceDataBean>(hTraceList), data_text.getText().toString());
			}
		}
	}

	@Override
	public void onCancel() {
		Log.e("222", "changeCamera onCancel");
	}

	@Override
	public void onFinish() {
		Log.e("222", "changeCamera onFinish");
	}

	// Replaces the shown trace: updates the date label and the no-data tip, resets playback and,
	// when the map exists, redraws everything. A null or empty list clears the trace. Playback
	// controls and the avatar marker appear only for two or more points, since a single point has
	// nothing to replay.
	public void updateHisTraceMess(List<HistroyTraceDataBean> hTraceListtemp,
			String date) {
		data_text.setText(date);
		if (hTraceListtemp == null || hTraceListtemp.size() == 0) {
			hTraceList.clear();
			data_text.setVisibility(View.INVISIBLE);
			no_mess_layout.setVisibility(View.VISIBLE);
		} else {
			data_text.setVisibility(View.VISIBLE);
			no_mess_layout.setVisibility(View.INVISIBLE);
			hTraceList.clear();
			hTraceList.addAll(hTraceListtemp);
		}
		// With no map yet, drawing is skipped, and onMapReady redraws from hTraceList later.
		if (googleMap != null) {
			googleMap.clear();
			histroyMarker.clear();
		}
		// Stops any running playback before the list and index change under it.
		UiMangerHandler.removeMessages(START_PLAY_TRACE);
		currentPlayIndex = 0;
		// Drops the reference to the previous avatar marker. initMarker adds a new one once its
		// image request returns.
		mRealMarker = null;
		progressBar.setProgress(0);
		if(hTraceListtemp != null && hTraceListtemp.size() > 1) {
			trace_play_layout.setVisibility(View.VISIBLE);
			// The maximum equals the point count, so playTrace's index+1 reaches it on the last
			// point.
			progressBar.setMax(hTraceListtemp.size());
			initMarker();
		} else {
			trace_play_layout.setVisibility(View.GONE);
		}
		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
		if (googleMap != null && hTraceList != null) {
			LatLng[] latLng = new LatLng[hTraceList.size()];
			if (hTraceList.size() > 0) {
				for (int i = 0; i < hTraceList.size(); i++) {
					latLng[i] = new LatLng(hTraceList.get(i).getLat(),
							hTraceList.get(i).getLng());
					boundsBuilder.include(latLng[i]);

					histroyMarker
							.add(googleMap.addMarker(new MarkerOptions()
									.position(
											new LatLng(hTraceList.get(i)
													.getLat(), hTraceList.get(
													i).getLng()))
									.snippet(hTraceList.get(i).getLocation())
									.title(DateUtils.MillisToData(hTraceList.get(i).getPositionTime()).toLocaleString())
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.histroy_trace_dot_gmap))
									
							));
				}
				// The line joins the points in list order.
				PolylineOptions options = new PolylineOptions().add(latLng);
				mMutablePolyline =  googleMap.addPolyline(options.color(0xff0fb9a9)
						.width(7.0f));
				// Fits the camera so that every point is visible, with 100 px padding.
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						boundsBuilder.build(), 100));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Pending playback messages are removed so that the handler does not act after the
		// fragment is destroyed.
		UiMangerHandler.removeMessages(START_PLAY_TRACE);
		super.onDestroy();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (currentMarker != null) {
			currentMarker.hideInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		currentMarker = marker;
		// Returning false keeps the map's default behaviour for a marker tap, which includes
		// showing its info window.
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	// Builds the avatar marker icon. It draws the background resource, then the foreground scaled
	// to a square of the background width minus 6 px on each side, offset by 6 px. For a
	// background 60 px wide, the avatar becomes 48×48 at (6,6). When isOnLine is false, the avatar
	// is turned gray first. Returns null if the background cannot be decoded.
	public Bitmap combineBitmap(Bitmap foreground, boolean isOnLine) {
		int bian = 6;
		Bitmap background = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_bg_locate);
		if (background == null) {
			return null;
		}
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		Bitmap bitmap = Bitmap.createScaledBitmap(foreground, bgWidth
				- bian*2, bgWidth - bian*2,
				false);
		Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight,
				Bitmap.Config.ARGB_8888);
		Bitmap bitmap1 = null;
		if(!isOnLine) {
			bitmap1 = BitmapUtils.getGrayBitmap(bitmap);
		}else {
			bitmap1 = bitmap;
		}
		Canvas canvas = new Canvas(newmap);
		canvas.drawBitmap(background, 0, 0, null);
		canvas.drawBitmap(bitmap1, bian, bian, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newmap;
	}
	// Fetches the avatar image whose URL is held in the application cache and adds the moving
	// marker at the first point. On error, a fixed drawable is used instead. Both callbacks check
	// the map and list again because they run later, and the trace may have been cleared in the
	// meantime.
	private void initMarker() {
		BitmapRequest.BitmapCall(getActivity(), BipApplication.getInstance().getCacheData("baby_headimg_url"), new BitmapCallback() {
			
			@Override
			public void success(Bitmap bitmap) {
				if(googleMap != null && !hTraceList.isEmpty()) {
					mRealMarker = googleMap.addMarker(new MarkerOptions().icon(
							BitmapDescriptorFactory.fromBitmap(combineBitmap(bitmap, true))).position(
									new LatLng(hTraceList.get(0).getLat(), hTraceList.get(0).getLng())));
				}
			}

			@Override
			public void error(VolleyError error) {
				if(googleMap != null && !hTraceList.isEmpty()) {
					mRealMarker = googleMap.addMarker(new MarkerOptions().icon(
							BitmapDescriptorFactory.fromResource(R.drawable.location_bg0)).position(
									new LatLng(hTraceList.get(0).getLat(), hTraceList.get(0).getLng())));
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.control_btn:
			// Each press restarts from the first point after one delay step. Removing pending
			// messages first keeps two playback chains from running at once.
			UiMangerHandler.removeMessages(START_PLAY_TRACE);
			currentPlayIndex = 0;
			UiMangerHandler.sendEmptyMessageDelayed(START_PLAY_TRACE, delayMillis);
			break;

		default:
			break;
		}
	}
}
