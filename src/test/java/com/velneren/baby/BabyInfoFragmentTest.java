/*
 * Checks the baby page in the drawer: commands sent to the watch, admin-only shutdown, time sync,
 * unbinding, and the rows that open other screens. openBabyPage, confirm, waitForToast and main
 * come from BabyTestSupport. Each command test reads the first entry of watch.commands in the test
 * server's store, and expects it to be empty when the command is refused.
 */
package com.velneren.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.velneren.activity.BabyContactActivity;
import com.velneren.activity.BabyInfoDetailActivity;
import com.velneren.activity.BabyQRImageActivity;
import com.velneren.activity.RelateNameSettingActivity;
import com.velneren.activity.RewardActivity;
import com.velneren.activity.SwitchBindWatchActivity;
import com.velneren.config.AppConfig;
import com.velneren.drawer.fragment.BabyInfoFragment;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BabyInfoFragmentTest extends BabyTestSupport {

	@Test
	public void findWatchMakesTheWatchRing() throws Exception {
		accountWithWatch();
		BabyInfoFragment page = openBabyPage();
		GridView grid = (GridView) page.getView().findViewById(R.id.some_baby_info_griditem);
		// Grid item 0 is the find-watch action; it needs no confirmation.
		grid.performItemClick(null, 0, 0);
		waitForToast(R.string.listen_watch_music);
		assertEquals("findWatch", watch.commands.get(0));
	}

	@Test
	public void adminShutsTheWatchDown() throws Exception {
		accountWithWatch();
		BabyInfoFragment page = openBabyPage();
		page.getView().findViewById(R.id.remote_shutdown).performClick();
		// Shutdown asks for confirmation before anything is sent.
		confirm();
		waitForToast(R.string.shut_down_ok);
		assertEquals("shutdown", watch.commands.get(0));
	}

	@Test
	public void aFamilyMemberCannotShutTheWatchDown() throws Exception {
		accountWithWatch();
		// Making another account the admin leaves the logged-in user as a plain member.
		watch.adminUid = server.store.addAccount("13800000002", "86", "x", "").uid;
		BabyInfoFragment page = openBabyPage();
		page.getView().findViewById(R.id.remote_shutdown).performClick();
		confirm();
		waitForToast(R.string.not_administrator);
		// A refused shutdown sends no command at all.
		assertTrue(watch.commands.isEmpty());
	}

	@Test
	public void synchronisesTheWatchTime() throws Exception {
		accountWithWatch();
		BabyInfoFragment page = openBabyPage();
		page.getView().findViewById(R.id.syn_watch_time_layout).performClick();
		confirm();
		waitForToast(R.string.syn_watch_time_success);
		// Field 2 of the colon-split command is read as Unix seconds and must be within 60 of now,
		// e.g. 1030 sent against 1000 passes and 1070 fails.
		long now = System.currentTimeMillis() / 1000;
		String[] sent = watch.commands.get(0).split(":");
		assertEquals("syncTime", sent[0]);
		assertTrue(Math.abs(Long.parseLong(sent[2]) - now) < 60);
	}

	@Test
	public void unbindingLeavesTheWatchAndOpensTheWatchList() throws Exception {
		accountWithWatch();
		BabyInfoFragment page = openBabyPage();
		// Waits until the relation name has loaded, so the page is filled before unbinding.
		waitFor(() -> "爸爸".equals(((android.widget.TextView) page.getView().findViewById(R.id.tv_baby_info_relatename)).getText().toString()));
		page.getView().findViewById(R.id.cancel_love).performClick();
		confirm();
		waitForStarted(SwitchBindWatchActivity.class);
		// Unbinding empties the device's members and leaves CurrentBabyId as an empty string.
		assertTrue(watch.members.isEmpty());
		assertEquals("", AppConfig.getInstance().getDBValue("CurrentBabyId"));
	}

	@Test
	public void theDrawerHeadImageOpensTheBabyPage() throws Exception {
		accountWithWatch();
		main = logIn();
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.baby_headimg).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BabyInfoFragment);
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		accountWithWatch();
		BabyInfoFragment page = openBabyPage();
		View v = page.getView();
		// callpackages is expected to be hidden for this account.
		assertEquals(View.GONE, v.findViewById(R.id.callpackages).getVisibility());
		v.findViewById(R.id.baby_info_detail).performClick();
		waitForStarted(BabyInfoDetailActivity.class);
		// The head row opens the same detail screen as the detail row.
		v.findViewById(R.id.baby_info_head).performClick();
		waitForStarted(BabyInfoDetailActivity.class);
		v.findViewById(R.id.ianbabys).performClick();
		waitForStarted(RelateNameSettingActivity.class);
		v.findViewById(R.id.baby_communication).performClick();
		waitForStarted(BabyContactActivity.class);
		GridView grid = (GridView) v.findViewById(R.id.some_baby_info_griditem);
		// Grid item 1 opens the reward screen and item 2 the QR card.
		grid.performItemClick(null, 1, 1);
		waitForStarted(RewardActivity.class);
		grid.performItemClick(null, 2, 2);
		waitForStarted(BabyQRImageActivity.class);
	}
}
