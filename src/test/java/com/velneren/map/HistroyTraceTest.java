/*
 * Tests for the history screen. Positions with cumulative step counts are posted to the server's
 * location endpoint for the test watch, and the test logs in and clicks drawer row 1 to get
 * HistroyTraceFragment. The tests check the day's list, the steps and distance, the calories cell,
 * and the date picker that switches days. They also check the trace drawn on each map, which
 * historyMap opens after storing the CurrentMap choice. reportsToday supplies three fixes at
 * 08:00, 09:00 and 10:00, and the function and text helpers drive and read the fragment's grid and
 * labels.
 */
package com.velneren.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.velneren.AppTestSupport;
import com.velneren.config.AppConfig;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.drawer.fragment.HistroyTraceFragment;
import com.velneren.map.amap.HistoryMapMessActivity_Amap;
import com.velneren.map.gmap.HistoryMapMessActivity_Gmap;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Calendar;
import java.util.List;

/** Drawer row 1: a day's positions, steps, distance and calories, and its trace on the map. */
@RunWith(RobolectricTestRunner.class)
public class HistroyTraceTest extends AppTestSupport {

	@Test
	public void showsTheDayPositionsStepsDistanceAndCalories() throws Exception {
		accountWithWatch();
		// The child's height and weight feed the distance and calorie figures checked below.
		watch.baby.put("bodyHeight", 120);
		watch.baby.put("bodyWeight", 30);
		reportsToday();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 15);
		// A single fix from yesterday at 15:00 with 3000 steps, used to check that picking a date
		// switches days.
		watchReports("lat=39.9042&lng=116.4074&steps=3000&time=" + yesterday.getTimeInMillis() / 1000);
		HistroyTraceFragment history = openHistory();
		ListView list = (ListView) history.getView().findViewById(R.id.histroy_location_list);
		// Three rows means only today's fixes are listed.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("广东省深圳市福田区", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ItemTitle)).getText());
		// 2000 steps of a 120 cm child: 2000 x 0.45 x 1.2 m
		waitFor(() -> text(history, R.id.bushu).equals("2000步") && text(history, R.id.bushu1).equals("1.08 km"));
		// Grid cell 1 switches the step label to calories for the same day.
		function(history, 1);
		waitFor(() -> text(history, R.id.bushu).equals("61.0千卡"));

		CalendarView calendar = (CalendarView) history.getView().findViewById(R.id.his_calendarView);
		history.getView().findViewById(R.id.his_location_time_select).performClick();
		// CalendarView offers no getter for its date listener, so reflection reads it from the
		// platform's private delegate. This depends on those field names.
		CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(
				ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
		// Calendar.MONTH is zero-based, which is the value the listener expects.
		picked.onSelectedDayChange(calendar, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
				yesterday.get(Calendar.DAY_OF_MONTH));
		// Yesterday has one fix, with 3000 steps.
		waitFor(() -> list.getAdapter().getCount() == 1 && text(history, R.id.bushu).equals("3000步"));
		// The date label is year-month-day with a one-based month and no zero padding, for example
		// 2024-3-5.
		assertEquals(yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-"
				+ yesterday.get(Calendar.DAY_OF_MONTH), text(history, R.id.time_show));
	}

