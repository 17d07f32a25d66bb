/*
 * Robolectric tests of the baby page's service screens: watch contacts, goals with flower rewards,
 * and the call plan. Each test seeds an account with a watch, opens the baby page, taps a row and
 * launches the activity that the tap started. It then checks list rows, toasts, the server's baby
 * record and the local BabyDataBean row. The contact helpers share the BabyContactActivity that
 * openContacts stores in contacts, so openContacts must run before that screen's buttons are used.
 */
package com.velneren.baby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.activity.BabyContactActivity;
import com.velneren.activity.CallPackagesActivity;
import com.velneren.activity.PaymentActivity;
import com.velneren.activity.RewardActivity;
import com.velneren.activity.SetGoalAndRewardActivity;
import com.velneren.databeans.BabyDataBean;
import com.velneren.drawer.fragment.BabyInfoFragment;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class BabyServicesTest extends BabyTestSupport {

	private BabyContactActivity contacts;

	private ListView openContacts() throws Exception {
		openBabyPage().getView().findViewById(R.id.baby_communication).performClick();
		contacts = launch(waitForStarted(BabyContactActivity.class));
		return (ListView) contacts.findViewById(R.id.baby_contact);
	}

	/** Fills the add / edit dialog and confirms it. */
	private static void fill(String name, String phone) {
		// The add and edit dialogs share this form, which holds both the name field and the phone
		// field.
		View form = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		((EditText) form.findViewById(R.id.et_phone_no)).setText(phone);
		confirm();
	}

	private static String row(ListView list, int position) {
		// Builds a fresh row from the adapter instead of reading a laid-out child, so it reflects
		// the adapter's current data even before layout. It returns the title and the detail
		// joined by one space, such as a name followed by a number.
		View item = list.getAdapter().getView(position, null, list);
		return ((TextView) item.findViewById(R.id.ItemTitle)).getText() + " " + ((TextView) item.findViewById(R.id.itemDetail)).getText();
	}

	/** Long-presses a contact and picks edit or delete. */
	private static void longPress(ListView list, int position, int choice) {
		// Calls the long-click listener directly, with a null view and the position used as the
		// id. The menu it opens is then the latest alert dialog, and choice is the id of a button
		// inside that menu.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		menu.findViewById(choice).performClick();
	}

	@Test
	public void addsEditsAndDeletesWatchContacts() throws Exception {
		accountWithWatch();
		ListView list = openContacts();
		contacts.findViewById(R.id.add_contact).performClick();
		fill("妈妈", "13900000002");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("妈妈 13900000002", row(list, 0));
		longPress(list, 0, R.id.edit_contact);
		fill("外婆", "13900000003");
		waitFor(() -> row(list, 0).equals("外婆 13900000003"));
		// The edit leaves the count at 1, so the edit replaced the contact instead of adding a
		// second one.
		assertEquals(1, list.getAdapter().getCount());
		longPress(list, 0, R.id.delete_contact);
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void aContactNeedsANameAndANumber() throws Exception {
		accountWithWatch();
		ListView list = openContacts();
		contacts.findViewById(R.id.add_contact).performClick();
		// An empty number is refused with contact_edit_tips, and the list stays empty.
		fill("妈妈", "");
		waitForToast(R.string.contact_edit_tips);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	@Config(shadows = TextToastWithView.class)
	public void setsAGoalAndAwardsFlowers() throws Exception {
		accountWithWatch();
		BabyInfoFragment page = openBabyPage();
		((android.widget.GridView) page.getView().findViewById(R.id.some_baby_info_griditem)).performItemClick(null, 1, 1);
		RewardActivity reward = launch(waitForStarted(RewardActivity.class));
		waitForToast(R.string.please_set_goal);
		reward.findViewById(R.id.bt_reset).performClick();
		// Robolectric only records the started intent. So the intent is peeked and launched here,
		// and the goal screen's result is passed back by receiveResult below.
		Intent request = shadowOf(reward).peekNextStartedActivityForResult().intent;
		SetGoalAndRewardActivity goal = launch(request);
		SeekBar bar = (SeekBar) goal.findViewById(R.id.seekBar);
		// The goal label shows the progress plus one. So setProgress(1) means a goal of 2, which
		// is the flowerCount expected on the server.
		assertEquals(((TextView) goal.findViewById(R.id.tv_goal)).getText().toString(), String.valueOf(bar.getProgress() + 1));
		bar.setProgress(1);
		((EditText) goal.findViewById(R.id.et_reward)).setText("去游乐园");
		goal.findViewById(R.id.bt_ok).performClick();
		shadowOf(reward).receiveResult(request, shadowOf(goal).getResultCode(), shadowOf(goal).getResultIntent());
		waitFor(() -> Integer.valueOf(2).equals(watch.baby.get("flowerCount")));
		assertEquals("去游乐园", watch.baby.get("rewards"));
		TextView have = (TextView) reward.findViewById(R.id.have_goaled);
		// After the first award the screen shows 1, and the local flowerIndex becomes 1.
		reward.findViewById(R.id.bt_reward).performClick();
		waitFor(() -> "1".equals(have.getText().toString()));
		BabyDataBean local = new BindedWatchDatabaseService(reward).getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", watch.id);
		assertEquals(1, local.getFlowerIndex());
		// The second award reaches the goal of 2 and shows make_it. A third tap only shows another
		// toast, and the server's flowerIndex stays at 2.
		reward.findViewById(R.id.bt_reward).performClick();
		waitForToast(R.string.make_it);
		// The toast text may repeat, so the third tap is detected by the toast count rising.
		int shown = ShadowToast.shownToastCount();
		reward.findViewById(R.id.bt_reward).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(2, watch.baby.get("flowerIndex"));
	}

	@Test
	public void showsTheCallPlanAndOpensThePayment() throws Exception {
		accountWithWatch();
		watch.fullPhone = "+6281200000001";
		// Reports 61 voice seconds and 3*1024*1024 data bytes for this watch through the test
		// server's simUse path. The plan screen is expected to show these as 2/100 and 3.0/50.
		new URL(server.baseUrl() + "/standin/simUse?sn=" + watch.sn + "&voiceSeconds=61&dataBytes=" + 3 * 1024 * 1024).openStream().close();
		View row = openBabyPage().getView().findViewById(R.id.callpackages);
		// With the phone number set, the call-plan row must be visible on the baby page.
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		CallPackagesActivity plan = launch(waitForStarted(CallPackagesActivity.class));
		TextView voice = (TextView) plan.findViewById(R.id.tv_voice_value);
		waitFor(() -> "2/100".equals(voice.getText().toString()));
		assertEquals("3.0/50", ((TextView) plan.findViewById(R.id.tv_data_value)).getText().toString());
		plan.findViewById(R.id.buy_voice).performClick();
		waitForStarted(PaymentActivity.class);
	}
}
