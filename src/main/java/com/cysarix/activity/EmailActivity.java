/*
 * Shows the account's e-mail address and whether it is activated, and lets the user replace the
 * address or ask for another activation mail. onCreate first shows the values cached in the
 * USERINFO preferences, then asks the server; the reply overwrites both the fields and the
 * preferences and redraws the view. Polling runs through mHandler: each QUERY_EMAIL_STATUS message
 * queries the server and re-posts itself every 9 seconds while isPolling is set. onResume and the
 * reminder dialog start polling, while onStop and onDestroy stop it. When isEmailLimit is set,
 * activation requests are counted per address and day and capped at five.
 */
package com.cysarix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysarix.main.BaseActivity;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.http.utils.Md5;
import com.logcat.logger.LogUtil;

import java.util.Date;
import java.util.Map;

public class EmailActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_use_new_email, tv_activate_email, tv_email_inactive;
	private TextView tv_email_content;
	private LinearLayout layout_activate_email;
	private SharedPreferences sp;
	private String email;
	/**
	 * A boxed Boolean, so it must be set before use; queryEmailFromLocal sets it in onCreate,
	 * before onResume unboxes it.
	 */
	private Boolean emailActive;
	private String newEmail;
	private String password;
	/**
	 * Number of activation reminders confirmed today, compared against 5 in activeEmail when
	 * isEmailLimit is set.
	 */
	private int emailActiveCount;
	private boolean isConnecting;
	/**
	 * Read by the handler before it re-posts the next query. Clearing it lets a message already
	 * queued fire once more without scheduling another.
	 */
	private boolean isPolling;
	/**
	 * Preference key built from the address and the current day in initEmailActiveCount; the daily
	 * counter is stored under it.
	 */
	private String emailActiveCountKey;
	/**
	 * When false, activeEmail never refuses and no counter is read or stored.
	 */
	private boolean isEmailLimit;
	/**
	 * 轮询查询中
	 */
	private final int QUERY_EMAIL_STATUS = 1;
	/**
	 * 轮询查询时间间隔
	 */
	private final int QUERY_EMAIL_STATUS_INTERVAL = 1000 * 9;
	/**
	 * Each QUERY_EMAIL_STATUS query schedules the next one 9 s later. Every starter calls
	 * removeMessages first, so only one chain of messages is pending.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_EMAIL_STATUS:
				Log.i("info", "查询email状态...");
				queryEmailFromNet();
				if (isPolling && mHandler != null) {
					mHandler.sendEmptyMessageDelayed(QUERY_EMAIL_STATUS, QUERY_EMAIL_STATUS_INTERVAL);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		init();
		initViews();
		setListeners();

		// Order matters: cached values are shown at once and the server query then replaces them.
		// initEmailActiveCount needs email loaded to build its key.
		queryEmailFromLocal();
		showEmail();
		queryEmailFromNet();
		initEmailActiveCount();
	}

	private void initEmailActiveCount() {
		if (isEmailLimit) {
			Date date = new Date();
			// The key is the address followed by Date's getYear (years since 1900), zero-based
			// getMonth and getDate, so the count starts over each calendar day.
			emailActiveCountKey = email + String.valueOf(date.getYear()) + String.valueOf(date.getMonth())
					+ String.valueOf(date.getDate());
			emailActiveCount = sp.getInt(emailActiveCountKey, 0);
		}
	}

	private void init() {
		sp = getSharedPreferences("USERINFO", MODE_PRIVATE);
	}

	@Override
	public void onResume() {
		// Polling starts only while the address is not activated. removeMessages comes first so
		// that returning to the screen does not queue a second chain.
		if (!emailActive) {
		    isPolling=true;
			mHandler.removeMessages(QUERY_EMAIL_STATUS);
			mHandler.sendEmptyMessageDelayed(QUERY_EMAIL_STATUS, QUERY_EMAIL_STATUS_INTERVAL);
		}
		super.onResume();
	}

	private void queryEmailFromLocal() {
		// 取出share文件中保存的email数据
		email = sp.getString("email", "");
		// On first run the defaults apply: an empty address that is not activated, which showEmail
		// renders as blank.
		emailActive = sp.getBoolean("emailActive", false);
		emailActiveCount = sp.getInt("emailActiveCountKey", 0);
	}

	private void setListeners() {
		tv_use_new_email.setOnClickListener(this);
		layout_activate_email.setOnClickListener(this);
	}

	private void initViews() {
		tv_use_new_email = (TextView) findViewById(R.id.tv_use_new_email);
		tv_activate_email = (TextView) findViewById(R.id.tv_activate_email);
		layout_activate_email = (LinearLayout) findViewById(R.id.layout_active_email);
		tv_email_inactive = (TextView) findViewById(R.id.tv_email_inactive);
		tv_email_content = (TextView) findViewById(R.id.tv_email_content);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 邮箱更改按钮
		case R.id.tv_use_new_email:
			showUseNewEmailDialog();
			break;
		// 激活邮箱按钮
		case R.id.layout_active_email:
			activeEmail();
			break;

		default:
			break;
		}
	}

	private void showUseNewEmailDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.custom_alert_dialog_new_email, null);
		final EditText et_email = (EditText) view.findViewById(R.id.et_email);
		final EditText et_password = (EditText) view.findViewById(R.id.et_password);
		et_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		b.setView(view);
		b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				newEmail = et_email.getText().toString().trim();
				password = et_password.getText().toString().trim();
				// The checks run in order and stop at the first failure: empty, same as current,
				// bad format, empty password. The dialog closes either way, since these are
				// standard dialog buttons.
				if (TextUtils.isEmpty(newEmail)) {
					Toast.makeText(EmailActivity.this, R.string.input_new_email, Toast.LENGTH_SHORT).show();
				} else if (newEmail.equals(email)) {
					Toast.makeText(EmailActivity.this, R.string.input_new_email, Toast.LENGTH_SHORT).show();
					et_email.setText("");
				} else if (!newEmail.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$")) {// 检查邮箱的格式
					Toast.makeText(EmailActivity.this, R.string.error_150, Toast.LENGTH_SHORT).show();
					et_email.setText("");
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(EmailActivity.this, R.string.input_cysarix_pwd, Toast.LENGTH_SHORT).show();
				} else {
					setNewEmail(newEmail, password);
				}
			}
		}).setNegativeButton(R.string.no, null).create().show();
	}

	/**
	 * The password is sent as an MD5 hash. On success the new address is shown as not activated,
	 * and the day's counter resets when the limit is on. The reminder dialog then offers to start
	 * polling.
	 */
	private void setNewEmail(final String newEmail, String pwd) {
		Log.i("info", "新邮箱=" + newEmail);
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().putParam("email", newEmail)
				.putParam("password", Md5.GetCodeMd5(pwd)).build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.SET_EMAIL, params, new DefaultHttpCallback(this, true) {
			@Override
			public void success(Map<String, Object> data) {
				EmailActivity.this.email = newEmail;
				EmailActivity.this.emailActive = false;
				tv_email_content.setText(email);
				tv_email_inactive.setVisibility(View.VISIBLE);
				tv_activate_email.setVisibility(View.VISIBLE);
				layout_activate_email.setVisibility(View.VISIBLE);
				if (isEmailLimit) {
					emailActiveCount = 0;
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt(emailActiveCountKey, emailActiveCount);
					edit.commit();
				}
				checkYourEmailReminderDialog();
			}
		});
	}

	@Override
	protected void onStop() {
		// Stopping the poll here pairs with onResume restarting it.
		isPolling=false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("info", "onDestroy..");
		// Queued queries are dropped, and the handler's null check stops any message still running
		// from re-posting.
		mHandler.removeMessages(QUERY_EMAIL_STATUS);
		mHandler = null;
		isPolling=false;
		super.onDestroy();
	}

	/**
	 * Fetches the address and activation flag, saves them to preferences and runs showEmail on the
	 * UI thread. String.valueOf turns a missing email into the text "null", which showEmail treats
	 * as empty. Boolean.parseBoolean makes a missing flag false.
	 */
	private void queryEmailFromNet() {
		isConnecting = true;
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.GET_EMAIL_STATE, params,
				new DefaultHttpCallback(this) {
					@Override
					public void success(Map<String, Object> map) {
						isConnecting = false;
						LogUtil.i("info", "checkEmail--success  map=" + map.toString());
						if (map != null) {
							email = String.valueOf(map.get("email"));
							emailActive = Boolean.parseBoolean(String.valueOf(map.get("emailActive")));
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("email", email);
							edit.putBoolean("emailActive", emailActive);
							edit.commit();
						}
						EmailActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showEmail();
							}
						});

					}

					@Override
					public void failure(int code) {
						isConnecting = false;
						LogUtil.i("info", "checkEmail--failure code=" + code);
						super.failure(code);
					}
				});
	}

	private void showEmail() {
		// The activation views change only when an address exists; with none they keep their
		// current visibility.
		if (TextUtils.isEmpty(email) || email.equals("null")) {
			tv_email_content.setText("");
		} else {
			tv_email_content.setText(email);
			if (emailActive) {// 已经激活
				tv_email_inactive.setVisibility(View.GONE);
				layout_activate_email.setVisibility(View.GONE);
			} else {// 未激活
				tv_email_inactive.setVisibility(View.VISIBLE);
				layout_activate_email.setVisibility(View.VISIBLE);
			}
		}
	}

	private void activeEmail() {

		// With the limit on, requests are refused after 5 confirmations in a day. The count rises
		// only when the user confirms the reminder dialog, not when a request is sent.
		if (emailActiveCount >= 5 && isEmailLimit) {
			CustomAlertDialogUtil.obtainCysarixDialogBuilder(this, R.string.emailActiveCount).setPositiveButton(
					R.string.get_it, null).create().show();
		} else {
			HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().build();
			HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.ACTIVE_EMAIL, params, new DefaultHttpCallback(this,
					false) {
				@Override
				public void success(Map<String, Object> data) {
					LogUtil.i("info", "activeEmail   success");
					checkYourEmailReminderDialog();
				}

				@Override
				public void failure(int code) {
					LogUtil.i("info", "activeEmail   failure");
					super.failure(code);
				}
			});

		}

	}

	/**
	 * Confirming raises the day's counter when the limit is on and restarts polling so the screen
	 * notices the activation.
	 */
	private void checkYourEmailReminderDialog() {
		CustomAlertDialogUtil.obtainCysarixDialogBuilder(this, R.string.goto_email)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isEmailLimit) {
							SharedPreferences.Editor edit = sp.edit();
							edit.putInt(emailActiveCountKey, ++emailActiveCount);
							edit.commit();
						}
						isPolling=true;
						mHandler.removeMessages(QUERY_EMAIL_STATUS);
						// 邮箱还没有激活，再次开启轮询
						mHandler.sendEmptyMessageDelayed(QUERY_EMAIL_STATUS, QUERY_EMAIL_STATUS_INTERVAL);
					}
				}).create().show();
	}
}
