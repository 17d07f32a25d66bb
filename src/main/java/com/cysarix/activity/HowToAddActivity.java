/*
 * Shows instructions for adding a watch and opens the QR scanning CaptureActivity from either the
 * start button or the action_settings menu item. logOut builds a confirm dialog. On confirm it
 * marks the cached account as logged out, broadcasts a logout intent and closes the screen.
 */
package com.cysarix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.velneren.activity.BaseActivity;
import com.velneren.application.VelnerenWatchApplication;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.velneren.watch.R;
import com.google.zxing.client.android.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 如何添加手表 页面
 * @文件描述  HowToAddActivity.java
 */
public class HowToAddActivity extends BaseActivity implements View.OnClickListener {

	private Button bt_start_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_add);
		init();
		setListeners();	
	}

	private void init() {
		bt_start_add = (Button) this.findViewById(R.id.bt_start_add);
	}

	private void setListeners() {
		bt_start_add.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.how_to_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected;
		int id = item.getItemId();
		// Returns true once the scanner is started, marking the item as handled; every other id
		// falls through to the superclass.
		if (id == R.id.action_settings) {
			startActivity(CaptureActivity.class);
            isSelected = true;
		}else{
            isSelected = super.onOptionsItemSelected(item);
        }
		return isSelected;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_start_add:
			startActivity(CaptureActivity.class);
			break;
		}
	}
	
	//注销账号
	private void logOut(){
		// Only the positive button acts; the negative button's listener is empty.
		CustomAlertDialogUtil.obtainCysarixDialogBuilder(this, R.string.isLogout)
	    .setPositiveButton(R.string.exit_login, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton){
	        	Map<String, String> tempmap = new HashMap<String, String>();
	    		// The cache is updated before the broadcast, so receivers of the logout intent
	    		// already see currentAccount "LOGOUT" and an empty babyId.
	    		tempmap.put("currentAccount", "LOGOUT");
	    		tempmap.put("babyId", "");  
	    		VelnerenWatchApplication.getInstance().putCacheData(tempmap);
	    		sendBroadcast(new Intent("com.velneren.watch.intent.action.LOGOUT"));
	    		HowToAddActivity.this.finish();
	        }
	    })
	    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton){}
	    })
	    .create().show();
	}

}
