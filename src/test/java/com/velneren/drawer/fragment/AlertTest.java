/*
 * Robolectric tests of the alert lists: the drawer's alert fragment, the message-centre fragment
 * and activity, and the SMS tab. Alerts are raised on the test server through raise, and a
 * simulated pull reloads the list. The tests then check row texts, the map screen an alert opens,
 * and the unread mark on drawer row 2. In these lists the adapter count runs two above the number
 * of alerts, and position 1 holds the newest alert. For example, one alert gives 3 rows, and a
 * second makes 4 with the new alert at position 1.
 */
package com.velneren.drawer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneren.activity.MessageCenterActivity;
import com.velneren.activity.PushMessageMultiOperationActivity;
import com.velneren.config.AppConfig;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.map.amap.LocationMapMessActivity_Amap;
import com.velneren.map.gmap.LocationMapMessActivity_Gmap;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertTest extends AreaTestSupport {
	/**
	 * The expected detail text of a low-power alert raised with the argument 15, as shown in the
	 * drawer's lists.
	 */
	private static final String LOW_POWER = "小明 的手表电量只剩 15%，请及时充电。";

	@Test
	public void alertListRefreshesOpensAnAlertOnTheMapAndClearsTheBadge() throws Exception {
		accountWithWatch();
		raise("POLICE_LOWPOWER", "15");
		DrawerMainActivity main = logIn();
		PushMessageFragment alerts = openRow(main, 2, PushMessageFragment.class);
		PullToRefreshListView pull = (PullToRefreshListView) alerts.getView().findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// Both the alert row and the unread mark must appear before any check.
		waitFor(() -> list.getAdapter().getCount() == 3 && badgeShown(main));
		assertEquals(LOW_POWER, text(list, 1, R.id.ItemDetail));

		// alerts are timed in seconds and the list asks for those after the newest it holds: the next one comes a second later
		long second = System.currentTimeMillis() / 1000;
		waitFor(() -> System.currentTimeMillis() / 1000 > second);
		raise("SOS_POLICE", "");
		// pull waits for any refresh in progress to end before dragging, so this reload is a new
		// one.
		pull(pull);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The SOS alert is now newest, so it sits at position 1 and its title is numbered 1.
		assertEquals("1. SOS求救", text(list, 1, R.id.ItemTitle));
		assertEquals("小明 按下了SOS求救键，请尽快联系！", text(list, 1, R.id.ItemDetail));

		// Position 2 is now the low-power alert. With CurrentMap not set here, the Google map
		// screen opens.
		list.performItemClick(list.getChildAt(2), 2, 0);
		LocationMapMessActivity_Gmap map = launch(waitForStarted(LocationMapMessActivity_Gmap.class));
		assertEquals("低电量提醒", map.getTitle());
		assertEquals(LOW_POWER, ((TextView) map.findViewById(R.id.mess_detail)).getText().toString());
		// The shown address keeps a leading space before the text sent by raise.
		assertEquals(" 深圳市福田区", ((TextView) map.findViewById(R.id.address)).getText().toString());
		GoogleMap[] gmap = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.gmap)).getMapAsync(m -> gmap[0] = m);
		waitFor(() -> gmap[0] != null && gmap[0].getMarkers().size() == 1);
		// The marker sits at the latitude that raise sent, 22.5431, within 1e-6.
		assertEquals(22.5431, gmap[0].getMarkers().get(0).getPosition().latitude, 1e-6);
		// The mark stays because the SOS alert is still unread. Opening the SOS alert at position
		// 1 clears the mark.
		assertTrue(badgeShown(main));

		list.performItemClick(list.getChildAt(1), 1, 0);
		waitFor(() -> !badgeShown(main));
	}

	@Test
	public void longPressSelectsMarksReadAndDeletesKeepingTheBadgeForUnreadOnes() throws Exception {
		accountWithWatch();
		raise("POLICE_LOWPOWER", "15");
		raise("POLICE_TAKE_OUT", "");
		raise("IN_SAFE_AREA", "学校");
		DrawerMainActivity main = logIn();
		PushMessageFragment alerts = openRow(main, 2, PushMessageFragment.class);
		ListView list = ((PullToRefreshListView) alerts.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Three alerts give 5 rows.
		waitFor(() -> list.getAdapter().getCount() == 5 && badgeShown(main));

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		Intent started = waitForStarted(PushMessageMultiOperationActivity.class);
		// List position 1 arrives as index 0, matching the two-row offset of the adapter count.
		assertEquals(0, started.getIntExtra("checkedPosition", -1));
		PushMessageMultiOperationActivity multi = launch(started);
		ListView rows = (ListView) multi.findViewById(R.id.lv_message_operation);
		TextView delete = (TextView) multi.findViewById(R.id.tv_delete);
		// The long-pressed alert starts selected, so the delete label counts 1.
		assertEquals("删除(1)", delete.getText().toString());
		multi.findViewById(R.id.tv_markread).performClick();
		delete.performClick();
		// Marking read and then deleting the selected alert leaves 2 rows. Both remaining alerts
		// are still unread, so the mark stays.
		assertEquals(2, rows.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(badgeShown(main));

		// The options menu is built by hand. After its action_delete item, marking read clears the
		// mark and delete finishes the screen, so that action covered both remaining alerts.
		RoboMenu menu = new RoboMenu(multi);
		multi.onCreateOptionsMenu(menu);
		multi.onOptionsItemSelected(menu.findItem(R.id.action_delete));
		multi.findViewById(R.id.tv_markread).performClick();
		waitFor(() -> !badgeShown(main));
		delete.performClick();
		assertTrue(multi.isFinishing());
	}

	@Test
	public void messageCentreFetchesAgainAfterAnEmptyAnswer() throws Exception {
		accountWithWatch();
		logIn();
		// With the Message flag, the main screen shows MessageCentreFragment. With no alerts yet,
		// the first fetch ends in the no-new-messages toast.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerMainActivity.class).putExtra("Flag", "Message");
		ActivityController<DrawerMainActivity> controller = Robolectric.buildActivity(DrawerMainActivity.class, intent).setup();
		DrawerMainActivity main = controller.get();
		waitFor(() -> "没有新消息".equals(ShadowToast.getTextOfLatestToast()));
		MessageCentreFragment centre = (MessageCentreFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		PullToRefreshListView pull = (PullToRefreshListView) centre.getView().findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();

		// An alert raised after that empty answer must arrive on the next pull, giving 3 rows.
		raise("OUT_SAFE_AREA", "学校");
		pull(pull);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("小明 离开了安全区域“学校”。", text(list, 1, R.id.ItemDetail));
		// CurrentMap is set to 0 and flushed before the tap, so this alert opens the AMap screen
		// instead of the Google one.
		AppConfig.getInstance().setDBValue("CurrentMap", "0").flush();
		list.performItemClick(list.getChildAt(1), 1, 0);
		LocationMapMessActivity_Amap map = launch(waitForStarted(LocationMapMessActivity_Amap.class));
		assertEquals("离开安全区域", map.getTitle());
		assertEquals(" 深圳市福田区", ((TextView) map.findViewById(R.id.address)).getText().toString());
		AMap amap = ((MapView) map.findViewById(R.id.a_map)).getMap();
		waitFor(() -> amap.getMapScreenMarkers().size() == 1);
		assertEquals(22.5431, amap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
		// 切到后台时主页面保存状态（实时定位页从没加进来）
		controller.pause().saveInstanceState(new Bundle()).stop();
	}

	@Test
	public void messageCenterActivityFillsTheValueAndDoesNotRepeatAlerts() throws Exception {
		accountWithWatch();
		raise("POLICE_LOWPOWER", "15");
		logIn();
		ActivityController<MessageCenterActivity> controller = Robolectric.buildActivity(MessageCenterActivity.class).setup();
		ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// This activity names the baby as 宝贝 instead of using the seeded nickname.
		assertEquals("宝贝 的手表电量只剩 15%，请及时充电。", text(list, 1, R.id.ItemDetail));

		// Pausing and resuming fetches again. The answer is empty, so the toast shows and the
		// listed alert is not added a second time.
		controller.pause().resume();
		waitFor(() -> "没有新消息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void smsTabSendsTheTextToTheWatch() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		MessageCenterFragment2 centre = new MessageCenterFragment2();
		// The fragment is put in place through switchContent with index 2, and the test waits for
		// its view to exist.
		main.switchContent(centre, 2);
		waitFor(() -> centre.getView() != null);
		centre.getView().findViewById(R.id.tv_tab_2).performClick();
		ViewPager pager = (ViewPager) centre.getView().findViewById(R.id.vPager);
		// Tab 2 selects pager page 1, the SMS page.
		assertEquals(1, pager.getCurrentItem());
		SMSFragment sms = (SMSFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
		waitFor(() -> sms.getView() != null);
		((EditText) sms.getView().findViewById(R.id.et_sms)).setText("早点回家");
		sms.getView().findViewById(R.id.bt_send).performClick();
		ListView list = (ListView) sms.getView().findViewById(R.id.lv_sms);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("早点回家", text(list, 0, R.id.tv_content));
		// The watch receives the text as exactly one sms command.
		assertEquals("[sms:早点回家]", watch.commands.toString());

		// Clearing the watch's members leaves it unbound. The next send is refused with a toast,
		// and the list keeps its single row.
		watch.members.clear();
		((EditText) sms.getView().findViewById(R.id.et_sms)).setText("再见");
		sms.getView().findViewById(R.id.bt_send).performClick();
		waitFor(() -> "短信发送失败,该手表已解除绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
	}
}
