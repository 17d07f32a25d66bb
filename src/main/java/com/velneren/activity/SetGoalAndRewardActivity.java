/*
 * Lets the user pick a flower goal from 1 to 100 on a seek bar and type a reward, then returns
 * both to the caller with result code 200. On the first resume the goal and reward come from the
 * intent extras "goal_flower" and "rewards", and 66 is used when the goal is missing or zero. The
 * OK handler reads the goal from the label, not the bar, so the label must always show progress
 * plus one.
 */
package com.velneren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;

/**
 * 设置目标和奖励
 * 
 */
public class SetGoalAndRewardActivity extends Activity implements
		View.OnClickListener {

	public SetGoalAndRewardActivity() {
	}
	private int goal_flower;

	private String rewards;

	private SeekBar seekBar;

	private EditText et_reward;

	private TextView tv_goal;

	/**
	 * Makes the intent values apply on the first resume only, so later resumes keep the user's
	 * edits.
	 */
	private boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_goal_and_reward);
		getActionBar().setHomeButtonEnabled(true);

		et_reward = (EditText) findViewById(R.id.et_reward);
		tv_goal = (TextView) findViewById(R.id.tv_goal);
		tv_goal.setText("50");

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Progress 0 to 99 maps to goals 1 to 100 through the plus-one offset.
		seekBar.setMax(99);
		seekBar.setProgress(50);
	}
	
	/**
	 * SeekBar监听
	 */
	private void seekBarListener(){
		// A new listener replaces the previous one, so running this on every resume still leaves a
		// single listener.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// The label follows the bar position when a drag begins.
				tv_goal.setText(String.valueOf(bar.getProgress() + 1));
			}
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				tv_goal.setText(String.valueOf(progress + 1));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!loaded) {
			loaded = true;
			goal_flower = getIntent().getIntExtra("goal_flower", 66); //设置默认进度为66
			rewards = getIntent().getStringExtra("rewards");
			if (goal_flower == 0) {
				goal_flower = 66;
			}
			et_reward.setText(rewards);
			// This runs on the first resume only, before any listener is attached, so it does not
			// rewrite the label.
			seekBar.setProgress(goal_flower - 1);
			tv_goal.setText(String.valueOf(goal_flower));
		}
		seekBarListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			rewards = et_reward.getText().toString().trim();
			// Input made only of spaces trims to empty, shows a toast and keeps the screen open.
			if(TextUtils.isEmpty(rewards)){
				Toast.makeText(this, R.string.empty_enter_tips, Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("goal_flower", Integer.parseInt(tv_goal.getText().toString().trim()));
			intent.putExtra("rewards", rewards);
			// Callers must check for 200, not RESULT_OK.
			setResult(200, intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
