package com.cysarix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cysarix.adapter.MessageForFamilyAdapter;
import com.cysarix.databeans.ChatMessageBean;
import com.cysarix.utils.Constants;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.pellenor.database.service.FamilyMemberDatabaseService;
import com.velneren.application.VelnerenWatchApplication;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.FamilyMemberDataBean;
import com.velneren.utils.GlobalData;
import com.velneren.utils.SoundUtils;
import com.velneren.watch.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 家庭圈聊天: 关注同一块手表(bid)的家人的群聊, 发文字, 点图片看原图
 */
public class ChatWithFamilyActivity extends Activity implements View.OnClickListener {

	private String bid;
	private String uid;
	private ListView lv_family_chat;
	private EditText et_family_chat;
	private final List<ChatMessageBean> messageList = new ArrayList<ChatMessageBean>();
	private MessageForFamilyAdapter adapter;
	private SoundUtils soundUtils;

	// 正在聊天时家庭圈来了新消息 (PushDemoReceiver)
	private final BroadcastReceiver familyMessageToMeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (bid.equals(intent.getStringExtra("bid"))) {
				queryMessageFromNet();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_with_family);
		bid = getIntent().getStringExtra("bid");
		uid = VelnerenWatchApplication.getInstance().getCacheData("uid");
		BabyDataBean baby = new BindedWatchDatabaseService(this).getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", bid);
		if (baby != null) {
			setTitle(baby.getBabyLikeName() + getString(R.string.chat_all_group_name_tips));
		}
		lv_family_chat = (ListView) findViewById(R.id.lv_family_chat);
		et_family_chat = (EditText) findViewById(R.id.et_family_chat);
		findViewById(R.id.bt_family_send).setOnClickListener(this);
		soundUtils = new SoundUtils(this);
		List<FamilyMemberDataBean> familyList = new FamilyMemberDatabaseService(this).getListRecord(FamilyMemberDataBean.class, "BabyId=?", bid);
		adapter = new MessageForFamilyAdapter(this, soundUtils, messageList, familyList);
		lv_family_chat.setAdapter(adapter);
		registerReceiver(familyMessageToMeReceiver, new IntentFilter(Constants.FamilyMessageToMeAction));
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalData.IS_CHATING_WITH_FAMILY = true;
		GlobalData.IS_CHATING_BID = bid;
		queryMessageFromNet();
	}

	@Override
	protected void onPause() {
		GlobalData.IS_CHATING_WITH_FAMILY = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(familyMessageToMeReceiver);
		soundUtils.stopPlayBySoundPool();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		String text = et_family_chat.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, R.string.can_not_send_empty_message, Toast.LENGTH_SHORT).show();
			return;
		}
		et_family_chat.setText("");
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().putParam("did", bid)
				.putParam("content", text).build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.FAMILY_MSG_TEXT, params, new DefaultHttpCallback(this) {
			@Override
			public void success(Map<String, Object> data) {
				queryMessageFromNet();
			}
		});
	}

	/**
	 * 取家庭圈的消息 (旧的在前), 记下最新一条的时间, 推送据此判断消息已读
	 */
	private void queryMessageFromNet() {
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().putParam("did", bid).build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.FAMILY_MSG_LIST, params, new DefaultHttpCallback(this) {
			@Override
			public void success(Map<String, Object> data) {
				JSONArray messages = JSON.parseArray(String.valueOf(data.get("messages")));
				messageList.clear();
				long lastTime = 0;
				for (int i = 0; i < messages.size(); i++) {
					ChatMessageBean bean = toBean(messages.getJSONObject(i));
					// 与上一条相隔五分钟以上才显示时间
					bean.setShowTime(String.valueOf(bean.getSendTime() - lastTime > 5 * 60 * 1000L));
					lastTime = bean.getSendTime();
					messageList.add(bean);
				}
				adapter.notifyDataSetChanged();
				lv_family_chat.setSelection(messageList.size() - 1);
				getSharedPreferences(bid + "chatWithFamily", MODE_PRIVATE).edit()
						.putString("updateTime", String.valueOf(lastTime / 1000)).commit();
			}
		});
	}

	private ChatMessageBean toBean(JSONObject message) {
		ChatMessageBean bean = new ChatMessageBean();
		bean.setMessageId(message.getString("id"));
		bean.setBabyId(bid);
		bean.setSenderId(message.getString("userId"));
		bean.setSendTime(message.getLongValue("sendTime") * 1000L);
		bean.setPersonHeadImage(HttpURLConstant.getServiceUrlHead() + "/" + message.getString("headImage"));
		bean.setStatus(uid.equals(bean.getSenderId()) ? ChatMessageBean.MessageStatus.STATUS_SEND_SUCCESSFUL.getStatus()
				: ChatMessageBean.MessageStatus.STATUS_MARKREAD.getStatus());
		if ("image".equals(message.getString("type"))) {
			// 图片: 服务器上的相对路径, 宽*高
			bean.setMessageType(ChatMessageBean.MessageType.PICTURE.getType());
			bean.setMessageContent("");
			bean.setUrl(message.getString("content"));
			bean.setMessageContentMore(message.getString("length"));
		} else {
			bean.setMessageType(ChatMessageBean.MessageType.TEXT.getType());
			bean.setMessageContent(message.getString("content"));
		}
		return bean;
	}
}
