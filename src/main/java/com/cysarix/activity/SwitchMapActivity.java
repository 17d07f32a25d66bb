/*
 * Screen offering two map choices and a cancel button. Each map choice only shows a short toast
 * naming itself, and cancel closes the screen. Views are looked up in initViews before
 * setListeners attaches this activity as their click listener, so that order must hold.
 */
package com.cysarix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cysarix.main.BaseActivity;
import com.velneren.watch.R;

public class SwitchMapActivity extends BaseActivity implements View.OnClickListener{
private TextView tv_amap;
private TextView tv_gmap;
private Button bt_cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_map);
		initViews();
		setListeners();
	}
	private void setListeners() {
		bt_cancel.setOnClickListener(this);
		tv_amap.setOnClickListener(this);
		tv_gmap.setOnClickListener(this);
	}

	private void initViews() {
		bt_cancel = (Button) findViewById(R.id.bt_cancel_switch_map);
		tv_amap = (TextView) findViewById(R.id.tv_amap);
		tv_gmap = (TextView) findViewById(R.id.tv_gmap);
	}

	@Override
	public void onClick(View v) {
		// Any other view id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.tv_amap:
			Toast.makeText(this, "amap", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_gmap:
			Toast.makeText(this, "gmap", Toast.LENGTH_SHORT).show();
			break;
		case R.id.bt_cancel_switch_map:
			finish();
			break;
		default:
			break;
		}
	}
	
}
