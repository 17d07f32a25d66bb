/*
 * Runs the settings screen. It shows the stored map choice, the app version with an update marker,
 * and the e-mail activation state, and it routes row taps to other screens or actions. The version
 * check on create only restyles the version label. A tap on the update row fetches the version
 * again and posts UPDATE_APK to uiMangerHandler, which either shows the update dialog or reports
 * that the app is up to date. Both paths share vdb and versionCode. The e-mail state is fetched
 * again on every resume. Choosing a map saves "CurrentMap" and relaunches the app's launch
 * activity. Logging out writes a marker to the config and sends a LOGOUT broadcast.
 */
package com.velneren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.common.update.UpdateManager;
import com.data.json.JsonUtil;
import com.velneren.application.VelnerenWatchApplication;
import com.velneren.config.AppConfig;
import com.velneren.databeans.VersionDataBean;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.io.File;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	public static boolean isSet;

	private RelativeLayout lot_messageNotice, lot_shareSetting, lot_traveling,
			lot_imageLock, lot_map_switch, lot_feedback, lot_test,
			lot_userTest, lot_about, lot_update, lot_account, lot_email,
			lot_experience_plan;
	private Button btn_exitLogin;
	private Switch swh_useTest, switch_experience_plan;
	private TextView account, imageLock, tv_update, tv_email, current_map;

	private String[] maps;
	/**
	 * Index into maps, either 0 or 1. A tap in the map dialog changes it at once, before OK is
	 * pressed.
	 */
	private int selectIndex = 0;

	private String email;
	/**
	 * Boolean.valueOf(String) gives false for null or any text other than "true", so this is never
	 * null and unboxing in setEmail cannot fail.
	 */
	private Boolean emailActive;

	private String version;
	/**
	 * Installed version code. It stays 0 when the package lookup fails, and both update checks
	 * treat 0 as unknown and show no prompt.
	 */
	private int versionCode;

	private UpdateManager mUpdateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getActionBar().setHomeButtonEnabled(true);

		// get user current map resource.
		lot_map_switch = (RelativeLayout) findViewById(R.id.lot_map_switch);
		current_map = (TextView) findViewById(R.id.current_map);
		maps = getResources().getStringArray(R.array.current_map_array);
		// Any stored value other than "0", including no value, selects the second map.
		if ("0".equals(AppConfig.getInstance().getDBValue("CurrentMap"))) {
			current_map.setText(maps[0]);
			selectIndex = 0;
		} else {
			current_map.setText(maps[1]);
			selectIndex = 1;
		}

		lot_map_switch.setOnClickListener(this);
		account = (TextView) findViewById(R.id.tv_settig_account);
		imageLock = (TextView) findViewById(R.id.tv_settig_imagelock);

		lot_account = (RelativeLayout) findViewById(R.id.lot_settig_account);
		lot_account.setOnClickListener(this);

		lot_shareSetting = (RelativeLayout) findViewById(R.id.lot_settig_sharesetting);
		lot_shareSetting.setOnClickListener(this);

		lot_messageNotice = (RelativeLayout) findViewById(R.id.lot_settig_messagenotice);
		lot_messageNotice.setOnClickListener(this);

		lot_traveling = (RelativeLayout) findViewById(R.id.lot_settig_traveling);
		lot_traveling.setOnClickListener(this);

		lot_imageLock = (RelativeLayout) findViewById(R.id.lot_settig_imagelock);
		lot_imageLock.setOnClickListener(this);

		lot_about = (RelativeLayout) findViewById(R.id.lot_settig_about);
		lot_about.setOnClickListener(this);

		lot_feedback = (RelativeLayout) findViewById(R.id.lot_settig_feedback);
		lot_feedback.setOnClickListener(this);

		lot_userTest = (RelativeLayout) findViewById(R.id.lot_settig_usertest);
		lot_userTest.setOnClickListener(this);

		btn_exitLogin = (Button) findViewById(R.id.btn_setting_exitLogin);
		btn_exitLogin.setOnClickListener(this);

		swh_useTest = (Switch) findViewById(R.id.swth_settig_usertest);
		swh_useTest.setOnCheckedChangeListener(this);

		lot_test = (RelativeLayout) findViewById(R.id.lot_settig_test);
		lot_test.setOnClickListener(this);

		lot_email = (RelativeLayout) findViewById(R.id.lot_settig_email);
		lot_email.setOnClickListener(this);

		version = VelnerenWatchApplication.getAppVersionName(SettingActivity.this);

		lot_update = (RelativeLayout) findViewById(R.id.lot_settig_update);
		lot_update.setOnClickListener(this);

		tv_update = (TextView) findViewById(R.id.tv_settig_update);
		tv_update.setText(version);
		// Runs in the background and changes only tv_update's text, colour or visibility. It never
		// opens a dialog.
		autoCheckVersion();

		account.setText(AppConfig.getInstance().getDBValue("AccountNum"));

		email = AppConfig.getInstance().getFileValue("email");
		emailActive = Boolean.valueOf(AppConfig.getInstance().getFileValue(
				"emailActive"));

		tv_email = (TextView) findViewById(R.id.tv_settig_email);

		lot_experience_plan = (RelativeLayout) findViewById(R.id.lot_experience_plan);
		switch_experience_plan = (Switch) findViewById(R.id.switch_help_us_improve);
		switch_experience_plan.setOnCheckedChangeListener(this);
		// Opens the system installer when this screen was started with an "apkFile" extra that
		// names an existing file and no download is in progress.
		installApk();
	}

	/** version update message dialog **/
	final int UPDATE_APK = 3;
	/**
	 * Latest version info parsed from the server. It is null until a response parses, and both
	 * version checks overwrite it.
	 */
	private VersionDataBean vdb;

	/**
	 * 检查版本更新信息 检查后把数据封装到vdb中
	 */
	private void checkUpdateInfo() {
		Params params = Params.newBuilder().service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.VERSION_LAST, params,
				new DefaultHttpCallback(SettingActivity.this, false, null) {

					@Override
					@SuppressWarnings("unused")
					public void success(Map<String, Object> map) {
						// The "version" entry is turned back into JSON so it can be bound to
						// VersionDataBean. If parsing fails, vdb becomes null and a toast is shown
						// on the UI thread.
						String json = JsonUtil.objectToJson(map.get("version"));
						vdb = JsonUtil.jsonToObject(json,
								VersionDataBean.class);

						if (vdb == null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SettingActivity.this,
											R.string.get_version_failure,
											Toast.LENGTH_SHORT).show();
								}
							});

						} else {

							PackageInfo pinfo = null;
							versionCode = 0;
							try {
								pinfo = getPackageManager().getPackageInfo(
										getPackageName(),
										PackageManager.GET_CONFIGURATIONS);
								versionCode = pinfo.versionCode;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

							// The update decision runs in the handler on the main thread, after
							// versionCode has been read.
							uiMangerHandler.sendEmptyMessage(UPDATE_APK);
						}
					}

					@Override
					public void failure(int code) {
						Log.i("info", "失败code=" + code);
						super.failure(code);
					}
				});
	}

	/**
	 * 自动检查版本信息
	 */
	private void autoCheckVersion() {
		Params params = Params.newBuilder().service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.VERSION_LAST, params,
				new DefaultHttpCallback(SettingActivity.this, false, null,
						false) {

					@Override
					@SuppressWarnings("unused")
					public void success(Map<String, Object> map) {
						// Same request and parsing as checkUpdateInfo. Here the result only marks
						// the version label.
						String json = JsonUtil.objectToJson(map.get("version"));
						vdb = JsonUtil.jsonToObject(json,
								VersionDataBean.class);

						if (vdb == null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SettingActivity.this,
											R.string.get_version_failure,
											Toast.LENGTH_SHORT).show();
								}
							});

						} else {

							PackageInfo pinfo = null;
							versionCode = 0;
							try {
								pinfo = getPackageManager().getPackageInfo(
										getPackageName(),
										PackageManager.GET_CONFIGURATIONS);
								versionCode = pinfo.versionCode;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// vdb is a shared field that another response may reassign
									// before this runnable runs, so it is checked again.
									if (vdb != null) {
										// The label keeps the grey version name when the server
										// code is not newer and no update is forced, or when the
										// installed code is unknown. Examples: server 12 and
										// installed 10 give "New" in red; server 10, installed 10
										// and forced also give "New"; installed 0 always keeps the
										// version name.
										if ((vdb.getVersionCode() <= versionCode && !vdb
												.isForceUpdate())
												|| versionCode == 0) {
											tv_update.setText(version);
											tv_update.setTextColor(getResources().getColor(R.color.list_item_grey));
										}else{
											tv_update.setText("New");
											tv_update.setTextColor(getResources().getColor(R.color.red));
										}
									}
								}
							});
						}
					}

					@Override
					public void failure(int code) {
						Log.i("info", "失败code=" + code);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// INVISIBLE hides the version text but keeps its space in the
								// layout.
								tv_update.setVisibility(View.INVISIBLE);
							}
						});
						super.failure(code);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("info", "onResume setting");
		// 邮箱激活状态检查
		checkEmail();
	}

	/**
	 * 安装apk升级包
	 */
	private void installApk() {
		// The "updating" value "true" marks a download in progress, and during it no installer is
		// started.
		if (AppConfig.getInstance().getFileValue("updating") != null
				&& AppConfig.getInstance().getFileValue("updating")
						.equals("true")) {
			Log.i("info", "正在下载升级包");
		} else {
			String apkFile = getIntent().getStringExtra("apkFile");
			if (TextUtils.isEmpty(apkFile))
				Log.i("info", "apkfile不见了....");
			else {
				File apkfile = new File(apkFile);
				if (apkfile.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://"
							+ apkfile.toString()),
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 获取邮箱激活状态
	 */
	private void checkEmail() {
		Params params = Params.newBuilder().service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.GET_EMAIL_STATE, params,
				new DefaultHttpCallback(SettingActivity.this, false, "", false) {
					@Override
					public void success(Map<String, Object> map) {
						// A null map keeps the values that onCreate loaded from the config. A
						// missing key becomes the string "null", which setEmail treats as no
						// e-mail.
						if (map != null) {
							email = String.valueOf(map.get("email"));
							emailActive = Boolean.parseBoolean(String.valueOf(map.get("emailActive")));
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setEmail();
							}
						});
					}

					@Override
					public void failure(int code) {
						// On failure the cached values are shown anyway, so the row still reflects
						// the last known state.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setEmail();
							}
						});
						super.failure(code);
					}
				});
	}

	private void setEmail() {
		// An empty or "null" e-mail clears the text. Otherwise activated shows in grey and not
		// activated in red.
		if (TextUtils.isEmpty(email) || email.equals("null")) {
			tv_email.setText("");
		} else {
			if (emailActive) {
				tv_email.setTextColor(getResources().getColor(R.color.list_item_grey));
				tv_email.setText(R.string.activated);
			} else {
				tv_email.setTextColor(getResources().getColor(R.color.red));
				tv_email.setText(R.string.nonactivated);
			}
		}
	}

	/**
	 * Created with no Looper while the activity is built, so it handles messages on the main
	 * thread. Message 0 finishes the activity and exits the process.
	 */
	Handler uiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				SettingActivity.this.finish();
				System.exit(0);
				break;

			case UPDATE_APK:
				// With no version info yet, the request runs again. checkUpdateInfo posts
				// UPDATE_APK again only after vdb is set.
				if (vdb == null) {
					checkUpdateInfo();
					return;
				}
				// Prompts when the server code is newer or an update is forced, and the installed
				// code is known. Example: server 12 and installed 11 open the dialog with the
				// download URL and "12". Installed 0 shows the up-to-date toast instead.
				if ((vdb.getVersionCode() > versionCode || vdb
						.isForceUpdate())
						&& versionCode != 0) {
					mUpdateManager = new UpdateManager(SettingActivity.this);
					mUpdateManager.showUpdateNoticeDialog(
							vdb.getDownloadUrl(), vdb.getVersionCode() + "");
				} else {
					Toast.makeText(SettingActivity.this,
							R.string.version_last, Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/** update version end **/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lot_map_switch:
			switchCurrentMap();
			break;
		case R.id.lot_settig_email:
			Intent intent = new Intent(this, EmailActivity.class);
			intent.putExtra("email", email);
			intent.putExtra("emailActive", emailActive);
			startActivity(intent);
			break;
		case R.id.lot_settig_messagenotice:
			startActivity(MessageNoticeActivity.class);
			break;
		case R.id.lot_settig_traveling:
			startActivity(TravelingSettingActivity.class);
			break;
		case R.id.lot_settig_test:
			startActivity(ServerSetActivity.class);
			break;
		case R.id.lot_settig_update:

			// While a download is in progress, a second check is not started.
			if (AppConfig.getInstance().getFileValue("updating") != null
					&& AppConfig.getInstance().getFileValue("updating")
							.equals("true")) {
				Toast.makeText(SettingActivity.this, R.string.is_loading,
						Toast.LENGTH_SHORT).show();
			} else {
				checkUpdateInfo();
			}

			break;
		case R.id.lot_settig_feedback:
			startActivity(FeedbackActivity.class);
			break;
		case R.id.lot_settig_about:
			startActivity(AboutActivity.class);
			break;
		case R.id.btn_setting_exitLogin:

			logOut();
			break;
		default:
			break;
		}
	}

	private void logOut() {
		// flush() writes the marker out before the screen closes.
		AppConfig.getInstance().setFileValue("loginPhone", "LOGOUT");
		AppConfig.getInstance().flush();
		Toast.makeText(SettingActivity.this, R.string.exit_login,
				Toast.LENGTH_LONG).show();
		finish();
		Intent i = new Intent();
		i.putExtra("data", "用户主动退出登录");
		// The broadcast still goes out after finish(), because finish only schedules the teardown.
		i.setAction("com.velneren.watch.intent.action.LOGOUT");
		sendBroadcast(i);
	}

	private void switchCurrentMap() {
		Toast.makeText(SettingActivity.this, R.string.default_map_select_tips,
				Toast.LENGTH_SHORT).show();
		new AlertDialog.Builder(this)
				.setTitle(R.string.default_map_select_title)
				.setSingleChoiceItems(maps, selectIndex,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectIndex = which;
							}
						})
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								current_map.setText(maps[selectIndex]);
								AppConfig.getInstance()
										.setDBValue("CurrentMap",
												selectIndex + "").flush();

								// The settings screen closes and the launch activity restarts with
								// CLEAR_TOP, so the new map choice applies from a fresh start.
								finish();
								useTheSetMap();
							}
						}).setNegativeButton(R.string.no, null).show();

	}

	/**
	 * 默认地图选择启用
	 */
	public void useTheSetMap() {
		Toast.makeText(SettingActivity.this, R.string.default_map_enable, 1000)
				.show();
		Intent mStartActivity = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (button.getId()) {
		case R.id.swth_settig_usertest:
			// Stored as the text "true" or "false".
			AppConfig.getInstance()
					.setFileValue("joinUserTest", isChecked + "").flush();
			break;
		case R.id.switch_help_us_improve:
			join_or_quit(isChecked);
			break;
		default:
			break;
		}

	}

	/**
	 * 选择加入改善计划
	 * 
	 * @param isChecked
	 */
	private void join_or_quit(boolean isChecked) {
		// Turning the switch on asks for confirmation. Join leaves it on, Cancel turns it off, and
		// the switch state is not saved.
		if (isChecked) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SettingActivity.this);
			builder.setTitle(
					getResources().getString(R.string.help_us_improve))
					.setMessage(
							getResources().getString(
									R.string.why_help_us_improve))
					.setPositiveButton(
							getResources().getString(
									R.string.help_us_improve_join),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// setChecked only notifies listeners when the value changes.
									// Setting true on a switch that is already on fires nothing,
									// so no second dialog opens.
									switch_experience_plan.setChecked(true);
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.help_us_improve_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch_experience_plan.setChecked(false);
								}
							}).create().show();
		} else {
			switch_experience_plan.setChecked(false);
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
}
