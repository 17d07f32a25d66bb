/*
 * Robolectric tests for the safe-area screen on drawer row 3. Each test seeds the watch's
 * safeAreas list on the test server, logs in and opens SafeAreaFragment with openRow. It then
 * drives the list, the add button, long-press deletion, or the add/edit activity, and checks the
 * area records the server holds afterwards. The CurrentMap config value picks the map: tests that
 * store "0" get the AMap activity, and the others get the Google one. The area helper at the end
 * builds the seeded records, so every seeded area starts at the same centre, address and 300 m
 * radius.
 */
package com.velneren.drawer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.velneren.config.AppConfig;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.map.amap.AddSafeAreaActivity_Amap;
import com.velneren.map.gmap.AddSafeAreaActivity_Gmap;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.server.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class SafeAreaTest extends AreaTestSupport {

	@Test
	public void listShowsTheAreasDeletesOneAndAddsUpToTwenty() throws Exception {
		accountWithWatch();
		// Seeds exactly 20 areas with ids 30 to 49, which is the cap the add button checks. Only
		// the first is given a distinct name, so row 0 can be recognised.
		for (int i = 0; i < 20; i++) {
			watch.safeAreas.add(area(30 + i, i == 0 ? "学校" : "区域" + i));
		}
		DrawerMainActivity main = logIn();
		SafeAreaFragment areas = openRow(main, 3, SafeAreaFragment.class);
		ListView list = (ListView) areas.getView().findViewById(R.id.safe_area_list);
		// The list is filled from a server answer on another thread, so the test polls until all
		// 20 rows are there.
		waitFor(() -> list.getAdapter().getCount() == 20);
		assertEquals("学校", text(list, 0, R.id.ItemTitle));
		// The seeded radius of 300 is shown with an "M" and a trailing space.
		assertEquals("300M ", text(list, 0, R.id.radius));
		assertEquals("深圳市南山区", text(list, 0, R.id.ItemDetail));

		// With 20 areas already stored, the add button only shows the limit toast, and nextStarted
		// confirms that no activity was started.
		areas.getView().findViewById(R.id.tv_family_add).performClick();
		assertEquals("最多只能添加20个安全区域", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// A long press on row 0 (id 30) opens a confirmation dialog, and its positive button
		// deletes that area on the server.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 19);
		assertEquals(19, watch.safeAreas.size());
		// The second seeded area is now at the top, which proves the deleted area was the first
		// one.
		assertEquals("区域1", text(list, 0, R.id.ItemTitle));
		areas.getView().findViewById(R.id.tv_family_add).performClick();
		// With 19 areas the add button opens the Google activity. KEY_TAG must be -1, which
		// differs from the default 0 passed to getIntExtra, so the extra was really set.
		assertEquals(-1, waitForStarted(AddSafeAreaActivity_Gmap.class).getIntExtra("KEY_TAG", 0));
	}

	@Test
	public void addsAnAreaOnTheGoogleMapButNotWithoutAName() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		SafeAreaFragment areas = openRow(main, 3, SafeAreaFragment.class);
		areas.getView().findViewById(R.id.tv_family_add).performClick();
		AddSafeAreaActivity_Gmap add = launch(waitForStarted(AddSafeAreaActivity_Gmap.class));
		// A one-element array lets the getMapAsync lambda hand the map out, because a captured
		// local must stay effectively final.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) add.getSupportFragmentManager().findFragmentById(R.id.safearea_map)).getMapAsync(m -> map[0] = m);
		// One circle means the activity has finished drawing its initial area.
		waitFor(() -> map[0] != null && map[0].getCircles().size() == 1);

		// The tap makes the activity look up the point's address, which then appears in English in
		// the address field.
		map[0].getOnMapClickListener().onMapClick(new LatLng(22.54, 114.05));
		TextView address = (TextView) add.findViewById(R.id.address);
		waitFor(() -> address.getText().toString().equals("Futian District, Shenzhen, Guangdong, China."));
		((SeekBar) add.findViewById(R.id.widthSeekBar)).setProgress(800);
		// The seek bar was set to 800 just above, and the drawn circle is expected to have a 1000
		// m radius.
		assertEquals(1000, map[0].getCircles().get(0).getRadius(), 0);

		// Pressing next with an empty name only shows a prompt toast and saves nothing.
		add.findViewById(R.id.safe_area_next).performClick();
		assertEquals("请输入安全区域名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.safe_area_name_edit)).setText("公园");
		add.findViewById(R.id.safe_area_next).performClick();
		// The screen starts closing once the server's answer arrives.
		waitFor(() -> add.isFinishing());
		// the answer's thread ends once the screen is told to close
		waitFor(() -> !requestUnderWay());
		// The list was empty before, so index 0 is the newly saved area.
		Map<String, Object> saved = watch.safeAreas.get(0);
		assertEquals("公园", saved.get("name"));
		// The radius comes back as the Double 1000.0. assertEquals compares boxed objects here, so
		// the type matters as well as the value.
		assertEquals(1000.0, saved.get("radius"));
		assertEquals(22.54, saved.get("lat"));
		assertEquals("Futian District, Shenzhen, Guangdong, China.", saved.get("address"));
		assertEquals("安全区域已保存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addsAnAreaOnAMapWithTheGeocodersAddressAndTheDraggedCentre() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		// The map choice is stored and flushed after login and before the add button is pressed,
		// so the add flow opens the AMap activity.
		AppConfig.getInstance().setDBValue("CurrentMap", "0").flush();
		openRow(main, 3, SafeAreaFragment.class).getView().findViewById(R.id.tv_family_add).performClick();
		AddSafeAreaActivity_Amap add = launch(waitForStarted(AddSafeAreaActivity_Amap.class));
		AMap map = ((MapView) add.findViewById(R.id.map)).getMap();
		// The AMap map's click passes the point straight to the app's map-click listener, as a
		// finger tap would.
		map.click(new com.amap.api.maps.model.LatLng(22.54, 114.05));
		waitFor(() -> ((TextView) add.findViewById(R.id.address)).getText().toString().equals("广东省深圳市福田区"));
		// The map's drag only acts on a draggable marker, and it fires the start, drag and end
		// callbacks. The saved centre therefore shows the app keeps its marker draggable and takes
		// the point it was dropped at.
		map.drag(map.getMapScreenMarkers().get(0), new com.amap.api.maps.model.LatLng(22.545, 114.055));
		((EditText) add.findViewById(R.id.safe_area_name_edit)).setText("公园");
		add.findViewById(R.id.safe_area_next).performClick();
		waitFor(() -> add.isFinishing());
		waitFor(() -> !requestUnderWay());
		Map<String, Object> saved = watch.safeAreas.get(0);
		assertEquals(22.545, saved.get("lat"));
		assertEquals(114.055, saved.get("lng"));
		// The saved address is the one the map displayed after the tap.
		assertEquals("广东省深圳市福田区", saved.get("address"));
	}

	@Test
	public void editsAnAreaOnAMap() throws Exception {
		accountWithWatch();
		watch.safeAreas.add(area(31, "学校"));
		DrawerMainActivity main = logIn();
		AppConfig.getInstance().setDBValue("CurrentMap", "0").flush();
		SafeAreaFragment areas = openRow(main, 3, SafeAreaFragment.class);
		ListView list = (ListView) areas.getView().findViewById(R.id.safe_area_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Clicking a row opens the editor for that area rather than the add flow.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AddSafeAreaActivity_Amap edit = launch(waitForStarted(AddSafeAreaActivity_Amap.class));
		EditText name = (EditText) edit.findViewById(R.id.safe_area_name_edit);
		// The editor opens with the stored name already filled in.
		assertEquals("学校", name.getText().toString());
		name.setText("实验小学");
		edit.findViewById(R.id.safe_area_next).performClick();
		waitFor(() -> edit.isFinishing());
		// Still one area, so saving replaced the record instead of adding a second one.
		assertEquals(1, watch.safeAreas.size());
		Map<String, Object> saved = watch.safeAreas.get(0);
		// The id of the seeded area (31) is kept.
		assertEquals(31, saved.get("id"));
		assertEquals("实验小学", saved.get("name"));
		// The seed stored the int 300, so the Double 300.0 here shows the radius was written back
		// by the edit.
		assertEquals(300.0, saved.get("radius"));
		assertEquals(22.55, saved.get("lat"));
	}

	@Test
	public void anAreaWhoseNameAloneIsEditedKeepsItsCentre() throws Exception {
		accountWithWatch();
		watch.safeAreas.add(area(30, "学校"));
		// The second area gets a Beijing centre, so its centre differs from the default one in the
		// helper.
		Map<String, Object> area = area(31, "广场");
		area.put("lat", 39.9042);
		area.put("lng", 116.4074);
		watch.safeAreas.add(area);
		SafeAreaFragment areas = openRow(logIn(), 3, SafeAreaFragment.class);
		ListView list = (ListView) areas.getView().findViewById(R.id.safe_area_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// 删除一个后, 列表从表里重读
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// Confirming the deletion removes area 30, which leaves the second area alone at row 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// No CurrentMap was stored in this test, so the editor is the Google one.
		AddSafeAreaActivity_Gmap edit = launch(waitForStarted(AddSafeAreaActivity_Gmap.class));
		((EditText) edit.findViewById(R.id.safe_area_name_edit)).setText("天安门广场");
		edit.findViewById(R.id.safe_area_next).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("天安门广场", watch.safeAreas.get(0).get("name"));
		// Only the name was changed, yet the centre must still be the Beijing point and not the
		// helper's default.
		assertEquals(39.9042, watch.safeAreas.get(0).get("lat"));
		assertEquals(116.4074, watch.safeAreas.get(0).get("lng"));
	}

	/**
	 * Builds a server-side area record from alternating keys and values. Every record shares the
	 * same centre, address and int radius 300, and deviceId ties it to the test watch.
	 */
	private Map<String, Object> area(long id, String name) {
		return WatchServer.map("id", id, "name", name, "lat", 22.55, "lng", 114.06, "address", "深圳市南山区",
				"radius", 300, "deviceId", watch.id);
	}
}
