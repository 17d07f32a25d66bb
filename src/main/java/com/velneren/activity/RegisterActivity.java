/*
 * Completes registration for a phone number and area code received through the intent: it checks
 * the code, password and email fields and sends them, with the password hashed, to the register
 * request. UiMangerHandler drives a once-per-second countdown shown in et_flag and, after a
 * successful response, switches to the login screen. A content observer on the SMS provider reads
 * the newest unread inbox message and fills the code field when the message contains a fixed
 * marker and a four-digit number. The et_flag click case asks the server for a new code and
 * restarts the countdown. onDestroy unregisters the observer and drops pending handler messages.
 */
package com.velneren.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册Activity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/** 注册按钮 */
	private Button mRegisterBtn;
	/** userName */
	private String userName;
	/** 区号 */
	private String areaCode;
	/** ctx */
	private Context ctx;
	/** 验证码 */
	private EditText valicode;
	/** et_pass */
	private EditText et_pass;
	/** email */
	private EditText et_email;
	/** pwd_clear */
	private Button bt_pwd_clear;
	/** email_clear */
	private Button bt_email_clear;
	/**
	 * Toggles the password field between hidden and plain text.
	 */
	private Button bt_pwd_eye;
	/**
	 * tips
	 */
	private TextView register_tips_text;
	/**
	 * Layout tip text with the area code and phone number appended.
	 */
	private String tips;
	/** 注册成功消息 */
	public static final int REGISTERED_SUCCESS = 3;
	/** 状态保存传递值 */
	private int registerStepState = 0;
	/** activity_flagLayout */
	private EditText et_flag;
	/** 倒计时秒数 */
	public int flagNum = 120;
	/**
	 * Shows the protocol text with a tappable link.
	 */
	private TextView tv_protocol;
	/** 倒计时消息 */
	public static final int FLAG = 9999;
	/** TextWatcher */
	private TextWatcher email_watcher;
	/**
	 * Shows bt_pwd_clear only while the password field has text; email_watcher does the same for
	 * the email field.
	 */
	private TextWatcher password_watcher;
	/** 短信比对 */
	private SmsContent content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_register);
		getActionBar().setHomeButtonEnabled(true);
		// getExtras() returns null when no extras were sent, so the caller must pass phoneNum and
		// areaCode.
		Bundle myBundelForGetName = this.getIntent().getExtras();

		userName = myBundelForGetName.getString("phoneNum");
		areaCode = myBundelForGetName.getString("areaCode");
		register_tips_text = (TextView) findViewById(R.id.register_tips_text);
		// Appends "+code number" to the layout text; area code 44 and number 5550100 give "... +44
		// 5550100".
		tips = register_tips_text.getText() + "+" + areaCode + " " + userName;
		register_tips_text.setText(tips);
		valicode = (EditText) findViewById(R.id.valicode);
		et_pass = (EditText) findViewById(R.id.password);
		et_email = (EditText) findViewById(R.id.email_edit);
		mRegisterBtn = (Button) findViewById(R.id.register);
		mRegisterBtn.setOnClickListener(this);
		et_flag = (EditText) findViewById(R.id.et_flag);
		String protocol_detail_1 = getResources().getString(R.string.protocol_detail_1);
		String protocol_detail_2 = getResources().getString(R.string.protocol_detail_2);
		// The link target is the protocol_website string; LinkMovementMethod below makes the link
		// respond to taps.
		String htmlText = protocol_detail_1 + "<font color=#1ca9a6>" + "<a href=" + getUrl() + ">" + protocol_detail_2 + "</a>" + "</font>";
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		tv_protocol.setText(Html.fromHtml(htmlText));
		tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
		// The first FLAG tick is posted now, so the countdown runs from the moment the screen
		// opens.
		UiMangerHandler.sendEmptyMessageDelayed(FLAG, 1000);
		bt_email_clear = (Button) findViewById(R.id.bt_email_clear);
		bt_pwd_clear = (Button) findViewById(R.id.bt_pwd_clear);
		bt_pwd_eye = (Button) findViewById(R.id.bt_pwd_eye);
		bt_email_clear.setOnClickListener(this);
		bt_pwd_clear.setOnClickListener(this);
		bt_pwd_eye.setOnClickListener(this);
		initWatcher();
		et_pass.addTextChangedListener(password_watcher);
		et_email.addTextChangedListener(email_watcher);
		content = new SmsContent(new Handler(), RegisterActivity.this);
		// true also reports changes under descendant URIs; onChange runs on the main thread
		// because SmsContent was given a Handler created there.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.register:

			String identifyCode = valicode.getText().toString();
			String email = et_email.getText().toString();
			String userPass = et_pass.getText().toString();
			// Code and password are checked first, then password length (6 to 12 inclusive, so 5
			// or 13 characters are rejected), then email; each failure shows a toast and break
			// skips the request.
			if (TextUtils.isEmpty(identifyCode) || TextUtils.isEmpty(userPass)) {
				Toast.makeText(RegisterActivity.this, R.string.validate_code_empty_tips, Toast.LENGTH_LONG).show();
				break;
			} else {
				if (userPass.length() < 6 || userPass.length() > 12) {
					Toast.makeText(RegisterActivity.this, R.string.validate_code_length_error, Toast.LENGTH_LONG).show();
					break;
				}
			}
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(RegisterActivity.this, R.string.email_empty_tips, Toast.LENGTH_LONG).show();
				break;
			} else if (!email.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$")) {
				Toast.makeText(RegisterActivity.this, R.string.error_150, Toast.LENGTH_SHORT).show();
				break;
			}
			// The password goes out as Md5.GetCodeMd5 of the typed text, not as typed.
			Params params = Params.newBuilder().putParam("phone", userName).putParam("password", Md5.GetCodeMd5(userPass)).putParam("code", identifyCode).putParam("email", email).putParam("areaCode", areaCode).build();

			HttpUtils.httpCall(HttpURLConstant.RequestUrl.REGIRSTER_PASSWORD, params, new DefaultHttpCallback(RegisterActivity.this, false, null) {

				@Override
				public void success(Map<String, Object> data) {

					// Posting to UiMangerHandler lets the toast, the login screen and finish() run
					// on the thread that created the handler.
					UiMangerHandler.sendEmptyMessage(REGISTERED_SUCCESS);
				}
			});
			break;
		case R.id.bt_pwd_eye:
			// An exact match on text-plus-password type means the text is hidden, so it is shown
			// as plain text; any other type is switched back to hidden.
			if (et_pass.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				bt_pwd_eye.setBackgroundResource(R.drawable.button_eye_s);
				et_pass.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				bt_pwd_eye.setBackgroundResource(R.drawable.button_eye_n);
				et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Puts the cursor after the last character once the input type has changed.
			et_pass.setSelection(et_pass.getText().toString().length());
			break;
		case R.id.bt_pwd_clear:
			et_pass.setText("");
			break;
		case R.id.et_flag:
			// Disabled until the request fails or the countdown ends, so repeated taps cannot send
			// more requests.
			et_flag.setClickable(false);
			SendVerificationCode(areaCode, userName);
			break;
		case R.id.bt_email_clear:// 清除邮箱
			et_email.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * 监听
	 */
	private void initWatcher() {
		email_watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					bt_email_clear.setVisibility(View.VISIBLE);
				} else {
					bt_email_clear.setVisibility(View.INVISIBLE);
				}

			}
		};

		password_watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					bt_pwd_clear.setVisibility(View.VISIBLE);
				} else {
					bt_pwd_clear.setVisibility(View.INVISIBLE);
				}

			}
		};

	}

	/**
	 * 发送验证码
	 */
	private void SendVerificationCode(String areaCode, String phoneNum) {

		Params params = Params.newBuilder().putParam("phone", phoneNum).putParam("areaCode", areaCode).build();

		HttpUtils.httpCall(HttpURLConstant.RequestUrl.VALIDATE_PHONE, params, new DefaultHttpCallback(RegisterActivity.this, false, null, true) {

			@Override
			public void success(Map<String, Object> data) {

				// The field is set through runOnUiThread, and the next tick is queued on
				// UiMangerHandler, which decrements from the current flagNum.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						et_flag.setText(String.valueOf(flagNum));
					}
				});

				UiMangerHandler.sendEmptyMessageDelayed(FLAG, 1000);

			}

			@Override
			public void failure(int code) {
				// Re-enabled so the user can request a code again after a failed call.
				et_flag.setClickable(true);
				super.failure(code);
			}

		});

	}

	private String getUrl() {

		String privacy = getResources().getString(R.string.protocol_website);
		return privacy;

	}

	/** Handler's message */
	final Handler UiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTERED_SUCCESS:
				Toast.makeText(RegisterActivity.this, R.string.register_success_tips, Toast.LENGTH_LONG).show();
				Intent i = new Intent();
				i.setClass(RegisterActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
				break;
			case FLAG:
				// Decrements before showing, so 120 shows 119 on the first tick; when flagNum
				// reaches -1 the retry text replaces the number, tapping is enabled and 120 is
				// restored, otherwise the next tick is queued. A full run takes 121 ticks.
				et_flag.setText(String.valueOf(flagNum -= 1));
				if (flagNum <= -1) {
					et_flag.setText(R.string.re_obtain);
					et_flag.setClickable(true);
					flagNum = 120;
				} else {
					UiMangerHandler.sendEmptyMessageDelayed(FLAG, 1000);
				}
				break;
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * 短信返回内容
	 */
	class SmsContent extends ContentObserver {
		/** cursor */
		private Cursor cursor = null;
		/** Context */
		private Context ctx;

		public SmsContent(Handler handler, Context c) {
			super(handler);
			ctx = c;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// 读取未读收件箱中的短信，按照ID倒序排列。第一行就是最新收到的一条。
			cursor = managedQuery(Uri.parse("content://sms/inbox"), new String[] { "_id", "address", "read", "body" }, "read=?", new String[] { "0" }, "_id desc");
			if (cursor != null) {
				Log.e("sms", "sms" + cursor.isBeforeFirst() + cursor.isBeforeFirst() + " cursor.getCount() " + cursor.getCount());
			}
			// Only the first row is read, the unread inbox message with the highest _id;
			// moveToNext moves the cursor from before-first onto it.
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				// 解析短信中的动态验证码
				String valicodeStr = getDynamicPassword(smsBody);
				// A null or empty result leaves the field as it is.
				if (!TextUtils.isEmpty(valicodeStr)) {
					valicode.setText("");
					valicode.setText(valicodeStr);

				}

			}
			// 在用managedQuery的时候，不能主动调用close()方法， 否则在Android 4.0+的系统上， 会发生崩溃
			if (Build.VERSION.SDK_INT < 14 && cursor != null) {
				cursor.close();
			}
		}

		/**
		 * 从短信中读取验证码
		 * 
		 * @param str
		 *            短信内容
		 * @return 动态密码
		 */
		public String getDynamicPassword(String str) {
			String dynamicPassword = "";
			String smsContent = str;
			// Messages without the marker string return null, so onChange leaves the code field
			// untouched.
			if (!smsContent.contains("cysarix")) {
				return null;
			}
			// Matches exactly four digits not next to other digits, and the loop keeps the last
			// match: "12345 ... 0420 ... 7781" yields "7781". With the marker but no match, the
			// empty string is returned.
			Pattern continuousNumberPattern = Pattern.compile("(?<![0-9])([0-9]{4})(?![0-9])");
			Matcher m = continuousNumberPattern.matcher(smsContent);
			while (m.find()) {
				dynamicPassword = m.group();
			}
			return dynamicPassword;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops SMS callbacks reaching a destroyed activity; removing all handler
		// messages stops countdown ticks and a pending switch to login.
		getContentResolver().unregisterContentObserver(content);
		UiMangerHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
