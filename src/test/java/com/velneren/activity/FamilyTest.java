/*
 * Tests the family member screen opened from the drawer: the member list, invitations by phone
 * with an optional SMS, the refusals of invalid invites, removing a member, and setting the user's
 * own relation to the child. Each test seeds the watch's members straight into the server's record
 * before logging in. It then reads results from the list adapter, the server record, toasts, and
 * the SMS shadow. Dialog and drawer helpers are shared from WatchTest.
 */
package com.velneren.activity;

import static com.velneren.activity.WatchTest.clickPositive;
import static com.velneren.activity.WatchTest.openDrawerRow;
import static com.velneren.activity.WatchTest.waitForWatches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellenor.database.service.FamilyMemberDatabaseService;
import com.velneren.AppTestSupport;
import com.velneren.databeans.FamilyMemberDataBean;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.drawer.fragment.BabyInfoFragment;
import com.velneren.drawer.fragment.FamilyMemberFragment;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest extends AppTestSupport {
	/** The family circle's size limit in the stand-in server. */
	private static final int FAMILY_LIMIT = 10;
	private DrawerMainActivity main;
	private Store.Account mother;

	/** Logs in as the admin of a watch whose family has a joined mother and an invited phone. */
	private ListView openFamily(int extraMembers) throws Exception {
		// The account bound here is the admin and the one that logs in.
		accountWithWatch();
		mother = server.store.addAccount("13800000002", "86", "x", "");
		// The mother has a uid, so she counts as joined.
		watch.members.add(new Store.Member(mother.uid, mother.phone, "妈妈", 1));
		// A member with no uid and an empty relation is only an invited phone.
		watch.members.add(new Store.Member(null, "13800000003", "", 0));
		for (int i = 0; i < extraMembers; i++) {
			// Each extra invite gets a distinct phone, one per digit for counts up to ten.
			watch.members.add(new Store.Member(null, "1370000000" + i, "", 0));
		}
		main = logIn();
		waitForWatches(main, 1);
		FamilyMemberFragment family = openDrawerRow(main, 4, FamilyMemberFragment.class);
		ListView list = (ListView) family.getView().findViewById(R.id.family_mb_list);
		// The list is complete once it shows every member in the server record.
		waitFor(() -> list.getAdapter().getCount() == watch.members.size());
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Types a phone into the invite dialog and presses OK. */
	private void invite(String phone, boolean sms) {
		// The add button opens an invite dialog, and clickPositive presses OK on the latest
		// dialog.
		main.findViewById(R.id.tv_family_add).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_phone)).setText(phone);
		((CheckBox) dialog.findViewById(R.id.cb_send_msg)).setChecked(sms);
		clickPositive();
	}

	@Test
	public void listsTheFamilyWithMeAsAdminAndThePendingInvite() throws Exception {
		ListView list = openFamily(0);
		// The rows come out with the mother at 0, the invited phone at 1 and the logged-in admin
		// at 2.
		View me = list.getAdapter().getView(2, null, list);
		assertEquals("我(宝贝的 爸爸)", text(me, R.id.ItemTitle));
		assertEquals("管理员", text(me, R.id.isadmin));
		assertEquals("宝贝的 妈妈", text(list.getAdapter().getView(0, null, list), R.id.ItemTitle));
		// A pending invite shows its phone followed by the waiting text.
		assertEquals("13800000003 等待接受", text(list.getAdapter().getView(1, null, list), R.id.itemDetail));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_family_add).getVisibility());
		// The three members are also stored locally under the watch's id.
		assertEquals(3, new FamilyMemberDatabaseService(main)
				.getListRecord(FamilyMemberDataBean.class, "BabyId = ?", watch.id).size());
	}

	@Test
	public void invitesByPhoneAndTextsTheInvitation() throws Exception {
		ListView list = openFamily(0);
		invite("13800000009", true);
		// The new invite adds a fourth row once the server accepts it.
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The server appends the new member after the three seeded ones.
		assertEquals("13800000009", watch.members.get(3).phone);
		waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertEquals("13800000009", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		// The SMS text must include the +86 country code hint.
		assertTrue(sms, sms.contains("区号+86"));
	}

	@Test
	public void refusesAnEmptyPhoneMyOwnAndAFullCircle() throws Exception {
		// Seven extras plus the admin, the mother and the invited phone make ten members, so the
		// circle starts full.
		openFamily(FAMILY_LIMIT - 3);
		invite(" ", false);
		// A blank phone is refused locally, so the toast is already shown without waiting.
		assertEquals(main.getString(R.string.Please_enter_the_phone_number), ShadowToast.getTextOfLatestToast());
		invite(PHONE, false);
		// The user's own phone is refused the same way.
		assertEquals(main.getString(R.string.can_not_add_self), ShadowToast.getTextOfLatestToast());
		invite("13800000009", false);
		// The full circle is refused by the server, so the toast comes later and has to be waited
		// for.
		waitFor(() -> main.getString(R.string.family_members_limmit).equals(ShadowToast.getTextOfLatestToast()));
		// The refused invite left the member count at the limit.
		assertEquals(FAMILY_LIMIT, watch.members.size());
	}

	@Test
	public void removesAMemberButNotTheAdmin() throws Exception {
		ListView list = openFamily(0);
		// The latest dialog before the long-press tells whether a new one opened.
		android.app.Dialog shown = ShadowAlertDialog.getLatestDialog();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		// Long-pressing the admin's own row opens no dialog.
		assertSame(shown, ShadowAlertDialog.getLatestDialog());
		// Long-pressing the mother asks for confirmation; OK removes her.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		clickPositive();
		// Two rows remain: the invite and the admin.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(main.getString(R.string.remove_success), ShadowToast.getTextOfLatestToast());
		assertNull(watch.member(mother.uid));
	}

	@Test
	public void setsMyRelationToTheBaby() throws Exception {
		accountWithWatch();
		main = logIn();
		waitForWatches(main, 1);
		// Drawer row 5 opens the child's info screen.
		BabyInfoFragment baby = openDrawerRow(main, 5, BabyInfoFragment.class);
		baby.getView().findViewById(R.id.ianbabys).performClick();
		RelateNameSettingActivity relation = launch(waitForStarted(RelateNameSettingActivity.class));
		// Sending with no relation chosen only shows a toast and keeps the screen open.
		relation.findViewById(R.id.btn_relateName_send).performClick();
		assertEquals(relation.getString(R.string.empty_enter_tips), ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) relation.findViewById(R.id.gv_relation);
		// Choosing grid item 1 saves that relation, and the screen finishes after the server
		// accepts it.
		grid.performItemClick(null, 1, 1);
		waitFor(relation::isFinishing);
		assertEquals("妈妈", watch.member(account.uid).relation);
	}
}
