package com.velneren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.velneren.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.server.WatchServer;

/**
 * The start: runs the app under Robolectric against the stand-in server. It launches the
 * launcher activity, starts each activity the app asks for, prints each screen that opens (its
 * class and visible texts) and saves a picture of it under target/screens/. Like Android, it pauses
 * and stops the screen that a new one covers, resumes it when the top one finishes, destroys
 * finished screens, and hands the push receiver one push at a time. It runs for
 * -Dstart.seconds (default 60) so that the server's /standin/ paths can be called meanwhile.
 * Run it with: mvn -q test -Dtest=AppStart; pictures need Robolectric's native graphics
 * (-Drobolectric.graphicsMode=NATIVE, on the machines its native runtime supports).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private int screens;
	private int notifications;
	/** The screens that are open, the top one last. */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	@Test
	public void start() throws Exception {
		WatchServer server = new WatchServer();
		String base = server.start();
		AppTestSupport.pointAppAt(base);
		System.out.println("stand-in server: " + base);
		open(Robolectric.buildActivity(WelcomeActivity.class));
		long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 60);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// the screen that the new one covers is paused and stopped
				if (!opened.isEmpty()) {
					opened.get(opened.size() - 1).pause().stop();
				}
				open(Robolectric.buildActivity(cls, next));
			} else if (next != null) {
				System.out.println("asked for: " + next);
			}
			// finished screens are destroyed; the one that the top one uncovers resumes
			for (int i = opened.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> screen = opened.get(i);
				if (screen.get().isFinishing()) {
					boolean top = i == opened.size() - 1;
					if (top) {
						screen.pause().stop();
					}
					screen.destroy();
					opened.remove(i);
					if (top && !opened.isEmpty()) {
						opened.get(opened.size() - 1).restart().resume();
					}
				}
			}
			// 推送服务: 服务器要推给本机 ClientID 的消息交给个推 SDK, 一次一条: 接收器在它的线程里
			// 处理完一条再交下一条 (Android 每次广播新建一个接收器, 这里清单的接收器只有一个对象)
			for (String push : server.store.takePushes(PushManager.getInstance().getClientid(null))) {
				Set<Thread> running = Thread.getAllStackTraces().keySet();
				PushManager.getInstance().push(push.getBytes(StandardCharsets.UTF_8));
				shadowOf(Looper.getMainLooper()).idle();
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (!running.contains(thread)) {
						thread.join(2000);
					}
				}
			}
			List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
			for (; notifications < shown.size(); notifications++) {
				Notification n = shown.get(notifications);
				System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " | "
						+ n.extras.getString(Notification.EXTRA_TEXT));
			}
			Thread.sleep(50);
		}
		server.stop();
	}

	private void open(ActivityController<? extends Activity> screen) {
		opened.add(screen);
		Activity activity = screen.setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("screen " + (++screens) + ": " + activity.getClass().getName() + texts);
		try {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", screens,
					activity.getClass().getSimpleName())))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Throwable e) {
			System.out.println("  (no picture: " + e + ")");
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				texts.append("\n  | ").append(text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
