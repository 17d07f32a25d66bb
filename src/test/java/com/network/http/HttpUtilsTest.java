/*
 * Exercises HttpUtils.httpCall against the test server, with a DefaultHttpCallback tied to the
 * logged-in main screen. It checks that a signed request returns its data, and that two failure
 * codes each make the app start a follow-up screen by implicit action. Each test first builds an
 * account with one bound watch and logs in. It then changes the server's records (the account
 * token, the watch's members) to provoke the failure. Results come back asynchronously, so tests
 * poll the holders with waitFor while the main looper runs.
 */
package com.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.network.http.params.Params;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.AppTestSupport;
import com.velneren.activity.LoginActivity;
import com.velneren.activity.SwitchBindWatchActivity;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.drawer.DrawerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The request layer under every screen: signed requests, the Result shape, and its error codes. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest extends AppTestSupport {

	/**
	 * Returns the one-slot holder at once; the slot is filled only when success runs, so it stays
	 * null after a failure. The caller's code array receives the failure code, because the
	 * anonymous callback cannot assign a local variable.
	 */
	private Map<String, Object>[] call(DrawerMainActivity main, HttpURLConstant.RequestUrl url, Params params, int[] code) {
		@SuppressWarnings("unchecked")
		Map<String, Object>[] data = new Map[1];
		HttpUtils.httpCall(url, params, new DefaultHttpCallback(main, false, null, false) {
			@Override
			public void success(Map<String, Object> results) {
				data[0] = results;
			}

			@Override
			public void failure(int failed) {
				code[0] = failed;
				// Forwarding to the default callback keeps its own handling of the code, and the
				// tests below wait for the screens started after a failure.
				super.failure(failed);
			}
		});
		return data;
	}

	@Test
	public void aSignedRequestGetsItsDataAndABadSignatureAsksToLogInAgain() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		// Starts at 0 so a later assertion shows whether any failure arrived.
		int[] code = { 0 };
		Map<String, Object>[] data = call(main, HttpURLConstant.RequestUrl.DEVICE_BABY_INFO,
				Params.newBuilder().putParam("bid", watch.id).service().build(), code);
		waitFor(() -> data[0] != null);
		assertEquals("小明", ((Map<?, ?>) data[0].get("babyProfile")).get("nickName"));
		// the account logged in on another phone: this phone's token no longer signs
		account.token = "elsewhere";
		// The token now differs on the server's account record, so the app's stored token no
		// longer matches; the test expects code 300 and no data.
		Map<String, Object>[] none = call(main, HttpURLConstant.RequestUrl.DEVICE_LIST, Params.newBuilder().service().build(), code);
		Intent relogin = waitForAction("com.velneren.watch.intent.action.LOGIN");
		assertEquals(300, code[0]);
		assertTrue(relogin.getBooleanExtra("ISRELOGIN", false));
		assertEquals(300, relogin.getIntExtra("RELOGIN_CODE", 0));
		// Success never ran for this request, so its slot is still empty.
		assertNull(none[0]);
	}

	@Test
	public void anExpiredSessionOnVersionCsScreensOpensTheLogin() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		account.token = "elsewhere";
		// Setting up this screen makes it send a request with the stale token. The login action it
		// starts carries a different prefix, and the assertion below checks that the manifest
		// still resolves that action to LoginActivity.
		org.robolectric.Robolectric.buildActivity(com.cysarix.findmoment.MyMomentActivity.class).setup();
		Intent relogin = waitForAction("com.cysarix.watch.intent.action.LOGIN");
		assertEquals(LoginActivity.class.getName(), main.getPackageManager().resolveActivity(relogin, 0).activityInfo.name);
	}

	@Test
	public void aWatchUnboundElsewhereIsDroppedAndAnotherIsAskedFor() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		// Emptying the member list unbinds the account from the watch on the server side.
		watch.members.clear();
		int[] code = { 0 };
		call(main, HttpURLConstant.RequestUrl.DEVICE_BABY_INFO, Params.newBuilder().putParam("bid", watch.id).service().build(), code);
		waitForAction("com.velneren.watch.intent.action.SWITCH_BABY");
		assertEquals(111, code[0]);
		// After code 111 the app has reset the current watch id to an empty string and removed the
		// watch's row from the local database.
		assertEquals("", AppConfig.getInstance().getDBValue("CurrentBabyId"));
		assertNull(new BindedWatchDatabaseService(main).getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", watch.id));
		assertTrue(main.getPackageManager().queryIntentActivities(new Intent("com.velneren.watch.intent.action.SWITCH_BABY"), 0)
				.get(0).activityInfo.name.equals(SwitchBindWatchActivity.class.getName()));
	}

	/** Waits until the app starts an activity by this implicit action. */
	private static Intent waitForAction(String action) {
		// Each poll drains every queued started intent, keeping the last one with this action, so
		// intents with other actions seen here are consumed and lost to later waits.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while ((next = nextStarted()) != null) {
				if (action.equals(next.getAction())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
