package com.velneren.drawer.fragment;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneren.AppTestSupport;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.watch.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/** Helpers of the alert and safe-area tests: drawer rows and what the watch does. */
abstract class AreaTestSupport extends AppTestSupport {

	/** Taps a row of the drawer menu and waits for the content fragment it shows. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T openRow(DrawerMainActivity main, int row, Class<T> type) {
		ListView menu = (ListView) main.findViewById(R.id.drawer_gridview);
		menu.performItemClick(menu, row, row);
		waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
		return (T) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The watch raises an alert through the stand-in's /standin/alert path. */
	void raise(String type, String args) throws Exception {
		String query = "sn=" + watch.sn + "&type=" + type + "&args=" + URLEncoder.encode(args, "UTF-8")
				+ "&lat=22.5431&lng=114.0579&addr=" + URLEncoder.encode("深圳市福田区", "UTF-8");
		try (InputStream in = new URL(server.baseUrl() + "/standin/alert?" + query).openStream()) {
			in.readAllBytes();
		}
	}

	/** Pulls the list down and lets it go, as a finger would, once it is not refreshing. */
	static void pull(PullToRefreshListView view) {
		waitFor(() -> !view.isRefreshing());
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 800; y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	/** The text of a view in a list row. */
	static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Whether the drawer shows the unread mark on the alert row. */
	static boolean badgeShown(DrawerMainActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.drawer_gridview);
		return menu.getAdapter().getView(2, null, menu).findViewById(R.id.new_mess_tips).getVisibility() == View.VISIBLE;
	}
}
