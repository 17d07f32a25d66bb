/*
 * Checks the phone and password fields and posts a login carrying the MD5 of the password. On
 * success it writes the reply into the application object, the per-account database row, the
 * appconfig file values and the KEY_DATA preferences. It then starts two follow-up requests, for
 * system constants and for bound devices; only the device-list callback, on success or failure,
 * posts LOGIN_SUCCESS, whose handler opens the main screen. A login failure posts LOGIN_FAILURE so
 * the disabled button becomes clickable again.
 */
package com.velneren.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.data.json.JsonUtil;
import com.igexin.sdk.PushManager;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.Md5;
import com.network.http.params.Params;
import com.pellenor.database.service.ApplicationDatabaseService;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.application.VelnerenWatchApplication;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;

import java.util.List;
import java.util.Map;

/**
 * 登录界面：登录成功后保存账号、token、URL关键字等，进入主界面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phone;
	private EditText et_password;
	private Button bt_login;
	private TextView tv_register, tv_forget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_phone = (EditText) findViewById(R.id.et_login_phone);
		et_password = (EditText) findViewById(R.id.et_login_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_register = (TextView) findViewById(R.id.tv_login_register);
		tv_forget = (TextView) findViewById(R.id.tv_login_forget);
		bt_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget.setOnClickListener(this);

		// Loads the appconfig preferences into AppConfig before any login, because saveLogin later
		// writes file values through it.
		AppConfig.getInstance().initFileConfig(getSharedPreferences("appconfig", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			login();
			break;
		case R.id.tv_login_register:
			startActivity(new Intent(this, ValidatePhoneNumActivity.class));
			break;
		case R.id.tv_login_forget:
			startActivity(new Intent(this, ForgetCodeActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		// Only the phone is trimmed; the password is hashed exactly as typed, spaces included.
		final String phone = et_phone.getText().toString().trim();
		String password = et_password.getText().toString();
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.login_empty_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled to stop repeat taps while the request runs. It is re-enabled only through
		// LOGIN_FAILURE, while on success the activity finishes.
		bt_login.setClickable(false);
		Params params = Params.newBuilder().putParam("phone", phone)
				.putParam("password", Md5.GetCodeMd5(password)).build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.LOGIN, params,
				new DefaultHttpCallback(this, false, null) {
					@Override
					public void success(Map<String, Object> data) {
						saveLogin(phone, data);
						saveSystemConfig();
						saveBindWatch();
					}

					@Override
					public void failure(int code) {
						// Re-enables the login button through the handler, then lets the default
						// callback handle the error code.
						UiMangerHandler.sendEmptyMessage(LOGIN_FAILURE);
						super.failure(code);
					}
				});
	}

	/**
	 * 保存登录结果：应用字段、ApplicationData表、appconfig文件和KEY_DATA文件
	 */
	@SuppressWarnings("unchecked")
	private void saveLogin(String phone, Map<String, Object> data) {
		// String.valueOf turns a missing key into the text "null" rather than null; only
		// currentBid is mapped to an empty string when it is absent.
		String token = String.valueOf(data.get("token"));
		String uid = String.valueOf(data.get("uid"));
		String currentBid = data.get("currentBid") == null ? "" : String.valueOf(data.get("currentBid"));
		String areaCode = String.valueOf(data.get("areaCode"));
		// The mapper returned the urlKeyWords JSON object as a map; it is iterated below and also
		// stored back as JSON in KEY_DATA.
		Map<String, String> urlKeyWords = (Map<String, String>) data.get("urlKeyWords");
		String commonParams = HttpURLConstant.COMMON_PARAMS;

		VelnerenWatchApplication application = VelnerenWatchApplication.getInstance();
		application.setAccountNum(phone);
		application.setCommonParams(commonParams);
		application.setToken(token);
		application.setUid(uid);
		application.setCurrentBid(currentBid);

		// 每个账号一个数据库，第一次登录时插入唯一的一行
		AppConfig.getInstance().setContext(this);
		ApplicationDatabaseService<String> ads = new ApplicationDatabaseService<String>(this);
		// The row is inserted only when the table has none, so later logins reuse it; initDBConfig
		// then loads that row, and the setDBValue calls below update it.
		if (ads.isEmpty(null)) {
			ContentValues cv = new ContentValues();
			cv.put("AccountNum", phone);
			ads.addRecord(cv);
		}
		AppConfig.getInstance().initDBConfig(ads.GetSingleRecord(null));
		// Seconds since the epoch as text; for example, 1700000000123 ms becomes "1700000000".
		String time = System.currentTimeMillis() / 1000 + "";
		AppConfig.getInstance().setDBValue("AccountNum", phone).setDBValue("FamilyUserId", uid)
				.setDBValue("Token", token).setDBValue("CommonParam", commonParams)
				.setDBValue("AreaCode", areaCode).setDBValue("CurrentBabyId", currentBid)
				.setDBValue("OperateLastTime", time);

		// Each server-supplied URL keyword is saved as a REQUEST_URL file value under its own key.
		for (Map.Entry<String, String> entry : urlKeyWords.entrySet()) {
			AppConfig.getInstance().setFileValue(entry.getKey(), entry.getValue(), AppConfig.FileConfigType.REQUEST_URL);
		}
		// If the area code is not in the array, indexOf yields -1 and "-1" is stored.
		AppConfig.getInstance().setFileValue("loginPhone", phone)
				// 文件值 AreaCode 是区号在 country_sn_array 中的下标（亲友圈邀请短信按下标取区号）
				.setFileValue("AreaCode", String.valueOf(java.util.Arrays.asList(
						getResources().getStringArray(R.array.country_sn_array)).indexOf(areaCode)))
				.setFileValue("email", String.valueOf(data.get("email")))
				.setFileValue("emailActive", String.valueOf(data.get("emailActive")));
		AppConfig.getInstance().flush();
		// tokenExpire must be present and numeric: a missing value becomes the text "null", and
		// Long.parseLong then throws NumberFormatException.
		getSharedPreferences("appconfig", 0).edit()
				.putLong("tokenExpire", Long.parseLong(String.valueOf(data.get("tokenExpire")))).commit();

		// KEY_DATA keeps the account, token, uid and currentBid under its own key names;
		// VelnerenWatchApplication.getCacheData reads uid, Token and commonParams from here.
		getSharedPreferences("KEY_DATA", Context.MODE_PRIVATE).edit()
				.putString("UrlKeyWord", JsonUtil.objectToJson(urlKeyWords))
				.putString("AccountNum", phone).putString("commonParams", commonParams)
				.putString("Token", token).putString("uid", uid).putString("currentBid", currentBid)
				.commit();
		// 已登录：个推再交出ClientID，由PushDemoReceiver上传
		PushManager.getInstance().initialize(getApplicationContext());
	}

	/**
	 * 系统常量列表（官网、客服邮箱等）存为文件值，关于页读取
	 */
	private void saveSystemConfig() {
		// Uses the four-argument DefaultHttpCallback constructor. Each returned constant is stored
		// through String.valueOf, so nested values are saved as their toString text.
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.SYSTEM_CONFIG, Params.newBuilder().service().build(),
				new DefaultHttpCallback(this, false, null, false) {
					@Override
					public void success(Map<String, Object> data) {
						for (Map.Entry<String, Object> entry : data.entrySet()) {
							AppConfig.getInstance().setFileValue(entry.getKey(), String.valueOf(entry.getValue()));
						}
						AppConfig.getInstance().flush();
					}
				});
	}

	/**
	 * 登录后先取已绑定手表存入BindWatch表，主界面打开时就能读到当前宝贝
	 */
	private void saveBindWatch() {
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_LIST, Params.newBuilder().service().build(),
				new DefaultHttpCallback(this, false, null, false) {
					@Override
					public void success(Map<String, Object> data) {
						// The device list sits at data.devices.content; the mapper converts that
						// raw list of maps into BabyDataBean objects.
						Object devices = ((Map<?, ?>) data.get("devices")).get("content");
						List<BabyDataBean> bs = JsonUtil.getMapper().convertValue(devices,
								JsonUtil.getMapper().getTypeFactory().constructCollectionType(List.class, BabyDataBean.class));
						BindedWatchDatabaseService bws = new BindedWatchDatabaseService(LoginActivity.this);
						// Rows are deleted with a null condition before inserting, so devices from
						// an earlier login do not remain next to the new list.
						bws.deleteRecord(null);
						bws.addRecords(bs);
						UiMangerHandler.sendEmptyMessage(LOGIN_SUCCESS);
					}

					@Override
					public void failure(int code) {
						// A failed device fetch still posts LOGIN_SUCCESS, so the main screen
						// opens even without a device list; the default failure handling is not
						// called here.
						UiMangerHandler.sendEmptyMessage(LOGIN_SUCCESS);
					}
				});
	}

	final int LOGIN_SUCCESS = 1;
	final int LOGIN_FAILURE = 2;
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views and start activities.
	 */
	final Handler UiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// LOGIN_SUCCESS starts the main screen and then closes this one; LOGIN_FAILURE only
			// re-enables the button and leaves the fields as typed.
			switch (msg.what) {
			case LOGIN_SUCCESS:
				startActivity(new Intent(LoginActivity.this, DrawerMainActivity.class));
				finish();
				break;
			case LOGIN_FAILURE:
				bt_login.setClickable(true);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
