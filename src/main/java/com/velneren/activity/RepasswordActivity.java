/*
 * Shows a confirmation screen built from the launching intent: the email extra is appended to the
 * text already in the tips view. The screen closes when the OK button or the action bar home item
 * is tapped.
 */
package com.velneren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;

/**
 * 提交成功的界面
 */
public class RepasswordActivity extends Activity implements View.OnClickListener {
	private TextView register_tips_text;
	private String tips;

	private String email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repassword);
		getActionBar().setHomeButtonEnabled(true);
		// The launching intent must carry extras; the address is read from the key email.
		Bundle b = getIntent().getExtras();
		email = b.getString("email");
		register_tips_text = (TextView) findViewById(R.id.register_tips_text);
		// The tip is the layout's own text followed directly by the email, with no separator
		// added.
		tips = register_tips_text.getText() + email;
		register_tips_text.setText(tips);
		mRegisterBtn = (Button) findViewById(R.id.ok);
		mRegisterBtn.setOnClickListener(this);
	}

	private Button mRegisterBtn;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			finish();
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}
}
