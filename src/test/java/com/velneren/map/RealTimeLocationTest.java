/*
 * Tests for the main screen's real-time position, under a parameterized runner that runs every
 * test twice: CurrentMap "1" for the Google fragment and "0" for the AMap one. mainScreen logs in
 * through the welcome and login screens, stores the map choice before the main activity starts,
 * then reopens drawer row 0 once the watch id is stored. Positions are posted to the server's
 * location endpoint. The fragment's function grid is driven by position: 0 locates now, 1 calls, 2
 * listens and 3 opens chat. The text helper always reads from the fragment currently in the
 * content frame.
 */
package com.velneren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.velneren.AppTestSupport;
import com.velneren.activity.LoginActivity;
import com.velneren.activity.MessageForBabyActivity;
import com.velneren.activity.WelcomeActivity;
import com.velneren.config.AppConfig;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.map.amap.RealTimeTraceFragment_Amap;
import com.velneren.map.gmap.RealTimeTraceFragment_Gmap;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

/** The main shell's default screen: the watch's position on the map the settings chose. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RealTimeLocationTest extends AppTestSupport {
	/**
	 * A Shenzhen fix, reused by several tests.
	 */
	private static final String SHENZHEN = "lat=22.5431&lng=114.0579";
	private final String currentMap;

	@ParameterizedRobolectricTestRunner.Parameters(name = "CurrentMap={0}")
	public static Collection<Object[]> maps() {
		// One run per map: "1" for Google and "0" for AMap.
		return Arrays.asList(new Object[][] { { "1" }, { "0" } });
	}

	public RealTimeLocationTest(String currentMap) {
		this.currentMap = currentMap;
	}

	/**
	 * True only on the AMap run.
	 */
	private boolean amap() {
		return "0".equals(currentMap);
	}

	@Test
	public void showsTheLastPositionAndFollowsTheWatch() throws Exception {
		accountWithWatch();
		// The reported power of 85 is expected to show as "85%".
		watchReports(SHENZHEN + "&power=85");
		DrawerMainActivity main = mainScreen();
		Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		waitFor(() -> text(main, R.id.battery_level).equals("85%"));
		waitFor(() -> text(main, R.id.location_type).equals("精度10米，GPS定位"));
		// AMap shows the server's address; the Google side asks the geocoder
		waitFor(() -> text(main, R.id.location_text).equals(amap() ? "广东省深圳市福田区"
				: "Futian District, Shenzhen, Guangdong, China"));
		// The two maps expose their markers through different APIs, so each run checks its own.
		if (!amap()) {
			Marker marker = googleMap(main).getMarkers().get(0);
			assertEquals("小明", marker.getTitle());
			assertEquals(22.5431, marker.getPosition().latitude, 1e-9);
		} else {
			// The AMap marker list is read from the MapView inside the current fragment.
			com.amap.api.maps.model.Marker marker = ((MapView) content.getView().findViewById(R.id.a_map)).getMap()
					.getMapScreenMarkers().get(0);
			assertEquals("小明", marker.getTitle());
			assertEquals(22.5431, marker.getPosition().latitude, 1e-9);
		}

		// a later fix (the screen updates only for a new position time), shown at the next refresh
		watchReports("lat=39.9042&lng=116.4074&power=60&time=" + (System.currentTimeMillis() / 1000 + 5));
		waitFor(() -> {
			// Each poll moves the main looper 30 simulated seconds ahead, so a timed refresh can
			// run, and waitFor keeps polling until one has shown the new battery level.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			return text(main, R.id.battery_level).equals("60%");
		});
		// The address of the new fix then replaces the old one.
		waitFor(() -> text(main, R.id.location_text).startsWith(amap() ? "北京" : "Dongcheng District"));
	}

	@Test
	public void locateNowMakesTheWatchReport() throws Exception {
		accountWithWatch();
		// The first fix is 600 seconds old, so any new fix has a different time.
		watchReports(SHENZHEN + "&time=" + (System.currentTimeMillis() / 1000 - 600));
		DrawerMainActivity main = mainScreen();
		waitFor(() -> text(main, R.id.position_time).length() > 0);
		String before = text(main, R.id.position_time);
		// Grid cell 0 is locate now.
		function(main, 0);
		waitFor(() -> !text(main, R.id.position_time).equals(before));
		// The watch answered with a second fix, which the server marks as requested.
		assertEquals(2, watch.locations.size());
		assertEquals(true, watch.locations.get(1).get("requested"));
	}

	@Test
	public void locateNowBeforeAnyReportShowsTheError() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = mainScreen();
		// Locate now with no earlier fix makes the screen show the error toast and leaves the
		// address empty.
		function(main, 0);
		waitFor(() -> main.getString(R.string.error_130).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(main, R.id.location_text));
	}

	@Test
	public void callDialsTheWatchNumber() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = mainScreen();
		function(main, 1);
		positiveButton();
		Intent call;
		// Other intents may be started first, so they are skipped until the dial intent appears.
		while (!Intent.ACTION_CALL.equals((call = nextStarted()).getAction())) {
		}
		assertEquals("tel:+8613900000001", call.getDataString());
	}

	@Test
	public void listenMakesTheWatchCallTheParent() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = mainScreen();
		// Grid cell 2 (listen), once confirmed, must make the server queue a monitor command
		// carrying the parent's phone.
		function(main, 2);
		positiveButton();
		waitFor(() -> watch.commands.contains("monitor:" + PHONE));
	}

	@Test
	public void chatOpensTheChatScreen() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = mainScreen();
		function(main, 3);
		waitForStarted(MessageForBabyActivity.class);
	}

	@Test
	public void chatIsRefusedOnAnOldWatch() throws Exception {
		accountWithWatch();
		// An old watch version makes the chat cell show a "not supported" toast instead of opening
		// chat.
		watch.version = "1";
		DrawerMainActivity main = mainScreen();
		function(main, 3);
		assertEquals(main.getString(R.string.no_function), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Logs in (e-mail already activated: no prompt) with the map chosen earlier on the settings
	 * screen; once the main screen has stored the watch, opens drawer row 0 (the screen first shown
	 * finds no watch record yet on a first login).
	 */
	private DrawerMainActivity mainScreen() throws Exception {
		// Setting emailActive on the account means login shows no activation prompt.
		account.emailActive = true;
		// With loginPhone set to "LOGOUT", the welcome screen goes to the login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit()
				.putString("loginPhone", "LOGOUT").commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginActivity login = launch(waitForStarted(LoginActivity.class));
		((EditText) login.findViewById(R.id.et_login_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		Intent next = waitForStarted(DrawerMainActivity.class);
		// Stored after login and before the main activity is created, so its first fragment
		// follows this run's map.
		AppConfig.getInstance().setDBValue("CurrentMap", currentMap).flush();
		DrawerMainActivity main = launch(next);
		Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(amap() ? first instanceof RealTimeTraceFragment_Amap : first instanceof RealTimeTraceFragment_Gmap);
		// the main screen has stored the watch list again (its table is empty meanwhile)
		waitFor(() -> watch.id.equals(com.velneren.activity.BaseActivity.getValue("bid")));
		ListView menu = (ListView) main.findViewById(R.id.drawer_gridview);
		menu.performItemClick(null, 0, 0);
		// Waits until a new fragment instance replaces the first one in the content frame.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != first);
		return main;
	}

	private void watchReports(String query) throws Exception {
		new URL(server.baseUrl() + "/standin/location?sn=" + watch.sn + "&" + query).openStream().close();
	}

	/**
	 * Clicks a cell of the current fragment's function grid. It does not idle the looper, so
	 * callers rely on positiveButton or waitFor for what the click posts.
	 */
	private static void function(DrawerMainActivity main, int position) {
		GridView grid = (GridView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
				.findViewById(R.id.main_function_griditem);
		grid.performItemClick(null, position, position);
	}

	/**
	 * Confirms the latest dialog and runs the work that the confirmation posted.
	 */
	private static void positiveButton() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks the fragment up on every call, so reads follow the fragment that replaced the first
	 * one.
	 */
	private static String text(DrawerMainActivity main, int id) {
		return ((TextView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
				.findViewById(id)).getText().toString();
	}

	private static GoogleMap googleMap(DrawerMainActivity main) {
		// A one-element array lets the getMapAsync lambda hand the map out; the gmap fragment is
		// found through the activity's fragment manager.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.gmap)).getMapAsync(m -> map[0] = m);
		waitFor(() -> map[0] != null);
		return map[0];
	}
}
