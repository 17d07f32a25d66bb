/*
 * Shows the settings menu for the baby selected in the application cache and opens a screen for
 * each tapped row. init reads the cached babyId into bid once and checks the local ORMLite tables
 * for that baby's profile and family members. Only when a row is missing does it ask the server,
 * writing the reply back with createOrUpdate. The screen never reads those rows back; the fetches
 * only fill the database. The find-watch row sends a request keyed by the same bid and shows a
 * toast on success.
 */
package com.cysarix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cysarix.databeans.BabyInfoBean;
import com.cysarix.databeans.FamilyMbBean;
import com.cysarix.main.BaseSwitchBabyActivity;
import com.cysarix.main.BipApplication;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class BabySetListActivity extends BaseSwitchBabyActivity implements View.OnClickListener {

	private Context mContext;
	/**
	 * Baby id read from the application cache in init. It is used both as the database key and as
	 * the device id ("did") in requests, so it must parse as a long or init throws
	 * NumberFormatException.
	 */
	private String bid;
	/**
	 * Clickable rows wired to this activity in init and dispatched by view id in onClick.
	 */
	private RelativeLayout set1, set2, set3, set4, set6;
	private RelativeLayout layout_find_watch, layout_watch_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babysetlist_layout);
		getActionBar().setHomeButtonEnabled(true);// ---设置App应用图标可以获取焦点事件
		// init must follow setContentView because it calls findViewById on the inflated layout.
		init();
	}

	private void init() {
		mContext = this;
		bid = BipApplication.getInstance().getCacheData("babyId");
		// The DAOs are final so the anonymous callbacks below can capture them and write into the
		// same tables.
		final RuntimeExceptionDao<BabyInfoBean, Long> babyInfoDao = ((DBHelper) getHelper()).getBabyInfoDao();
		final RuntimeExceptionDao<FamilyMbBean, Long> familyMbDao = ((DBHelper) getHelper()).getFamilyMbDao();
		// A null row means the profile was never stored locally, and only then is the server
		// asked; a stored profile is not refreshed here.
		BabyInfoBean babyInfoBean = babyInfoDao.queryForId(Long.parseLong(bid));
		if (babyInfoBean == null) {
			HttpParamsBuild params = HttpParamsBuild.newBuilder().putParam("bid", bid).putBaseParams().build();
			// The request is asynchronous: init goes on to wire the views without waiting, and the
			// reply only updates the database.
			HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DEVICE_BABY_INFO, params,
					new DefaultHttpCallback(null, true, null) {
						@Override
						public void success(Map<String, Object> data) {
							// The reply must hold a babyProfile entry; its JSON text is parsed
							// into a bean and upserted by id.
							String userJson = data.get("babyProfile").toString();
							BabyInfoBean babyInfoBean = JSON.parseObject(userJson, BabyInfoBean.class);
							if (babyInfoDao != null) {
								babyInfoDao.createOrUpdate(babyInfoBean);
							}
						}

						@Override
						public void failure(int code) {
						}
					});
		}
		// Family members are looked up by the same baby id, and a null result triggers a fetch of
		// the whole family list for that device.
		FamilyMbBean familyMbBean = familyMbDao.queryForId(Long.parseLong(bid));
		if (familyMbBean == null) {
			HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().putParam("did", bid).build();
			HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DEVICE_FAMILY_LIST, params,
					new DefaultHttpCallback(null, true, null) {
						@Override
						public void success(Map<String, Object> data) {
							// The reply map is wrapped as a fastjson object so the invites array
							// can be re-serialised and parsed into beans. Each member is upserted
							// by id, so repeated fetches do not add duplicate rows.
							JSONObject jsonObject = new JSONObject(data);
							String jsonArrayStr = jsonObject.getJSONArray("invites").toString();
							List<FamilyMbBean> fbs = JSON.parseArray(jsonArrayStr, FamilyMbBean.class);
							if (!fbs.isEmpty()) {
								for (FamilyMbBean fb : fbs) {
									if (familyMbDao != null) {
										familyMbDao.createOrUpdate(fb);
									}
								}
							}
						}

						@Override
						public void failure(int code) {
						}
					});
		}
		set1 = (RelativeLayout) findViewById(R.id.set1);
		set1.setOnClickListener(this);
		set2 = (RelativeLayout) findViewById(R.id.set2);
		set2.setOnClickListener(this);
		set3 = (RelativeLayout) findViewById(R.id.set3);
		set3.setOnClickListener(this);
		set4 = (RelativeLayout) findViewById(R.id.set4);
		set4.setOnClickListener(this);

		set6 = (RelativeLayout) findViewById(R.id.set6);
		set6.setOnClickListener(this);

		layout_find_watch = (RelativeLayout) findViewById(R.id.layout_find_watch);
		layout_find_watch.setOnClickListener(this);

		layout_watch_info = (RelativeLayout) findViewById(R.id.layout_watch_info);
		layout_watch_info.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		// Each row opens one screen, and the Intents built here carry no extras.
		switch (v.getId()) {
		case R.id.layout_find_watch:
			findWatch();
			break;
		case R.id.layout_watch_info:
			startActivity(WatchInfoActivity.class);
			break;
		case R.id.set1:
			Intent setintent = new Intent(
					this, BabyImformationActivity.class);
			startActivity(setintent);
			break;
		case R.id.set2:
			Intent intent2 = new Intent(this, FamilyMenberListActivity.class);
            startActivity(intent2);
			break;
		case R.id.set3:
			startActivity(SafeAreaListActivity.class);
			break;
		case R.id.set4:
	        Intent intent = new Intent(this, RewardActivity.class);
	        startActivity(intent);
			break;
		case R.id.set6:
			startActivity(WatchSettingActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server to make the watch for bid play its alert. The success toast is posted with
	 * runOnUiThread because the callback result is handled off the view code path.
	 */
	private void findWatch() {
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putParam("did", bid).putBaseParams().build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DEVICE_FINDWATCH, params,
				new DefaultHttpCallback(this, true, null) {
					@Override
					public void success(Map<String, Object> data) {
						runOnUiThread(new Runnable() {	
							@Override
							public void run() {
								Toast.makeText(BabySetListActivity.this, R.string.listen_watch_music, Toast.LENGTH_SHORT).show();
							}
						});
					}

                    @Override
                    public void failure(int code) {
                        // Logs the error code, then hands it to the default callback's failure
                        // handling.
                        Log.i("info", "code="+code);
                        super.failure(code);
                    }
            });
	}

	/**
	 * The lifecycle overrides from here down only delegate to the base class.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
