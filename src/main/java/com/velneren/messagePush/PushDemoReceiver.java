/*
 * Handles broadcasts from the push SDK, switching on the action code in the extras. Code 10001
 * carries a JSON payload, which is parsed into a PushMessDataBean only when a user is logged in
 * and then turned into notifications on a background thread. Code 10002 carries the client id,
 * which is kept in the application and, when an area code is cached, uploaded to the server. Chat
 * keys (DEVICE_MSG, FAMILY_MSG) pass through hasRead and showSimpleNotification, which either
 * forward the message to an open chat screen or post a notification. Every other key becomes a
 * status notification through showNotification. The parsed bean and the three setting flags are
 * instance fields, set in onReceive and read later by the thread and both notification methods.
 */
package com.velneren.messagePush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cysarix.activity.ChatWithFamilyActivity;
import com.cysarix.databeans.PushMessDataBean;
import com.velneren.activity.MessageForBabyActivity;
import com.velneren.activity.SwitchBindWatchActivity;
import com.velneren.application.VelnerenWatchApplication;
import com.velneren.config.AppConfig;
import com.velneren.databeans.LocationDataBeans;
import com.velneren.map.amap.LocationMapMessActivity_Amap;
import com.velneren.map.gmap.LocationMapMessActivity_Gmap;
import com.velneren.utils.GlobalData;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.igexin.sdk.PushManager;
import com.logcat.logger.LogUtil;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * 个推消息推送receiver
 */
public class PushDemoReceiver extends BroadcastReceiver {

	/**
	 * Taken from the application context and used only by showSimpleNotification; showNotification
	 * looks up its own manager from the passed context.
	 */
	private NotificationManager mNotificationManager;
	PushMessDataBean pushMessDataBean;
	private SharedPreferences sp;
	/**
	 * These defaults only matter until a payload arrives, since onReceive reloads all three flags
	 * from preferences on every payload push.
	 */
	private boolean receive_new_message;
	private boolean receive_new_message_sound;
	private boolean receive_new_message_shake;

