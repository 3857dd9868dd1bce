package com.symetia.ceibaii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.qj.FragmentPlaybackCalendar;
import com.symetia.ceibaii.qj.FragmentTrackBaidu2;
import com.symetia.stub.server.FleetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Job 14: the track tab's calendar of GPS days and a day's track on the map. */
@RunWith(RobolectricTestRunner.class)
public class TrackPlaybackTest {
	private static final String VEHICLE = "100201";
	private TestApp app;
	private MainActivity main;
	private final LocalDate yesterday = LocalDate.now().minusDays(1);

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
		main = app.login("admin", "admin123");
		app.tap(R.id.tab_trackplay_relativelayout);
		app.tap(R.id.track_play_vehicletree);
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	/** Picks the vehicle in the tree, opening groups until it shows, and waits for the calendar. */
	private void pickVehicle(String id) throws Exception {
		app.tapVehicle(id);
		waitCalendar();
	}

	private void waitCalendar() throws Exception {
		app.waitFor("the calendar", () -> app.view(R.id.calendar_progressBar).getVisibility() == View.GONE);
	}

	/** Chooses the month of the day in the spinners. */
	private void showMonth(LocalDate day) throws Exception {
		Spinner year = app.view(R.id.playback_calendar_year_spinner);
		year.setSelection(LocalDate.now().getYear() - day.getYear());
		app.idle();
		Spinner month = app.view(R.id.playback_calendar_month_spinner);
		month.setSelection(day.getMonthValue() - 1);
		waitCalendar();
	}

	/** The cell of a day of the shown month: the first day's weekday (Sunday first) gives the offset. */
	private Button cell(LocalDate day) {
		int first = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
		return app.view(getCellId(first + day.getDayOfMonth() - 1));
	}

	private int getCellId(int n) {
		return main.getResources().getIdentifier("calendar_no" + n, "id", main.getPackageName());
	}

	private List<Integer> markedDays() {
		List<Integer> days = new ArrayList<Integer>();
		for (int i = 0; i < 42; i++) {
			Button b = app.view(getCellId(i));
			if ((Boolean) b.getTag()) {
				days.add(Integer.valueOf(b.getText().toString()));
			}
		}
		return days;
	}

	/** The shown page of that class in the track tab, or null. */
	private Fragment page(Class<?> type) {
		Fragment options = main.getSupportFragmentManager().findFragmentByTag("options");
		Fragment trackTab = options.getChildFragmentManager().findFragmentByTag("itemoptiontrackback");
		for (Fragment f : trackTab.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void calendarMarksTheDaysWithPointsAndADayIsReplayed() throws Exception {
		pickVehicle(VEHICLE);
		showMonth(yesterday);
		TreeSet<Integer> expected = new TreeSet<Integer>();
		for (String date : app.server.gpsDates(VEHICLE)) {
			LocalDate d = LocalDate.parse(date);
			if (d.getYear() == yesterday.getYear() && d.getMonth() == yesterday.getMonth()) {
				expected.add(d.getDayOfMonth());
			}
		}
		assertEquals(new ArrayList<Integer>(expected), markedDays());
		assertEquals(Boolean.TRUE, cell(yesterday).getTag());

		assertTrue(cell(yesterday).performClick());
		app.waitFor("the track", () -> page(FragmentTrackBaidu2.class) != null);
		Fragment track = page(FragmentTrackBaidu2.class);
		List<FleetServer.GpsPoint> points = app.server.gpsPoints(VEHICLE, yesterday);
		List<Overlay> lines = ReflectionHelpers.getField(track, "overlayList");
		List<LatLng> route = ReflectionHelpers.getField(lines.get(0), "mPoints");
		assertEquals(points.size(), route.size());
		for (int i = 0; i < points.size(); i++) {
			assertEquals(points.get(i).lat, route.get(i).latitude, 1e-9);
			assertEquals(points.get(i).lng, route.get(i).longitude, 1e-9);
		}

		app.tap(R.id.play);
		// the marker goes from point to point of the route, forwards
		final List<Integer> seen = new ArrayList<Integer>();
		app.waitFor("the marker at the third point", () -> {
			Marker marker = ReflectionHelpers.getField(track, "marker");
			int at = marker == null ? -1 : route.indexOf(marker.getPosition());
			if (marker != null && (seen.isEmpty() || seen.get(seen.size() - 1) != at)) {
				seen.add(at);
			}
			return at >= 2;
		});
		for (int i = 1; i < seen.size(); i++) {
			assertTrue(seen.toString(), seen.get(i - 1) < seen.get(i));
		}
		// paused, the speed shown is the marker's point's
		app.tap(R.id.play);
		app.run(100);
		int at = route.indexOf(((Marker) ReflectionHelpers.getField(track, "marker")).getPosition());
		assertEquals(String.valueOf((double) points.get(at).speed), ((TextView) app.view(R.id.speed)).getText().toString());
	}

	@Test
	public void vehicleWithoutPointsMarksNoDay() throws Exception {
		pickVehicle(VEHICLE);
		showMonth(yesterday);
		assertFalse(markedDays().isEmpty());
		app.tap(R.id.track_play_vehicletree);
		pickVehicle("300102");
		assertTrue(markedDays().isEmpty());
	}

	@Test
	public void dayWithoutPointsGivesNoDataToast() throws Exception {
		pickVehicle(VEHICLE);
		showMonth(yesterday);
		// the day's points are gone from the server after the calendar was shown
		Map<String, List<FleetServer.GpsPoint>> gps = ReflectionHelpers.getField(app.server, "mGps");
		synchronized (app.server) {
			gps.get(VEHICLE).removeAll(app.server.gpsPoints(VEHICLE, yesterday));
		}
		assertTrue(cell(yesterday).performClick());
		app.waitFor("the toast", () -> "没有GPS数据".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page(FragmentTrackBaidu2.class) == null);
	}

	@Test
	public void fromThe31stAShorterMonthIsLaidOut() throws Exception {
		// as after tapping a 31st
		ReflectionHelpers.setField(page(FragmentPlaybackCalendar.class), "mDay", 31);
		LocalDate february = LocalDate.now().withMonth(2).withDayOfMonth(1);
		showMonth(february);
		assertEquals("1", cell(february).getText().toString());
		int first = february.getDayOfWeek().getValue() % 7;
		assertEquals("1", ((Button) app.view(getCellId(first + february.lengthOfMonth()))).getText().toString());
	}
}