	@Test
	public void aDayWithoutPositionsSaysSo() throws Exception {
		accountWithWatch();
		HistroyTraceFragment history = openHistory();
		// With no fixes the fragment shows a toast; the test polls for it because it follows a
		// server reply.
		waitFor(() -> history.getString(R.string.NO_HIS_LOACTION_TIPS).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) history.getView().findViewById(R.id.histroy_location_list)).getAdapter().getCount());
		assertEquals("0步", text(history, R.id.bushu));
	}

	@Test
	public void theTraceOnGoogleMaps() throws Exception {
		// CurrentMap "1" gives the Google history activity.
		HistoryMapMessActivity_Gmap map = historyMap("1", HistoryMapMessActivity_Gmap.class);
		GoogleMap[] google = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.gmap)).getMapAsync(m -> google[0] = m);
		// A single polyline means the trace has been drawn.
		waitFor(() -> google[0] != null && google[0].getPolylines().size() == 1);
		// The three points and three markers match the three fixes of reportsToday.
		assertEquals(3, google[0].getPolylines().get(0).getPoints().size());
		assertEquals(3, google[0].getMarkers().size());
		// The third marker, the 10:00 fix, carries the geocoded address as its snippet.
		assertEquals("广东省深圳市福田区", google[0].getMarkers().get(2).getSnippet());
	}

	@Test
	public void theTraceOnAMap() throws Exception {
		// CurrentMap "0" gives the AMap history activity, whose map is read from its MapView.
		HistoryMapMessActivity_Amap map = historyMap("0", HistoryMapMessActivity_Amap.class);
		AMap amap = ((MapView) map.findViewById(R.id.a_map)).getMap();
		waitFor(() -> amap.getPolylines().size() == 1);
		Polyline line = amap.getPolylines().get(0);
		assertEquals(3, line.getPoints().size());
		// The third point is the 10:00 fix: 22.5431 + 2 × 0.001 = 22.5451.
		assertEquals(22.5451, line.getPoints().get(2).latitude, 1e-9);
		// Shifting the ARGB colour right by 24 leaves the alpha byte, and 0xff means fully opaque.
		assertEquals("the line is opaque", 0xff, line.getColor() >>> 24);
		// getMapScreenMarkers returns a copy of the map's marker list.
		List<Marker> markers = amap.getMapScreenMarkers();
		assertEquals(3, markers.size());
		assertEquals("广东省深圳市福田区", markers.get(2).getSnippet());
	}

	/** The day's map, on the map chosen on the settings screen, for today's three positions. */
	private <T> T historyMap(String currentMap, Class<T> activity) throws Exception {
		accountWithWatch();
		reportsToday();
		HistroyTraceFragment history = openHistory();
		// The choice is stored after the fragment opens and before grid cell 2 is clicked. The map
		// screen therefore reads it when it is started.
		AppConfig.getInstance().setDBValue("CurrentMap", currentMap).flush();
		function(history, 2);
		Intent intent = waitForStarted(activity);
		// The milliseconds are not cleared, but dividing by 1000 drops them, so the expected value
		// is today's midnight in whole seconds.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		assertEquals(midnight.getTimeInMillis() / 1000, intent.getLongExtra("LocationTimeFrom", 0));
		// The started intent is launched so the test can inspect the map screen.
		return activity.cast(launch(intent));
	}

	private void reportsToday() throws Exception {
		Calendar at = Calendar.getInstance();
		// Each fix is on the hour; seconds are left as they are.
		at.set(Calendar.MINUTE, 0);
		for (int i = 0; i < 3; i++) {
			at.set(Calendar.HOUR_OF_DAY, 8 + i);
			// Latitudes 22.5431, 22.5441 and 22.5451 with cumulative steps 500, 1000 and 2000 at
			// 08:00, 09:00 and 10:00.
			watchReports("lat=" + (22.5431 + i * 0.001) + "&lng=114.0579&steps=" + (i == 2 ? 2000 : 500 * (i + 1))
					+ "&time=" + at.getTimeInMillis() / 1000);
		}
	}

	private HistroyTraceFragment openHistory() throws Exception {
		DrawerMainActivity main = logIn();
		ListView menu = (ListView) main.findViewById(R.id.drawer_gridview);
		// Clicks drawer row 1 with no view.
		menu.performItemClick(null, 1, 1);
		// Running the main looper's pending work commits the fragment transaction before the
		// content frame is read.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return (HistroyTraceFragment) content;
	}

	private void watchReports(String query) throws Exception {
		// Opening the stream sends the GET request, and closing it discards the reply body.
		new URL(server.baseUrl() + "/standin/location?sn=" + watch.sn + "&" + query).openStream().close();
	}

	private static void function(HistroyTraceFragment history, int position) {
		GridView grid = (GridView) history.getView().findViewById(R.id.histroy_trace_gridview);
		// Clicks a cell of the fragment's function grid: 1 shows calories and 2 opens the map.
		grid.performItemClick(null, position, position);
		// Runs what the click posted to the main looper before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(HistroyTraceFragment history, int id) {
		return ((TextView) history.getView().findViewById(id)).getText().toString();
	}
}
