/*
 * Shows the account email and whether it is activated, and lets the user change it, request
 * activation, or refresh the state. init takes the starting email and state from the launching
 * Intent. doClick handles the three clickable views by id. A change sends the new address and an
 * MD5 of the password to SET_EMAIL and, on success, marks it unactivated. activate calls
 * ACTIVE_EMAIL and shows a prompt to visit the mailbox. The refresh menu item calls
 * GET_EMAIL_STATE and redraws both address and state. Callbacks update views only through
 * runOnUiThread and keep email and emailActive matching what is shown.
 */
package com.velneren.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.Md5;
import com.network.http.params.Params;

import java.util.Map;

public class EmailActivity extends BaseActivity {

	/**
	 * Last known activation state; a true value makes the activate button show a toast instead of
	 * sending a request.
	 */
	private boolean emailActive;
	private TextView tv_email,tv_isactive, tv_goto_email,tv_email_function;
	private String email;
	private Button bt_change_email,bt_activate_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(EmailActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		this.getActionBar().setHomeButtonEnabled(true);
		setViews();
		init();
	}

	/**
	 * update the ui and datas
	 */
	private void init() {
		email = this.getIntent().getStringExtra("email");
		emailActive = this.getIntent().getBooleanExtra("emailActive", false);
		// The text "null" counts as no email, like an empty or absent extra; in that case the
		// activation label keeps its layout text.
		if (!TextUtils.isEmpty(email) && !email.equals("null")) {
			setEmailActive();
			tv_email.setText(email);
		} else {
			tv_email.setText("");
		}
	}

	private void setViews() {
		tv_email = (TextView) this.findViewById(R.id.tv_email_value);
		tv_isactive = (TextView) this.findViewById(R.id.tv_isactive);
		bt_change_email = (Button) this.findViewById(R.id.bt_change_email);
		bt_activate_email = (Button) this.findViewById(R.id.bt_activate_email);
		tv_goto_email = (TextView) this.findViewById(R.id.tv_goto_email);
		tv_email_function = (TextView) this.findViewById(R.id.tv_email_function);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_email_menu, menu);
		return true;
	}

	@SuppressLint("ResourceAsColor")
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.bt_change_email:
			tv_goto_email.setText("");
			EditText et_email = new EditText(this);
			EditText et_pwd = new EditText(this);
			et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(et_email);
			layout.addView(et_pwd);
			et_email.setHint(R.string.new_email);
			et_pwd.setHint(R.string.input_new_email_pwd);

			new AlertDialog.Builder(this)
					.setTitle(R.string.use_new_email)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(layout)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String email = et_email.getText()
											.toString().trim();
									String pwd = et_pwd.getText().toString()
											.trim();
									// Rejects the change when either field is empty.
									if (TextUtils.isEmpty(email)
											|| TextUtils.isEmpty(pwd)) {
										Toast.makeText(EmailActivity.this,
												R.string.empty_enter_tips, Toast.LENGTH_SHORT)
												.show();

									} else if (email.equals(EmailActivity.this.email)) {
										Toast.makeText(EmailActivity.this,
												R.string.input_new_email, Toast.LENGTH_SHORT)
												.show();
									} else {
										updateEmail(email, pwd);
									}
								}
							}).setNegativeButton(R.string.no, null) // 设置取消按钮
					.show();
			break;
		case R.id.bt_activate_email:
			tv_goto_email.setText("");
			if (emailActive) {
				Toast.makeText(this, R.string.activated, Toast.LENGTH_SHORT).show();
			} else {
				activate();
			}
			break;
		case R.id.tv_email_function:
			// Uses the text currently shown as the toggle state, switching between the short
			// purpose text and the longer tips.
			String txt = tv_email_function.getText().toString().trim();
			if(txt.equals(getResources().getString(R.string.purpose_of_email))){
				tv_email_function.setTextColor(getResources().getColor(R.color.black));
				tv_email_function.setText(R.string.why_use_email_tips);
			} else {
				tv_email_function.setTextColor(getResources().getColor(R.color.light_blue_main));
				tv_email_function.setText(getResources().getString(R.string.purpose_of_email));
			}
			
			break;
		}
	}

	private void updateEmail(final String email, String pwd) {
		Log.i("info", "新邮箱=" + email);
		Params params = Params.newBuilder().service()
				.putParam("email", email).putParam("password", Md5.GetCodeMd5(pwd)).build();

		HttpUtils.httpCall(HttpURLConstant.RequestUrl.SET_EMAIL, params,
				new DefaultHttpCallback(this, false, "") {

					@Override
					public void success(Map<String, Object> map) {
						runOnUiThread(new Runnable() {
							public void run() {
								tv_goto_email.setText(R.string.goto_email);
								tv_isactive.setTextColor(getResources().getColor(R.color.red));
								tv_isactive.setText("("+getResources().getString(R.string.nonactivated) +")");
								tv_email.setText(email);
								// A newly set address is treated as unactivated until a refresh
								// reports otherwise.
								EmailActivity.this.email = email;
								emailActive = false;
							}
						});
					}

					public void failure(int statusCode) {
						super.failure(statusCode);
					}

				});
	}

	private void activate() {
		Params params = Params.newBuilder().service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.ACTIVE_EMAIL, params,
				new DefaultHttpCallback(this, false, "") {

					@Override
					public void success(Map<String, Object> map) {
						// Success only changes the prompt; emailActive stays as it was until
						// checkEmailActive reads the server state.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 登录邮箱
								tv_goto_email.setText(R.string.goto_email);
							}
						});

					}

					@Override
					public void failure(int statusCode) {
						super.failure(statusCode);
						Log.i("info", "失败code=" + statusCode);
					}

				});

	}

	private void checkEmailActive() {
		Params params = Params.newBuilder().service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.GET_EMAIL_STATE, params,
				new DefaultHttpCallback(this, false, "",true) {

					@Override
					public void success(Map<String, Object> map) {
						// String.valueOf turns a missing entry into "null", which the view update
						// below shows as empty.
						email = String.valueOf(map.get("email"));
						// parseBoolean yields false for anything other than "true" in any letter
						// case, including a missing entry.
						emailActive = Boolean.parseBoolean(String.valueOf(map
								.get("emailActive")));
						runOnUiThread(new Runnable() {
							public void run() {
								tv_email.setText("null".equals(email) ? "" : email);
								setEmailActive();
							}
						});
					}

				});
	}

	/**
	 * 说明邮箱激活状态
	 */
	private void setEmailActive() {
		if (emailActive) {
			tv_isactive.setTextColor(getResources().getColor(R.color.black));
			tv_isactive.setText("("+getResources().getString(R.string.activated) +")");
		} else {
			tv_isactive.setTextColor(getResources().getColor(R.color.red));
			tv_isactive.setText("("+getResources().getString(R.string.nonactivated) +")");
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:// 邮箱激活状态刷新
			// After starting the request, the item still goes to the base class, which finishes
			// the screen only for the home item.
			checkEmailActive();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
