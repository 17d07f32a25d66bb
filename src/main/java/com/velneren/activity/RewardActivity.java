/*
 * Shows a child's flower reward progress: the goal count, the flowers earned so far and the reward
 * text. onCreate first fills the screen from the local baby record whose id is the CurrentBabyId
 * setting, then asks the server for the baby profile. The server values overwrite the fields, the
 * screen and the local record. The reward button asks the server to add one flower; the reset
 * button, shown only to the baby's admin, opens SetGoalAndRewardActivity, whose result is sent to
 * the server as a new goal and reward. goal_flower, have_flower and rewards hold the last known
 * values, and server replies are compared with them to choose which toasts to show.
 */
package com.velneren.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.data.json.JsonUtil;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.utils.ChenJinShi;
import com.velneren.utils.ToastUtils;
import com.velneren.utils.progressdialog.DialogUtils;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout layout, dialogLayout;
	private TextView flower_goal, have_goaled, goal_to;
	private EditText et_rewards, et_goal;
	private Button reset, rewardAdd;
	/**
	 * Set to true when the profile fetch succeeds and to false when it fails.
	 */
	private boolean flag = true;
	/**
	 * Last known goal and earned counts; both stay 0 when no local record exists, until the server
	 * answers.
	 */
	private int goal_flower, have_flower;
	private String rewards;
	private BindedWatchDatabaseService ads;
	private BabyDataBean babyDataBean;
	private boolean isAdmin;
	private String currentBabyId;
	/**
	 * Request code for SetGoalAndRewardActivity; RESPONSE is the result code that activity must
	 * return for its data to be applied.
	 */
	public static final int REQUEST = 300;
	public static final int RESPONSE = 200;
	private String CurrentBabyId;
	/**
	 * Lock held by add's success callback while it posts the screen update and dismisses the
	 * dialog.
	 */
	private static final Object obj = new Object();

	final Handler UiMangerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				super.handleMessage(msg);
				break;
			}
		};
	};
	/**
	 * Dismisses the progress dialog; add posts a message here with a 5000 ms delay, so the dialog
	 * closes after five seconds even when no reply arrives.
	 */
	private Handler mDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtils.dismissDialog();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);
		getActionBar().setHomeButtonEnabled(true);
		layout = (RelativeLayout) View.inflate(RewardActivity.this,
				R.layout.activity_reward, null);

		flower_goal = (TextView) findViewById(R.id.tv_target_value);
		goal_to = (TextView) findViewById(R.id.tv_reward_value);
		have_goaled = (TextView) findViewById(R.id.have_goaled);

		reset = (Button) findViewById(R.id.bt_reset);
		rewardAdd = (Button) findViewById(R.id.bt_reward);

		reset.setOnClickListener(this);
		rewardAdd.setOnClickListener(this);
		ads = new BindedWatchDatabaseService(this);
		// getLocalBaby must run first because it sets currentBabyId, which getServerBaby sends as
		// "bid".
		getLocalBaby();
		getServerBaby();
	}

	@Override
	public void onResume() {
		Log.i("info", "onResume");
		super.onResume();
	}

	private void getLocalBaby() {

		// The baby id comes from the stored CurrentBabyId setting, not from the intent.
		currentBabyId = AppConfig.getInstance().getDBValue("CurrentBabyId");
		babyDataBean = ads
				.getSingleRecord(BabyDataBean.class,
						"bindWatchBabyId=?", currentBabyId);
		// With no local record the fields keep their defaults: rewards is null and shows as empty
		// text, both counts show 0, and isAdmin stays false, so reset is hidden.
		if (babyDataBean != null) {
			goal_flower = babyDataBean.getFlowerCount();
			have_flower = babyDataBean.getFlowerIndex();
			rewards = babyDataBean.getRewards();
			isAdmin();
		}
		goal_to.setText(rewards);
		have_goaled.setText(String.valueOf(have_flower));
		flower_goal.setText(String.valueOf(goal_flower));
		// INVISIBLE hides the reset button but keeps its space in the layout.
		if (isAdmin)
			reset.setVisibility(View.VISIBLE);
		else
			reset.setVisibility(View.INVISIBLE);
	}

	private void getServerBaby() {

		Params params = Params.newBuilder()
				.putParam("bid", currentBabyId).service()
				.build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_BABY_INFO, params,
				new DefaultHttpCallback(this, true, null, false) {
					@Override
					public void success(Map<String, Object> datas) {
						flag = true;
						// The babyProfile entry is turned back into JSON and parsed into a
						// BabyDataBean.
						String json = JsonUtil.objectToJson(datas
								.get("babyProfile"));
						final BabyDataBean bdb = (BabyDataBean) JsonUtil
								.jsonToObject(json, BabyDataBean.class);
						// View updates and comparisons with the current fields run through
						// runOnUiThread. The database write after this block runs directly in the
						// callback, so it can happen before the screen changes.
						RewardActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								Log.i("info", "网络更新ui=" + System.currentTimeMillis());
								int goal_flower_server = Integer.parseInt(String
										.valueOf(bdb.getFlowerCount()));
								int have_flower_server = Integer.parseInt(String
										.valueOf(bdb.getFlowerIndex()));
								String rewards_server = bdb.getRewards();
								
								// A null or empty server reward becomes the literal empty string.
								// The goal_changed toast therefore shows only when the server has
								// a non-empty reward and either its goal or its reward differs
								// from the local one.
								if (TextUtils.isEmpty(rewards_server))
									rewards_server = "";
								if (rewards_server != "") {
									if (goal_flower_server != goal_flower
											|| !rewards_server.equals(rewards))
										Toast.makeText(
												RewardActivity.this,
												R.string.goal_changed,
												Toast.LENGTH_SHORT).show();
								}
								// Goal equal to earned: a goal of 0 (0 of 0) asks the user to set
								// a goal, and any other case, for example 5 of 5, shows the
								// congratulation picture toast.
								if (goal_flower_server == have_flower_server) {
									if (goal_flower_server == 0)
										Toast.makeText(
												RewardActivity.this,
												getResources().getString(
														R.string.please_set_goal),
												Toast.LENGTH_SHORT).show();
									else
										// Dialog提醒：恭喜你完成目标，你真厉害！
										ToastUtils
												.picToast(RewardActivity.this,
														R.string.make_it,
														R.drawable.make_it)
												.show();
								}
								
								// The fields are overwritten only after the comparisons above,
								// which need the old values.
								goal_flower = goal_flower_server;
								have_flower = have_flower_server;
								rewards = rewards_server;
								flower_goal.setText(String.valueOf(goal_flower));
								have_goaled.setText(String.valueOf(have_flower));
								goal_to.setText(rewards);
							}
						});
						// The local record is refreshed with the server counts and reward, matched
						// by the profile's own bindWatchBabyId.
						ContentValues cv = new ContentValues();
						cv.put("FlowerCount", bdb.getFlowerCount());
						cv.put("FlowerIndex", bdb.getFlowerIndex());
						cv.put("Rewards", bdb.getRewards());
						ads.updateRecord(cv, "bindWatchBabyId=?",
								bdb.getBindWatchBabyId());
					}

					@Override
					public void failure(int code) {
						flag = false;
						super.failure(code);
					}
				});

	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.bt_reward:
			RewardChild();
			break;
		/********* 重置 ************/
		case R.id.bt_reset:
			i = new Intent(RewardActivity.this,
					SetGoalAndRewardActivity.class);
			// The current goal and reward are passed so the editor can start from them.
			i.putExtra("goal_flower", goal_flower);
			i.putExtra("rewards", rewards);
			startActivityForResult(i, REQUEST);
			break;
		}
	}

	// ******* 奖励 ***************//
	private void RewardChild() {
		add();
	}

	/*****************<add a flower>*******************/

	private void add() {
		// The dialog is shown first, with a 5000 ms fallback dismissal queued on mDialogHandler.
		DialogUtils.showDialog(this, false, "", true);
		mDialogHandler.sendEmptyMessageDelayed(0, 5000);
		Params params = Params.newBuilder()
				.putParam("did", getValue("bid"))
				.service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.ADD_FLOWER, params,
				new DefaultHttpCallback(this, false, null, false) {
					@Override
					public void success(final Map<String, Object> datas) {

						Log.i("info", "成功");
						synchronized (obj) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// flowerCount and flowerIndex must be present and numeric:
									// String.valueOf of a missing entry gives "null", and parseInt
									// then throws NumberFormatException.
									int goal_flower_server = Integer
											.parseInt(String.valueOf(datas
													.get("flowerCount")));
									int have_flower_server = Integer
											.parseInt(String.valueOf(datas
													.get("flowerIndex")));
									// A missing "rewards" entry becomes empty.
									Object rewards_value = datas.get("rewards");
									String rewards_server = rewards_value == null ? "" : String
											.valueOf(rewards_value);
									// Same rule as in getServerBaby: the toast shows only for a
									// non-empty server reward when the reward or the goal differs
									// from the local one.
									if (!TextUtils.isEmpty(rewards_server)
											&& (!rewards_server
													.equals(rewards) || goal_flower != goal_flower_server)) {
										Toast.makeText(RewardActivity.this,
												R.string.goal_changed,
												Toast.LENGTH_SHORT).show();

									}
									flower_goal.setText(String
											.valueOf(goal_flower_server));
									goal_to.setText(rewards_server);

									// When the earned count reaches or passes the goal, the
									// display is capped at the goal and the picture toast shows.
									// For example, 6 earned with a goal of 5 shows 5, while
									// have_flower still stores 6.
									if (have_flower_server >= goal_flower_server) {

										have_goaled.setText(String
												.valueOf(goal_flower_server));
										ToastUtils
												.picToast(RewardActivity.this,
														R.string.make_it,
														R.drawable.make_it)
												.show();
									} else {

										have_goaled.setText(String
												.valueOf(have_flower_server));
									}
									goal_flower = goal_flower_server;
									have_flower = have_flower_server;
									rewards = rewards_server;
									// The local record for the baby from getValue("bid") gets the
									// new counts and reward.
									android.content.ContentValues values = new android.content.ContentValues();
									values.put("flowerIndex", have_flower);
									values.put("flowerCount", goal_flower);
									values.put("rewards", rewards);
									ads.updateRecord(
											values,
											"bindWatchBabyId=?",
											getValue("bid"));
								}
							});
							// Runs right after the runnable is posted, so the dialog can close
							// before the new counts appear on screen.
							DialogUtils.dismissDialog();
						}
					}

					@Override
					public void failure(int code) {
						// Code 137 reloads the whole profile from the server instead of using the
						// default failure handling.
						if (code == 137){
							getServerBaby();
							DialogUtils.dismissDialog();
						} 
						else{
							DialogUtils.dismissDialog();
							super.failure(code);
						}

					}
				});
	}

	/****************<end>******************/
	private void setGoalAndReward(final int flowerCount, final String reward) {
		// Goal and reward travel as one JSON object string in the "flower" parameter, with keys
		// flowerCount and rewards; a null reward leaves the rewards key out, because
		// JSONObject.put with null removes the mapping.
		JSONObject obj = new JSONObject();
		try {
			obj.put("flowerCount", flowerCount);
		} catch (JSONException e1) {

			e1.printStackTrace();
		}
		try {
			obj.put("rewards", reward);
		} catch (JSONException e1) {

			e1.printStackTrace();
		}
		String flower = obj.toString();
		Params params = Params.newBuilder()
				.putParam("bid", getValue("bid"))
				.putParam("flower", flower).service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.SET_FLOWER, params,
				new DefaultHttpCallback(this, true, null) {
					@Override
					public void success(Map<String, Object> datas) {
						Log.i("info", "success");
						// On success the fields and the local record take the new goal and reward,
						// and the screen shows 0 earned; have_flower and the stored flower index
						// are not touched here.
						goal_flower = flowerCount;
						rewards = reward;
						// 修改数据库
						android.content.ContentValues values = new android.content.ContentValues();
						values.put("flowerCount", flowerCount);
						values.put("rewards", reward);
						ads.updateRecord(values, "bindWatchBabyId=?",
								getValue("bid"));
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								flower_goal.setText(String.valueOf(flowerCount));
								goal_to.setText(reward);
								have_goaled.setText("0");
							}
						});
					}

					@Override
					public void failure(int code) {
						Log.i("info", "code=" + code);
						// The failure toast is posted to the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(RewardActivity.this,
										R.string.set_goal_reward_failure,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("info", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESPONSE result for REQUEST is applied; a missing goal extra defaults to 1.
		if (requestCode == REQUEST && resultCode == RESPONSE) {
			int goal_flower = data.getIntExtra("goal_flower", 1);
			String rewards = data.getStringExtra("rewards");
			Log.i("info", "goal_flower=" + goal_flower);
			Log.i("info", "rewards=" + rewards);
			setGoalAndReward(goal_flower, rewards);
		}
	}

	private void getBabyInfo() {
		Params params = Params.newBuilder()
				.putParam("bid", currentBabyId).service()
				.build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_BABY_INFO, params,
				new DefaultHttpCallback(this, true, null) {
					@Override
					public void success(Map<String, Object> datas) {
						String json = JsonUtil.objectToJson(datas
								.get("babyProfile"));
						BabyDataBean bdb = (BabyDataBean) JsonUtil
								.jsonToObject(json, BabyDataBean.class);
					}
				});
	}

	/**
	 * Sets isAdmin to true when the baby's admin user id, as a string, equals the FamilyUserId
	 * setting, and to false when there is no record.
	 */
	private void isAdmin() {
		if (babyDataBean != null
				&& babyDataBean.getBabyAdminUserId()
						.toString()
						.equals(AppConfig.getInstance()
								.getDBValue("FamilyUserId")))
			isAdmin = true;
		else
			isAdmin = false;
	}

}
