/*
 * Drives the warning tab of a logged-in app through TestApp against app.server, checking the alarm
 * rows, the unhandled and handled counts, the ignore button, the mark dialog, the jump to the map,
 * pull-to-refresh and replies fed straight into the code. Each test gets its own app from setUp,
 * logged in as admin, and tearDown stops it. Rows are read through Robolectric's ListView shadow,
 * where child 0 is the refresh header, so a list showing n alarms has getCount n + 1.
 */
package com.symetia.ceibaii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.fragment.FragmentAlarmCommon;
import com.symetia.ceibaii.fragment.FragmentOptions;
import com.welvorix.apis.WelvorixAPIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 11: the warning tab's alarm list against the stand-in server's alarms of the last three days. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private TestApp app;

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
		app.login("admin", "admin123");
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	private ListView list() {
		return app.top().findViewById(R.id.allalrmlistview);
	}

	/** The rows under the header: licence, type name, and " *" while the ignore button shows. */
	private List<String> rows() {
		ListView list = list();
		// Lays out the adapter's views in the shadow so that getChildAt returns rows, not an empty
		// list.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<String>();
		// Starts at 1 to skip the header at child 0, which shows "Pull down to refresh" or
		// "Refreshing…".
		for (int i = 1; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.alm_list_deviceid_item_tv)).getText() + " "
					+ ((TextView) row.findViewById(R.id.alm_list_alarmtype_item_tv)).getText()
					+ (row.findViewById(R.id.alm_ignore).getVisibility() == View.VISIBLE ? " *" : ""));
		}
		return rows;
	}

	/** The unhandled and handled counts. */
	private String counts() {
		// Joined with "/" so one string checks both: in tabListsRecentAlarms four rows carry " *"
		// and one does not, giving "4/1".
		return ((TextView) app.view(R.id.list_num)).getText() + "/" + ((TextView) app.view(R.id.cur_num)).getText();
	}

	private void open(int tab, int rows) throws Exception {
		app.view(tab).performClick();
		// Waits for rows + 1 because the header counts; list() is null until the page holding the
		// list is shown, hence the null check.
		app.waitFor(rows + " rows", () -> list() != null && list().getCount() == rows + 1);
	}

	@Test
	public void tabListsRecentAlarms() throws Exception {
		open(R.id.tab_warning_relativelayout, 5);
		assertEquals(Arrays.asList("NL-1023 Emergency *", "NL-2031 High speed *", "NL-2046 Low speed",
				"HL-3310 Video loss *", "NL-1023 Door open *"), rows());
		assertEquals("4/1", counts());
	}

	@Test
	public void urgentAndSpeedKeepTheirTypes() throws Exception {
		open(R.id.tab_warning_relativelayout, 5);
		// rdBtn_2 filters to the emergency alarm and rdBtn_3 to the two speed alarms; the counts
		// then follow the shown filter, so 1 unhandled (high speed) over 1 handled (low speed).
		open(R.id.rdBtn_2, 1);
		assertEquals(Arrays.asList("NL-1023 Emergency *"), rows());
		open(R.id.rdBtn_3, 2);
		assertEquals(Arrays.asList("NL-2031 High speed *", "NL-2046 Low speed"), rows());
		assertEquals("1/1", counts());
	}

	@Test
	public void ignoreMarksHandled() throws Exception {
		open(R.id.tab_warning_relativelayout, 5);
		// Child 1 is the first alarm row; after the click its star goes and one alarm moves from
		// unhandled to handled, so "4/1" becomes "3/2".
		list().getChildAt(1).findViewById(R.id.alm_ignore).performClick();
		app.idle();
		assertEquals("NL-1023 Emergency", rows().get(0));
		assertEquals("3/2", counts());
		// The deal reaches the server asynchronously, so it is awaited rather than asserted right
		// after idle.
		app.waitFor("the alarm dealt on the server", () -> app.server.isAlarmDealt("A1001"));
		assertEquals("ignore", app.server.getDealtAlarms().get(0).remark);
	}

	@Test
	public void markWindowSendsRemark() throws Exception {
		open(R.id.tab_warning_relativelayout, 5);
		// List position 4 is the fourth alarm because the header takes position 0; rows() index 3
		// is that same row.
		app.tapRow(R.id.allalrmlistview, 4);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("HL-3310", ((TextView) dialog.findViewById(R.id.pop_mark_device_content)).getText().toString());
		assertEquals("Video loss", ((TextView) dialog.findViewById(R.id.pop_mark_type_content)).getText().toString());
		((EditText) dialog.findViewById(R.id.pop_mark_content)).setText(" driver called ");
		dialog.findViewById(R.id.map_mark_confirm).performClick();
		app.idle();
		assertEquals("HL-3310 Video loss", rows().get(3));
		app.waitFor("the alarm dealt on the server", () -> app.server.isAlarmDealt("A1004"));
		// The remark was typed with spaces around it, so this shows it is trimmed before being
		// sent.
		assertEquals("driver called", app.server.getDealtAlarms().get(0).remark);
	}

	@Test
	public void alarmWithGpsGoesToMap() throws Exception {
		open(R.id.tab_warning_relativelayout, 5);
		// Position 2 is the high speed alarm; the map replaces the warning page, so list() turns
		// null.
		app.tapRow(R.id.allalrmlistview, 2);
		assertNull(list());
		assertTrue(app.view(R.id.realtime_map).isShown());
		app.waitFor("a marker at the alarm", () -> {
			for (Marker m : CeibaiiApplication.newInstance().getGoogleMap().values()) {
				// Coordinates are compared within 1e-6 rather than with ==, as they pass through
				// parsing.
				if (Math.abs(m.getPosition().latitude - 23.1580) < 1e-6 && Math.abs(m.getPosition().longitude - 113.3340) < 1e-6) {
					return true;
				}
			}
			return false;
		});
	}

	private boolean markerAt(double lat, double lng) {
		for (Marker m : CeibaiiApplication.newInstance().getGoogleMap().values()) {
			if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
				return true;
			}
		}
		return false;
	}

	/** The warning page's child manager, which holds the tab bar and the list of the checked tab. */
	private FragmentManager warningPage() {
		FragmentOptions options = (FragmentOptions) ((MainActivity) app.top()).getSupportFragmentManager()
				.findFragmentByTag("options");
		// Goes from the activity's "options" fragment to its "itemoptionwarning" child and returns
		// that child's own manager.
		return options.getChildFragmentManager().findFragmentByTag("itemoptionwarning").getChildFragmentManager();
	}


	@Test
	public void alarmToMapWhenTheWarningPageOpenedFirst() throws Exception {
		open(R.id.tab_warning_relativelayout, 5);
		app.logOutAndIn("admin", "admin123");
		// No tab is clicked: the six list entries (five alarms and the header) show that the app
		// reopened on the warning page.
		app.waitFor("the alarms", () -> list() != null && list().getCount() == 6);
		app.tapRow(R.id.allalrmlistview, 2);
		assertNull(list());
		assertTrue(app.view(R.id.realtime_map).isShown());
		app.waitFor("a marker at the alarm", () -> markerAt(23.1580, 113.3340));

		// the page shown last is the one shown next time
		app.logOutAndIn("admin", "admin123");
		assertNull(list());
		assertTrue(app.view(R.id.realtime_map).isShown());
	}

	@Test
	public void alarmWithEmptyCoordinatesIsListedWithoutAPosition() throws Exception {
		open(R.id.tab_warning_relativelayout, 5);
		// The fragment in alarm_list_frame is taken so the reply can be handed to it directly
		// through receviceSessionInfo with cmd 10.
		FragmentAlarmCommon shown = (FragmentAlarmCommon) warningPage().findFragmentById(R.id.alarm_list_frame);
		// Seconds, matching the alarm's "t" field, so the alarm falls within the listed days.
		long now = System.currentTimeMillis() / 1000;
		byte[] reply = ("{\"key\":\"queryofflinealm\",\"response\":{\"errorcode\":0,\"d\":[{\"a\":\"A2001\",\"c\":0,"
				+ "\"d\":\"100204\",\"i\":\"Panic button\",\"l\":1,\"t\":" + now + ",\"u\":\"\",\"y\":13,"
				+ "\"s\":{\"n\":\"Emergency\",\"r\":\"EM\"},\"p\":{\"w\":\"\",\"j\":\"\",\"s\":0,\"c\":0,\"h\":0,\"t\":" + now
				+ ",\"v\":0}}]}}").getBytes(StandardCharsets.UTF_8);
		// The alarm's position fields "w" and "j" are empty strings; the row and the mark dialog
		// must still show the device's licence, NL-2046.
		shown.receviceSessionInfo(10, reply, reply.length);
		app.idle();
		assertEquals(Arrays.asList("NL-2046 Emergency *"), rows());
		app.tapRow(R.id.allalrmlistview, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("NL-2046", ((TextView) dialog.findViewById(R.id.pop_mark_device_content)).getText().toString());
	}

	@Test
	public void warningPageWithoutTheServerApiOpensAndCloses() throws Exception {
		open(R.id.tab_warning_relativelayout, 5);
		app.view(R.id.tab_realtime_relativelayout).performClick();
		app.idle();
		CeibaiiApplication myApp = CeibaiiApplication.newInstance();
		WelvorixAPIs apis = myApp.getmAPIs();
		// The API object is removed only after the page has been shown once, then restored in
		// finally so tearDown can stop it.
		myApp.setmAPIs(null);
		try {
			open(R.id.tab_warning_relativelayout, 5);
			app.view(R.id.tab_realtime_relativelayout).performClick();
			app.idle();
			assertNull(list());
		} finally {
			myApp.setmAPIs(apis);
		}
	}

	@Test
	public void pullRefreshShowsNewAlarm() throws Exception {
		open(R.id.tab_warning_relativelayout, 5);
		app.server.addAlarm("100204", 13, "Panic button", false);
		ListView list = list();
		long t = SystemClock.uptimeMillis();
		// A drag of 190 pixels down from the top of the list, in three events, is what starts the
		// refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 200, 0));
		assertEquals("Refreshing…", ((TextView) list.getChildAt(0)).getText().toString());
		app.waitFor("6 rows", () -> list().getCount() == 7);
		assertEquals("NL-2046 Emergency *", rows().get(0));
		assertEquals("5/1", counts());
		assertEquals("Pull down to refresh", ((TextView) list.getChildAt(0)).getText().toString());
	}

	@Test
	public void replyWithNoAlarmsLeftEmptiesTheList() throws Exception {
		open(R.id.tab_warning_relativelayout, 5);
		// the server's answer to a refresh once its alarms are older than three days
		byte[] reply = "{\"key\":\"queryofflinealm\",\"response\":{\"d\":[]}}".getBytes(StandardCharsets.UTF_8);
		// Pushed through CommandCallback with CLTDA_MSG_OPERATION_RET, the path server replies
		// take, instead of through the list fragment; an empty "d" array must clear all rows.
		CeibaiiApplication.newInstance().getmAPIs().CommandCallback(WelvorixAPIs.CLTDA_MSG_OPERATION_RET, reply, reply.length);
		app.idle();
		assertEquals(new ArrayList<String>(), rows());
	}
}