	public PushDemoReceiver(){
		mNotificationManager = (NotificationManager) VelnerenWatchApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// The "appconfig" preferences hold the notification settings read in onReceive.
		sp = VelnerenWatchApplication.getInstance().getApplicationContext().getSharedPreferences("appconfig", Context.MODE_PRIVATE);
		receive_new_message = true;
		receive_new_message_sound = true;
		receive_new_message_shake = true;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogUtil.i("info", "推送来啦...");
		// A missing "action" key reads as 0 and falls to the default branch, which ignores the
		// broadcast.
		switch (bundle.getInt("action")) {
		case 10001:
			// 用户未登录, 接收消息不做处理
			if (!isLogin()) {
				return;
			}
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

			if (payload != null) {
				// Decodes the bytes with the platform default charset.
				String json = new String(payload);
				pushMessDataBean = JSON.parseObject(json, PushMessDataBean.class);
				if (pushMessDataBean != null) {
					String locArgs = pushMessDataBean.getLocArgs();
					// locArgs is a JSON array whose elements later fill the format placeholders of
					// a status text, e.g. a body "Battery %s%%" with ["15"] becomes "Battery 15%".
					final List<Object> locArg = JSON.parseObject(locArgs, List.class);
					LogUtil.i("PUSH", "payload:" + json + "  taskid:" + taskid + "  messageid:" + messageid);
					// 新消息推送
					receive_new_message = sp.getBoolean("receive_new_message", true);
					// 新消息推送声音 (消息通知设置)
					receive_new_message_sound = "true".equals(sp.getString("open_voice", ""));
					// 新消息推送震动
					receive_new_message_shake = "true".equals(sp.getString("open_shake", ""));
					// Everything after the parse runs on a new thread, so onReceive returns at
					// once; the thread reads the bean and the flags from the fields.
					new Thread() {
						@Override
						public void run() {
							Field filed = null;
							Field filed2 = null;
							int resId = 0;
							int resId2 = 0;
							String lockey = pushMessDataBean.getLocKey();
							// The body string's resource name is the key plus "_CONTENT", e.g.
							// DEVICE_MSG gives DEVICE_MSG_CONTENT.
							String content = lockey + "_CONTENT";
							String bid = pushMessDataBean.getPayload().getDid();

							Intent intent;

							if (lockey.equals("DEVICE_MSG") || lockey.equals("FAMILY_MSG")) { // 如果是消息
								// A message whose time is at or before the stored updateTime of
								// its chat counts as read and is dropped with no broadcast or
								// notification.
								if (!hasRead(pushMessDataBean)) { // 消息没读
									if (!receive_new_message) { // 不接收新消息
										return;
									}
									// When this device's chat is already open, no unread count is
									// sent; showSimpleNotification then forwards the message to
									// that screen instead of notifying.
									if (lockey.equals("FAMILY_MSG") && GlobalData.IS_CHATING_WITH_FAMILY && bid.equals(GlobalData.IS_CHATING_BID)) { // 如果是家庭圈消息，并且正在和此宝贝的家人聊天
										Log.i("info", "家庭圈来消息了，正在和此宝贝的家人聊天...");
									} else if (lockey.equals("DEVICE_MSG") && GlobalData.IS_CHATING_WITH_BABY && bid.equals(GlobalData.IS_CHATING_BID)) { // 是宝贝消息，并且正在和宝贝聊天
										Log.i("info", "宝贝来消息了，正在和此宝贝聊天...");
									} else { // 否则执行未读数广播
										// This local broadcast asks listeners to add one unread
										// message for this did and key.
										intent = new Intent("android.intent.action.NEW_MESSAGE_COUNT");
										intent.putExtra("did", bid);
										intent.putExtra("locKey", lockey);
										intent.putExtra("position", 1);
										intent.putExtra("type", "add");
										intent.putExtra("changeCount", 1);
										LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
									}
									showSimpleNotification(lockey, content, context, bid);
								}
							} else { // 不是消息，为宝贝状态信息
								try {
									// For status keys, the R.string fields named after the key and
									// after key plus "_CONTENT" supply the title and body. A key
									// without both strings ends the thread here, with no
									// notification.
									filed = R.string.class.getDeclaredField(pushMessDataBean.getLocKey());
									filed2 = R.string.class.getDeclaredField(pushMessDataBean.getLocKey() + "_CONTENT");
									resId = filed.getInt(filed);
									resId2 = filed2.getInt(filed2);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
								String messContent = context.getResources().getString(resId2);
								messContent = messContent + "";
								if (!TextUtils.isEmpty(messContent)) {
									messContent = String.format(messContent, locArg.toArray());
									// The receive_new_message setting is checked only after
									// formatting, so a disabled setting still does the lookup but
									// posts nothing.
									if (!TextUtils.isEmpty(messContent) && receive_new_message) {
										String messTitle = context.getResources().getString(resId);
										showNotification(messTitle, messContent, context, pushMessDataBean);
									}
								}
							}
						}
					}.start();

				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			LogUtil.e("cccid", "clientid:    " + cid);
			// The id is stored even when empty. It is uploaded only when it is non-empty and an
			// areaCode is cached, which serves here as the sign of an account session.
			VelnerenWatchApplication.getInstance().setGeTuiClientId(cid);
			//如果登录状态直接修改账户中的个推信息
			if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(VelnerenWatchApplication.getInstance().getCacheData("areaCode"))){
				updateCid(context,cid);
			}

			break;
		default:
			break;
		}
	}

	// 将CID上传到服务器
	private void updateCid(Context context, String cid) {
		// A local type whose only role is to make JSON.toJSONString produce an object with a
		// single deviceToken property, e.g. {"deviceToken":"<cid>"}.
		class UserBean {
			private String deviceToken;

			public UserBean(String devicetToken) {
				this.deviceToken = devicetToken;
			}

			public String getDeviceToken() {
				return deviceToken;
			}

			public void setDeviceToken(String deviceToken) {
				this.deviceToken = deviceToken;
			}

			@Override
			public String toString() {
				return "UserBean [deviceToken=" + deviceToken + "]";
			}

		}

		UserBean bean = new UserBean(cid);
		// The serialized bean goes under the "user" key alongside the base parameters.
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().putParam("user", JSON.toJSONString(bean)).build();
		HttpRequest.httpCall(context, HttpURLConstant.RequestUrl.USER_INFO, params, new DefaultHttpCallback(null, false) {
			@Override
			public void success(Map<String, Object> data) {
				LogUtil.i("info", "========更新推送CID 成功！=======");
			}

			// Failures are ignored and nothing retries here, so the server keeps its previous id
			// until another upload succeeds.
			@Override
			public void failure(int errorCode) {
			}

		});
	}

	// 消息是否已读
	private boolean hasRead(PushMessDataBean pushMessDataBean) {
		// Only the two chat keys can count as read; any other key returns false. With the "0"
		// default, a chat with no stored updateTime treats every message with a positive time as
		// unread.
		if (pushMessDataBean.getLocKey().equals("DEVICE_MSG")) {
			String lastLoginTime = VelnerenWatchApplication.getInstance().getApplicationContext().getSharedPreferences(pushMessDataBean.getPayload().getDid() + "chatWithBaby", Context.MODE_PRIVATE).getString("updateTime", "0");
			if (pushMessDataBean.getPayload().getTime() <= Long.parseLong(lastLoginTime)) {
				return true;
			}
		} else if (pushMessDataBean.getLocKey().equals("FAMILY_MSG")) {
			String lastLoginTime = VelnerenWatchApplication.getInstance().getApplicationContext().getSharedPreferences(pushMessDataBean.getPayload().getDid() + "chatWithFamily", Context.MODE_PRIVATE).getString("updateTime", "0");
			if (pushMessDataBean.getPayload().getTime() <= Long.parseLong(lastLoginTime)) {
				return true;
			}
		}
		return false;
	}

	// 展示简单通知
	private void showSimpleNotification(String lockey, String content, Context context,String bid) {
		Field filed = null;
		Field filed2 = null;
		int resId = 0;
		int resId2 = 0;
		Log.i("info", "2代");
		Log.i("info", "lockey=" + lockey);
		Log.i("info", "locKeyContent=" + content);
		Log.i("info", "bid=" + bid);
		// This is the same open-chat test as in onReceive. Here a match sends a broadcast carrying
		// bid so that screen can pick up the message, and no notification is posted.
		if (lockey.equals("FAMILY_MSG") && GlobalData.IS_CHATING_WITH_FAMILY && bid.equals(GlobalData.IS_CHATING_BID)) { // 如果是家庭圈消息，并且正在和此宝贝的家人聊天
			Log.i("info", "家庭圈来消息了，正在和此宝贝的家人聊天...");
			Intent intent = new Intent("android.intent.action.FAMILY_MESSAGE_TO_ME");
			intent.putExtra("bid", bid);
			context.sendBroadcast(intent);
		} else if (lockey.equals("DEVICE_MSG") && GlobalData.IS_CHATING_WITH_BABY && bid.equals(GlobalData.IS_CHATING_BID)) { // 是宝贝消息，并且正在和宝贝聊天
			Log.i("info", "宝贝来消息了，正在和此宝贝聊天...");
			Intent intent = new Intent(MessageForBabyActivity.MessageToMeAction);
			intent.putExtra("bid", bid);
			context.sendBroadcast(intent);
		} else {
			Log.i("info", "宝贝来消息了，但是用户不在此宝贝相关聊天界面");
			try {
				// lockey and content name R.string fields whose values become the notification
				// title and body.
				filed = R.string.class.getDeclaredField(lockey);
				filed2 = R.string.class.getDeclaredField(content);
				resId = filed.getInt(filed);
				resId2 = filed2.getInt(filed2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String messTitle = context.getResources().getString(resId);
			String messContent = context.getResources().getString(resId2);
			messContent = messContent + "";
			Bitmap btm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			NotificationCompat.Builder mBuilder =
			new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(messTitle)
					.setContentText(messContent);
			mBuilder.setTicker(messTitle);
			mBuilder.setLargeIcon(btm);
			mBuilder.setAutoCancel(true);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			// The defaults follow the two flags; with both off, no defaults are set and the
			// notification is silent.
			if (receive_new_message_sound && receive_new_message_shake) {
				mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
			} else if (receive_new_message_sound && !receive_new_message_shake) {
				mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			} else if (receive_new_message_shake && !receive_new_message_sound) {
				mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
			
			Intent resultIntent5 = null;
			if(lockey.equals("FAMILY_MSG")){
				resultIntent5 = new Intent(context, ChatWithFamilyActivity.class);
			}else if(lockey.equals("DEVICE_MSG")){
				resultIntent5 = new Intent(context, MessageForBabyActivity.class);
			}
			resultIntent5.putExtra("bid", bid);
			
			// A random request code keeps each PendingIntent separate, and FLAG_CANCEL_CURRENT
			// cancels any earlier one that happens to share the code.
			int requestCode = new SecureRandom().nextInt();
			PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode,
					resultIntent5, PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			// The notification id is the numeric device id, so a newer chat notification from the
			// same device replaces the previous one; bid must parse as an int.
			mNotificationManager.notify(Integer.parseInt(bid), mBuilder.build());
		}
	}

	// 创建通知
	private void showNotification(String messTitle, String messContent, Context context, PushMessDataBean pushMessDataBean) {
		String lockey = pushMessDataBean.getLocKey();
		String bid = pushMessDataBean.getPayload().getDid();
		// Tells listeners that this device has a new status message, sent before the notification
		// is built.
		Intent intent = new Intent();
		intent.putExtra("CurrentBabyId", bid);
		intent.putExtra("HAVE_NEW_MESSAGE", true);
		intent.setAction("com.velneren.watch.intent.action.HAVE_NEW_MESSAGE");
		context.sendBroadcast(intent);
		Bitmap btm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		NotificationCompat.Builder b = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(messTitle).setContentText(messContent);
		b.setTicker(messTitle);
		b.setLargeIcon(btm);
		b.setAutoCancel(true);
		b.setSmallIcon(R.drawable.ic_launcher);
		if (receive_new_message_sound && receive_new_message_shake) {
			b.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		} else if (receive_new_message_sound && !receive_new_message_shake) {
			b.setDefaults(Notification.DEFAULT_SOUND);
		} else if (receive_new_message_shake && !receive_new_message_sound) {
			b.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		// The payload's position, address and time are packed with the title and body into a
		// LocationDataBeans tagged "PUSH", which travels to the opened screen.
		LocationDataBeans bean = new LocationDataBeans("PUSH", bid, pushMessDataBean.getPayload().getLat(), pushMessDataBean.getPayload().getLng(), messTitle, messContent, pushMessDataBean.getPayload().getAddr(), pushMessDataBean.getPayload().getTime());

		// 低电量通知按宝贝固定请求码，便于覆盖同一宝贝的旧通知
		int requestCode = 0;
		if ("POLICE_LOWPOWER".equalsIgnoreCase(lockey)) {
			// For example, bid "25" gives 10025. That number is both the request code and the
			// notification id, so a newer low-power alert for that device replaces the old one,
			// while other keys get random ids and stack.
			requestCode = Integer.parseInt(bid) + 10000;
		} else {
			requestCode = new SecureRandom().nextInt();
		}
		Intent resultIntent = getIntent(context, messTitle);
		resultIntent.putExtra("bid", bid);
		Bundle bundle = new Bundle();
		bundle.putSerializable("LocationDataBeans", bean);
		resultIntent.putExtras(bundle);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code,
		// so a reused low-power code opens with the newest position.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		b.setContentIntent(pendingIntent);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(requestCode, b.build());
	}

	/**
	 * Logged in means a non-empty currentAccount that is not "LOGOUT" in any letter case.
	 */
	private boolean isLogin() {
		String currentAccount =  VelnerenWatchApplication.getInstance().getCacheData("currentAccount");
		if (TextUtils.isEmpty(currentAccount) || "LOGOUT".equalsIgnoreCase(currentAccount)) {
			return false;
		} else {
			return true;
		}
	}

	private Intent getIntent(Context context ,String messageTitle){
		// Routing compares the shown title with localized strings. Invitation and admin-switch
		// titles open the watch list and every other title opens the location map ("0" = AMap).
		if(messageTitle.equalsIgnoreCase(context.getResources().getString(R.string.INVITE_ADD))
				|| messageTitle.equalsIgnoreCase(context.getResources().getString(R.string.INVITE_REMOVE))
				|| messageTitle.equalsIgnoreCase(context.getResources().getString(R.string.SWITCH_DEVICE_ADMIN))){
			return new Intent(context, SwitchBindWatchActivity.class);
		}else{
			// Any title other than those three, including every status title, lands on a map
			// screen chosen by the stored CurrentMap value.
			return new Intent(context, "0".equals(AppConfig.getInstance().getDBValue("CurrentMap"))
					? LocationMapMessActivity_Amap.class : LocationMapMessActivity_Gmap.class);
		}
	}

}
