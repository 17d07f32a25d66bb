/*
 * Tests the watch list and binding under Robolectric. It covers switching between bound watches,
 * having no watch, binding a scanned watch, the server's binding rules, and the QR card. Tests
 * arrange devices, accounts and members in the test server's store and log in. They then drive
 * SwitchBindWatchActivity, AddWatchActivity and the baby page in the drawer. Results are read back
 * from the store, AppConfig, BaseActivity values and started intents.
 */
package com.velneren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.network.http.Md5;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.AppTestSupport;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.drawer.fragment.BabyInfoFragment;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class WatchTest extends AppTestSupport {

	/** Waits until the main screen has stored the account's watches (DEVICE_LIST). */
	static void waitForWatches(DrawerMainActivity main, int count) {
		// Counts BabyDataBean rows in the local database with no filter; the count must match
		// exactly, so extra rows keep it waiting.
		BindedWatchDatabaseService watches = new BindedWatchDatabaseService(main);
		waitFor(() -> watches.getListRecord(BabyDataBean.class, null).size() == count);
	}

	/** Opens a row of the drawer menu and returns the content it shows. */
	static <T extends Fragment> T openDrawerRow(DrawerMainActivity main, int row, Class<T> content) {
		// The menu fragment must already be attached to menu_frame, or getView is called on null.
		ListView rows = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
				.findViewById(R.id.drawer_gridview);
		// With a null view, row serves as both position and id; positions start at 0, so row 5 is
		// the sixth row.
		rows.performItemClick(null, row, row);
		// The click swaps the content fragment later, so the test waits until content_frame holds
		// the requested type before casting.
		waitFor(() -> content.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
		return content.cast(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
	}

	/** Presses the OK button of the dialog on screen (its listener runs through the main looper). */
	static void clickPositive() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void switchesTheCurrentWatch() throws Exception {
		accountWithWatch();
		// The second device gets a nickname, a head image URL served by the test server as 3
		// bytes, and a binding to the account, so login sees two watches.
		Store.Device second = server.store.addDevice("860000000000002", "+8613900000002");
		second.baby.put("nickName", "小红");
		second.baby.put("headImage", server.baseUrl() + "/head/2.png");
		server.store.files.put("/head/2.png", new Store.Binary("image/png", new byte[] { 1, 2, 3 }));
		server.store.bind(second, account, "爸爸");
		DrawerMainActivity main = logIn();
		waitForWatches(main, 2);
		main.findViewById(R.id.baby_switch).performClick();
		SwitchBindWatchActivity switcher = launch(waitForStarted(SwitchBindWatchActivity.class));
		ListView list = (ListView) switcher.findViewById(R.id.bindwatch_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Builds row 1 straight from the adapter to read its labels; the detail shows the serial
		// after an SN: prefix.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小红", ((TextView) row.findViewById(R.id.ItemTitle)).getText().toString());
		assertEquals("SN:860000000000002", ((TextView) row.findViewById(R.id.itemDetail)).getText().toString());
		// 头像存到外部存储，地图页从那里读
		waitFor(() -> new File(Environment.getExternalStorageDirectory(), second.id).length() == 3);

		// Clicking row 1 asks for confirmation, and only after OK does the second device become
		// current.
		list.performItemClick(null, 1, 1);
		clickPositive();
		// The chosen device's id must reach both the database config and BaseActivity's bid.
		assertEquals(second.id, AppConfig.getInstance().getDBValue("CurrentBabyId"));
		assertEquals(second.id, BaseActivity.getValue("bid"));
		assertTrue(switcher.isFinishing());
	}

	@Test
	public void withNoWatchBackOffersToLogOut() throws Exception {
		// An account with no bound watch.
		server.store.addAccount(PHONE, "86", Md5.GetCodeMd5(PASSWORD), "");
		DrawerMainActivity main = logIn();
		// With no watch, login opens the watch list directly.
		SwitchBindWatchActivity switcher = launch(waitForStarted(SwitchBindWatchActivity.class));
		// Back is sent through onKeyDown; the screen stays open and shows a dialog instead of
		// finishing.
		switcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(switcher.isFinishing());
		clickPositive();
		// Confirming logs out by writing LOGOUT as loginPhone, after which the main screen
		// finishes and the splash screen starts.
		assertEquals("LOGOUT", AppConfig.getInstance().getFileValue("loginPhone"));
		waitFor(main::isFinishing);
		assertNotNull(waitForStarted(WelcomeActivity.class));
	}

	@Test
	public void bindsAScannedWatchAndMakesItsAdmin() throws Exception {
		Store.Account me = server.store.addAccount(PHONE, "86", Md5.GetCodeMd5(PASSWORD), "");
		// A device that is not bound yet and has no phone number.
		Store.Device fresh = server.store.addDevice("860000000000007", "");
		logIn();
		SwitchBindWatchActivity switcher = launch(waitForStarted(SwitchBindWatchActivity.class));
		switcher.findViewById(R.id.add_new_watch).performClick();
		waitForStarted(CaptureActivity.class);
		// 扫描页解出二维码后，带着 qrString 打开添加手表页
		AddWatchActivity add = launch(new Intent(switcher, AddWatchActivity.class).putExtra("qrString", fresh.sn));
		assertEquals(fresh.sn, ((EditText) add.findViewById(R.id.et_deviceNo)).getText().toString());
		((EditText) add.findViewById(R.id.et_watch_sim_number)).setText("13900000007");
		// Binds with the scanned serial and the typed SIM number.
		add.findViewById(R.id.btn_bindWatch).performClick();

		waitForStarted(BabyInfoDetailActivity.class);
		// The first account to bind a device becomes its admin, and the SIM is stored with the
		// country code, e.g. 13900000007 becomes +8613900000007.
		assertEquals(me.uid, fresh.adminUid);
		assertEquals("+8613900000007", fresh.fullPhone);
		assertEquals(fresh.id, AppConfig.getInstance().getDBValue("CurrentBabyId"));
		// fromBind is "1" after a fresh bind, and the new device is the current baby.
		assertEquals("1", BaseActivity.getValue("fromBind"));
		// 刚绑定的手表本地还没有号码，二维码名片照样打开
		BabyQRImageActivity card = launch(new Intent(add, BabyQRImageActivity.class));
		assertEquals("设备号:" + fresh.sn, ((TextView) card.findViewById(R.id.tv_device_no)).getText().toString());
	}

	@Test
	public void bindingNeedsAKnownWatchAndAnInvitation() throws Exception {
		accountWithWatch();
		// The other account binds taken first, so it is that device's admin.
		Store.Account other = server.store.addAccount("13800000002", "86", "x", "");
		Store.Device taken = server.store.addDevice("860000000000008", "");
		server.store.bind(taken, other, "妈妈");
		DrawerMainActivity main = logIn();
		// 扫到的不是手表的二维码：服务器不认识这个设备号
		AddWatchActivity add = launch(new Intent(main, AddWatchActivity.class).putExtra("qrString", "869999999999999"));
		EditText deviceNo = (EditText) add.findViewById(R.id.et_deviceNo);
		// With no SIM number the check fails on the device, so the toast is asserted at once.
		add.findViewById(R.id.btn_bindWatch).performClick();
		assertEquals(add.getString(R.string.please_input_sim), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_watch_sim_number)).setText("13900000008");
		add.findViewById(R.id.btn_bindWatch).performClick();
		// The server does not know this serial and refuses it with error_105.
		waitFor(() -> add.getString(R.string.error_105).equals(ShadowToast.getTextOfLatestToast()));

		// A device bound by another account, with no invitation, is refused with error_106 and the
		// account keeps its one device.
		deviceNo.setText(taken.sn);
		add.findViewById(R.id.btn_bindWatch).performClick();
		waitFor(() -> add.getString(R.string.error_106).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.devicesOf(account).size());

		// 管理员邀请了我的手机号之后，我就能绑定这块手表
		taken.members.add(new Store.Member(null, PHONE, "", 0));
		// Once a member entry with this phone exists, the same click binds; the account then has
		// two devices and the admin stays the other account.
		add.findViewById(R.id.btn_bindWatch).performClick();
		waitForStarted(BabyInfoDetailActivity.class);
		assertEquals(2, server.store.devicesOf(account).size());
		assertEquals(other.uid, taken.adminUid);
	}

	@Test
	public void qrCardShowsTheCurrentWatch() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		waitForWatches(main, 1);
		// Row 5 of the drawer list is expected to open BabyInfoFragment.
		BabyInfoFragment baby = openDrawerRow(main, 5, BabyInfoFragment.class);
		GridView grid = (GridView) baby.getView().findViewById(R.id.some_baby_info_griditem);
		// Grid item 2 opens the QR card.
		grid.performItemClick(null, 2, 2);
		BabyQRImageActivity card = launch(waitForStarted(BabyQRImageActivity.class));

		// The SIM number is shown with a space after the country code.
		assertEquals("手表号码:+86 13900000001", ((TextView) card.findViewById(R.id.tv_sim)).getText().toString());
		assertEquals("设备号:" + watch.sn, ((TextView) card.findViewById(R.id.tv_device_no)).getText().toString());
		// Reads the shown bitmap's pixels and decodes them with ZXing's QR reader; the encoded
		// text must be exactly the device serial.
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qrimage)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals(watch.sn, new QRCodeReader().decode(binary).getText());
	}
}
