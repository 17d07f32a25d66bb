package com.velneren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.http.utils.VolleyParamsBuild;
import com.network.http.HttpURLConstant;
import com.network.http.Md5;
import com.velneren.activity.LoginActivity;
import com.velneren.activity.WelcomeActivity;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.watch.R;
import com.velneren.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.Store;
import standin.server.WatchServer;

/** Starts the stand-in server for each test, points the app at it, and waits for its threads. */
public abstract class AppTestSupport {
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "secret1";
	protected WatchServer server;
	protected Store.Account account;
	protected Store.Device watch;

	@Before
	public void startServer() throws Exception {
		resetProcessState();
		server = new WatchServer();
		pointAppAt(server.start());
	}

	/** Points every server address of the app at the stand-in (the tests and the start). */
	static void pointAppAt(String base) {
		HttpURLConstant.setTestUrl(base);
		VolleyParamsBuild.setBaseUrl(base + "/maps/api/geocode/json");
		com.amap.api.services.geocoder.GeocodeSearch.setBaseUrl(base + "/maps/api/geocode/json");
		// the hidden server screen's choices and the fastest-server probe's list: the stand-in too
		for (int key : new int[] { 0, 1, 2, 3, 4, 111 }) {
			HttpURLConstant.TEST_URLS.put(key, base);
		}
		com.velneren.service.CheckNetworkService.urlStr = base + "/server.json";
	}

	@After
	public void stopServer() throws Exception {
		// requests still under way end in this test: their answers would reach the next test's screens
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && requestUnderWay()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		server.stop();
	}

	/** Whether a thread of the app's request layer (com.network.http.HttpUtils) still runs. */
	protected static boolean requestUnderWay() {
		return Thread.getAllStackTraces().values().stream().map(java.util.Arrays::toString)
				.anyMatch(stack -> stack.contains("com.network.http.HttpUtils"));
	}

	/** A registered parent whose account has one bound watch. */
	protected void accountWithWatch() {
		account = server.store.addAccount(PHONE, "86", Md5.GetCodeMd5(PASSWORD), "parent@example.com");
		watch = server.store.addDevice("860000000000001", "+8613900000001");
		watch.baby.put("nickName", "小明");
		server.store.bind(watch, account, "爸爸");
	}

	/** Logs in through the login screen and returns the main screen the app opens. */
	protected DrawerMainActivity logIn() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit()
				.putString("loginPhone", "LOGOUT").commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginActivity login = launch(waitForStarted(LoginActivity.class));
		((EditText) login.findViewById(R.id.et_login_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		Intent main = waitForStarted(DrawerMainActivity.class);
		DrawerMainActivity shown = launch(main);
		// as a user would, wait until the main screen has loaded the current watch
		if (watch != null && watch.member(account.uid) != null) {
			waitFor(() -> watch.id.equals(com.velneren.activity.BaseActivity.getValue("bid")));
		}
		return shown;
	}

	/** Waits until the app starts the given activity and returns its intent. */
	protected static Intent waitForStarted(Class<?> activity) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while ((next = nextStarted()) != null) {
				if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The app is one process per run; each test starts it afresh. */
	private static void resetProcessState() throws Exception {
		AppConfig config = AppConfig.getInstance();
		for (String name : new String[] { "context", "map", "sharedPreferences" }) {
			set(config, name, null);
		}
		((Map<?, ?>) get(config, "dbConfigCache")).clear();
		((Map<?, ?>) get(config, "fileConfigCache")).clear();
		HttpURLConstant.COMMON_PARAMS = null;
		for (HttpURLConstant.RequestUrl url : HttpURLConstant.RequestUrl.values()) {
			url.setKeywords(null);
		}
		Field s = com.velneren.activity.BaseActivity.class.getDeclaredField("s");
		s.setAccessible(true);
		((Map<?, ?>) s.get(null)).clear();
		Field dialog = com.velneren.utils.progressdialog.DialogUtils.class.getDeclaredField("progDialog");
		dialog.setAccessible(true);
		dialog.set(null, null);
		Field volley = com.http.utils.GetHttpUtils.class.getDeclaredField("instance");
		volley.setAccessible(true);
		volley.set(null, null);
		Field queue = com.http.utils.HttpRequest.class.getDeclaredField("mQueue");
		queue.setAccessible(true);
		queue.set(null, null);
		com.velneren.utils.GlobalData.IS_CHATING_WITH_BABY = false;
		com.velneren.utils.GlobalData.IS_CHATING_WITH_FAMILY = false;
		com.velneren.utils.GlobalData.IS_CHATING_BID = null;
		com.velneren.drawer.fragment.PushMessageFragment.babyLikeName = "BABY";
		com.velneren.drawer.fragment.MessageCentreFragment.babyLikeName = "BABY";
	}

	private static Object get(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** Runs the main looper (and its delayed messages) until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity the app asked for, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}
}
