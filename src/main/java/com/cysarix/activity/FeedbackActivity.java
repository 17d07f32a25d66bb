/*
 * Collects a feedback category and free text and sends them to the server as one JSON-encoded
 * parameter. Tapping one of six category views highlights it and stores it as the current
 * selection, and its text becomes the type when submitting. Submission happens from the menu item,
 * or from a dialog shown on home navigation when text was typed; that dialog can also discard and
 * close. Empty text is refused with a toast, and on success a toast is shown and the screen
 * closes.
 */
package com.cysarix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cysarix.main.BaseActivity;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.logcat.logger.LogUtil;

import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The currently highlighted category view, null until the user taps one.
	 */
	private TextView tv_feedback;
	private TextView tv_record;
	private TextView tv_location;
	private TextView tv_phone;
	private TextView tv_client;
	private TextView tv_fee;
	private TextView tv_others;
	private EditText et_feedback_detail;

	private static final String TextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		setListeners();
	}

	private void setListeners() {
		tv_record.setOnClickListener(this);
		tv_location.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		tv_client.setOnClickListener(this);
		tv_fee.setOnClickListener(this);
		tv_others.setOnClickListener(this);
	}

	private void initViews() {
		tv_record = (TextView) findViewById(R.id.tv_record);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_client = (TextView) findViewById(R.id.tv_client);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_others = (TextView) findViewById(R.id.tv_others);
		et_feedback_detail = (EditText) findViewById(R.id.et_feedback_detail);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.feedback_submit) {
			// 提交反馈
			submitFeedback(et_feedback_detail.getText().toString().trim());
		} else
		if (id == android.R.id.home) {
			// Trimmed, so whitespace-only text counts as empty and home navigates normally without
			// asking.
			final String content = et_feedback_detail.getText().toString()
					.trim();
			if (TextUtils.isEmpty(content)) {
				return super.onOptionsItemSelected(item);
			}
			CustomAlertDialogUtil
					.obtainCysarixDialogBuilder(this, R.string.submit_or_not)
					.setPositiveButton(R.string.submit_feedback_detail,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									submitFeedback(content);
								}
							})
					.setNegativeButton(R.string.not_submit_feedback_detail,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Discarding closes the screen without sending anything.
									finish();
								}
							}).create().show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 提交反馈
	 */
	private void submitFeedback(String content) {
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(FeedbackActivity.this,
					R.string.feedback_empty_tips, Toast.LENGTH_SHORT).show();
		} else {
			// With no selection, feedback_type keeps its previous value, which is null if no
			// category was ever chosen.
			if (tv_feedback != null) {
				feedback_type = tv_feedback.getText().toString().trim();
			}
			// The holder is serialized through its getters into type and desc fields and sent as
			// the single "feedback" parameter.
			FeedbackParams feedbackParams = new FeedbackParams(
					feedback_type, content);
			HttpParamsBuild params = HttpParamsBuild.newBuilder()
					.putBaseParams()
					.putParam("feedback",
							JSON.toJSONString(feedbackParams))
					.build();

			HttpRequest.httpCall(FeedbackActivity.this,
					HttpURLConstant.RequestUrl.FEEDBACK_ADD, params,
					new DefaultHttpCallback(FeedbackActivity.this, true) {

						@Override
						public void success(Map<String, Object> data) {
							LogUtil.i("info", "data=" + data);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(FeedbackActivity.this,
											R.string.feedback_OK_tips,
											Toast.LENGTH_SHORT).show();
								}
							});
							// The screen is finished from the callback right after the toast is
							// posted to the UI thread.
							finish();
						}
					});
		}
	}
	
	/**
	 * Plain holder whose getter names define the JSON field names sent to the server.
	 */
	class FeedbackParams {
		private String type;
		private String desc;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public FeedbackParams(String type, String desc) {
			this.type = type;
			this.desc = desc;
		}
	}

	/**
	 * Text of the selected category at the last submit, assigned only in submitFeedback.
	 */
	private String feedback_type;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_record:
		case R.id.tv_location:
		case R.id.tv_phone:
		case R.id.tv_client:
		case R.id.tv_fee:
		case R.id.tv_others:
			selectFeedbackType((TextView) v);
			break;
		default:
			break;
		}
	}

	/**
	 * Single selection: the previous view is reset to the normal background before the new one is
	 * highlighted, so at most one category looks pressed.
	 */
	private void selectFeedbackType(TextView v) {
		if (tv_feedback != null) {
			tv_feedback.setBackgroundResource(R.color.text_bg_normal);
		}
		tv_feedback = v;
		tv_feedback.setBackgroundResource(R.color.text_bg_pressed);
	}

}
