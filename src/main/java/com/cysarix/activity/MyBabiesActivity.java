/*
 * Lists the user's children, first from the local database and then from the server. init() loads
 * every stored BabyListBean row and hands that list to the adapter; each server reply clears and
 * refills the same list, notifies the adapter, then replaces this user's rows in the database.
 * Tapping an entry stores the baby's id and head image URL in the application cache and opens the
 * baby settings screen. The server is queried on create, on every resume and from the refresh menu
 * item.
 */
package com.cysarix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cysarix.adapter.MyBabiesAdapter;
import com.cysarix.databeans.BabyListBean;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.logcat.logger.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的宝贝列表
 * 
 */
public class MyBabiesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView lv_my_babies;

	/**
	 * The list given to the adapter; it is changed only in place so the adapter sees the updates.
	 */
	private List<BabyListBean> babyList;
	/**
	 * Last list parsed from the server; copied into babyList and saved to the database.
	 */
	private List<BabyListBean> babyListNet;
	private RuntimeExceptionDao<BabyListBean, Long> babyListDao;
	private String uid;

	private MyBabiesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_babies);
		init();
		initViews();
		setListeners();
		// 显示宝贝列表
		showBabies();
		// 从服务端获取宝贝列表
		queryBabyFromNet();
	}

	/**
	 * 回到界面时重新获取宝贝列表
	 */
	@Override
	public void onResume() {
		// Runs after onCreate as well, so opening the screen issues a query from both, and each
		// return to it fetches the list again.
		refresh();
		super.onResume();
	}
	

	/**
	 * 设置监听
	 */
	private void setListeners() {
		lv_my_babies.setOnItemClickListener(this);
	}

	/**
	 * 从服务端获取宝贝列表
	 */
	private void queryBabyFromNet() {
		// 配置参数
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().build();
		// 开始请求
		HttpRequest.httpCall(MyBabiesActivity.this, HttpURLConstant.RequestUrl.DEVICE_LIST, params, new DefaultHttpCallback(MyBabiesActivity.this) {
			@Override
			public void success(Map<String, Object> data) {
				// 获取宝贝列表
				String json = new JSONObject(data).getJSONObject("devices").getJSONArray("content").toString();
				babyListNet = JSON.parseArray(json, BabyListBean.class);
				// A null server list leaves both the shown list and the database
				// untouched.
				if (babyListNet != null) {
					LogUtil.i("info", "宝贝列表=" + babyListNet.toString());
					// 重新获取到数据之后，更新数据
					babyList.clear();
					babyList.addAll(babyListNet);
					adapter.notifyDataSetChanged();
					// 先删除本地数据库中原有的该用户下的宝贝列表信息
					DeleteBuilder<BabyListBean, Long> b = babyListDao.deleteBuilder();
					try {
						// A null or non-numeric uid throws here; the exception is caught, nothing
						// is deleted, and the loop below still saves the server rows.
						b.where().eq("userId", Long.parseLong(uid));
						b.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 保存到本地数据库
					for (int i = 0; i < babyListNet.size(); i++) {
						// createOrUpdate keys on the entity id, so entries already stored are
						// overwritten rather than duplicated.
						babyListDao.createOrUpdate(babyListNet.get(i));
					}
				}
			}
		});
	}

	/**
	 * 显示宝贝列表
	 */
	private void showBabies() {
		lv_my_babies.setAdapter(adapter);
	}

	/**
	 * 初始化
	 */
	private void init() {
		uid = BipApplication.getInstance().getCacheData("uid");
		// 获取数据库记录
		babyListDao = ((DBHelper) getHelper()).getBabyListDao();
		// Loads every row in the table, without filtering by uid, so the first display can include
		// entries that the server query replaces.
		babyList = babyListDao.queryForAll();
		adapter = new MyBabiesAdapter(this, babyList);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		lv_my_babies = (ListView) findViewById(R.id.lv_my_babies);
	}

	/**
	 * 点击宝贝列表,设置babyId和头像地址到缓存
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> tempMap = new HashMap<String, String>();
		// position indexes babyList, so it must match the adapter's order, which holds while both
		// use the same list.
		tempMap.put("babyId", String.valueOf(babyList.get(position).getId()));
		tempMap.put("baby_headimg_url", String.valueOf(babyList.get(position).getHeadImage()));
		BipApplication.getInstance().putCacheData(tempMap);
		// 进入宝贝设置界面
		startActivity(new Intent(MyBabiesActivity.this, BabySetListActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_babies_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			refresh();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 从服务端重新获取列表并显示
	 */
	private void refresh() {
		// 从服务端获取宝贝列表
		queryBabyFromNet();
	}
}
