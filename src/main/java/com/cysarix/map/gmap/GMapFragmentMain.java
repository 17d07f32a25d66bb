/*
 * Shows the latest reported positions of tracked devices as photo markers on a Google map,
 * refreshes them on a 33-second timer, and offers per-device actions from the marker's info
 * window. onCreateView inflates the layout and asks for the map asynchronously. onMapReady then
 * wires the listeners and the info window, fetches all locations and starts the timer. Each
 * location response fills rtldb and redraws. A redraw clears the map, bumps markerGeneration and
 * requests one head image per entry; each image callback adds a marker whose title is that entry's
 * list index. A marker click turns the title back into an index, loads that device's stored record
 * into babyListBean and fills the info panel, and the info-window buttons act on that record or on
 * selectIndex.
 */
package com.cysarix.map.gmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.cysarix.activity.BabySetListActivity;
import com.cysarix.activity.HistoryTraceActivity;
import com.cysarix.activity.PushMessageActivity;
import com.cysarix.databeans.BabyListBean;
import com.cysarix.main.BaseFragmentWithDB;
import com.cysarix.main.BipApplication;
import com.cysarix.main.BipMainActivity;
import com.cysarix.map.gmap.geocode.BipGeoCoder;
import com.cysarix.map.gmap.geocode.LocationCallBack;
import com.db.core.DBHelper;
import com.velneren.util.BitmapUtils;
import com.velneren.util.DateUtils;
import com.velneren.watch.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.http.utils.BitmapCallback;
import com.http.utils.BitmapRequest;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GoogleMap core.
 */
public class GMapFragmentMain extends BaseFragmentWithDB<DBHelper> implements OnMapReadyCallback,GoogleMap.OnMarkerClickListener,GoogleMap.OnMapClickListener{
	
	/**
	 * Static, so it outlives a fragment instance; onCreateView detaches it from any earlier parent
	 * before a new layout replaces it.
	 */
	private static View mainView;
	
	private TextView 	love;
	private TextView 	step_count;
	private TextView 	power_level;
	private TextView 	position_time;
	private TextView 	location;
	private TextView 	location_type;
	
	private RelativeLayout location_message_layout;
	
	/**
	 * Inflated once in viewsInit and returned by the info window adapter for every marker, so all
	 * markers share the same buttons.
	 */
	private ViewGroup 	infoWindow;
	private Button 		realtime_locationbtn;
	private Button   	callbtn;
	private Button   	listenbtn;
	private Button   	messagebtn;
	private Button   	setbtn;
	private Button      histrace_btn;
	
	private GMapOnElemTouchListener	realtime_locationListen;
	private GMapOnElemTouchListener 	callbtnListen;
	private GMapOnElemTouchListener  	listenbtnListen;
	private GMapOnElemTouchListener  	messagebtnListen;
	private GMapOnElemTouchListener  	setbtnListen;
	private GMapOnElemTouchListener	histrace_btnListen;
	 
	/**
	 * Stored record of the device whose marker was last clicked, or null before any click or when
	 * the DAO has no row for it; most action buttons return early on null.
	 */
	private BabyListBean  			babyListBean;
	
	private RuntimeExceptionDao<BabyListBean, Long> babyListDao;

	private String TAG 				= GMapFragmentMain.class.getSimpleName();

	/**
	 * An empty value selects all devices; a non-empty value selects one device id. It is sent as
	 * the "did" parameter and kept so each timer tick repeats the same mode.
	 */
	private String currentBid 		= "";
	
	private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
	private GoogleMap googleMap;

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Lower bound applied to the zoom when a marker is clicked.
	 */
	private float 		defZoomLevel 			= 17;

	/**
	 * Set by marker clicks, map clicks and real-time requests. The next timer tick clears it and
	 * skips one refresh, so the camera does not jump away from what the user is looking at.
	 * Example: a tap at 10 s makes the tick at 33 s skip, and the tick at 66 s refreshes.
	 */
	private boolean  	isUserControlMap		= false;
	/**
	 * Set to true while a real-time request is in flight. It is cleared on failure or on a success
	 * that carries a location.
	 */
	private boolean 	isGetRealTimePosition;
	/**
	 * Mirrors onPause and onResume; the timer skips refreshes while it is true.
	 */
	private boolean		isOnPause				= false;
	private static final int AUTO_UPDATE_LOCATION = 1;
	/**
	 * 33 × 1000 = 33000 ms between timer ticks.
	 */
	private static final int UPDATE_LOCATION_PERIOD = 33*1000;

