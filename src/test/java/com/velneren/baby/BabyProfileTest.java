/*
 * Robolectric tests of the baby profile screen. Each test seeds an account with a watch, reaches
 * BabyInfoDetailActivity from the baby page or straight after binding, and edits fields through
 * their dialogs. It then checks the server's baby record and the local BabyDataBean row found by
 * the watch id. The head-image test answers the gallery pick and the crop request by hand, using
 * next and receiveResult.
 */
package com.velneren.baby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.activity.BabyInfoDetailActivity;
import com.velneren.activity.BaseActivity;
import com.velneren.activity.HeadImgSetActivity;
import com.velneren.databeans.BabyDataBean;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class BabyProfileTest extends BabyTestSupport {

	/**
	 * Taps the detail row on the baby page and launches the activity that the tap queued.
	 */
	private BabyInfoDetailActivity openDetail() throws Exception {
		openBabyPage().getView().findViewById(R.id.baby_info_detail).performClick();
		return launch(waitForStarted(BabyInfoDetailActivity.class));
	}

	/**
	 * The row's dialog view is the EditText itself, so the text is set on it directly. confirm
	 * then presses the positive button and runs the main looper, so the entry is handled before
	 * the next step.
	 */
	private static void enter(BabyInfoDetailActivity detail, int row, String text) {
		detail.findViewById(row).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		confirm();
	}

	@Test
	public void adminEditsTheProfile() throws Exception {
		accountWithWatch();
		BabyInfoDetailActivity detail = openDetail();
		enter(detail, R.id.lot_nickname, "小红");
		enter(detail, R.id.lot_height, "120");
		// 点了另一个年级又取消：年级不变
		detail.findViewById(R.id.lot_grade).performClick();
		AlertDialog grades = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(grades).clickOnItem(3);
		grades.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		detail.onBackPressed();
		// Only the nickname is waited for. Once it is on the server, height and grade are read
		// from the same record without waiting.
		waitFor(() -> "小红".equals(watch.baby.get("nickName")));
		// The height typed as the text 120 is expected back as the number 120.0, with zero
		// tolerance.
		assertEquals(120.0, ((Number) watch.baby.get("bodyHeight")).doubleValue(), 0);
		assertEquals(0, ((Number) watch.baby.get("grade")).intValue());
		waitFor(() -> "小红".equals(new BindedWatchDatabaseService(detail).getSingleRecord(BabyDataBean.class,
				"bindWatchBabyId=?", watch.id).getBabyLikeName()));
	}

	@Test
	public void refusedValuesAreNotShown() throws Exception {
		accountWithWatch();
		BabyInfoDetailActivity detail = openDetail();
		TextView height = (TextView) detail.findViewById(R.id.tv_height);
		// This is read before any refused entry, so the final assertion shows that none of those
		// entries reached the screen.
		String before = height.getText().toString();
		// Each refused entry is answered by its own toast. Each toast is awaited before the next
		// entry, because waitForToast looks only at the latest toast.
		enter(detail, R.id.lot_height, "200");
		waitForToast(R.string.height_range);
		enter(detail, R.id.lot_weight, "10");
		waitForToast(R.string.weight_range);
		enter(detail, R.id.lot_nickname, " ");
		waitForToast(R.string.empty_enter_tips);
		assertEquals(before, height.getText().toString());
		assertEquals("小明", ((TextView) detail.findViewById(R.id.tv_nickname)).getText().toString());
	}

	@Test
	public void afterBindingTheBabyIsNamedAndTheAppStarts() throws Exception {
		accountWithWatch();
		logIn();
		// 绑定手表后 AddWatchActivity 留下 bid 和 fromBind，然后打开宝贝资料
		BaseActivity.putValue("fromBind", "1");
		// Started with a plain intent and no extras, as happens right after binding, instead of
		// through the baby page.
		BabyInfoDetailActivity detail = launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BabyInfoDetailActivity.class));
		enter(detail, R.id.lot_nickname, "豆豆");
		detail.findViewById(R.id.btn_start_use).performClick();
		waitForStarted(DrawerMainActivity.class);
		waitFor(() -> "豆豆".equals(watch.baby.get("nickName")));
	}

	@Test
	public void choosesAndUploadsTheHeadImage() throws Exception {
		accountWithWatch();
		BabyInfoDetailActivity detail = openDetail();
		detail.findViewById(R.id.lot_head_image).performClick();
		HeadImgSetActivity head = launch(waitForStarted(HeadImgSetActivity.class));
		head.findViewById(R.id.head_from_gallery).performClick();
		// 平台的相册选出一张图片，裁剪程序把结果写到 EXTRA_OUTPUT 并带回缩略图
		Intent pick = next(head, Intent.ACTION_PICK);
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = next(head, "com.android.camera.action.CROP");
		Bitmap cropped = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
		// The crop intent carries a file URI in EXTRA_OUTPUT. The test writes eight fixed bytes to
		// that path, acting as the crop program's output.
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] image = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, 4 };
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(image);
		}
		// The thumbnail handed back is a blank 350x350 bitmap. The uploaded image checked below
		// must match the file's bytes, not this bitmap.
		shadowOf(head).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		head.findViewById(R.id.save_img_set).performClick();
		waitFor(head::isFinishing);
		String url = (String) watch.baby.get("headImage");
		BabyDataBean local = new BindedWatchDatabaseService(detail).getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", watch.id);
		assertEquals(url, local.getHeadImage());
		// Downloading the stored URL must return exactly the eight bytes written to the crop
		// output.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(image, in.readAllBytes());
		}
	}

	/**
	 * Waits until the activity has queued a start for result, removes that intent and checks its
	 * action, so successive calls see successive requests.
	 */
	private static Intent next(Activity activity, String action) {
		ShadowActivity shadow = shadowOf(activity);
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		Intent intent = shadow.getNextStartedActivityForResult().intent;
		assertEquals(action, intent.getAction());
		return intent;
	}
}
