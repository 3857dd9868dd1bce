/*
 * Checks the real-time map against app.server: markers of vehicles ticked in the tree follow the
 * server's GPS points and go when unticked, the marker's window shows online or offline, capture
 * from a marker writes a JPEG that cancel deletes, capture needs its power, and video can start
 * from a marker. Markers are read from CeibaiiApplication's map keyed by vehicle id, and positions
 * are compared with == against the server's points. The GoogleMap comes from the map view through
 * getMapAsync, with the main looper idled so the callback has run.
 */
package com.symetia.ceibaii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.stub.server.FleetServer.GpsPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 5 and 6: vehicles' GPS markers on the real-time map, and capture from a marker. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private static final String ONLINE = "100201";
	private static final String OTHER = "100204";
	private static final String OFFLINE = "100202";
	private static final String LAST = "300102";
	private TestApp app;

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	/** Ticks (or unticks) the vehicle's box in the tree. */
	private void tick(String id) throws Exception {
		ListView tree = app.view(R.id.carlist_tree);
		// Builds the row from the adapter at the vehicle's position, so it need not be on screen;
		// performClick returns true only when the box has a click listener.
		View row = tree.getAdapter().getView(app.vehicleRow(id), null, tree);
		assertTrue(row.findViewById(R.id.tree_car_mark).performClick());
		app.idle();
	}

	private Marker marker(String id) {
		return CeibaiiApplication.newInstance().getGoogleMap().get(id);
	}

	private boolean at(String id, double lat, double lng) {
		Marker marker = marker(id);
		return marker != null && marker.getPosition().latitude == lat && marker.getPosition().longitude == lng;
	}

	private boolean at(String id, GpsPoint p) {
		return at(id, p.lat, p.lng);
	}

	private MapView mapView() {
		return (MapView) ((ViewGroup) app.view(R.id.realtime_container)).getChildAt(0);
	}

	/** The map that the map view hands over, as the SDK does: later, on the main thread. */
	private GoogleMap map() {
		final GoogleMap[] map = new GoogleMap[1];
		mapView().getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		// Runs the queued callback; without it map[0] would still be null.
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	/** Taps the picked vehicle's marker, which stands in the middle of the map, and returns the window it opens. */
	private AlertDialog tapMarker(String id) throws Exception {
		float x = mapView().getWidth() / 2f;
		// Moved up from the centre, where pick has put the vehicle's point, by half the icon's
		// height.
		float y = mapView().getHeight() / 2f - marker(id).getIcon().getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			assertTrue(mapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)));
		}
		app.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks a vehicle on the map page: the tree ticks it, asks its last point and the map centres on it. */
	private void pick(String id) throws Exception {
		app.tapVehicle(id);
		final GpsPoint p = app.server.lastGps(id);
		// Waits both for the marker at the server's last point and for the camera to be centred on
		// it.
		app.waitFor("the marker of " + id, () -> at(id, p) && map().getCameraPosition().target.latitude == p.lat
				&& map().getCameraPosition().target.longitude == p.lng);
	}

	@Test
	public void tickedVehiclesHaveMarkersThatFollowTheirPoints() throws Exception {
		app.login("admin", "admin123");
		// The toggle opens the menu holding the tree; the markers are checked once it is closed
		// again.
		app.tap(R.id.main_menu_toggle);
		tick(ONLINE);
		tick(OTHER);
		app.tap(R.id.main_menu_toggle);
		app.waitFor("two markers at the server's points",
				() -> at(ONLINE, app.server.lastGps(ONLINE)) && at(OTHER, app.server.lastGps(OTHER)));

		app.server.addGps(ONLINE, 52.1, 4.3, 40, 90);
		app.waitFor("the marker moved", () -> at(ONLINE, 52.1, 4.3));

		// Kept so the removed marker object itself can be checked after the untick.
		Marker marker = marker(ONLINE);
		app.tap(R.id.main_menu_toggle);
		tick(ONLINE);
		assertNull(marker(ONLINE));
		assertTrue(marker.isRemoved());
		// the server still sends its points until the menu closes: the map leaves them out
		app.server.addGps(ONLINE, 52.2, 4.4, 40, 90);
		app.run(500);
		assertNull(marker(ONLINE));
		assertTrue(at(OTHER, app.server.lastGps(OTHER)));
	}

	@Test
	public void markerShowsWhetherTheVehicleIsOnline() throws Exception {
		app.login("admin", "admin123");
		pick(OFFLINE);
		String offline = app.top().getString(R.string.map_offline);
		// The window's title ends with the offline text, then with the online text once the server
		// reports the vehicle online.
		assertTrue(shadowOf(tapMarker(OFFLINE)).getTitle().toString().endsWith(offline));

		Marker marker = marker(OFFLINE);
		Bitmap offlineIcon = marker.getIcon();
		app.server.setOnline(OFFLINE, true);
		// The icon object changes when the state does, so identity is enough.
		app.waitFor("the online icon", () -> marker.getIcon() != offlineIcon);
		String online = app.top().getString(R.string.map_online);
		assertTrue(shadowOf(tapMarker(OFFLINE)).getTitle().toString().endsWith(online));
	}

	@Test
	public void captureFromMarkerWritesThePictureAndCancelDeletesIt() throws Exception {
		app.login("admin", "admin123");
		pick(ONLINE);
		// The neutral button starts capture and lists the vehicle's channels, four here.
		tapMarker(ONLINE).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		app.idle();
		ListView channels = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(4, channels.getCount());
		// List item 1 is the second channel, which the file name records as "_2.jpg".
		shadowOf(channels).performItemClick(1);

		app.waitFor("the picture", () -> popup() != null && popup().isShowing());
		String folder = app.top().getString(R.string.app_name) + "/snapshot/NL-1023";
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith("_2.jpg"));
		byte[] jpeg = Files.readAllBytes(files[0].toPath());
		// 0xFF 0xD8 opens every JPEG stream.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		popup().getContentView().findViewById(R.id.preview_capture_cancel).performClick();
		assertFalse(popup().isShowing());
		// Cancel both closes the preview and deletes the file written for it.
		assertFalse(files[0].exists());
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void captureIsRefusedWithoutThePower() throws Exception {
		// an earlier user of the phone could capture; this user's powers on the server cannot
		SharedPreferencesUtil.getInstance().setCapture(true);
		app.login("monitor", "monitor123");
		app.waitFor("the user's powers", () -> !SharedPreferencesUtil.getInstance().isCapture());
		pick(ONLINE);
		tapMarker(ONLINE).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		app.idle();
		assertEquals(app.top().getString(R.string.map_capture_no_permission), ShadowToast.getTextOfLatestToast());
		// No preview window was opened at all.
		assertNull(popup());
	}

	@Test
	public void afterTheTrackTabTheTreePicksForTheMapAgain() throws Exception {
		app.login("admin", "admin123");
		// Visits the track tab and comes back, to check that the tree still picks for the map.
		app.tap(R.id.tab_trackplay_relativelayout);
		app.tap(R.id.tab_realtime_relativelayout);
		pick(OTHER);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void videoFromMarkerConnectsThatVehicle() throws Exception {
		// HL-3325 comes after HL-3310, which has no video channel, in the tree
		MainActivity main = app.login("admin", "admin123");
		app.server.setOnline(LAST, true);
		app.server.addGps(LAST, 23.1, 113.2, 0, 0);
		// Waits until the main activity records status 1 for the vehicle before picking it.
		app.waitFor("online", () -> main.getCarOLStatus().get(LAST) == 1);
		pick(LAST);
		// The positive button asks for video; the app must connect to this vehicle, not another,
		// and show item option 2.
		tapMarker(LAST).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CeibaiiApplication myApp = CeibaiiApplication.newInstance();
		app.waitFor("its video", () -> myApp.getmConnectedCarInfoEntity() != null
				&& LAST.equals(myApp.getmConnectedCarInfoEntity().getId()) && myApp.getCurrentItemOptions() == 2);
	}
}
