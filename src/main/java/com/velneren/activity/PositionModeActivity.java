/*
 * Lets the user pick one of three position modes, each tied to a device heartCycle value: mode 1
 * is 120, mode 2 is 600 and mode 3 is 3600. On create it asks the server for the device config,
 * maps heartCycle back to a mode, caches it in the file value position_mode and redraws the check
 * mark through mHandler. Picking a row marks it at once and sends the new cycle. On success the
 * mode is saved and the screen closes; on failure the cached mode is restored and redrawn.
 * selectIndex and heartCycle are shared by the click handler and all four callbacks.
 */
package com.velneren.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velneren.config.AppConfig;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionModeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView first, second, third;
	private RelativeLayout item1, item2, item3;
	private long heartCycle;
	public static boolean isSet = false;
	/**
	 * Holds the mode key "1" to "3". It starts at "1" and keeps its old value when the server
	 * returns a heartCycle other than the three known ones.
	 */
	private String selectIndex = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position_mode);

		getActionBar().setHomeButtonEnabled(true);

		first = (ImageView) findViewById(R.id.iv_position_mode_first);
		second = (ImageView) findViewById(R.id.iv_position_mode_second);
		third = (ImageView) findViewById(R.id.iv_position_mode_third);

		item1 = (RelativeLayout) findViewById(R.id.lot_position_mode_item1);
		item1.setOnClickListener(this);

		item2 = (RelativeLayout) findViewById(R.id.lot_position_mode_item2);
		item2.setOnClickListener(this);

		item3 = (RelativeLayout) findViewById(R.id.lot_position_mode_item3);
		item3.setOnClickListener(this);

		getConfigInfo();

	}

	@Override
	public void onResume() {

		super.onResume();

	}

	/**
	 * Marks exactly one row with ico_checked and clears the other two backgrounds. Any selectIndex
	 * outside "1" to "3", such as null from an empty cache, changes nothing.
	 */
	private void showMode() {
		if ("1".equals(selectIndex)) {
			first.setBackgroundResource(R.drawable.ico_checked);
			second.setBackgroundColor(0);
			third.setBackgroundColor(0);
		} else if ("2".equals(selectIndex)) {
			first.setBackgroundColor(0);
			second.setBackgroundResource(R.drawable.ico_checked);
			third.setBackgroundColor(0);
		} else if ("3".equals(selectIndex)) {
			first.setBackgroundColor(0);
			second.setBackgroundColor(0);
			third.setBackgroundResource(R.drawable.ico_checked);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Each row sets selectIndex and heartCycle together and redraws before sending, so the
		// check mark moves even if the request later fails.
		case R.id.lot_position_mode_item1:

			selectIndex = "1";
			heartCycle = 120;

			second.setBackgroundColor(0);
			third.setBackgroundColor(0);

			first.setBackgroundResource(R.drawable.ico_checked);
			setConfig();
			break;
		case R.id.lot_position_mode_item2:
			selectIndex = "2";
			heartCycle = 600;

			first.setBackgroundColor(0);
			third.setBackgroundColor(0);

			second.setBackgroundResource(R.drawable.ico_checked);
			setConfig();
			break;
		case R.id.lot_position_mode_item3:

			selectIndex = "3";
			heartCycle = 3600;

			first.setBackgroundColor(0);
			second.setBackgroundColor(0);

			third.setBackgroundResource(R.drawable.ico_checked);
			setConfig();
			break;

		}
	}

	private void setConfig() {

		// The config body is a JSON object with a single key, for example {"heartCycle":600} for
		// mode 2.
		JSONObject obj = new JSONObject();
		try {
			obj.put("heartCycle", heartCycle);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String config = obj.toString();

		// The device id here comes from getValue("bid"), while getConfigInfo uses the
		// CurrentBabyId value.
		Params params = Params.newBuilder().service().putParam("did", getValue("bid")).putParam("config", config).build();

		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_CONFIG_SET, params, new DefaultHttpCallback(this, false, "", true) {

			@Override
			public void success(Map<String, Object> data) {
				Log.i("info", "成功====");
				// Only a change the server accepted is cached, and it also ends the screen.
				AppConfig.getInstance().setFileValue("position_mode", selectIndex).flush();
				finish();
			}

			@Override
			public void failure(int code) {
				Log.i("info", "失败code=" + code);
				// Rolls selectIndex back to the cached mode and heartCycle to its matching value.
				// If the cache holds none of "1" to "3", heartCycle keeps the rejected value.
				// showMode runs through runOnUiThread because view changes must be made on the
				// main thread.
				selectIndex = AppConfig.getInstance().getFileValue("position_mode");
				Log.i("info", "selectIndex="+selectIndex);
				
				if ("1".equals(selectIndex)) {
					heartCycle = 120;
				} else if ("2".equals(selectIndex)) {
					heartCycle = 600;
				} else if("3".equals(selectIndex)){
					heartCycle = 3600;
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showMode();
					}
				});
				
				super.failure(code);
			}
		});

	}

	/**
	 * Redraws the mode when it receives what 0, which both getConfigInfo callbacks send.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMode();
				break;
			}
		}
	};

	// 获取定位模式
	private void getConfigInfo() {

		Params params = Params.newBuilder().service().putParam("did", AppConfig.getInstance().getDBValue("CurrentBabyId")).build();

		HttpUtils.httpCall(HttpURLConstant.RequestUrl.GET_CONFIGINFO, params, new DefaultHttpCallback(this, false, "", false) {

			@Override
			public void success(Map<String, Object> data) {
				Map<String, Object> configinfo = (Map<String, Object>) data.get("deviceConfig");
				// The value goes through String.valueOf before parsing, so an Integer or a Long
				// from the map both work. For example, 600 selects mode "2".
				heartCycle = Long.parseLong(String.valueOf(configinfo.get("heartCycle")));
				if (heartCycle == 120) {
					selectIndex = "1";
				} else if (heartCycle == 600) {
					selectIndex = "2";
				} else if (heartCycle == 3600) {
					selectIndex = "3";
				}
			
				AppConfig.getInstance().setFileValue("position_mode", selectIndex).flush();
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void failure(int code) {
				// On failure the cached mode is shown, and heartCycle is left untouched.
				selectIndex = AppConfig.getInstance().getFileValue("position_mode");
				mHandler.sendEmptyMessage(0);
				super.failure(code);
			}
		});
	}

	@Override
	public boolean onKeyBack(int keyCode, KeyEvent event) {

		return super.onKeyBack(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

}