	/**
	 * Current location entries. An entry's position in this list is its marker's title, so list
	 * order and marker titles must stay in step.
	 */
	private List<GMapLocationDataBean> rtldb 	= new ArrayList<GMapLocationDataBean>();
	/**
	 * List index parsed from the clicked marker's title; the real-time button uses it.
	 */
	private int 						selectIndex;
	/**
	 * Frame bitmap for markers; its size sets the size of each combined marker icon.
	 */
	private Bitmap markerBackground;
	/**
	 * Bumped on every redraw of the markers. Head image callbacks from an older redraw add nothing.
	 */
	private int markerGeneration;

	/**
	 * The order matters: viewsInit reads views from mainView, so it must run after the inflate.
	 * The DAO and the marker frame must also exist before map and location callbacks use them. If
	 * inflation throws, the error is only logged and mainView keeps its previous value.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup parent;
		// A view can have only one parent, so the retained view is removed from its old container
		// first.
		if (mainView != null) {
			parent = (ViewGroup) mainView.getParent();
			if (parent != null) {
				parent.removeView(mainView);
			}
		}
		try {
			mainView = inflater.inflate(R.layout.main_fragment_layout_gmap,
					container, false);
		} catch (InflateException e) {
			Log.e(TAG, "实例化rootview："+e);
		}
		// The map fragment is looked up in the activity's fragment manager. getMapAsync calls
		// onMapReady later, once the map can be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager()
		.findFragmentById(R.id.gmap11122);
		mapFragment.getMapAsync(this);
		
		viewsInit();
		
		// This DAO maps each location entry's device id to a stored record, which holds the head
		// image, phone and flower counts.
		babyListDao = ( (DBHelper) getHelper()).getBabyListDao();  
		
		markerBackground = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_bg_locate);
		return mainView;
	}


	/**
	 * The info window adapter returns null from getInfoWindow, so the map draws the shared
	 * infoWindow inside its default frame. The marker is registered with the wrapper layout first
	 * so the layout knows which window is showing.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		if (null != googleMap) {
			googleMap.setMyLocationEnabled(false);
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			googleMap.setOnMarkerClickListener(this);
			googleMap.setOnMapClickListener(this);
			final GMapWrapperLayout mapWrapperLayout = (GMapWrapperLayout)mainView.findViewById(R.id.map_relative_layout);
			// Offset of 39 + 20 = 59 dp in pixels; at density 2.0 that is (int)(59 × 2 + 0.5) =
			// 118.
			mapWrapperLayout.init(googleMap, getPixelsFromDp(getActivity(), 39 + 20));
			googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

		        @Override
		        public View getInfoWindow(Marker marker) {
		            return null;
		        }

		        @Override
		        public View getInfoContents(Marker marker) {
		            mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
		            return infoWindow;
		        }
		    });
			// load the latest locations of all babies
			getLatelyLocationAll(false);
			// Removing any pending tick before posting keeps a single timer chain if onMapReady
			// runs more than once.
			UiMangerHandler.removeCallbacks(cycleUpdateLocRunnable);
			UiMangerHandler.postDelayed(cycleUpdateLocRunnable, UPDATE_LOCATION_PERIOD);
			Log.e(TAG, "onMapReady");
		}
		
		
	}
	
	/**
	 * Carries the periodic refresh runnable. Messages with AUTO_UPDATE_LOCATION reach the switch
	 * but take no action there.
	 */
	final Handler UiMangerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_UPDATE_LOCATION:

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds a marker icon. The photo is scaled to a square (bgWidth − 12) pixels per side and
	 * drawn at (6, 6) over the frame. Example: with a 100×120 frame the photo is 88×88, which
	 * leaves 6 px on the left, right and top and 26 px below. Offline devices get a grayscale
	 * photo. The frame is decoded again if it is null and an activity is attached.
	 */
	public Bitmap combineBitmap(Bitmap newPhoto, boolean isOnLine){
		if(markerBackground == null && getActivity() != null){
			markerBackground = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_bg_locate);
		}
		int bgWidth = markerBackground.getWidth();
	    int bgHeight = markerBackground.getHeight();
	    int bian = 6;
	    // Both sides come from bgWidth, so the photo stays square even when the frame is taller
	    // than it is wide.
	    newPhoto = Bitmap.createScaledBitmap(newPhoto, bgWidth-bian * 2, bgWidth-bian * 2, false);
	    
 	    Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
 	    if (!isOnLine) {
 	    	newPhoto = BitmapUtils.getGrayBitmap(newPhoto);
 	    }
 	    Canvas canvas = new Canvas(newmap);
        canvas.drawBitmap(markerBackground, 0, 0, null);
        canvas.drawBitmap(newPhoto, bian, bian, null);  
        canvas.save(Canvas.ALL_SAVE_FLAG);  
        canvas.restore();
		return newmap;
	}
	
	/**
	 * 自动更新当前位置(最近记录)
	 */
	private Runnable cycleUpdateLocRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(!isOnPause && BipMainActivity.getCurrentItem() == 0){
				if(isUserControlMap){
					isUserControlMap = false;
					Log.e(TAG, "用户在操作地图");
				}else {
					Log.e(TAG, "自动更新位置信息！");
					updateLocation(false,  currentBid);
				}
			}else {
				Log.e(TAG, "此时不需要刷新位置"+BipMainActivity.getCurrentItem());
			}
			UiMangerHandler.postDelayed(this, UPDATE_LOCATION_PERIOD);
		}
	};
	
	/**
	 * 显示宝贝位置.
	 * */ 
	private void updateLocation(){
		if(googleMap != null){
			Iterator<GMapLocationDataBean> iterator = rtldb.iterator();
			while (iterator.hasNext()) {
				if(iterator.next() == null){
					iterator.remove();
				}
			}
			if(rtldb == null || rtldb.size() == 0){
				// error
				Toast.makeText(getActivity(), R.string.position_error_tips,
						Toast.LENGTH_SHORT).show();
			}else{
				final LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
				googleMap.clear();
				final int generation = ++markerGeneration;
				final int size = rtldb.size();
				for (int i = 0; i < size; i++) {
					final int index = i;
					final GMapLocationDataBean item = rtldb.get(i);
					boundsBuilder.include(rtldb.get(i).getLatLng());
					// With no stored record, headImgUrl stays null and is passed on to
					// BitmapRequest as it is.
					BabyListBean temp = babyListDao.queryForId(rtldb.get(index).getDeviceId());
					String headImgUrl = null;
					if(temp != null){
						headImgUrl = temp.getHeadImage();
					}
					// The marker is added only when the head image request finishes, after the
					// camera has already moved. The callback uses the entry captured here and adds
					// nothing once a later redraw has cleared the map.
					BitmapRequest.BitmapCall(getActivity(), headImgUrl, new BitmapCallback() {
						
						@Override
						public void success(Bitmap response) {
								if (generation != markerGeneration) {
									return;
								}
								googleMap.addMarker(new MarkerOptions()
								.icon(BitmapDescriptorFactory.fromBitmap(combineBitmap(response, item.isOnline())))
								.title(index+"")
								.position(item.getLatLng()));
						}
						
						@Override
						public void error(VolleyError error) {
							if (generation != markerGeneration) {
								return;
							}
							// If the image request fails, the marker uses the plain frame drawable
							// instead.
							googleMap.addMarker(new MarkerOptions()
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bg_locate))
							.title(index + "")
							.position(item.getLatLng()));
						}
					});
					
				}
				if(size == 1){
					updateLocationMess(rtldb.get(0));
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(rtldb.get(0).getLatLng(), 17));
				}else{
					// Keeps 160 px of padding between the outermost markers and the map edges.
					googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 160));
				}
			}
		}
	}
	/**
	 * 显示宝贝实时位置.
	 * */ 
	private void updateRealtimeLocation(){
		if(googleMap != null){
			googleMap.clear();
			final int generation = ++markerGeneration;
			final int size = rtldb.size();
			for (int i = 0; i < size; i++) {
				final int index = i;
				final GMapLocationDataBean item = rtldb.get(i);
				BabyListBean temp = babyListDao.queryForId(rtldb.get(index).getDeviceId());
				String headImgUrl = null;
				if(temp != null){
					headImgUrl = temp.getHeadImage();
				}
				BitmapRequest.BitmapCall(getActivity(), headImgUrl, new BitmapCallback() {
					
					@Override
					public void success(Bitmap response) {
						if (generation != markerGeneration) {
							return;
						}
						googleMap.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromBitmap(combineBitmap(response, item.isOnline())))
						.title(index+"")
						.position(item.getLatLng()));
					}
					
					@Override
					public void error(VolleyError error) {
						if (generation != markerGeneration) {
							return;
						}
						googleMap.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_bg0))
						.title(index + "")
						.position(item.getLatLng()));
					}
				});
				
			}
			if(size == 1){
				updateLocationMess(rtldb.get(0));
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(rtldb.get(0).getLatLng(), 17));
			}
		}
	}
	
	/**
	 * 获取最新位置信息
	 * */
	public void updateLocation(boolean canceledOnTouchOutside, String currentBid) {
		this.currentBid = currentBid;
		if(TextUtils.isEmpty(currentBid)){
			getLatelyLocationAll(canceledOnTouchOutside);
		}else {
			getLatelyLocation(canceledOnTouchOutside);
		}
	}
	
	/**
	 * 获取所有宝贝最新位置信息
	 * */
	private void getLatelyLocationAll(boolean canceledOnTouchOutside){
		HttpParamsBuild params1 = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("did", currentBid).build();
		HttpRequest.httpCall(getActivity(),HttpURLConstant.RequestUrl.LOCATION_INDEX,
				params1, new DefaultHttpCallback(getActivity(), canceledOnTouchOutside) {
					@Override
					public void success(Map<String, Object> data) {
						if (!TextUtils.isEmpty(data.toString()) && data.toString().length() >= 5) {
							JSONArray jsonArray = null;
							try {
								jsonArray = new JSONObject(data.toString()).getJSONArray("locations");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if(jsonArray != null){
								List<GMapLocationDataBean> parsed = JSON.parseArray(jsonArray.toString(), GMapLocationDataBean.class);
								if(parsed != null && !parsed.isEmpty()){
									rtldb.clear();
									rtldb = parsed;
									updateLocation();
								}
							}
						}
					}
					
					@Override
					public void failure(int errno) {
						super.failure(errno);
					}
				});
	}
	
	/**
	 * 获取最新位置信息(最近记录)
	 * */
	private void getLatelyLocation(boolean canceledOnTouchOutside){
		HttpParamsBuild params1 = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("did", currentBid).build();
		HttpRequest.httpCall(getActivity(),HttpURLConstant.RequestUrl.LOCATION_INDEX,
				params1, new DefaultHttpCallback(getActivity(), canceledOnTouchOutside) {
					@Override
					public void success(Map<String, Object> data) {
						if(data.get("location") == null){
							Toast.makeText(getActivity(), "Server error,No Locations", Toast.LENGTH_SHORT).show();
						}else{
							String location = data.get("location").toString();
							GMapLocationDataBean temp = JSON.parseObject(location, GMapLocationDataBean.class);
							rtldb.clear();
							rtldb.add(temp);
							if(!rtldb.isEmpty()){
								updateLocation();
							}
							updateLocationMess(temp);
						}
					}
					
					@Override
					public void failure(int errno) {
						super.failure(errno);
					}
				});
	}
	
	/**
	 * 获取实时位置信息(RealTime)
	 * */
	private void getRealTimeLocationByMarker(final int markerIndex){
		isUserControlMap = true;
		String bid = rtldb.get(markerIndex).getDeviceId() + "";
		if(!TextUtils.isEmpty(bid)){
			isGetRealTimePosition = true;
			HttpParamsBuild params1 = HttpParamsBuild.newBuilder().putBaseParams()
					.putParam("did", bid).build();
			HttpRequest.httpCall(getActivity(),HttpURLConstant.RequestUrl.CURRENT_INDEX,
					params1, new DefaultHttpCallback(getActivity(), false, "Positioning") {
						@Override
						public void success(Map<String, Object> data) {
							if (!TextUtils.isEmpty(data.toString()) && data.toString().length() >= 5 && data.get("location") != null) {
								GMapLocationDataBean temp = JSON.parseObject(data.get("location").toString(), GMapLocationDataBean.class);
								// Removing and re-adding at the same index keeps every other entry
								// in place, so existing marker titles still match their entries.
								rtldb.remove(markerIndex);
								rtldb.add(markerIndex, temp);
								updateRealtimeLocation();
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getActivity(), R.string.update_realtime_location_success,
												Toast.LENGTH_SHORT).show();
									}
								});
								googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom
										(temp.getLatLng(), googleMap.getCameraPosition().zoom), 1000, null);
								isGetRealTimePosition = false;
							}
						}
						
						@Override
						public void failure(int errno) {
							isGetRealTimePosition = false;
							super.failure(errno);
						}
					});
		 }
	}
	
	/**
	 * Map onmarkerclick event
	 * */
	@Override
	public boolean onMarkerClick(Marker marker) {
		isUserControlMap = true;
		String indexStr = marker.getTitle();
		selectIndex = Integer.parseInt(indexStr);
		GMapLocationDataBean temp = rtldb.get(selectIndex);
		//选中的宝贝(对应位置信息)
		babyListBean = babyListDao.queryForId(temp.getDeviceId());
		
		float zoomLevel = googleMap.getCameraPosition().zoom;
		if(zoomLevel < defZoomLevel){
			zoomLevel = defZoomLevel;
		}
		if(zoomLevel > 18.5){
			zoomLevel = 18;
		}
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(temp.getLatLng(), zoomLevel));
		updateLocationMess(temp);
		if (googleMap != null) {
			jumpMarker(marker, temp);
		}
		return false;
	}
	
	/**
	 * Jump the marker图标"跳动"
	 * */
	 public void jumpMarker(final Marker marker, final GMapLocationDataBean temp) {
	        final Handler handler = new Handler();
	        final long start = SystemClock.uptimeMillis();
	        Projection proj = googleMap.getProjection();
	        Point startPoint = proj.toScreenLocation(temp.getLatLng());
	        startPoint.offset(0, -110);
	        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
	        final Interpolator interpolator = new BounceInterpolator();

	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	                long elapsed = SystemClock.uptimeMillis() - start;
	                float t = interpolator.getInterpolation((float) elapsed / 1200);
	                double lng = t * temp.getLatLng().longitude + (1 - t) * startLatLng.longitude;
	                double lat = t * temp.getLatLng().latitude + (1 - t) * startLatLng.latitude;
	                marker.setPosition(new LatLng(lat, lng));

	                if (t < 1.0) {
	                    handler.postDelayed(this, 16);
	                }
	            }
	        });
	    }
	
	 /**
	  * Map点击事件
	  * */
	@Override
	public void onMapClick(LatLng arg0) {
		isUserControlMap = true;
		location_message_layout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Fills the info panel. Flower counts come from the selected record when there is one, and
	 * steps, battery, time and accuracy come from the entry. Battery icons: above 89 uses level 1,
	 * above 69 level 2, above 49 level 3, above 29 level 4, above 19 level 5, and anything else
	 * level 6. Example: 70 → level_2, 20 → level_5, 19 → level_6.
	 */
	private void updateLocationMess(final GMapLocationDataBean temp){
		location_message_layout.setVisibility(View.VISIBLE);
		
		if (babyListBean != null) {
			love.setText(babyListBean.getFlowerIndex() + "/"
					+ babyListBean.getFlowerCount());
		}
		
		step_count.setText(temp.getStepCount() + "");
		
		final int powerLevel = temp.getPower();
		if (powerLevel > 89) {
			power_level.setBackgroundResource(R.drawable.battery_level_1);
		} else if (powerLevel > 69) {
			power_level.setBackgroundResource(R.drawable.battery_level_2);
		} else if (powerLevel > 49) {
			power_level.setBackgroundResource(R.drawable.battery_level_3);
		} else if (powerLevel > 29) {
			power_level.setBackgroundResource(R.drawable.battery_level_4);
		} else if (powerLevel > 19) {
			power_level.setBackgroundResource(R.drawable.battery_level_5);
		} else {
			power_level.setBackgroundResource(R.drawable.battery_level_6);
		}
		power_level.setText(powerLevel + "%");
		
		String positionTime = DateUtils
				.MillisToData(temp.getPositionTime()).toLocaleString();
		position_time.setText(positionTime);
		if (getActivity() != null) {
			String locationTips = getActivity().getResources().getString(R.string.REALTIME_LOACTION_TYPE);
			locationTips = String.format(locationTips, temp.getAccuracy(),
					temp.getPositionType());
			location_type.setText(locationTips);
		}
		// The server's location text goes to the geocoder as its default address.
		final String locationdef = temp.getLocation();
		getGeoLocationMess(temp.getLatLng(),locationdef);
	}
	
	/**
	 * The callback parameter named location hides the TextView field, so the field is reached
	 * through GMapFragmentMain.this. On failure the TextView shows the geocoder's message instead
	 * of an address.
	 */
	private void getGeoLocationMess(LatLng centerLatLng, String locationdef){
		BipGeoCoder bipGeoCoder = new BipGeoCoder(getActivity());
		bipGeoCoder.getAddress(centerLatLng.latitude, centerLatLng.longitude, 
				locationdef, new LocationCallBack() {
					
					@Override
					public void geoCodeSuccess(String location) {
						GMapFragmentMain.this.location.setText(location);
					}
					
					@Override
					public void geoCodeFailure(String message) {
						GMapFragmentMain.this.location.setText(message);
					}
				});
	}
	
	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest pixel.
	 */
	private int getPixelsFromDp(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		// The panel stays hidden until a location is shown.
		location_message_layout.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onResume() {
		super.onResume();
		isOnPause = false;
		Log.i(TAG, "onResume");
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		isOnPause = true;
		Log.i(TAG, "onPause");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without this call the refresh runnable would keep posting itself after the view is gone.
		UiMangerHandler.removeCallbacks(cycleUpdateLocRunnable);
		Log.i(TAG, "onDestroyView");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach");
	}
	
	
	/**
	 * After confirmation it posts DEVICE_LISTEN with the selected record's id and shows the wait
	 * text. The response body is ignored, and nothing is sent when no record is selected.
	 */
	protected void Listen(){
		
		new AlertDialog.Builder(getActivity())
		.setMessage(R.string.listen_tips)
		.setPositiveButton(R.string.listen_baby, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (babyListBean != null) {
					String waitTips = getActivity().getResources().getString(R.string.listening_wait);
					HttpParamsBuild params1 = HttpParamsBuild.newBuilder().putBaseParams()
							.putParam("did", babyListBean.getId()).build();
					HttpRequest.httpCall(getActivity(), HttpURLConstant.RequestUrl.DEVICE_LISTEN,
							params1, new DefaultHttpCallback(getActivity(), false, waitTips) {
								@Override
								public void success(Map<String, Object> data) {
								}
					});
				}
			} 
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).setCancelable(true).show();
	}
	
	/**
	 * Starts a direct call to the selected record's full phone number through ACTION_CALL; the
	 * platform allows this only with the call-phone permission.
	 */
	protected void CallBaby(){
		new AlertDialog.Builder(getActivity())
		.setMessage(R.string.call_baby_tips)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (babyListBean == null) {
					return;
				}
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + babyListBean.getFullPhone()));
				startActivity(intent);
			}
		}).setNegativeButton(R.string.no, null).show();
	}
	
	/**
	 * Must run after mainView is inflated. Panel views come from mainView and buttons from
	 * infoWindow. Each button gets a GMapOnElemTouchListener with its normal and pressed
	 * drawables, and that listener's onClickConfirmed runs the button's action.
	 */
	private void viewsInit(){
		
		love = (TextView) mainView.findViewById(R.id.love);
		step_count = (TextView) mainView.findViewById(R.id.step_count);
		power_level = (TextView) mainView.findViewById(R.id.power_level);
		location = (TextView) mainView.findViewById(R.id.location_text);
		location_type = (TextView) mainView.findViewById(R.id.location_type);
		position_time = (TextView) mainView.findViewById(R.id.position_time);
		location_message_layout = (RelativeLayout) mainView.findViewById(R.id.location_message_layout);

		
		infoWindow = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.custom_info_window_gmap, null);
		realtime_locationbtn = (Button)infoWindow.findViewById(R.id.realtime_location);
		callbtn = (Button)infoWindow.findViewById(R.id.callbtn);
		listenbtn = (Button)infoWindow.findViewById(R.id.listenbtn);
		setbtn = (Button)infoWindow.findViewById(R.id.setbtn);
		messagebtn = (Button)infoWindow.findViewById(R.id.messagebtn);
		histrace_btn =(Button)infoWindow.findViewById(R.id.histrace_btn);
		
		realtime_locationListen = new GMapOnElemTouchListener(
				realtime_locationbtn,
				getResources().getDrawable(R.drawable.icon_locate),
				getResources().getDrawable(R.drawable.icon_locate_pre)) {

			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				// Acts on the entry whose marker was clicked last.
				getRealTimeLocationByMarker(selectIndex);
			}
		};
		callbtnListen = new GMapOnElemTouchListener(
				callbtn,
				getResources().getDrawable(R.drawable.icon_phone),
				getResources().getDrawable(R.drawable.icon_phone_pre)) {

			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				CallBaby();
			}
		};
		listenbtnListen = new GMapOnElemTouchListener(
				listenbtn,
				getResources().getDrawable(R.drawable.icon_monitor),
				getResources().getDrawable(R.drawable.icon_monitor_pre)) {

			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				Listen();
			}
		};
		messagebtnListen = new GMapOnElemTouchListener(
				messagebtn,
				getResources().getDrawable(R.drawable.icon_message),
				getResources().getDrawable(R.drawable.icon_message_pre)) {

			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				if (babyListBean == null) {
					return;
				}
				// Puts the id and head image URL in the application cache before starting the next
				// screen. Only the message screen also receives "bid" as an intent extra.
				Map<String, String> tempmap = new HashMap<String, String>();
				tempmap.put("babyId", babyListBean.getId()+"");
				// Concatenating with "" turns a null head image into the text "null".
				tempmap.put("baby_headimg_url", babyListBean.getHeadImage()+"");
				BipApplication.getInstance().putCacheData(tempmap);
				Intent i = new Intent();
				i.putExtra("bid", babyListBean.getId() + "");
				i.setClass(getActivity(), PushMessageActivity.class);
				startActivity(i);
			}
		};
		setbtnListen = new GMapOnElemTouchListener(
				setbtn,
				getResources().getDrawable(R.drawable.icon_set_up),
				getResources().getDrawable(R.drawable.icon_set_up_pre)) {

			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				if (babyListBean == null) {
					return;
				}
				Map<String, String> tempmap = new HashMap<String, String>();
				tempmap.put("babyId", babyListBean.getId()+"");
				tempmap.put("baby_headimg_url", babyListBean.getHeadImage()+"");
				BipApplication.getInstance().putCacheData(tempmap);
				Intent i = new Intent();
				i.setClass(getActivity(), BabySetListActivity.class);
				startActivity(i);
			}
		};
		histrace_btnListen = new GMapOnElemTouchListener(
				histrace_btn,
				getResources().getDrawable(R.drawable.icon_historical_track),
				getResources().getDrawable(R.drawable.icon_historical_track_pre)) {

			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				if (babyListBean == null) {
					return;
				}
				Map<String, String> tempmap = new HashMap<String, String>();
				tempmap.put("babyId", babyListBean.getId()+"");
				tempmap.put("baby_headimg_url", babyListBean.getHeadImage()+"");
				BipApplication.getInstance().putCacheData(tempmap);
				Intent i = new Intent();
				i.setClass(getActivity(), HistoryTraceActivity.class);
				startActivity(i);
			}
		};

		realtime_locationbtn.setOnTouchListener(realtime_locationListen);
		callbtn.setOnTouchListener(callbtnListen);
		listenbtn.setOnTouchListener(listenbtnListen);
		messagebtn.setOnTouchListener(messagebtnListen);
		setbtn.setOnTouchListener(setbtnListen);
		histrace_btn.setOnTouchListener(histrace_btnListen);
	}
	
}
