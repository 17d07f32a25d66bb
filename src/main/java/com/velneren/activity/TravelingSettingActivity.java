/*
 * Lets the user pick one of two travel-mode options and keeps the choice in AppConfig under
 * traveling_setting as "1" or "2". onResume checks the stored option, each tap moves the check
 * mark and sets selectIndex, and onPause writes that value.
 */
package com.velneren.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velneren.config.AppConfig;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;

/**
 * 出行模式设置
 */
public class TravelingSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView first;
	private ImageView second;
	/**
	 * Starts as "1" until onResume replaces it with the stored value.
	 */
	private String selectIndex = "1";
	private RelativeLayout item1;
	private RelativeLayout item2;

	public static boolean isSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traveling_setting);
		getActionBar().setHomeButtonEnabled(true);

		first = (ImageView) findViewById(R.id.iv_traveling_first);
		second = (ImageView) findViewById(R.id.iv_traveling_second);
		item1 = (RelativeLayout) findViewById(R.id.lot_traveling_item1);
		item1.setOnClickListener(this);
		item2 = (RelativeLayout) findViewById(R.id.lot_traveling_item2);
		item2.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		selectIndex = AppConfig.getInstance().getFileValue("traveling_setting");
		// Any stored value other than "2", including none, checks the first option.
		if ("2".equals(selectIndex)) {
			second.setBackgroundResource(R.drawable.ico_checked);
		} else {
			first.setBackgroundResource(R.drawable.ico_checked);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lot_traveling_item1:

			selectIndex = "1";
			// The other option's mark is cleared first, so only one option shows as checked.
			second.setBackgroundColor(Color.TRANSPARENT);
			first.setBackgroundResource(R.drawable.ico_checked);

			break;
		case R.id.lot_traveling_item2:

			selectIndex = "2";
			first.setBackgroundColor(Color.TRANSPARENT);
			second.setBackgroundResource(R.drawable.ico_checked);

			break;

		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		// The choice is saved whenever the screen is left (back key or action-bar Home). Taps alone
		// persist nothing.
		AppConfig
				.getInstance()
				.setFileValue("traveling_setting", selectIndex + "").flush();
		super.onPause();
	}

}
