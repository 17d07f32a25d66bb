/*
 * Collects user feedback: the user picks one of six category buttons as a single selection, types
 * a message, and Send posts both to the feedback endpoint. Category clicks go through onClick's
 * default branch into setEnable, which keeps the current choice in lastEnableButton. Send reads
 * that field and the text box, builds JSON from FeedbackParams and calls HttpUtils. On success it
 * queues a message to uiMangerHandler for the confirmation toast, then opens SettingActivity and
 * closes this screen.
 */
package com.velneren.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.data.json.JsonUtil;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.FeedbackParams;
import com.network.http.params.Params;

import java.util.Map;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private EditText content;
	private ScrollView scrollView;
	/**
	 * lastEnableButton is the only record of the chosen category. It stays null until a category
	 * is tapped, and Send refuses to continue while it is null.
	 */
	private Button position, audio, phone, client, money, other, send, lastEnableButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		getActionBar().setHomeButtonEnabled(true);
		content = (EditText) findViewById(R.id.et_feedback_content);
		scrollView = (ScrollView) findViewById(R.id.sv_feedback);
		
		position = (Button) findViewById(R.id.btn_feedback_with_position);
		position.setOnClickListener(this);
		audio = (Button) findViewById(R.id.btn_feedback_with_audio);
		audio.setOnClickListener(this);
		phone = (Button) findViewById(R.id.btn_feedback_with_phone);
		phone.setOnClickListener(this);
		client = (Button) findViewById(R.id.btn_feedback_with_client);
		client.setOnClickListener(this);
		money = (Button) findViewById(R.id.btn_feedback_with_money);
		money.setOnClickListener(this);
		other = (Button) findViewById(R.id.btn_feedback_with_other);
		other.setOnClickListener(this);
		send = (Button) findViewById(R.id.btn_feedback_send);
		send.setOnClickListener(this);
	}

	/**
	 * Only a Button id changes anything. The previous selection is painted back to the unselected
	 * background and text colour before the new one is highlighted, so at most one button looks
	 * selected. Tapping the selected button again leaves it selected.
	 */
	private void setEnable(int id) {
		View v = findViewById(id);
		if (v instanceof Button) {
			/** 恢复上次选中的按钮 */
			if (lastEnableButton != null) {
				lastEnableButton.setBackgroundResource(R.drawable.type_bg_n);
				lastEnableButton.setTextColor(0xff3dac56);
			}
			((Button) v).setBackgroundResource(R.drawable.type_bg_pre);
			((Button) v).setTextColor(Color.WHITE);
			lastEnableButton = (Button) v;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback_send:
			// 获取反馈内容
			if (lastEnableButton == null) {
				Toast.makeText(this, R.string.select_feedback_tips, Toast.LENGTH_SHORT).show();
				return;
			}
			String contents = content.getText().toString();
			if (TextUtils.isEmpty(contents)) {
				Toast.makeText(this, R.string.feedback_empty_tips, Toast.LENGTH_SHORT).show();
				return;
			}
			// The category sent is the button's displayed text, not its id, so it follows whatever
			// string the layout shows for that button.
			FeedbackParams feedback = new FeedbackParams(lastEnableButton.getText().toString(), contents);
			Params params = Params.newBuilder().putParam("feedback", JsonUtil.objectToJson(feedback)).service().build();
			// 发送反馈
			DefaultHttpCallback callback = new DefaultHttpCallback(this, true, null) {
				@Override
				public void success(Map<String, Object> data) {
					// The toast goes through a Handler created with the activity. That Handler
					// posts to the main thread no matter which thread runs success.
					uiMangerHandler.sendEmptyMessage(1);
					startActivity(SettingActivity.class);
					finish();
				}
			};
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.FEEDBACK_ADD, params, callback);
			break;

		default:
			// Every clicked view other than Send lands here, which is how the six category buttons
			// become selections.
			setEnable(v.getId());
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("HandlerLeak")
	final Handler uiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(FeedbackActivity.this, R.string.feedback_OK_tips, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void doClick(View view) {
		// The log line records a scroll of the feedback ScrollView to its bottom.
		this.scrollView.fullScroll(130);
		Log.i("info", "滚动到底部");
	}
}
