/*
 * Lists the watches bound to the account and lets the user choose which baby is current. onCreate
 * reads the bound rows from BindedWatchDatabaseService and shows them through UiHandler. For each
 * row with a nickname it starts a head-image download and a server sync that rewrites the row, and
 * once every counted sync has succeeded the list is reloaded and redrawn. On restart, or on any
 * options item other than Home, getBindWatchList replaces the local rows with the server's device
 * list and runs that pass again. Choosing an item stores its baby id, and leaving with no current
 * baby either picks the first row or offers logout or exit.
 */
package com.velneren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.common.loadimage.DownLoadImage;
import com.data.json.JsonUtil;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.adapter.BindWatchListAdapter;
import com.velneren.application.VelnerenWatchApplication;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.zxing.client.android.CaptureActivity;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换绑定设备
 */
@SuppressLint("HandlerLeak")
public class SwitchBindWatchActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Shows the bound babies; each UPDATE_BABY_LIST message gives it a new adapter.
	 */
	private ListView safeListView;
	private LinearLayout addNewWatch;
	/**
	 * Rows last read from the local table, replaced by every reload and read by the adapter,
	 * switchBaby and the Back/Home handling; null until onCreate's first read.
	 */
	private List<BabyDataBean> babyDataBeans = null;
	private BindedWatchDatabaseService bindedWatch_DbService;
	private Menu mMenu;

	/**
	 * Number of syncs started in the current pass, which counts only rows with a nickname.
	 */
	private int babyDataBeanSize = 0;
	/**
	 * Number of successful sync replies in the current pass; when it equals babyDataBeanSize the
	 * list is reloaded. Failed replies do not add to it.
	 */
	private int babyDataBeanIndex = 0;

	/**
	 * True while a device-list request is in flight, so getBindWatchList ignores further calls
	 * until success or failure clears it.
	 */
	private boolean isGetBabyList = false;
	private Context mContext;

	/**
	 * Choice in the no-watch dialog, starting at 0: 0 logs out and 1 exits. As a field it keeps
	 * the last pick between showings.
	 */
	private int selectIndex = 0;

	/**
	 * Message codes handled by UiHandler.
	 */
	private final int UPDATE_BABY_LIST = 1;
	private final int TIPS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		AppConfig.getInstance().setContext(this);
		setContentView(R.layout.activity_switch_bindwatch);
		getActionBar().setHomeButtonEnabled(true);

		safeListView = (ListView) findViewById(R.id.bindwatch_list);
		safeListView.setOnItemClickListener(this);
		addNewWatch = (LinearLayout) findViewById(R.id.add_new_watch);
		addNewWatch.setOnClickListener(this);

		// Set before the database service is built; the sync failure callback later reuses it to
		// build a new service.
		mContext = this;
		bindedWatch_DbService = new BindedWatchDatabaseService(mContext);
		// The first listing comes only from local data; the server list is fetched on restart or
		// from the menu.
		updateBabyInfo();
	}

	/**
	 * 更新Adapter信息
	 */
	public void updateBabyInfo() {

		// Both counters restart so this pass compares only its own replies against its own request
		// count.
		babyDataBeanSize = 0;
		babyDataBeanIndex = 0;
		babyDataBeans = bindedWatch_DbService.getListRecord(BabyDataBean.class,
				null, null);
		// With an empty table no message is sent and the list view keeps whatever adapter it had.
		if (babyDataBeans.size() != 0) {
			Iterator<BabyDataBean> iterator = babyDataBeans.iterator();
			// Local rows are drawn at once, before any sync answers.
			UiHandler.sendEmptyMessage(UPDATE_BABY_LIST);
			while (iterator.hasNext()) {
				BabyDataBean babyDataBean = iterator.next();
				// 判断是否有呢称这个字段
				if (!TextUtils.isEmpty(babyDataBean.getBabyLikeName())) {
					// Rows without a nickname are still listed but get no image download, no sync
					// and no count.
					new DownLoadImage(this, null, babyDataBean
							.getBindWatchBabyId())
							.execute(babyDataBean.getHeadImage());
					syncBabyInfo(babyDataBean.getBindWatchBabyId());
					// Counted after the request is started; with three nicknamed rows the size
					// ends at 3.
					babyDataBeanSize++;
				}
			}
		}
	}

	/**
	 * Fetches one baby's profile by id and copies eight profile fields into the local row whose
	 * bindWatchBabyId matches. When the last counted reply arrives the whole table is reread and
	 * redrawn.
	 */
	private void syncBabyInfo(String babyId) {
		// 根据宝贝id从服务器同步宝贝信息
		Params params = Params.newBuilder().putParam("bid", babyId).service()
				.build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_BABY_INFO, params,
				new DefaultHttpCallback(this, true, null, false) {
					@Override
					public void success(Map<String, Object> data) {
						// 解析数据data
						String babyDetail = JsonUtil.objectToJson(data
								.get("babyProfile"));
						// The babyProfile object is turned back into JSON and parsed into a
						// BabyDataBean so its getters give the server's values.
						BabyDataBean bdb = JsonUtil.jsonToObject(babyDetail,
								BabyDataBean.class);
						// update database data
						ContentValues cv = new ContentValues();
						cv.put("HeadImage", bdb.getHeadImage());
						cv.put("BabyLikeName", bdb.getBabyLikeName());
						cv.put("BabySex", bdb.getBabySex());
						cv.put("BabyBirthdy", bdb.getBabyBirthdy());
						cv.put("BabyHigh", bdb.getBabyHigh());
						cv.put("BabyWeith", bdb.getBabyWeith());
						cv.put("BabyClassType", bdb.getBabyClassType());
						cv.put("BabyAddress", bdb.getBabyAddress());

						// Only the row with this baby id changes; the other rows stay as they
						// were.
						bindedWatch_DbService.updateRecord(cv,
								"bindWatchBabyId=?", babyId);
						Log.e("222", babyId + "======" + cv);
						babyDataBeanIndex++;
						// Only the reply that completes the pass reloads. With three nicknamed
						// rows, the first two successes make the index 1 and 2, and the third
						// makes it 3, which triggers the reload.
						if (babyDataBeanIndex == babyDataBeanSize) {
							babyDataBeans = bindedWatch_DbService
									.getListRecord(BabyDataBean.class, null,
											null);
							Iterator<BabyDataBean> iterator = babyDataBeans
									.iterator();

							// If the table is empty after the updates, no redraw is sent.
							if (iterator.hasNext()) {
								UiHandler.sendEmptyMessage(UPDATE_BABY_LIST);
							}
						}

					}

					@Override
					public void failure(int code) {
						// 返回111时从数据库删除该宝贝并刷新列表
						if (code == 111) {
							bindedWatch_DbService.deleteRecord(
									"bindWatchBabyId = ?", babyId);
							// A new service is made before rereading, and the reread list is drawn
							// at once without waiting for the other syncs.
							bindedWatch_DbService = new BindedWatchDatabaseService(
									mContext);
							babyDataBeans = bindedWatch_DbService
									.getListRecord(BabyDataBean.class, null,
											null);
							Log.e("wwwwww", "what?++++++"
									+ babyDataBeans.toString());
							UiHandler.sendEmptyMessage(UPDATE_BABY_LIST);
							Log.e("wwwwww", "----------------应该删除这个宝贝的！" + code);
						}
					}

				});
	}

	/**
	 * Created as a field on the main thread, so it uses that thread's looper and list changes
	 * requested from callbacks are applied there.
	 */
	private Handler UiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_BABY_LIST:
				// A new adapter is built for every message, so it always wraps the list object
				// currently held in babyDataBeans.
				safeListView.setAdapter(new BindWatchListAdapter(
						SwitchBindWatchActivity.this, babyDataBeans));
				break;

			case TIPS:
				Looper.prepare();
				Toast.makeText(SwitchBindWatchActivity.this,
						R.string.switch_baby_tips, Toast.LENGTH_LONG).show();
				Looper.loop();
				break;
			}
		}

	};

	// 在Activity中添加如下代码，重写onCreateOptionsMenu(Menu menu)方法，在其中实例化你的菜单
	// menu资源文件放在Res-->menu下
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.switch_watch_menu, menu);
		return true;
	}

	// 重写onOptionsItemSelected(MenuItem menu)方法，写入菜单项的响应事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isFlush = false;
		// Home acts like Back. With no stored CurrentBabyId, the first row becomes current; with
		// no rows, the no-watch dialog appears and the screen stays. Unlike Back, this path writes
		// only the AppConfig value.
		if (item.getItemId() == android.R.id.home) {
			String dbBid = AppConfig.getInstance().getDBValue("CurrentBabyId");
			if (TextUtils.isEmpty(dbBid)) {
				if (babyDataBeans != null && babyDataBeans.size() > 0) {
					AppConfig
							.getInstance()
							.setDBValue("CurrentBabyId",
									babyDataBeans.get(0).getBindWatchBabyId())
							.flush();

					finish();
				} else {

					noWatchDispose();

				}
			} else {

				finish();
			}
			isFlush = true;
		} else {

			// Any other item refreshes from the server with a progress dialog.
			getBindWatchList(true);
			isFlush = super.onOptionsItemSelected(item);
		}
		return isFlush;

	}

	/**
	 * 获取绑定手表列表
	 */

	public void getBindWatchList(boolean isShowDialog) {
		// A second call while a request is pending does nothing.
		if (!isGetBabyList) {
			isGetBabyList = true;
			bindedWatch_DbService = new BindedWatchDatabaseService(this);
			Params params = Params.newBuilder().service().build();
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_LIST, params,
					new DefaultHttpCallback(SwitchBindWatchActivity.this,
							false, null, isShowDialog) {
						@SuppressWarnings("unchecked")
						@Override
						public void success(Map<String, Object> data) {

							// 解析数据
							String jsonInfo = JsonUtil
									.objectToJson(((LinkedHashMap<String, Object>) data
											.get("devices")).get("content"));

							TypeFactory typeFactory = JsonUtil.getMapper()
									.getTypeFactory();
							// The element type is spelled out for Jackson as List of BabyDataBean,
							// since a plain List.class would give maps.
							JavaType javaType = typeFactory
									.constructParametricType(List.class,
											BabyDataBean.class);
							List<BabyDataBean> bindedBabys = null;
							// A parse error is only printed, leaving bindedBabys null.
							try {
								bindedBabys = JsonUtil.getMapper().readValue(
										jsonInfo, javaType);
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (bindedBabys != null) {
								// Local rows are replaced only when the server returned at least
								// one device; a null or empty list leaves the table as it was.
								if (!bindedBabys.isEmpty()) {

									bindedWatch_DbService.deleteRecord(null,
											null);
									for (BabyDataBean babyInfo : bindedBabys) {
										bindedWatch_DbService
												.addRecord(babyInfo);
									}
								}
							}

							// The local pass then runs in every case, including after a parse
							// error.
							updateBabyInfo();

							isGetBabyList = false;
						}

						@Override
						public void failure(int code) {
							// The flag is cleared before the default handling so a later call can
							// retry.
							isGetBabyList = false;
							super.failure(code);
						}
					});

		}

	}

	private void noWatchDispose() {

		String[] selectDispose = getResources().getStringArray(
				R.array.no_watch_dispose);

		// Picking an option only records it; the Yes button acts on the recorded index, and No
		// closes the dialog without acting.
		new AlertDialog.Builder(this)
				.setTitle(R.string.no_baby_tips)
				.setSingleChoiceItems(selectDispose, selectIndex,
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
								switch (selectIndex) {
								case 0:
									logOut();
									break;

								case 1:
									exitApp();
									break;

								default:
									break;
								}

							}
						}).setNegativeButton(R.string.no, null).show();

	}

	private void exitApp() {
		finish();
		// Sends the same logout action as logOut; the two differ in the data extra, here EXIT.APP,
		// and logOut also marks the stored login.
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("data", "EXIT.APP");
		broadcastIntent.setAction("com.velneren.watch.intent.action.LOGOUT");
		sendBroadcast(broadcastIntent);
		finish();

	}

	private void logOut() {
		// loginPhone is set to LOGOUT and flushed before the toast, finish and broadcast.
		AppConfig.getInstance().setFileValue("loginPhone", "LOGOUT");
		AppConfig.getInstance().flush();
		Toast.makeText(SwitchBindWatchActivity.this, R.string.exit_login,
				Toast.LENGTH_LONG).show();
		finish();
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("data", "用户主动退出登录");
		broadcastIntent.setAction("com.velneren.watch.intent.action.LOGOUT");
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Asks for confirmation, showing the chosen nickname, before making that row's baby current.
	 */
	private void switchBaby(final int position) {

		// For example, nickname Tom gives the prompt text "Tom?" after the warning string and a
		// space.
		String nickName = babyDataBeans.get(position).getBabyLikeName() + "?";
		String tips = getResources().getString(R.string.warming_switch_watch)
				+ " " + nickName;
		new AlertDialog.Builder(this)
				.setTitle(R.string.sure_switch_watch)
				.setMessage(tips)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (babyDataBeans != null
										&& babyDataBeans.size() > 0) {

									new DownLoadImage(
											SwitchBindWatchActivity.this,
											null, babyDataBeans.get(position)
													.getBindWatchBabyId())
											.execute(babyDataBeans.get(
													position).getHeadImage());

									// The chosen id goes to four places: KEY_DATA/currentBid in
									// shared preferences, the application object, AppConfig's
									// CurrentBabyId and BaseActivity's bid value.
									String currentTempBid = babyDataBeans.get(
											position).getBindWatchBabyId();
									SharedPreferences settings = getSharedPreferences(
											"KEY_DATA", MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("currentBid",
											currentTempBid);
									// commit writes synchronously, so the value is stored before
									// the screen finishes.
									editor.commit();

									VelnerenWatchApplication
											.getInstance()
											.setCurrentBid(
													babyDataBeans.get(position)
															.getBindWatchBabyId());
									AppConfig
											.getInstance()
											.setDBValue("CurrentBabyId",
													babyDataBeans
															.get(position)
															.getBindWatchBabyId())
											.flush();

									BaseActivity.putValue("bid", babyDataBeans
											.get(position).getBindWatchBabyId());
									finish();
								}

							}
						}).setNegativeButton(R.string.no, null).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switchBaby(position);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {

		// Only the add-watch layout is registered for clicks, so any click here opens the scanner
		// screen.
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Returning to this screen refreshes from the server without a dialog.
		getBindWatchList(false);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no stored CurrentBabyId, Back makes the first row current in shared preferences,
		// the application object and AppConfig, but not in BaseActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String dbBid = AppConfig.getInstance().getDBValue("CurrentBabyId");
			if (TextUtils.isEmpty(dbBid)) {
				if (babyDataBeans != null && babyDataBeans.size() > 0) {

					String currentTempBid = babyDataBeans.get(0)
							.getBindWatchBabyId();
					SharedPreferences settings = getSharedPreferences(
							"KEY_DATA", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("currentBid", currentTempBid);
					editor.commit();
					VelnerenWatchApplication.getInstance().setCurrentBid(
							currentTempBid);
					AppConfig
							.getInstance()
							.setDBValue("CurrentBabyId",
									babyDataBeans.get(0).getBindWatchBabyId())
							.flush();

					finish();
				} else {

					noWatchDispose();
					// Consuming the key keeps the screen open behind the dialog.
					return true;

				}
			}

		}

		// Back goes to the default handling, including when a current baby is already stored,
		// except while the no-watch dialog is shown.
		return super.onKeyDown(keyCode, event);
	}

}
