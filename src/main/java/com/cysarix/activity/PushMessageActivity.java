/*
 * Lists the push messages of one device, named by the "bid" extra, merging rows already in the
 * local database with newer ones from the server. On start the stored messages are shown first.
 * Then a request asks the server for messages from lastPositionTime on, which is the position time
 * of the newest listed message and is kept per device in SharedPreferences. Fetched messages that
 * carry a location are saved and placed at the top; swipe-to-refresh repeats the request when none
 * is running. The menu deletes all of the device's messages, and tapping an unread message marks
 * it read in the database.
 */
package com.cysarix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.cysarix.adapter.MessageCentreListAdapter;
import com.cysarix.databeans.BabyInfoBean;
import com.cysarix.databeans.BabyListBean;
import com.cysarix.databeans.LocationBean;
import com.cysarix.databeans.MessageDataBean;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.cysarix.main.ImmersiveMode;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.logcat.logger.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushMessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private List<MessageDataBean> messageList;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private LinearLayout layout_no_data;
	private Button bt_send_message;
	
	private RuntimeExceptionDao<MessageDataBean, Long> messageDataDao;
	private RuntimeExceptionDao<BabyInfoBean, Long> babyInfoDao;
	private RuntimeExceptionDao<LocationBean, Long> locationDao;
	private RuntimeExceptionDao<BabyListBean, Long> babyListDao;
	
	private MessageCentreListAdapter adapter;
	/**
	 * True while a server request is in flight. It starts true because onCreate sends a request at
	 * once, and each of that request's callbacks resets it.
	 */
	private Boolean isRefesh = true;

	private String bid;
	private String uid;
	private ArrayList<String> data = new ArrayList<String>();
	
	/**
	 * Sent as "tfrom"; 0 when no value has been saved for this device.
	 */
	private long lastPositionTime;
	/**
	 * The preferences file name is built from the device id plus "lastRefreshTime", so each device
	 * keeps its own lastPositionTime.
	 */
	private SharedPreferences sp;
	private BabyListBean babyListBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushmess_layout);
		ImmersiveMode.setImmersiveMode(this);
		if(getActionBar() != null)
			getActionBar().setHomeButtonEnabled(true);
		init();
		setListeners();
		queryMessageFromLocal();
		reFreshPushMess();
	}
	
	private void queryMessageFromLocal() {
		// The first returned row's position time becomes lastPositionTime, so the next request
		// starts from it. This reads each row's location, which reFreshPushMess only stores for
		// messages that have one.
		List<MessageDataBean> messageListLocal = messageDataDao.queryForEq("deviceId", Long.parseLong(bid));
		messageList.addAll(messageListLocal);
		notifyDataSetChanged();
		if(messageList.size() > 0){
			lastPositionTime = messageList.get(0).getLocation().getPositionTime();
			SharedPreferences.Editor edit = sp.edit();
			edit.putLong("lastPositionTime", lastPositionTime);
			edit.commit();
		}
	}

	private void init() {
		// bid has to be a numeric string, since it is parsed as a long both for the baby list
		// lookup here and for the message query.
		bid = getIntent().getStringExtra("bid");
		uid = BipApplication.getInstance().getCacheData("uid");

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		listView = (ListView) findViewById(R.id.listView);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, R.color.light_blue_main, android.R.color.holo_green_light, android.R.color.holo_red_light);
		babyInfoDao = ((DBHelper)getHelper()).getBabyInfoDao();
		messageDataDao = ((DBHelper)getHelper()).getMessageDataDao();
		locationDao = ((DBHelper)getHelper()).getLocationBeanDao();
		babyListDao = ((DBHelper)getHelper()).getBabyListDao();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", BipApplication.getInstance().getCacheData("uid"));
		babyListBean = babyListDao.queryForId(Long.parseLong(bid));
		messageList = new ArrayList<MessageDataBean>();
		adapter = new MessageCentreListAdapter(this, messageList, babyInfoDao);
		bt_send_message = (Button) findViewById(R.id.bt_send_message);
		sp = getSharedPreferences(bid + "lastRefreshTime", Context.MODE_PRIVATE);
		// Restored before any query, so the first request after start uses the value saved on an
		// earlier visit.
		lastPositionTime = sp.getLong(("lastPositionTime"), 0);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
	}

	private void setListeners() {
		swipeRefreshLayout.setOnRefreshListener(this);
		bt_send_message.setOnClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	private void reFreshPushMess() {
		swipeRefreshLayout.setRefreshing(true);
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().putParam("tfrom", lastPositionTime).putParam("did", bid).build();
		
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.MSG_LIST, params, new DefaultHttpCallback(this) {

			@Override
			public void success(Map<String, Object> data) {
				swipeRefreshLayout.setRefreshing(false);
				isRefesh = false;
				LogUtil.i("info", "data=" +data);
				// The "userMessages" value is turned back into JSON text and parsed again to reach
				// its "content" array, which is mapped to MessageDataBean objects.
				String userMessages = JSON.toJSONString(data.get("userMessages"));
				JSONObject json = JSON.parseObject(userMessages);
				JSONArray jsonArray = json.getJSONArray("content");
				String content = jsonArray.toJSONString();
				List<MessageDataBean> messageListNet = JSON.parseArray(content, MessageDataBean.class);
				LogUtil.i("info", "messageListNet=" +messageListNet);
				// messages without a location are neither stored nor shown
				List<MessageDataBean> lst= new ArrayList<MessageDataBean>();
				for (MessageDataBean bean : messageListNet)
				{
					if(bean.getLocation() != null){
						// The location is written before the message that holds it.
						locationDao.createOrUpdate(bean.getLocation());
						messageDataDao.createOrUpdate(bean);
					}else {
						lst.add(bean);
					}
				}
				// Location-less messages are removed from the reply so only stored messages are
				// shown.
				if(lst.size() > 0){
					messageListNet.removeAll(lst);
				}
				
				messageList.addAll(0, messageListNet);//服务器返回的新消息
				notifyDataSetChanged();
				// After the prepend, index 0 is the reply's first message, or the previous newest
				// when the reply was empty. For example, a reply ordered 500, 400 placed over a
				// list starting at 300 saves 500 as the next tfrom.
				if(messageList != null && messageList.size() >0){
					lastPositionTime = messageList.get(0).getLocation().getPositionTime();
					SharedPreferences.Editor edit = sp.edit();
					edit.putLong("lastPositionTime", lastPositionTime);
					edit.commit();
				}
			}
			@Override
			public void failure(int code) {
				super.failure(code);
				swipeRefreshLayout.setRefreshing(false);
				isRefesh = false;
			}
			@Override
			public void error(VolleyError error) {
				swipeRefreshLayout.setRefreshing(false);
				isRefesh = false;
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.push_message, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int itemId = item.getItemId();
		if(itemId == android.R.id.home){
			finish();
			result = true;
		}else {
			// After deleting, the item still goes to the superclass, whose return value is used.
			if(item.getItemId() == R.id.push_message_menu){
				deleteAll();
			}
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Deletes every stored message whose deviceId equals bid. A SQLException is only printed, and
	 * the in-memory list is cleared either way, so the empty view appears.
	 */
	private void deleteAll() {
		DeleteBuilder<MessageDataBean, Long> builder = messageDataDao.deleteBuilder();
		try {
			builder.where().eq("deviceId", bid);
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		messageList.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// Ignored while a request runs, so pulling again cannot start overlapping requests.
		if(!isRefesh){
			isRefesh = true;
			reFreshPushMess();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_send_message:
			sendMessage();
			break;
		default:
			break;
		}
	}
	
	private void sendMessage() {
		// A device whose stored version is below 3 opens TipsActivity instead of the chat screen.
		if(babyListBean.getVersion() < 3){
			Intent intentTips = new Intent(this, TipsActivity.class);
			startActivity(intentTips);
		}else{
			Intent data = new Intent(this, ChatWithBabyActivity.class);
			startActivity(data.putExtra("bid", bid));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!messageList.get(position).getReadFlag())
			markRead(position);
	}

	/**
	 * The flag is set first and reverted if the update changed no rows, so a message shows as read
	 * only when the database row was updated.
	 */
	private void markRead(int position) {
		messageList.get(position).setReadFlag(true);
		int row = messageDataDao.update(messageList.get(position));
		if(row <= 0){
			messageList.get(position).setReadFlag(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Also toggles the empty-state layout: shown when the list has no items, hidden otherwise.
	 */
	private void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
		if(messageList != null && messageList.size() == 0){
			layout_no_data.setVisibility(View.VISIBLE);
		}else {
			layout_no_data.setVisibility(View.GONE);
		}
	}
	
}
