/*
 * Covers the way into the app under Robolectric: the splash screen's routing to the introduction,
 * login or main screen, registration, password recovery, a refused login and a kept login. Tests
 * build WelcomeActivity, or reach LoginActivity through openLogin. They then fill fields and
 * click, and check the next started intent, a toast, or the test server's store.
 */
package com.velneren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.network.http.Md5;
import com.velneren.AppTestSupport;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.map.gmap.RealTimeTraceFragment_Gmap;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void firstStartShowsTheIntroductionThenLogin() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		IntroductionActivity intro = launch(waitForStarted(IntroductionActivity.class));
		ViewPager pager = (ViewPager) intro.findViewById(R.id.guide_pager);
		// Pages are counted from 0, so item 3 set next is the last of the 4 pages, the one where
		// the start button is expected.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		waitFor(() -> intro.findViewById(R.id.btn_start_login).isShown());
		intro.findViewById(R.id.btn_start_login).performClick();
		waitForStarted(LoginActivity.class);
	}

	@Test
	public void backOnTheSplashScreenOpensNothingElse() throws Exception {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		welcome.get().onBackPressed();
		welcome.pause().stop().destroy();
		// Idling the main looper for 3 seconds gives any delayed step time to run before asserting
		// that no activity was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(nextStarted());
	}

	@Test
	public void registerAnAccount() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.tv_login_register).performClick();
		ValidatePhoneNumActivity validate = launch(waitForStarted(ValidatePhoneNumActivity.class));
		((EditText) validate.findViewById(R.id.username)).setText("13900000002");
		validate.findViewById(R.id.register).performClick();
		RegisterActivity register = launch(waitForStarted(RegisterActivity.class));
		((EditText) register.findViewById(R.id.valicode)).setText(server.store.smsCodes.get("13900000002"));
		((EditText) register.findViewById(R.id.password)).setText("secret2");
		((EditText) register.findViewById(R.id.email_edit)).setText("mum@example.com");
		register.findViewById(R.id.register).performClick();
		waitForStarted(LoginActivity.class);
		// The server must hold Md5.GetCodeMd5 of the entered password, not the plain text.
		assertEquals(Md5.GetCodeMd5("secret2"), server.store.accountsByPhone.get("13900000002").password);
	}

	@Test
	public void aForgottenPasswordIsMailedAndLogsIn() throws Exception {
		accountWithWatch();
		LoginActivity login = openLogin();
		login.findViewById(R.id.tv_login_forget).performClick();
		ForgetCodeActivity forget = launch(waitForStarted(ForgetCodeActivity.class));
		((EditText) forget.findViewById(R.id.username)).setText(PHONE);
		forget.findViewById(R.id.register).performClick();
		RepasswordActivity sent = launch(waitForStarted(RepasswordActivity.class));
		// The tips text must end with the account's mail address.
		assertTrue(((TextView) sent.findViewById(R.id.register_tips_text)).getText().toString().endsWith("parent@example.com"));
		// The new password is taken from the mail the server stored for the account's address.
		String newPassword = server.store.mails.get("parent@example.com");
		login = openLogin();
		((EditText) login.findViewById(R.id.et_login_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_login_password)).setText(newPassword);
		login.findViewById(R.id.bt_login).performClick();
		waitForStarted(DrawerMainActivity.class);
	}

	@Test
	public void aWrongPasswordShowsTheServerError() throws Exception {
		accountWithWatch();
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.et_login_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_login_password)).setText("wrong");
		login.findViewById(R.id.bt_login).performClick();
		String expected = login.getString(R.string.error_104);
		// The server's refusal arrives later, so the error_104 toast is awaited.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logInOpensTheMainScreenWithTheWatch() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		// The content fragment is attached only after login completes, so the test waits before
		// checking its type.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RealTimeTraceFragment_Gmap);
		TextView babyName = (TextView) main.findViewById(R.id.tv_main_second);
		// The baby name label fills once the watch data arrives.
		waitFor(() -> babyName.getText().toString().contains("小明"));
	}

	@Test
	public void aRestartKeepsTheLoginUntilTheTokenExpires() throws Exception {
		accountWithWatch();
		logIn();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// A second splash screen with a fresh login skips login and goes straight to the main
		// screen.
		waitForStarted(DrawerMainActivity.class);
		// A tokenExpire of -1 is taken as expired, so the next splash screen must route to login
		// instead.
		RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit().putLong("tokenExpire", -1).commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitForStarted(LoginActivity.class);
	}

	/**
	 * Writing LOGOUT as loginPhone makes the splash screen route to LoginActivity even after a
	 * login. commit writes synchronously, so the activity built next reads the value.
	 */
	private LoginActivity openLogin() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit()
				.putString("loginPhone", "LOGOUT").commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return launch(waitForStarted(LoginActivity.class));
	}
}
