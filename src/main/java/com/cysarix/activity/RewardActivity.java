/*
 * Shows a baby's flower progress (flowers earned, target count and reward text) and lets the user
 * add a flower or open the goal editor. onCreate fills the fields from the local BabyInfoBean row
 * for the cached babyId. onResume then re-reads that id, reloads the list row and asks the server
 * for fresh baby info. Each network callback writes the new values into the fields, redraws the
 * views through setImformations and mirrors them into the BabyListBean table. The reset button is
 * shown only when the cached uid equals the baby's userId.
 */
package com.cysarix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cysarix.databeans.BabyInfoBean;
import com.cysarix.databeans.BabyListBean;
import com.cysarix.main.BaseSwitchBabyActivity;
import com.cysarix.main.BipApplication;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.logcat.logger.LogUtil;

import java.util.Map;

/**
 * 奖励 Activity
 */
public class RewardActivity extends BaseSwitchBabyActivity implements View.OnClickListener {

	private TextView tv_flower_index;
	private TextView tv_flower_count;
	private TextView tv_rewards;
	private Button bt_rewards;
	private Button bt_reset;

	/**
	 * These three values are the last ones loaded from the database or server; onClick tests them
	 * before adding a flower, and reset passes them to the editor.
	 */
	private int flower_index;
	private int flower_count;
	private String rewards;

	private boolean isAdmin;

	private String bid;
	private BabyInfoBean babyInfoBean;
	private BabyListBean babyListBean;
	private RuntimeExceptionDao<BabyInfoBean, Long> babyInfoDao;
	private RuntimeExceptionDao<BabyListBean, Long> babyListDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);

		// init must run first because setImformations reads the fields it fills, and
		// setImformations also needs the views found by initViews.
		init();
		initViews();
		setListeners();
		setImformations();
	}

	private void queryBabyInfoFromNet() {
		HttpParamsBuild httpParamsBuild = HttpParamsBuild.newBuilder()
				.putBaseParams()
				.putParam("bid", bid)
				.build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DEVICE_BABY_INFO, httpParamsBuild, new DefaultHttpCallback(this) {
			@Override
			public void success(Map<String, Object> data) {
				LogUtil.i("info", "网络查询宝贝信息=" + data);
				// The babyProfile object in the reply is mapped onto a new BabyInfoBean, which
				// replaces the held one and is stored by createOrUpdate below.
				babyInfoBean = new JSONObject(data).getObject("babyProfile", BabyInfoBean.class);
				flower_index = babyInfoBean.getFlowerIndex();
				flower_count = babyInfoBean.getFlowerCount();
				rewards = babyInfoBean.getRewards();
				// Compared as strings, so a cached uid of "42" matches a userId of 42.
				isAdmin = BipApplication.getInstance().getCacheData("uid").equals(String.valueOf(babyInfoBean.getUserId()));
				setImformations();
				babyInfoDao.createOrUpdate(babyInfoBean);

				babyListBean.setFlowerIndex(flower_index);
				babyListBean.setRewards(rewards);
				babyListBean.setFlowerCount(flower_count);
				babyListDao.createOrUpdate(babyListBean);
			}
		});
	}

	private void setImformations() {
		tv_flower_index.setText(String.valueOf(flower_index));
		tv_flower_count.setText(String.valueOf(flower_count));
		tv_rewards.setText(rewards);

		if (isAdmin) {
			bt_reset.setVisibility(View.VISIBLE);
		} else {
			bt_reset.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		// The id is read again so that a baby switched while paused is used, and the server query
		// shows values saved in SetGoalAndRewardActivity on return.
		bid = BipApplication.getInstance().getCacheData("babyId");
		babyListBean = babyListDao.queryForId(Long.parseLong(bid));
		queryBabyInfoFromNet();
		super.onResume();
	}

	private void init() {
		bid = BipApplication.getInstance().getCacheData("babyId");

		babyInfoDao = ((DBHelper) this.getHelper()).getBabyInfoDao();
		babyInfoBean = babyInfoDao.queryForId(Long.parseLong(bid));

		babyListDao = ((DBHelper) this.getHelper()).getBabyListDao();
		babyListBean = babyListDao.queryForId(Long.parseLong(bid));

		// Local values let the screen show content before the network reply arrives.
		flower_index = babyInfoBean.getFlowerIndex();
		flower_count = babyInfoBean.getFlowerCount();
		rewards = babyInfoBean.getRewards();
		isAdmin = BipApplication.getInstance().getCacheData("uid").equals(String.valueOf(babyInfoBean.getUserId()));
	}

	private void initViews() {
		tv_flower_index = (TextView) findViewById(R.id.have_goaled);
		tv_flower_count = (TextView) findViewById(R.id.tv_target_value);
		tv_rewards = (TextView) findViewById(R.id.tv_reward_value);

		bt_rewards = (Button) findViewById(R.id.bt_reward);
		bt_reset = (Button) findViewById(R.id.bt_reset);
	}

	private void setListeners() {
		bt_reset.setOnClickListener(this);
		bt_rewards.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_reset:
			reset();
			break;
		case R.id.bt_reward:
			// A count of 0 means no goal is set; an index equal to the count, e.g. 10 of 10, means
			// the goal is reached and no request is sent.
			if (flower_count == 0) {
				Toast.makeText(this, R.string.please_set_goal, Toast.LENGTH_SHORT).show();
			} else if (flower_index == flower_count) {
				Toast.makeText(this, R.string.make_it, Toast.LENGTH_SHORT).show();
			} else {
				giveLove();
			}
			break;
		default:
			break;
		}
	}

	private void reset() {
		// The editor gets the current values and bid; the refresh in onResume picks up whatever it
		// saves.
		Intent intent = new Intent(this, SetGoalAndRewardActivity.class);
		intent.putExtra("flower_index", flower_index);
		intent.putExtra("flower_count", flower_count);
		intent.putExtra("rewards", rewards);
		intent.putExtra("bid", bid);
		startActivity(intent);
	}

	// 给小宝贝送小红花
	private void giveLove() {
		// The key here is "did", while queryBabyInfoFromNet sends the same cached id as "bid".
		HttpParamsBuild httpParamsBuild = HttpParamsBuild.newBuilder()
				.putBaseParams()
				.putParam("did", bid)
				.build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.ADD_FLOWER, httpParamsBuild, new DefaultHttpCallback(this) {
			@Override
			public void success(Map<String, Object> data) {
				LogUtil.i("info", "添加小红花成功 data=" + data);
				// Values go through String.valueOf before parseInt, so both numbers and numeric
				// strings parse; a missing key becomes "null" and parseInt throws.
				flower_index = Integer.parseInt(String.valueOf(data.get("flowerIndex")));
				flower_count = Integer.parseInt(String.valueOf(data.get("flowerCount")));
				// A missing rewards key becomes empty.
				rewards = data.get("rewards") == null ? "" : String.valueOf(data.get("rewards"));

				setImformations();

				// Only the list row is written here; the next onResume reloads the full profile
				// from the server.
				babyListBean.setFlowerIndex(flower_index);
				babyListBean.setRewards(rewards);
				babyListBean.setFlowerCount(flower_count);
				babyListDao.createOrUpdate(babyListBean);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// reset uses startActivity, so no result comes back through this method.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
