/*
 * Robolectric tests of DrawerMainActivity after login: the header buttons, the sliding menu, the
 * unread dot, the screen shown without a watch, the update and e-mail prompts, and the exit
 * broadcast. Each test sets up server state before logIn and then observes started activities,
 * dialogs and stored settings. Dialogs are found by title with waitForDialog, because several
 * dialogs can be showing after login.
 */
package com.velneren.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.velneren.AppTestSupport;
import com.velneren.activity.BluetoothActivity;
import com.velneren.activity.EmailActivity;
import com.velneren.activity.SettingActivity;
import com.velneren.activity.SwitchBindWatchActivity;
import com.velneren.activity.WelcomeActivity;
import com.velneren.config.AppConfig;
import com.velneren.drawer.fragment.BabyInfoFragment;
import com.velneren.watch.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerMainTest extends AppTestSupport {

	@Test
	public void theMenuButtonsOpenTheirScreens() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		main.findViewById(R.id.baby_switch).performClick();
		waitForStarted(SwitchBindWatchActivity.class);
		main.findViewById(R.id.setting).performClick();
		waitForStarted(SettingActivity.class);
		main.findViewById(R.id.bluetooth).performClick();
		waitForStarted(BluetoothActivity.class);
	}

	@Test
	public void theHomeButtonSlidesTheMenuAndARowClosesIt() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		// A home item built by hand is passed straight to onOptionsItemSelected, in the same way a
		// tap on the action bar's home button would be.
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, android.R.id.home, 0, 0, ""));
		settle(main);
		assertTrue(main.getSlidingMenu().isDrawerVisible(GravityCompat.START));
		ListView menu = (ListView) main.findViewById(R.id.drawer_gridview);
		menu.performItemClick(null, 5, 5);
		settle(main);
		assertFalse(main.getSlidingMenu().isDrawerVisible(GravityCompat.START));
		// Picking row 5 must both close the menu and swap the content to BabyInfoFragment.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BabyInfoFragment);
	}

	/** The slide runs from draw(), which Robolectric never calls: let the clock run, then settle it. */
	private static void settle(DrawerMainActivity main) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main.getSlidingMenu().computeScroll();
	}

	@Test
	public void newMessagesShowTheUnreadDot() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		ListView menu = (ListView) main.findViewById(R.id.drawer_gridview);
		Intent news = new Intent("com.velneren.watch.intent.action.HAVE_NEW_MESSAGE");
		// The broadcast names the current watch's id and sets the new-message flag.
		news.putExtra("CurrentBabyId", watch.id);
		news.putExtra("HAVE_NEW_MESSAGE", true);
		main.sendBroadcast(news);
		// The child count is checked first, because getChildAt(2) returns null until row 2 has
		// been laid out.
		waitFor(() -> menu.getChildCount() > 2
				&& menu.getChildAt(2).findViewById(R.id.new_mess_tips).getVisibility() == View.VISIBLE);
	}

	@Test
	public void withoutAWatchTheAppAsksToBindOne() throws Exception {
		// An account with no watch, storing the password as returned by GetCodeMd5. Without a
		// watch, login must lead to SwitchBindWatchActivity.
		account = server.store.addAccount(PHONE, "86", com.network.http.Md5.GetCodeMd5(PASSWORD), "");
		DrawerMainActivity main = logIn();
		waitForStarted(SwitchBindWatchActivity.class);

		// back within the second before the menu's prompt: the closed screen's menu keeps still
		ActivityController<DrawerMainActivity> again = Robolectric.buildActivity(DrawerMainActivity.class, main.getIntent()).setup();
		again.get().finish();
		again.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void aNewerVersionIsOfferedUntilIgnored() throws Exception {
		accountWithWatch();
		// Unlike anInactiveEmailIsPromptedOnce, the e-mail is marked active here, and the server
		// offers version code 2.
		account.emailActive = true;
		server.store.latestVersionCode = 2;
		logIn();
		AlertDialog offer = waitForDialog(R.string.apk_update_title);
		// Declining the offer must store the offered code, 2, under leastVersion.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "2".equals(AppConfig.getInstance().getFileValue("leastVersion")));
	}

	@Test
	public void anInactiveEmailIsPromptedOnce() throws Exception {
		accountWithWatch();
		logIn();
		AlertDialog prompt = waitForDialog(R.string.email_prompt);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the prompt opens EmailActivity with the account's address in the email extra.
		assertEquals("parent@example.com", waitForStarted(EmailActivity.class).getStringExtra("email"));
	}

	@Test
	public void exitClosesTheMainScreen() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		Intent exit = new Intent("com.velneren.watch.intent.action.LOGOUT");
		// EXIT.APP in the data extra marks this logout broadcast as an exit.
		exit.putExtra("data", "EXIT.APP");
		main.sendBroadcast(exit);
		waitFor(main::isFinishing);
		// Drains every queued start. None of them may be WelcomeActivity, so exiting must not lead
		// back to the welcome screen.
		for (Intent next; (next = nextStarted()) != null;) {
			assertFalse(WelcomeActivity.class.getName().equals(next.getComponent().getClassName()));
		}
	}

	/** Waits for a shown dialog with this title (others, like the e-mail prompt, may come first). */
	private static AlertDialog waitForDialog(int title) {
		String text = org.robolectric.RuntimeEnvironment.getApplication().getString(title);
		// A one-element array lets the lambda hand the found dialog back out.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			// Scans all shown dialogs on every check. If several have the title, the last one
			// listed wins.
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && text.equals(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getTitle()))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
