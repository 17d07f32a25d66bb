/*
 * Shows a notice that ends with the email address passed in the intent extra "email", and closes
 * on OK or the home button.
 */
package com.cysarix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velneren.watch.R;

/**
 * 重设密码
 *
 */
public class RepasswordActivity extends Activity implements View.OnClickListener{
	
	private Button mRegisterBtn;
	private String email;
	private TextView register_tips_text;
	private String tips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repassword);
		getActionBar().setHomeButtonEnabled(true);
		// getExtras must not be null here, so the caller has to supply the "email" extra.
		email = getIntent().getExtras().getString("email");
		register_tips_text = (TextView)this.findViewById(R.id.register_tips_text);
		// The address is added after the layout's own tip text, not in place of it.
		tips = register_tips_text.getText()+email;
		register_tips_text.setText(tips);
		mRegisterBtn = (Button) this.findViewById(R.id.ok);
		mRegisterBtn.setOnClickListener(this);
	}
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button in the action bar closes the screen like OK does.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
