/*
 * Shows the settings screen for one watch, taking the device id from the cached "babyId" and the
 * user id from the cached "uid". onCreate resolves these ids, the ORMLite DAOs and the views, then
 * wires every row to the single onClick switch. onResume reloads this user's family-member row for
 * the device, which supplies the relation name and the admin flag used by remote shutdown. Actions
 * that change the watch go through a confirmation dialog and then an HTTP call carrying the device
 * id as "did". Unbinding also deletes the device's local rows and either switches the cached
 * current baby or asks the user to scan a new watch.
 */
package com.cysarix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysarix.databeans.BabyInfoBean;
import com.cysarix.databeans.BabyListBean;
import com.cysarix.databeans.FamilyMbBean;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.google.zxing.client.android.CaptureActivity;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *@ClassName WatchSettingActivity
 *Description 手表设置 
 */
public class WatchSettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout layout_watch_contacts,layout_relate_with_baby,layout_sync_time;
	private Button bt_cancel_love;
	private View layout_Remote_shutdown;
	private TextView tv_relate_content;
	private String bid,uid;
	private RuntimeExceptionDao<BabyInfoBean, Long> babyInfoDao;
	private RuntimeExceptionDao<BabyListBean, Long> babyListDao;
	private RuntimeExceptionDao<FamilyMbBean, Long> familyMbDao;
	/**
	 * Set only by showRelateName; stays null until a matching row exists, and keeps its last value
	 * if a later query finds nothing.
	 */
	private FamilyMbBean familyMbBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_setting);
		init();
		setListeners();
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so a relation changed in RelationSettingActivity shows on return.
		showRelateName();
		super.onResume();
	}
	
	private void showRelateName(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", uid);
		map.put("deviceId", bid);
		// Both map entries must match, so this finds the row linking this user to this device; if
		// several match, the first is used.
		List<FamilyMbBean> lst = familyMbDao.queryForFieldValues(map);
		if (lst.size() > 0 ) {
			familyMbBean = lst.get(0);
		}
		if (familyMbBean != null) {
			tv_relate_content.setText(familyMbBean.getRelateName());
		}
	}
	
	private void setListeners() {
		layout_watch_contacts.setOnClickListener(this);
		bt_cancel_love.setOnClickListener(this);
		layout_relate_with_baby.setOnClickListener(this);
		layout_Remote_shutdown.setOnClickListener(this);
		layout_sync_time.setOnClickListener(this);
	}

	private void init() {
		// Both ids come from the application cache; cancelLove parses bid with Long.parseLong, so
		// it has to hold a numeric id.
		bid = BipApplication.getInstance().getCacheData("babyId");
		uid = BipApplication.getInstance().getCacheData("uid");
		babyInfoDao = ((DBHelper) getHelper()).getBabyInfoDao();
		babyListDao = ((DBHelper) getHelper()).getBabyListDao();
		familyMbDao = ((DBHelper) getHelper()).getFamilyMbDao();
		layout_watch_contacts = (RelativeLayout) findViewById(R.id.layout_watch_contacts);
		bt_cancel_love = (Button) findViewById(R.id.bt_cancel_love);
		layout_relate_with_baby = (RelativeLayout) findViewById(R.id.layout_relate_with_baby);
		layout_Remote_shutdown = (RelativeLayout) findViewById(R.id.layout_Remote_shutdown);
		layout_sync_time = (RelativeLayout) findViewById(R.id.layout_sync_time);
		tv_relate_content = (TextView) findViewById(R.id.tv_relate_content);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_sync_time:
			synWatchTimeDialog();
			break;
		case R.id.layout_watch_contacts:
			startActivity(BabyContactActivity.class);//亲情号码
			break;
		case R.id.layout_relate_with_baby:
			startActivity(RelationSettingActivity.class);//与孩子的关系
			break;
		case R.id.layout_Remote_shutdown://远程关机
			shutdownWatchDialog();
			break;
		case R.id.bt_cancel_love://解除爱心关系
			showCancelLoveDialog();
			break;
		default:
			break;
		}
	}
	
	private void synWatchTimeDialog() {
		CustomAlertDialogUtil.obtainCysarixDialogBuilder(this,R.string.syn_watch_time_tips)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						synWatchTime();
					}
		}).setNegativeButton(R.string.no, null).create().show();
	}
	
	private void synWatchTime() {
		// ZONE_OFFSET is the raw offset in milliseconds, without daylight saving; integer division
		// keeps whole hours, e.g. 19,800,000 ms (+5:30) becomes 5 and -12,600,000 ms (-3:30)
		// becomes -3.
		int zoneOffset = Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET);
		int timezone = zoneOffset/60/60/1000;
		long current = System.currentTimeMillis();
		// timeseconds is epoch seconds, dropping the milliseconds of current.
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("timezone", timezone).putParam("timeseconds", current/1000)
				.putParam("did",bid).build();

		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.SYN_WATCH_TIME,
				params, new DefaultHttpCallback(this, true) {
					@Override
					public void success(Map<String, Object> data) {
						// The toast is posted through runOnUiThread so it shows on the main thread
						// whichever thread delivers success.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(WatchSettingActivity.this, R.string.syn_watch_time_success, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});	
	}
	
	private void shutdownWatchDialog() {
		// Blocks only a known non-admin (isAdmin other than 1); when no family-member row has
		// loaded, the confirmation still appears.
		if (familyMbBean != null && familyMbBean.getIsAdmin() != 1) {
			Toast.makeText(this, R.string.non_administrator, Toast.LENGTH_SHORT).show();
			return;
		}
		CustomAlertDialogUtil
				.obtainCysarixDialogBuilder(this,R.string.warming_shut_down_watch)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										shutdownWatch();
									}
				}).setNegativeButton(R.string.no, null).create().show();
	}
	
	private void shutdownWatch() {
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("did",bid).build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DEVICE_SHUTDOWN,
				params, new DefaultHttpCallback(this, false) {
					@Override
					public void success(Map<String, Object> data) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(WatchSettingActivity.this, R.string.shut_down_ok, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});	
	}
	
	private void showCancelLoveDialog() {
		CustomAlertDialogUtil
				.obtainCysarixDialogBuilder(this, R.string.cancel_love,R.string.warming_cancel_lovewatch_admin)
				.setPositiveButton(R.string.cancel_love,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										cancelLove();
									}
								})
				.setNegativeButton(R.string.do_not_cancel_love, null).create().show();
	}
	
	private void cancelLove() {
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().putParam("did",bid).build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DEVICE_CANCEL,params, new DefaultHttpCallback(this, false) {
					@Override
					public void success(Map<String, Object> data) {
						// On a successful unbind the device's local data goes: baby info and baby
						// list rows by primary key bid, family-member rows by their deviceId
						// column.
						babyInfoDao.deleteById(Long.parseLong(bid));
						babyListDao.deleteById(Long.parseLong(bid));
						DeleteBuilder<FamilyMbBean, Long> b = familyMbDao.deleteBuilder();
						// A SQLException from the delete builder is only printed, and the switch
						// to another baby below still runs.
						try {
							b.where().eq("deviceId", bid);
							b.delete();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// The user's first remaining baby becomes the cached current baby, with
						// its head image, before this screen closes.
						List<BabyListBean> lst2 = babyListDao.queryForEq("userId", uid);
						if (lst2.size() > 0 ) {
							Map<String, String> cacheMap = new HashMap<String, String>();
							cacheMap.put("babyId", String.valueOf(lst2.get(0).getId()));
							cacheMap.put("baby_headimg_url", lst2.get(0).getHeadImage());
							BipApplication.getInstance().putCacheData(cacheMap);
							finish();
						}else{
							// The dialog's answers close this screen.
							showNoBabyDialog();
						}
					}
					@Override
				    public void failure(int code) {
						super.failure(code);
						Log.i("info", "code="+code);

				    }
				});						
	}
	
	/**
	 * Yes opens the QR scanner to bind another watch; both answers finish this screen, so it never
	 * stays open for a removed device.
	 */
	private void showNoBabyDialog(){
		CustomAlertDialogUtil.obtainCysarixDialogBuilder(this, R.string.you_have_no_baby)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										startActivity(new Intent(WatchSettingActivity.this, CaptureActivity.class));
										finish();
									}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create().show();
	}
}
