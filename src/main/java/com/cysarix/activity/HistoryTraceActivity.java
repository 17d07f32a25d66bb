/*
 * Shows one device's location history for one day on two pager pages: position 0 is a list
 * fragment and position 1 is a map fragment. The map is the Amap version when the cached
 * "areaCode" is "86" and the Gmap version otherwise. getHistroyTrace asks the server for a day's
 * locations and passes the parsed list and a date label to both fragments. onCreate loads today,
 * and each calendar pick loads the chosen day. The two buttons, page swipes, setListView and
 * setMapView keep the pager page and the button highlight in step.
 */
package com.cysarix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cysarix.fragment.HisTraceFragment;
import com.cysarix.main.BipApplication;
import com.cysarix.main.ImmersiveMode;
import com.cysarix.map.amap.HistoryTrace_Amap;
import com.cysarix.map.gmap.HistoryTrace_Gmap;
import com.db.dao.HistroyTraceDataBean;
import com.velneren.util.DateUtils;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 历史踪迹页面
 * @文件描述  HistoryTraceActivity.java
 */
public class HistoryTraceActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Typed as Fragment because its class depends on the area code; success() casts it back using
	 * the same "86" check, so the two checks must stay in agreement or the cast fails.
	 */
	private Fragment mapHisTraceFragment;
	private HisTraceFragment hisTraceFragment;
	private ViewPager viewPager;
	private Button bt_1,bt_2;
	private List<Fragment> fragmentList;// 保存Fragment的列表（用于ViewPager)
	private MyAdapter adapter;
	private Fragment fragment;
	private CalendarView calendarView;
	private String TAG = HistoryTraceActivity.class.getSimpleName() ;
	/**
	 * Holds the list parsed from the last successful response; failure() empties it in place.
	 */
	private List<HistroyTraceDataBean> hTraceList = null ;

	private long timeFrom ;
	/**
	 * Label passed to the fragments in the form year, newline, 1-based month, newline, day; for
	 * example, Calendar month index 0 is written as 1.
	 */
	private String date = "date" ;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ImmersiveMode.setImmersiveMode(this);
		super.onCreate(savedInstanceState);

		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
		}

		setContentView(R.layout.activity_histrace_layout);

		//find controls  
		viewPager = (ViewPager) this.findViewById(R.id.vp_find);
		bt_1 = (Button) this.findViewById(R.id.bt_1);
		bt_2 = (Button) this.findViewById(R.id.bt_2);
		//setListeners
		bt_1.setOnClickListener(this);
		bt_2.setOnClickListener(this);
		// 初始化要显示的 Fragment 添加到list中
		fragmentList = new ArrayList<Fragment>();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// after the activity is recreated the manager already holds them. Reusing them ensures the
		// instances that receive updates are the ones shown on screen.
		hisTraceFragment = (HisTraceFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_find + ":0");
		if (hisTraceFragment == null) {
			hisTraceFragment = new HisTraceFragment();
		}
		Fragment restoredMap = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_find + ":1");
		if("86".equals(BipApplication.getInstance().getCacheData("areaCode"))){
			// A restored map fragment is kept only if its class matches the current area code;
			// otherwise a new instance of the matching class replaces it.
			mapHisTraceFragment = restoredMap instanceof HistoryTrace_Amap ? restoredMap : new HistoryTrace_Amap();
		}else{
			mapHisTraceFragment = restoredMap instanceof HistoryTrace_Gmap ? restoredMap : new HistoryTrace_Gmap();
		}
		// Adding order fixes the page positions, list at 0 and map at 1, which onPageSelected,
		// setListView and setMapView all rely on.
		fragmentList.add(hisTraceFragment) ;
		fragmentList.add(mapHisTraceFragment) ;
		adapter = new MyAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		//加载日历控件
		calendarView = (CalendarView) this.findViewById(R.id.his_calendarView) ;
		calendarView
				.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
					@Override
					public void onSelectedDayChange(CalendarView view, int year,
                                                    int month, int dayOfMonth) {

						// CalendarView months are 0-based, so the label adds 1, while dateToMillis
						// gets the raw month, the same way getTimeFrom calls it.
						date = year + "\n" + (month + 1) + "\n" + dayOfMonth ;
						timeFrom = DateUtils.dateToMillis(year, month, dayOfMonth);
						getHistroyTrace(timeFrom,date) ;	

						//切换后隐藏日历
						calendarView.setVisibility(View.INVISIBLE);
					}
				});
		calendarView.performClick(); 
		
		
		
		// Loads today's trace before any day has been picked in the calendar.
		getTimeFrom() ;
		
		//设置为listView
		setListView();
	}
	
	
	/**
	 * 初始化ACTIONBAR
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu ) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.histrace_menu,menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				HistoryTraceActivity.this.finish() ;
				break ;
			case R.id.time_select:

				// The menu item toggles the calendar, and picking a day also hides it again.
				if (calendarView.isShown()) {
					calendarView.setVisibility(View.INVISIBLE);
				} else {
					calendarView.setVisibility(View.VISIBLE);
				}
				break ;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 设置初始时间及加载时间内的位置信息
	 */
	private void getTimeFrom() {
		// Year, month and day come from the device's current default-timezone Calendar.
		Calendar c = Calendar.getInstance() ;
		int year =c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);

		date = year + "\n" + (month + 1) + "\n" + day ;
		timeFrom = DateUtils.dateToMillis(year, month, day);

		getHistroyTrace(timeFrom,date);
	}
	
	/**
	 * 获取历史踪迹
	 */
	public  void getHistroyTrace(final long timeFrom,final String date) {
		// The requested window is tfrom = timeFrom to tto = timeFrom + 86400 (24*60*60); the
		// request adds the long form 24*60*60L, which gives the same value.
		Log.e(TAG,"tFrom:"+timeFrom + "+++++++++"+"tto:"+(timeFrom + 24 * 60 * 60));
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
			.putParam("tto",timeFrom + 24 * 60 * 60L)
			.putParam("tfrom",timeFrom)
			.putParam("did",BipApplication.getInstance().getCacheData("babyId"))
			.build();

		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.LOCATION_LIST,params, new DefaultHttpCallback(this,true){

			@Override
			public void success(Map<String, Object> data) {		
				// The response map is wrapped as a fastjson JSONObject, and its "locations" array
				// is re-serialized and parsed into beans.
				String jsonArrayStr = new JSONObject(data).getJSONArray("locations").toString();
				hTraceList = JSON.parseArray(jsonArrayStr, HistroyTraceDataBean.class);
				//如果没有历史位置信息，则提示
				if((hTraceList == null || hTraceList.size() == 0) && HistoryTraceActivity.this != null){
					HistoryTraceActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (HistoryTraceActivity.this != null) {
								Toast.makeText(HistoryTraceActivity.this, R.string.NO_HIS_LOACTION_TIPS, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				// hTraceList can be null here if the parse returned null, so the fragments' update
				// methods receive it as is.
				hisTraceFragment.updateHisTraceMess(hTraceList,date);
				//根据区号选择地图
				if("86".equals(BipApplication.getInstance().getCacheData("areaCode"))){
					((HistoryTrace_Amap) mapHisTraceFragment).updateHisTraceMess(hTraceList,date);
				}else{
					((HistoryTrace_Gmap) mapHisTraceFragment).updateHisTraceMess(hTraceList,date);
				}
			}
			
			@Override
			public void failure(int code) {
				super.failure(code);
				// On failure the old list is only cleared; neither fragment is told to redraw.
				if(hTraceList != null){
					hTraceList.clear();
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_1:
			setListView();
			break;
		case R.id.bt_2:
			setMapView();
			break;
		}

	}

	private void setListView() {
		viewPager.setCurrentItem(0);
		// 0x11336699 is an ARGB colour with low alpha (0x11) that marks the selected button; the
		// other button is reset to white with black text.
		bt_1.setBackgroundColor(0x11336699);
		bt_1.setTextColor(getResources().getColor(R.color.light_blue_main));
		bt_2.setBackgroundColor(getResources().getColor(R.color.white));
		bt_2.setTextColor(getResources().getColor(R.color.black));
		
	}

	private void setMapView() {
		viewPager.setCurrentItem(1);
		bt_2.setBackgroundColor(0x11336699);
		bt_2.setTextColor(getResources().getColor(R.color.light_blue_main));
		bt_1.setBackgroundColor(getResources().getColor(R.color.white));
		bt_1.setTextColor(getResources().getColor(R.color.black));
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int num) {
		// Keeps the button highlight in step when the user swipes instead of tapping; positions
		// match the order of fragmentList.
		switch (num) {
		case 0:
			setListView();
			break;
		case 1:
			setMapView();
			break;
		}
	}
	
	
	// Fragment填充适配器类
	public class MyAdapter extends FragmentPagerAdapter {
		/**
		 * Only the two-argument constructor sets this list, and getCount and getItem read it
		 * directly, so the adapter must be built with a non-null list.
		 */
		private List<Fragment> fragmentsList;

		public MyAdapter(FragmentManager fm) {
			super(fm);

		}

		// 定制的构造方法，形参fragments用来在onCreate方法中实例化ViewPager
		public MyAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}
}
