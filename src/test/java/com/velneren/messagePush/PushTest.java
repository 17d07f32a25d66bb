/*
 * Tests how the app handles pushes from end to end. Each test logs in, waits until the account's
 * client id has reached the server, and asks the server to queue a push through its endpoint.
 * deliverPushes then feeds the queued messages to the push SDK as bytes. The tests check the
 * notifications that NotificationManager holds, the intents their taps would start, and the app's
 * own reactions: the menu badge, the open chat broadcast, the family chat list, and silence while
 * logged out.
 */
package com.velneren.messagePush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.cysarix.activity.ChatWithFamilyActivity;
import com.cysarix.activity.OriginalImageActivity;
import com.igexin.sdk.PushManager;
import com.velneren.AppTestSupport;
import com.velneren.activity.MessageForBabyActivity;
import com.velneren.activity.MessageNoticeActivity;
import com.velneren.activity.LoginActivity;
import com.velneren.activity.SwitchBindWatchActivity;
import com.velneren.activity.WelcomeActivity;
import com.velneren.databeans.LocationDataBeans;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.map.gmap.LocationMapMessActivity_Gmap;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.server.Store;

/** Pushes (alarms, watch chat, family group) and the Getui client id, as the push receiver joins them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

	@Test
	public void theClientIdReachesTheServerAfterTheFirstLogin() throws Exception {
		accountWithWatch();
		logIn();
		uploadClientId();
		// The id stored on the server must equal the one the SDK reports.
		assertEquals(PushManager.getInstance().getClientid(null), clientId());
	}

	@Test
	public void anAlarmNotifiesMarksTheMenuAndOpensItsMap() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		uploadClientId();
		// Queues a low-power alarm with argument 15 and a position.
		standin("push?sn=" + watch.sn + "&type=POLICE_LOWPOWER&args=15&lat=22.5&lng=113.9&addr=school");
		Notification n = deliverAndWaitForNotification(0);
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.POLICE_LOWPOWER), n.extras.getString(Notification.EXTRA_TITLE));
		// The text is the low-power template filled with the child's name and the 15.
		assertEquals(app.getString(R.string.POLICE_LOWPOWER_CONTENT, "小明", "15"), n.extras.getString(Notification.EXTRA_TEXT));
		ListView menu = (ListView) main.findViewById(R.id.drawer_gridview);
		// The getChildCount guard lets the poll wait until drawer row 2 exists, then for its
		// new-message dot.
		waitFor(() -> menu.getChildCount() > 2
				&& menu.getChildAt(2).findViewById(R.id.new_mess_tips).getVisibility() == View.VISIBLE);
		// The notification's PendingIntent keeps the intent a tap would start.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LocationMapMessActivity_Gmap.class.getName(), tap.getComponent().getClassName());
		// The tap opens the Google location screen with the alarm's child id, latitude and title
		// in a LocationDataBeans extra.
		LocationDataBeans bean = (LocationDataBeans) tap.getSerializableExtra("LocationDataBeans");
		assertEquals(watch.id, bean.getBabyId());
		assertEquals(22.5, bean.getLatitude(), 0);
		assertEquals(app.getString(R.string.POLICE_LOWPOWER), bean.getMessTitle());
	}

	@Test
	public void anInvitationOpensTheWatchList() throws Exception {
		accountWithWatch();
		logIn();
		uploadClientId();
		// An invitation notification opens the watch-binding list.
		standin("push?sn=" + watch.sn + "&type=INVITE_ADD");
		Notification n = deliverAndWaitForNotification(0);
		assertEquals(SwitchBindWatchActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aWatchMessageNotifiesWithTheNoticeSettingsOrReachesTheOpenChat() throws Exception {
		accountWithWatch();
		logIn();
		uploadClientId();
		MessageNoticeActivity notice = Robolectric.buildActivity(MessageNoticeActivity.class).setup().get();
		((CompoundButton) notice.findViewById(R.id.swth_voice)).setChecked(true);
		standin("push?sn=" + watch.sn + "&type=DEVICE_MSG");
		Notification n = deliverAndWaitForNotification(0);
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageForBabyActivity.class.getName(), tap.getComponent().getClassName());
		// Opening the chat screen changes how the next watch message is handled.
		launch(tap);
		standin("push?sn=" + watch.sn + "&type=DEVICE_MSG");
		deliverPushes();
		Intent toChat = new Intent(MessageForBabyActivity.MessageToMeAction);
		// While chat is open, the second message is broadcast as MessageToMeAction with the watch
		// id as "bid".
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> toChat.getAction().equals(i.getAction()) && watch.id.equals(i.getStringExtra("bid"))));
		// A receiver is registered for that action.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(toChat).isEmpty());
		// No new notification is added, so the count stays at 1.
		assertEquals(1, notifications().size());
	}

	@Test
	public void theFamilyGroupChat() throws Exception {
		accountWithWatch();
		// A second account bound to the same watch, whose family message is the push.
		Store.Account mum = server.store.addAccount("13800000002", "86", "x", "");
		server.store.bind(watch, mum, "妈妈");
		logIn();
		uploadClientId();
		standin("family?sn=" + watch.sn + "&phone=" + mum.phone + "&text=dinner%20time");
		Notification n = deliverAndWaitForNotification(0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.FAMILY_MSG), n.extras.getString(Notification.EXTRA_TITLE));
		// Tapping the family notification opens the group chat, which loads that one message.
		ChatWithFamilyActivity chat = launch(shadowOf(n.contentIntent).getSavedIntent());
		ListView list = (ListView) chat.findViewById(R.id.lv_family_chat);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// 正在看家庭圈时来的消息直接进来, 不再通知 (推送按秒比较已读时间)
		Thread.sleep(1100);
		standin("family?sn=" + watch.sn + "&phone=" + mum.phone + "&image=1");
		deliverPushes();
		// The image message joins the open list instead of notifying, so the count stays at 1.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(1, notifications().size());
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_content).performClick();
		Intent picture = waitForStarted(OriginalImageActivity.class);
		// Tapping the image opens the full-size view with a png url, which the test checks loads a
		// drawable.
		assertTrue(picture.getStringExtra("url").endsWith(".png"));
		ImageView original = (ImageView) launch(picture).findViewById(R.id.iv_original_image);
		waitFor(() -> original.getDrawable() != null);

		EditText input = (EditText) chat.findViewById(R.id.et_family_chat);
		// A message of only spaces is refused with a toast.
		input.setText("  ");
		chat.findViewById(R.id.bt_family_send).performClick();
		assertEquals(chat.getString(R.string.can_not_send_empty_message), ShadowToast.getTextOfLatestToast());
		input.setText("on my way");
		chat.findViewById(R.id.bt_family_send).performClick();
		// The parent's own message is appended as the third row.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View mine = list.getAdapter().getView(2, null, list);
		assertEquals("on my way", ((TextView) mine.findViewById(R.id.tv_content)).getText().toString());
		// Sending one's own message queues no push for this client.
		assertTrue(server.store.takePushes(PushManager.getInstance().getClientid(null)).isEmpty());
	}

	@Test
	public void pushesWhileLoggedOutAreIgnored() throws Exception {
		accountWithWatch();
		// Marks the app as logged out before the welcome screen starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit()
				.putString("loginPhone", "LOGOUT").commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitForStarted(LoginActivity.class);
		// 上次登录时上传过 ClientID, 服务器照样推送
		account.clientId = PushManager.getInstance().getClientid(null);
		// The SDK's feedback count before delivery; the count must not change.
		int receipts = PushManager.getInstance().getFeedback().size();
		standin("push?sn=" + watch.sn + "&type=SOS_POLICE");
		deliverPushes();
		shadowOf(Looper.getMainLooper()).idle();
		// No receipt was sent back and no notification was shown.
		assertEquals(receipts, PushManager.getInstance().getFeedback().size());
		assertTrue(notifications().isEmpty());
	}

	/** The login hands the push SDK's client id over again, which the receiver uploads. */
	private void uploadClientId() {
		// Polls until the login has sent the SDK's id to the server.
		waitFor(() -> clientId() != null);
	}

	private String clientId() {
		// Locking server.store means the read sees a value that another thread wrote while holding
		// the same lock.
		synchronized (server.store) {
			return account.clientId;
		}
	}

	private void standin(String path) throws Exception {
		// Opening the stream sends the GET to the server's endpoint; the reply is discarded.
		new URL(server.baseUrl() + "/standin/" + path).openStream().close();
	}

	/** Hands the server's pushes for this app's client id to the push SDK, as Getui would. */
	private void deliverPushes() {
		// Takes the messages queued for this client id and passes each one to the SDK as UTF-8
		// bytes.
		for (String message : server.store.takePushes(PushManager.getInstance().getClientid(null))) {
			PushManager.getInstance().push(message.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * shown is the zero-based index of the expected notification; the method waits until more than
	 * that many exist, then returns that one.
	 */
	private Notification deliverAndWaitForNotification(int shown) {
		deliverPushes();
		waitFor(() -> notifications().size() > shown);
		return notifications().get(shown);
	}

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow NotificationManager returns every notification posted so far.
		return shadowOf(nm).getAllNotifications();
	}
}
