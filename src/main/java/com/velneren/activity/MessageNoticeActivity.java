/*
 * Lets the user turn the voice and shake switches on or off and stores each choice in AppConfig
 * file values under open_voice and open_shake. onResume restores the switches from those values
 * and sets both text rows to message_rece_on. Each switch change writes its new state straight
 * back and flushes it.
 */
package com.velneren.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.velneren.config.AppConfig;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;

public class MessageNoticeActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private TextView accept_message;
	private TextView night_disturb;
	private Switch voice;
	private Switch shake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notice);

		getActionBar().setHomeButtonEnabled(true);

		accept_message = (TextView) findViewById(R.id.tv_accept_message_notice);
		night_disturb = (TextView) findViewById(R.id.tv_night_disturb);
		voice = (Switch) findViewById(R.id.swth_voice);
		voice.setOnCheckedChangeListener(this);
		shake = (Switch) findViewById(R.id.swth_shake);
		shake.setOnCheckedChangeListener(this);
	}

	@Override
	public void onResume() {

		super.onResume();

		String open_voice = AppConfig.getInstance().getFileValue("open_voice");
		String open_shake = AppConfig.getInstance().getFileValue("open_shake");

		// Only a stored "true" checks a switch; any other value, including none, leaves the switch
		// as it is. Checking one fires onCheckedChanged, which writes "true" back.
		if ("true".equals(open_voice)) {
			voice.setChecked(true);
		}

		if ("true".equals(open_shake)) {
			shake.setChecked(true);
		}

		accept_message.setText(R.string.message_rece_on);
		night_disturb.setText(R.string.message_rece_on);
	}

	@Override
	public void onClick(View v) {
		// Opens the activity that matches the clicked view's id through startActivity(Class); any
		// other id is ignored.
		int v_id = v.getId();
		switch (v_id) {
		case R.id.lot_settig_messagenotice:
			startActivity(MessageNoticeActivity.class);
			break;
		case R.id.lot_settig_feedback:
			startActivity(FeedbackActivity.class);
			break;
		case R.id.lot_settig_about:
			startActivity(AboutActivity.class);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean flag) {

		switch (v.getId()) {
		case R.id.swth_voice:
			// String.valueOf(flag) stores "true" or "false", the same form onResume compares
			// against.
			AppConfig.getInstance().setFileValue("open_voice", String.valueOf(flag)).flush();
			break;
		case R.id.swth_shake:
			AppConfig.getInstance().setFileValue("open_shake", String.valueOf(flag)).flush();
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean back = false;

		// The action-bar home button finishes this screen; every other item goes to the base
		// class.
		if (item.getItemId() == android.R.id.home) {
			finish();
			back = true;
		} else {
			back = super.onOptionsItemSelected(item);
		}

		return back;
	}
}
