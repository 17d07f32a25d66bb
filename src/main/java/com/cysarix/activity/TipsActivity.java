/*
 * Tips screen with one button that opens a fixed web address in whichever app handles ACTION_VIEW
 * for it.
 */
package com.cysarix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velneren.activity.BaseActivity;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;

public class TipsActivity extends BaseActivity implements View.OnClickListener{
	
	private Button tipsBtn; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChenJinShi.chenJinShi(this);
		setContentView(R.layout.activity_tips);
		getActionBar().setHomeButtonEnabled(true);
		tipsBtn = (Button)findViewById(R.id.bipbipsite);
		tipsBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bipbipsite:
			// startActivity throws ActivityNotFoundException if no installed app can view this
			// address.
			Uri url = Uri.parse("http://www.vendor.example");
			Intent it = new Intent(Intent.ACTION_VIEW, url);
			startActivity(it);
			break;

		default:
			break;
		}
	}
}
