/*
 * Lets the user pick one watch from a horizontal strip of head images, returns the choice to the
 * caller through setResult and finishes. onCreate fills the strip from the local table. Every
 * onResume asks the server for the device list, replaces the table with it and rebuilds the strip,
 * or sends the user to bind a watch when the server list is empty. Two intent extras change the
 * screen: NEEDSHOWALLBTN set to "YES" lets the position after the last head mean "all", and an
 * empty selectedBid shows the "all" icon in the menu. A selected watch is also written to the
 * application cache, and the menu reads its head image from there.
 */
package com.cysarix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.cysarix.adapter.BabyHeadImghListAdapter;
import com.cysarix.databeans.BabyListBean;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.http.utils.BitmapCallback;
import com.http.utils.BitmapRequest;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.logcat.logger.LogUtil;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchBabyActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {
	//顶部所有列表
	private HorizontalListView mHlvCustomListWithDividerAndFadingEdge;

	// 列表适配器
	private BabyHeadImghListAdapter headImghListAdapter;

	// 头像数据集合
	private List<String> headImgUrl = new ArrayList<String>();

	/**
	 * Kept in the same order as headImgUrl, so one strip position indexes both lists.
	 */
	private List<BabyListBean> babyList = new ArrayList<BabyListBean>();

	private LinearLayout scroll_back;
	private TextView no_use;

	/**
	 * Nulled in onDestroy; the network callback checks it so that a reply arriving after the
	 * screen is gone does nothing.
	 */
	private RuntimeExceptionDao<BabyListBean, Long> babyListDao;
	private MenuItem switchBaby;

	private boolean isShowAllMenuBtn = false;
	private boolean isShowAllListBtn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_baby_layout);
		this.setTitle("");

		Bundle flagBundle = getIntent().getExtras();
		if (flagBundle != null
				&& flagBundle.containsKey("NEEDSHOWALLBTN")
				&& flagBundle.getString("NEEDSHOWALLBTN").equals(
						"YES")) {// 显示所有孩子的头像
			isShowAllListBtn = true;
		}
		// TextUtils.isEmpty also treats a null value as empty, so a selectedBid key mapped to null
		// selects the "all" menu icon too.
		if (flagBundle != null
				&& flagBundle.containsKey("selectedBid") 
				&& TextUtils.isEmpty(flagBundle.getString("selectedBid"))) {// 显示所有孩子的头像
			isShowAllMenuBtn = true;
		}
		scroll_back = (LinearLayout) findViewById(R.id.scroll_back);
		no_use = (TextView) findViewById(R.id.no_use);
		no_use.setOnClickListener(this);
		no_use.setOnTouchListener(this);
		mHlvCustomListWithDividerAndFadingEdge = (HorizontalListView) findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);
		mHlvCustomListWithDividerAndFadingEdge
				.setOnItemClickListener(SwitchBabyActivity.this);

		// The adapter is given the headImgUrl list, and later refills of that list are followed by
		// notifyDataSetChanged.
		headImghListAdapter = new BabyHeadImghListAdapter(this, headImgUrl,
				isShowAllListBtn);
		mHlvCustomListWithDividerAndFadingEdge.setAdapter(headImghListAdapter);
		mHlvCustomListWithDividerAndFadingEdge
				.setOnItemClickListener(SwitchBabyActivity.this);
		babyListDao = ((DBHelper) getHelper())
				.getBabyListDao();

		// 开始显示列表
		babyList = babyListDao.queryForAll();
	    int Size = babyList.size();
		// Inserting at index i into the still-empty list appends the images in table order.
		for (int i = 0; i < Size; i++) {
			headImgUrl.add(i, babyList.get(i).getHeadImage());
		}
	}

	// 请求手表列表
	private void getBabyList() {
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
				.build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DEVICE_LIST,
				params, new DefaultHttpCallback(SwitchBabyActivity.this) {
					@Override
					public void success(Map<String, Object> data) {
						if (babyListDao != null) {
							/* 处理deviceList的json数组 */
							String jsonArrayStr = new JSONObject(data)
									.getJSONObject("devices")
									.getJSONArray("content").toString();
							List<BabyListBean> babyListTemp = JSON.parseArray(
									jsonArrayStr, BabyListBean.class);
							if (!babyListTemp.isEmpty()) {
								// 更新数据，删除原有数据
								babyListDao.delete(babyListDao.queryForAll());

								for (BabyListBean b : babyListTemp) {
									babyListDao.createOrUpdate(b);// 创建或者更新
								}
								// Reads back from the table, so babyList and headImgUrl both
								// follow the stored rows in query order.
								babyList = babyListDao.queryForAll();
								headImgUrl.clear();
								for (BabyListBean b : babyList) {
									headImgUrl.add(b.getHeadImage());
								}
								headImghListAdapter.notifyDataSetChanged();
							} else {
								// With no devices on the server, the user is sent to the bind
								// screen through an intent action and this picker closes; the
								// local table keeps its old rows.
								Toast.makeText(
										SwitchBabyActivity.this, 
										R.string.no_watch_bind_tips,
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setAction("com.velneren.watch.intent.action.BIND_NEW_WATCH");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								SwitchBabyActivity.this.startActivity(intent);
								SwitchBabyActivity.this.finish();
							}
						}
					}

					@Override
					public void failure(int code) {
						super.failure(code);
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.switch_baby_menu, menu);

		switchBaby = menu.findItem(R.id.switch_baby_item);

		// The icon is chosen when the menu is built. Otherwise the image for the URL cached under
		// "baby_headimg_url" is loaded and swapped in when it arrives, and on error the icon from
		// the menu resource stays.
		if (isShowAllMenuBtn) {
			switchBaby.setIcon(R.drawable.icon_all_pressed);
		} else {
			BitmapRequest.BitmapCall(SwitchBabyActivity.this, 
				BipApplication.getInstance().getCacheData("baby_headimg_url"),
				new BitmapCallback() {
					@Override
					public void success(Bitmap bitmap) {
						switchBaby.setIcon(new BitmapDrawable(bitmap));
					}
					@Override
					public void error(VolleyError error) {}
				});
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.switch_baby_item:
			// Closing from the menu sets no result, so the caller receives RESULT_CANCELED.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) { 
		// The position one past the last watch counts as the "all" entry only when the flag is
		// set; e.g. with three watches, positions 0 to 2 pick a watch and position 3 returns "all"
		// with an empty currentBid.
		if (position == babyList.size() && isShowAllListBtn) {// 当position等于手表数量时候，就是点击了所有头像，直接返回
			Intent intent = new Intent();
			intent.putExtra("KEY_HEAD_IMG_URL", "all");
			intent.putExtra("currentBid", "");
			setResult(RESULT_OK, intent);
		} else {
			//将当前被选中的手表的图片存到缓存
			Map<String,String> tempmap = new HashMap<String, String>();
			tempmap.put("babyId", String.valueOf(babyList.get(position).getId()));
			tempmap.put("baby_headimg_url", String.valueOf(babyList.get(position).getHeadImage()));
			BipApplication.getInstance().putCacheData(tempmap);
			
			Intent intent = new Intent();
			intent.putExtra("KEY_HEAD_IMG_URL", babyList.get(position).getHeadImage());
			intent.putExtra("currentBid", String.valueOf(babyList
					.get(position).getId()));
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clicks do nothing here; onTouch consumes the touch events on this view and closes the
		// screen.
		case R.id.no_use:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e("Menu", "*************onResume");
		// 设置不显示logo
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		// Runs on every resume, including the first one right after onCreate has filled the strip
		// from the table.
		getBabyList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With the DAO nulled, a late network reply skips all of its table and list work.
		babyListDao = null;
		babyList = null;
	}

	// 触摸空白区域时关闭界面
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch event on the blank view, starting with the first down event, finishes the
		// screen; returning true consumes it.
		switch (v.getId()) {
		case R.id.no_use:		
			finish();
			break;
		}
		return true;
	}
}
