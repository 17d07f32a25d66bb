package com.velneren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.http.utils.VolleyParamsBuild;
import com.network.http.HttpURLConstant;
import com.velneren.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.WatchServer;

/** Starts the stand-in server for each test, points the app at it, and waits for its threads. */
public abstract class AppTestSupport {
	protected WatchServer server;

	@Before
	public void startServer() throws Exception {
		resetProcessState();
		server = new WatchServer();
		HttpURLConstant.setTestUrl(server.start());
		VolleyParamsBuild.setBaseUrl(server.baseUrl() + "/maps/api/geocode/json");
	}

	@After
	public void stopServer() {
		server.stop();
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
		long end = System.currentTimeMillis() + 15000;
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
