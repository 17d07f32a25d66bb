/*
 * Drives the settings area end to end under Robolectric. Each test seeds an account, logs in, and
 * opens a screen from the drawer's menu fragment. It then clicks views and checks what landed in
 * AppConfig, shared preferences, the test server's store, a toast or the next started intent.
 * Dialog buttons hand their clicks to the main looper, so confirm idles that looper before any
 * assertion. Slow work is awaited with waitFor on a visible result. The field main keeps the
 * drawer activity from the latest drawerButton call so later checks can see it finishing.
 */
package com.velneren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.network.http.HttpURLConstant;
import com.velneren.AppTestSupport;
import com.velneren.config.AppConfig;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.service.CheckNetworkService;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;


/** Settings: every job starts from the drawer's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {
	/**
	 * Key under which feedback mail is looked up in server.store.mails, and the recipient the
	 * About screen's mail link must carry.
	 */
	private static final String SERVICE_MAIL = "service@watchmaker.example";
	/**
	 * Set only by drawerButton, so it stays null in tests that open screens another way, such as
	 * positionModeShowsAndSetsTheWatchCycle.
	 */
	private DrawerMainActivity main;

	/**
	 * Seeds an account with a watch and logs in again on every call, so each test should call it
	 * at most once. The menu view is read only after the wait, because findFragmentById returns
	 * null until the fragment is attached to menu_frame.
	 */
	private View drawerButton(int id) throws Exception {
		accountWithWatch();
		main = logIn();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) != null);
		Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		return menu.getView().findViewById(id);
	}

	/** Logs in, opens the drawer's settings and waits for the screen's e-mail state. */
	private SettingActivity openSettings() throws Exception {
		drawerButton(R.id.setting).performClick();
		// launch builds the activity from the intent that the drawer button asked to start.
		SettingActivity settings = launch(waitForStarted(SettingActivity.class));
		// The email label is filled after the screen loads, so the helper returns only once it is
		// non-empty and callers never read a blank label.
		waitFor(() -> text(settings, R.id.tv_settig_email).length() > 0);
		return settings;
	}

	/**
	 * Casts the found view, so id must name a TextView or a subclass; an id missing from the
	 * layout ends in a NullPointerException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the dialog's OK button; the dialog hands the tap on through the main looper. */
	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Compares with the newest toast only, so a matching toast that was followed by another one
	 * does not count.
	 */
	private static void waitForToast(Activity activity, int text) {
		waitFor(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void choosingTheMapStoresItAndRelaunchesTheApp() throws Exception {
		SettingActivity settings = openSettings();
		// Checks the map label before anything has been chosen.
		assertEquals("谷歌地图", text(settings, R.id.current_map));
		settings.findViewById(R.id.lot_map_switch).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks list item 0; the test expects that choice to be stored as the string "0" under
		// CurrentMap in the database config.
		shadowOf(dialog).clickOnItem(0);
		confirm(dialog);
		assertEquals("0", AppConfig.getInstance().getDBValue("CurrentMap"));
		// Choosing a map restarts the app: the settings screen finishes and WelcomeActivity starts
		// with FLAG_ACTIVITY_CLEAR_TOP, checked by masking the flags, where any nonzero result
		// means the bit is set.
		assertTrue(settings.isFinishing());
		Intent relaunch = waitForStarted(WelcomeActivity.class);
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	private EmailActivity openEmail() throws Exception {
		SettingActivity settings = openSettings();
		// Checks the email state label of a freshly seeded account before opening its row.
		assertEquals("未激活", text(settings, R.id.tv_settig_email));
		settings.findViewById(R.id.lot_settig_email).performClick();
		return launch(waitForStarted(EmailActivity.class));
	}

	/**
	 * Fills the dialog's custom view by position, with child 0 as the address field and child 1 as
	 * the password field, so reordering that layout breaks this helper. It only submits; callers
	 * wait for the outcome.
	 */
	private static void changeEmail(EmailActivity email, String address, String password) {
		email.findViewById(R.id.bt_change_email).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
		((EditText) fields.getChildAt(0)).setText(address);
		((EditText) fields.getChildAt(1)).setText(password);
		confirm(dialog);
	}

	@Test
	public void emailIsChangedActivatedByItsMailAndShownActive() throws Exception {
		EmailActivity email = openEmail();
		assertEquals("parent@example.com", text(email, R.id.tv_email_value));
		changeEmail(email, "mum@example.com", PASSWORD);
		// The shown address changes only after the server answers, so the test waits instead of
		// asserting at once.
		waitFor(() -> text(email, R.id.tv_email_value).equals("mum@example.com"));
		email.findViewById(R.id.bt_activate_email).performClick();
		// A non-empty tv_goto_email is the sign that the activation request went through.
		waitFor(() -> text(email, R.id.tv_goto_email).length() > 0);
		// the parent opens the link in the activation mail
		new URL(server.store.mails.get("mum@example.com")).openStream().close();
		// Refresh makes the screen ask for the state again; the label is expected to change only
		// after this.
		shadowOf(email).clickMenuItem(R.id.action_refresh);
		waitFor(() -> text(email, R.id.tv_isactive).equals("(已激活)"));
		// an active address changed again: the new one needs its own activation mail
		changeEmail(email, "dad@example.com", PASSWORD);
		waitFor(() -> text(email, R.id.tv_email_value).equals("dad@example.com"));
		email.findViewById(R.id.bt_activate_email).performClick();
		// Success here is a mail stored under the new address in server.store.mails.
		waitFor(() -> server.store.mails.containsKey("dad@example.com"));
	}

	@Test
	public void emailChangeIsRefusedWithAnEmptyPasswordOrAMalformedAddress() throws Exception {
		EmailActivity email = openEmail();
		changeEmail(email, "mum@example.com", "");
		// An empty password is refused on the device, so the toast is asserted at once without
		// waiting.
		assertEquals(email.getString(R.string.empty_enter_tips), ShadowToast.getTextOfLatestToast());
		changeEmail(email, "mum.example.com", PASSWORD);
		// A malformed address passes the local check and is refused by the server, so this toast
		// is awaited.
		waitForToast(email, R.string.error_150);
		// The account's email is unchanged, so neither attempt altered the stored account.
		assertEquals("parent@example.com", account.email);
	}

	@Test
	public void noticeSwitchesAreKept() throws Exception {
		openSettings().findViewById(R.id.lot_settig_messagenotice).performClick();
		Intent intent = waitForStarted(MessageNoticeActivity.class);
		// One click turns the voice switch on and stores "true" under open_voice at once.
		launch(intent).findViewById(R.id.swth_voice).performClick();
		assertEquals("true", AppConfig.getInstance().getFileValue("open_voice"));
		// A second activity built from the same intent must read the switches back: voice on,
		// shake still off.
		Activity again = launch(intent);
		assertTrue(((Switch) again.findViewById(R.id.swth_voice)).isChecked());
		assertFalse(((Switch) again.findViewById(R.id.swth_shake)).isChecked());
	}

	@Test
	public void travelModeIsSavedWhenLeftByTheActionBar() throws Exception {
		openSettings().findViewById(R.id.lot_settig_traveling).performClick();
		// Built with an ActivityController rather than launch so the test can drive the lifecycle
		// itself.
		ActivityController<TravelingSettingActivity> travel = Robolectric.buildActivity(
				TravelingSettingActivity.class, waitForStarted(TravelingSettingActivity.class)).setup();
		travel.get().findViewById(R.id.lot_traveling_item2).performClick();
		shadowOf(travel.get()).clickMenuItem(android.R.id.home);
		assertTrue(travel.get().isFinishing());
		// The value is checked only after pause, stop and destroy, so the test expects "2" for the
		// second item to be saved by the time teardown ends.
		travel.pause().stop().destroy();
		assertEquals("2", AppConfig.getInstance().getFileValue("traveling_setting"));
	}

	@Test
	public void onlyANewerVersionIsOfferedAndItsPackageIsDownloaded() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.lot_settig_update).performClick();
		// With the server's initial version the check ends in the already-latest toast.
		waitForToast(settings, R.string.version_last);
		// Raising latestVersionCode to 2 makes the server offer a version the test expects to be
		// newer than the installed app.
		server.store.latestVersionCode = 2;
		settings.findViewById(R.id.lot_settig_update).performClick();
		String title = settings.getString(R.string.apk_update_title);
		// The dialog is matched by title, because the latest dialog may still be an earlier one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// The download counts as done when the "updating" file value is back to "false".
		waitFor(() -> "false".equals(AppConfig.getInstance().getFileValue("updating")));
		File apk = new File(Environment.getExternalStorageDirectory(), "VelnerenUpdate.apk");
		// The saved package must hold exactly the bytes the server served, decoded as UTF-8.
		assertEquals("Velneren watch update package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// Idling lets any step the download queued on the main looper run before the check that
		// nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		// the package carries no signature of this app, so the installer is not opened
		assertNull(nextStarted());
	}

	/** The fastest-server probe the app asked Android to start, or null. */
	private static Intent startedProbe() {
		Intent next;
		// Drains the recorded service starts, so every intent this loop skips is consumed and a
		// later call will not see it again.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if ("com.velneren.watch.intent.action.SELECT_FAST_SERVER".equals(next.getAction())) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void aServerBehindADownGatewayIsReplacedByTheFastestAnsweringOne() throws Exception {
		SettingActivity settings = openSettings();
		// Points the probe at the server's list and the app's base URL at a path the test server
		// answers with the failure that the error_502 toast reports.
		CheckNetworkService.urlStr = server.baseUrl() + "/server.json";
		HttpURLConstant.setTestUrl(server.baseUrl() + "/down");
		settings.findViewById(R.id.lot_settig_update).performClick();
		waitForToast(settings, R.string.error_502);
		// Robolectric only records service starts, so the service the app asked for is created
		// here by hand.
		Robolectric.buildService(CheckNetworkService.class, startedProbe()).create();
		// The probe has finished when the service URL head equals the test server's base URL.
		waitFor(() -> HttpURLConstant.getServiceUrlHead().equals(server.baseUrl()));
		settings.findViewById(R.id.lot_settig_test).performClick();
		ServerSetActivity screen = launch(waitForStarted(ServerSetActivity.class));
		assertTrue(text(screen, R.id.current_server).contains(server.baseUrl()));
	}

	@Test
	public void inTestModeADownServerStartsNoProbe() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.lot_settig_test).performClick();
		ServerSetActivity screen = launch(waitForStarted(ServerSetActivity.class));
		// Entry 3 is set before the long click so the down path is in place when test mode is
		// switched on.
		HttpURLConstant.TEST_URLS.put(3, server.baseUrl() + "/down");
		screen.findViewById(R.id.set_test).performLongClick();
		// Test mode is recorded as "YES" under ISTEST in the TESTONLY preferences.
		assertEquals("YES", screen.getSharedPreferences("TESTONLY", 0).getString("ISTEST", ""));
		settings.findViewById(R.id.lot_settig_update).performClick();
		waitForToast(settings, R.string.error_502);
		// In test mode the failure still shows its toast, yet no SELECT_FAST_SERVER start is
		// queued.
		assertNull(startedProbe());
	}

	@Test
	public void feedbackIsSentWithTheChosenCategory() throws Exception {
		openSettings().findViewById(R.id.lot_settig_feedback).performClick();
		FeedbackActivity feedback = launch(waitForStarted(FeedbackActivity.class));
		feedback.findViewById(R.id.btn_feedback_with_position).performClick();
		((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("定位不准");
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		waitForToast(feedback, R.string.feedback_OK_tips);
		// The chosen category sits between the phone number and the text, so the whole mail body
		// must match exactly.
		assertEquals(PHONE + " [定位问题] 定位不准", server.store.mails.get(SERVICE_MAIL));
		// After sending, the feedback screen hands back to SettingActivity.
		waitForStarted(SettingActivity.class);
	}

	@Test
	public void feedbackNeedsACategoryAndAText() throws Exception {
		openSettings().findViewById(R.id.lot_settig_feedback).performClick();
		FeedbackActivity feedback = launch(waitForStarted(FeedbackActivity.class));
		((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("定位不准");
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		// With no category chosen the check fails on the device and the toast is immediate.
		assertEquals(feedback.getString(R.string.select_feedback_tips), ShadowToast.getTextOfLatestToast());
		feedback.findViewById(R.id.btn_feedback_with_other).performClick();
		((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("");
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		// With a category but empty text, the empty-text toast follows instead.
		assertEquals(feedback.getString(R.string.feedback_empty_tips), ShadowToast.getTextOfLatestToast());
		// No mail under SERVICE_MAIL shows that neither attempt reached the server.
		assertNull(server.store.mails.get(SERVICE_MAIL));
	}

	@Test
	public void aboutShowsTheAppVersionAndOpensTheServersWebsiteAndMail() throws Exception {
		openSettings().findViewById(R.id.lot_settig_about).performClick();
		AboutActivity about = launch(waitForStarted(AboutActivity.class));
		// Only the suffix is checked, so any text before the version passes.
		assertTrue(text(about, R.id.tv_about_version).endsWith("V1.0"));
		about.findViewById(R.id.lot_about_webstation).performClick();
		// The website row starts an intent whose data string is the server's base URL.
		assertEquals(server.baseUrl(), nextStarted().getDataString());
		about.findViewById(R.id.lot_about_email).performClick();
		// The mail row wraps the mail intent in EXTRA_INTENT; its first EXTRA_EMAIL recipient must
		// be SERVICE_MAIL.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(SERVICE_MAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void userTestSwitchIsStored() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.swth_settig_usertest).performClick();
		// One click turns the switch on and stores "true" under joinUserTest at once.
		assertEquals("true", AppConfig.getInstance().getFileValue("joinUserTest"));
	}

	@Test
	public void logOutReturnsToTheLoginScreen() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.btn_setting_exitLogin).performClick();
		// Logging out writes LOGOUT as loginPhone, the same value openLogin in StartTest uses to
		// force the login screen.
		assertEquals("LOGOUT", settings.getSharedPreferences("appconfig", 0).getString("loginPhone", ""));
		// The splash screen must be launched for the redirect to LoginActivity, while the drawer
		// activity kept in main finishes.
		launch(waitForStarted(WelcomeActivity.class));
		assertTrue(main.isFinishing());
		waitForStarted(LoginActivity.class);
	}

	@Test
	public void bluetoothOpensFromTheDrawer() throws Exception {
		drawerButton(R.id.bluetooth).performClick();
		BluetoothActivity bluetooth = launch(waitForStarted(BluetoothActivity.class));
		assertTrue(bluetooth.findViewById(R.id.welcome).isShown());
	}

	/**
	 * A row counts as ticked only when its background is a BitmapDrawable; any other drawable, or
	 * none, reads as unticked.
	 */
	private static boolean ticked(Activity activity, int id) {
		return activity.findViewById(id).getBackground() instanceof BitmapDrawable;
	}

	@Test
	public void positionModeShowsAndSetsTheWatchCycle() throws Exception {
		accountWithWatch();
		logIn();
		// The screen is opened directly by intent, so the test first waits for the watch id stored
		// under bid.
		waitFor(() -> BaseActivity.getValue("bid") != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PositionModeActivity.class);
		PositionModeActivity mode = launch(intent);
		// The second option is expected to be ticked for the account's initial cycle.
		waitFor(() -> ticked(mode, R.id.iv_position_mode_second));
		// Choosing item 3 finishes the screen; a fresh launch must then tick the third option and
		// not the second, which shows the choice was kept.
		mode.findViewById(R.id.lot_position_mode_item3).performClick();
		waitFor(mode::isFinishing);
		PositionModeActivity again = launch(intent);
		waitFor(() -> ticked(again, R.id.iv_position_mode_third));
		assertFalse(ticked(again, R.id.iv_position_mode_second));
	}
}
