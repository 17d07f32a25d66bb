/*
 * Edits the flower target and reward text for one baby. init reads the caller's flower_count,
 * rewards and bid from the intent, and setImformations shows them in a 0–100 seek bar, the reward
 * field and the goal label. The OK button, or home when something changed, posts the new values as
 * a JSON "flower" parameter to SET_FLOWER and finishes on success. OK with no changes just
 * finishes. hasModified compares the widgets against the values received.
 */
package com.cysarix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cysarix.main.BaseActivity;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.logcat.logger.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置 目标 Activity
 */
public class SetGoalAndRewardActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	private EditText et_reward;
	private TextView tv_goal;
	private SeekBar seekBar;
	private Button bt_ok;
	
	private int flower_index;
	/**
	 * These keep the values received from the intent and are the baseline for hasModified.
	 */
	private int flower_count;
	private String rewards;
	
	private String bid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_goal_and_reward);
		
		init();
		initViews();
		setListeners();
		setImformations();
	}

	private void setListeners() {
		seekBar.setOnSeekBarChangeListener(this);
		bt_ok.setOnClickListener(this);
	}
	
	private void setImformations() {
		// Progress is limited to 100, so a received count of 150 shows as 100, and hasModified
		// then reports a change because 100 differs from 150.
		seekBar.setMax(100);
		seekBar.setProgress(flower_count);
		et_reward.setText(rewards);
		// The cursor goes to the end of the reward text, or to 0 when no reward was passed.
		et_reward.setSelection((rewards == null) ? 0 : rewards.length());
		tv_goal.setText(String.valueOf(flower_count));
	}

	private void init() {
		// Missing extras give 0 for the numbers and null for rewards and bid.
		flower_index = getIntent().getIntExtra("flower_index", 0);
		flower_count = getIntent().getIntExtra("flower_count", 0);
		rewards = getIntent().getStringExtra("rewards");
		bid = getIntent().getStringExtra("bid");
	}
	
	private void initViews() {
		et_reward = (EditText) findViewById(R.id.et_reward);
		tv_goal = (TextView) findViewById(R.id.tv_goal);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		bt_ok = (Button) findViewById(R.id.bt_ok);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean back = false;
		switch( item.getItemId() ) {
	      case android.R.id.home:
	          // The dialog is shown only when something changed, and back is set so default home
	          // handling is skipped; with no changes the call falls through to super. Save
	          // finishes after the server reply, and No finishes and discards the edits.
	          if (hasModified()) {
	        	  CustomAlertDialogUtil.obtainCysarixDialogBuilder(this, R.string.is_save_has_modify_information)
									  	   .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													saveImformations();
												}
							
									   	    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
									   	    }).create().show();
		          // 发挥作用需要下面这行代码
		          back = true;
	          }
	      break;
	    }
		 
	    if(back) {
	    	   return back;
	    }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			if (hasModified()) {
				saveImformations();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void saveImformations() {
		// These locals hide the fields, so the fields keep the received values.
		int flower_count = seekBar.getProgress();
		// Trimmed the same way as in hasModified.
		String rewards = et_reward.getText().toString().trim();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("flowerCount", flower_count);
		map.put("rewards", rewards);

		// For example, progress 10 and reward "toy" give a JSON object with flowerCount 10 and
		// rewards "toy".
		String flower = JSON.toJSONString(map);
		HttpParamsBuild httpParamsBuild = HttpParamsBuild.newBuilder()
																  .putBaseParams()
																  .putParam("bid", bid)
																  .putParam("flower", flower)
																  .build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.SET_FLOWER, httpParamsBuild, new DefaultHttpCallback(this, true) {
					@Override
					public void success(Map<String, Object> data) {
						LogUtil.i("info", "设置目标or奖励成功");
						finish();
					}
				});
	}

	private boolean hasModified() {
		// If rewards arrived as null, it is compared as an empty string.
		return (seekBar.getProgress() != flower_count) || !(et_reward.getText().toString().trim().equals(rewards == null ? "" : rewards));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// This runs for user drags and for setProgress at startup, so the label always matches the
		// bar.
		tv_goal.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

}
