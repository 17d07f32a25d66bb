/*
 * Drives the profile editor screens and two simple screens under Robolectric. Each test starts its
 * activity in a logged-in session with at most one string extra, then asserts what the screen
 * shows or hands back. The helper start prepares the account and login before building the
 * activity. assertResult checks how an editor exits: it is finishing, it has the expected result
 * code, and it returns the expected string extra.
 */
package com.cysarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.velneren.AppTestSupport;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Version C's small screens: the profile editors (nickname, gender, signature), how to add a watch, the tips page. */
@RunWith(RobolectricTestRunner.class)
public class CScreensTest extends AppTestSupport {

	@Test
	public void theNicknameIsEditedAndReturned() throws Exception {
		// The nickname extra prefills the field, as the next assertion shows.
		ModifyUserNicknameActivity edit = start(ModifyUserNicknameActivity.class, "nickname", "老王");
		EditText nickname = (EditText) edit.findViewById(R.id.et_nickname);
		assertEquals("老王", nickname.getText().toString());
		// The clear button empties the field so that OK can be tested on blank input.
		edit.findViewById(R.id.iv_cancel).performClick();
		assertEquals("", nickname.getText().toString());
		shadowOf(edit).clickMenuItem(R.id.ok);
		assertEquals(edit.getString(R.string.please_enter_nickname), ShadowToast.getTextOfLatestToast());
		// Blank input must keep the editor open and show a prompt instead of returning.
		assertFalse(edit.isFinishing());
		// The added spaces show that the returned nickname is trimmed.
		nickname.setText(" 小王 ");
		shadowOf(edit).clickMenuItem(R.id.ok);
		// 104 is the result code this editor returns with a new nickname.
		assertResult(edit, 104, "nicknameNew", "小王");
	}

	@Test
	public void theGenderIsShownAndTheOtherOneReturned() throws Exception {
		// Gender code "0" marks the man row. Tapping the woman row returns "1" at once with code
		// 105, without an OK step.
		ModifyUserGenderActivity edit = start(ModifyUserGenderActivity.class, "gender", "0");
		assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_man_selected).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.iv_woman_selected).getVisibility());
		edit.findViewById(R.id.layout_woman).performClick();
		assertResult(edit, 105, "genderNew", "1");
	}

	@Test
	public void aChangedSignatureIsSavedWhenLeaving() throws Exception {
		ModifyUserSignatureActivity edit = start(ModifyUserSignatureActivity.class, "signature", "hi");
		TextView count = (TextView) edit.findViewById(R.id.tv_count);
		// The counter shows the current length over a limit of 80.
		assertEquals("2/80", count.getText().toString());
		((EditText) edit.findViewById(R.id.et_signature)).setText("  hello world ");
		// The raw text is 14 characters, but the counter reads 11, the length of hello world after
		// trimming.
		assertEquals("11/80", count.getText().toString());
		// Leaving through home with an unsaved change must ask before it discards anything.
		shadowOf(edit).clickMenuItem(android.R.id.home);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(edit.getString(R.string.is_save_has_modify_information),
				((TextView) ask.findViewById(R.id.content)).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the positive button runs before the result is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertResult(edit, 112, "signatureNew", "hello world");
	}

	@Test
	public void howToAddLeadsToTheScanner() throws Exception {
		// A null key means no extra is added to the intent.
		HowToAddActivity how = start(HowToAddActivity.class, null, null);
		how.findViewById(R.id.bt_start_add).performClick();
		assertNotNull(waitForStarted(CaptureActivity.class));
		// The menu action must open the same scanner as the button.
		shadowOf(how).clickMenuItem(R.id.action_settings);
		assertNotNull(waitForStarted(CaptureActivity.class));
	}

	@Test
	public void theTipsPageOpensTheSite() throws Exception {
		TipsActivity tips = start(TipsActivity.class, null, null);
		tips.findViewById(R.id.bipbipsite).performClick();
		Intent site = nextStarted();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The link must open the fixed site address through ACTION_VIEW.
		assertEquals(Uri.parse("http://www.vendor.example"), site.getData());
	}

	/** Starts the screen as its caller would, in a logged-in session. */
	private <T extends Activity> T start(Class<T> screen, String key, String value) throws Exception {
		// The account and login are set up before the activity is built, so the screen is created
		// inside a logged-in session.
		accountWithWatch();
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (key != null) {
			intent.putExtra(key, value);
		}
		// setup runs create, start and resume, so views and the options menu exist before the test
		// touches them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void assertResult(Activity edit, int code, String key, String value) {
		assertTrue(edit.isFinishing());
		// The result code and intent are read through the shadow, because Activity has no public
		// getter for them.
		assertEquals(code, shadowOf(edit).getResultCode());
		assertEquals(value, shadowOf(edit).getResultIntent().getStringExtra(key));
	}
}
