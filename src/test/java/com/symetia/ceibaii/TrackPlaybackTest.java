/*
 * Robolectric tests of the track tab. Picking a vehicle loads a calendar whose marked days must
 * match the server's GPS days. Tapping a day opens a FragmentTrackBaidu2 page that draws the day's
 * route, and play, pause, seek and stop move a marker along it. Other tests put FragmentTrackBaidu
 * and FragmentTrackBaidu2 pages, built from JSON points, straight into the tab without the server,
 * and check empty, one-, two- and six-point replays, stopping, leaving and recreation from
 * arguments. The fragments' private fields (marker, overlayList, trailOverlays) and the route
 * line's mPoints are read by reflection. setUp routes uncaught exceptions into thrown, so errors
 * on the replay's timer thread fail the tests that check it, and tearDown puts the old handler
 * back after the app stops.
 */
package com.symetia.ceibaii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.qj.FragmentOptionTrackPlayBack;
import com.symetia.ceibaii.qj.FragmentPlaybackCalendar;
import com.symetia.ceibaii.qj.FragmentTrackBaidu;
import com.symetia.ceibaii.qj.FragmentTrackBaidu2;
import com.symetia.ceibaii.qj.RMGPSData;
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
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 14: the track tab's calendar of GPS days and a day's track on the map. */
@RunWith(RobolectricTestRunner.class)
public class TrackPlaybackTest {
	/**
	 * This vehicle has GPS points yesterday, as the first test asserts through its calendar cell.
	 */
	private static final String VEHICLE = "100201";
	private TestApp app;
	private MainActivity main;
	/**
	 * Computed once for each test, so the cells, spinners and server queries all use the same day
	 * even if the test runs past midnight.
	 */
	private final LocalDate yesterday = LocalDate.now().minusDays(1);
	/** What the replay's timer thread threw. */
	private final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void setUp() throws Exception {
		handler = Thread.getDefaultUncaughtExceptionHandler();
		// The handler is installed before the app starts, so threads started from then on report
		// into thrown.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		app = TestApp.start();
		main = app.login("admin", "admin123");
		app.tap(R.id.tab_trackplay_relativelayout);
		app.tap(R.id.track_play_vehicletree);
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
		// The handler is restored only after stop, so failures while the app shuts down are still
		// collected.
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/** Picks the vehicle in the tree, opening groups until it shows, and waits for the calendar. */
	private void pickVehicle(String id) throws Exception {
		app.tapVehicle(id);
		waitCalendar();
	}

	private void waitCalendar() throws Exception {
		// The calendar has loaded once its progress bar is GONE.
		app.waitFor("the calendar", () -> app.view(R.id.calendar_progressBar).getVisibility() == View.GONE);
	}

	/** Chooses the month of the day in the spinners. */
	private void showMonth(LocalDate day) throws Exception {
		Spinner year = app.view(R.id.playback_calendar_year_spinner);
		// The year spinner counts back from this year: index 0 is this year and index 1 is last
		// year, for example when yesterday falls in the previous year.
		year.setSelection(LocalDate.now().getYear() - day.getYear());
		// Idling here lets the year change be handled before the month is set.
		app.idle();
		Spinner month = app.view(R.id.playback_calendar_month_spinner);
		// Month indices start at 0, so January is 0.
		month.setSelection(day.getMonthValue() - 1);
		waitCalendar();
	}

	/** The cell of a day of the shown month: the first day's weekday (Sunday first) gives the offset. */
	private Button cell(LocalDate day) {
		// getValue gives Monday 1 to Sunday 7, and % 7 turns Sunday into 0. For example, in a
		// month that starts on a Wednesday, the 1st is cell 3 and the 10th is cell 12.
		int first = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
		return app.view(getCellId(first + day.getDayOfMonth() - 1));
	}

	private int getCellId(int n) {
		// The cells are the views named calendar_no0 to calendar_no41.
		return main.getResources().getIdentifier("calendar_no" + n, "id", main.getPackageName());
	}

	private List<Integer> markedDays() {
		List<Integer> days = new ArrayList<Integer>();
		// The grid has 42 cells, six rows of seven.
		for (int i = 0; i < 42; i++) {
			Button b = app.view(getCellId(i));
			// A cell's tag is a Boolean, true on a day with points, and its text is the day
			// number.
			if ((Boolean) b.getTag()) {
				days.add(Integer.valueOf(b.getText().toString()));
			}
		}
		return days;
	}

	private FragmentOptionTrackPlayBack trackTab() {
		Fragment options = main.getSupportFragmentManager().findFragmentByTag("options");
		// The track tab is a child of the fragment tagged "options".
		return (FragmentOptionTrackPlayBack) options.getChildFragmentManager().findFragmentByTag("itemoptiontrackback");
	}

	/** The shown page of that class in the track tab, or null. */
	private Fragment page(Class<?> type) {
		for (Fragment f : trackTab().getChildFragmentManager().getFragments()) {
			// The visibility check skips pages that are still held by the manager but hidden.
			if (type.isInstance(f) && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	/** The pages of that class the track tab holds, shown or not. */
	private int pages(Class<?> type) {
		// Hidden pages count too, so a leftover map would show up here.
		int n = 0;
		for (Fragment f : trackTab().getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				n++;
			}
		}
		return n;
	}

	/** Opens yesterday's track of the vehicle. */
	private Fragment openYesterday() throws Exception {
		assertTrue(cell(yesterday).performClick());
		app.waitFor("the track", () -> page(FragmentTrackBaidu2.class) != null);
		return page(FragmentTrackBaidu2.class);
	}

	/** The index in the route of the page's marker, -1 without one. */
	private int markerAt(Fragment track, List<LatLng> route) {
		Marker marker = ReflectionHelpers.getField(track, "marker");
		// The index is -1 when there is no marker or when its position is not one of the route's
		// points.
		return marker == null ? -1 : route.indexOf(marker.getPosition());
	}

	private List<LatLng> route(Fragment track) {
		List<Overlay> lines = ReflectionHelpers.getField(track, "overlayList");
		// The first overlay is the route line, and its mPoints are the route in order.
		return ReflectionHelpers.getField(lines.get(0), "mPoints");
	}

	/** A finger drags the page's seek bar to its start. */
	private void dragToStart(Fragment track) throws Exception {
		// A real down, move and up sequence is sent, so the SeekBar's own touch tracking runs.
		SeekBar bar = (SeekBar) track.getView().findViewById(R.id.seekbar);
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// The touch goes down at the middle of the bar and moves to x 0, its start.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 0, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 0, y, 0));
		app.idle();
	}

	/** Plays, drags the seek bar back once the marker is past the second point, and expects the replay to go on from the start. */
	private void playAndSeekToTheStart(Fragment track) throws Exception {
		List<LatLng> route = route(track);
		tapIn(track, R.id.play);
		// Waiting until the marker is at index 2 or beyond leaves room to step back.
		app.waitFor("the marker at the third point", () -> markerAt(track, route) >= 2);
		dragToStart(track);
		// The marker only moves forward while playing, so reaching index 1 from 2 or beyond can
		// only follow the seek.
		app.waitFor("the marker at the second point", () -> markerAt(track, route) == 1);
		assertEquals("[]", thrown.toString());
	}

	private void tapIn(Fragment page, int id) throws Exception {
		assertTrue(page.getView().findViewById(id).performClick());
		app.idle();
	}

	@Test
	public void calendarMarksTheDaysWithPointsAndADayIsReplayed() throws Exception {
		pickVehicle(VEHICLE);
		showMonth(yesterday);
		TreeSet<Integer> expected = new TreeSet<Integer>();
		// The dates parse as ISO; only those in yesterday's month are expected to be marked.
		for (String date : app.server.gpsDates(VEHICLE)) {
			LocalDate d = LocalDate.parse(date);
			if (d.getYear() == yesterday.getYear() && d.getMonth() == yesterday.getMonth()) {
				expected.add(d.getDayOfMonth());
			}
		}
		// The TreeSet sorts the days ascending, the order in which markedDays reads the cells.
		assertEquals(new ArrayList<Integer>(expected), markedDays());
		assertEquals(Boolean.TRUE, cell(yesterday).getTag());

		assertTrue(cell(yesterday).performClick());
		app.waitFor("the track", () -> page(FragmentTrackBaidu2.class) != null);
		Fragment track = page(FragmentTrackBaidu2.class);
		List<FleetServer.GpsPoint> points = app.server.gpsPoints(VEHICLE, yesterday);
		List<Overlay> lines = ReflectionHelpers.getField(track, "overlayList");
		List<LatLng> route = ReflectionHelpers.getField(lines.get(0), "mPoints");
		// The route has one point for each server point, in the same order.
		assertEquals(points.size(), route.size());
		for (int i = 0; i < points.size(); i++) {
			assertEquals(points.get(i).lat, route.get(i).latitude, 1e-9);
			assertEquals(points.get(i).lng, route.get(i).longitude, 1e-9);
		}

		app.tap(R.id.play);
		// the marker goes from point to point of the route, forwards
		final List<Integer> seen = new ArrayList<Integer>();
		// seen gets an entry only when the index changes, so each point is listed once.
		app.waitFor("the marker at the third point", () -> {
			Marker marker = ReflectionHelpers.getField(track, "marker");
			int at = marker == null ? -1 : route.indexOf(marker.getPosition());
			if (marker != null && (seen.isEmpty() || seen.get(seen.size() - 1) != at)) {
				seen.add(at);
			}
			return at >= 2;
		});
		for (int i = 1; i < seen.size(); i++) {
			// Each index must be larger than the one before it, meaning the marker only moves
			// forward.
			assertTrue(seen.toString(), seen.get(i - 1) < seen.get(i));
		}
		// paused, the speed shown is the marker's point's
		app.tap(R.id.play);
		app.run(100);
		int at = route.indexOf(((Marker) ReflectionHelpers.getField(track, "marker")).getPosition());
		// The label shows the speed as a double; for example, a speed of 35 shows "35.0".
		assertEquals(String.valueOf((double) points.get(at).speed), ((TextView) app.view(R.id.speed)).getText().toString());
	}

	@Test
	public void vehicleWithoutPointsMarksNoDay() throws Exception {
		pickVehicle(VEHICLE);
		showMonth(yesterday);
		assertFalse(markedDays().isEmpty());
		// The tree is opened again to pick a second vehicle.
		app.tap(R.id.track_play_vehicletree);
		// This vehicle has no points, so the same month must show no marked day.
		pickVehicle("300102");
		assertTrue(markedDays().isEmpty());
	}

	@Test
	public void dayWithoutPointsGivesNoDataToast() throws Exception {
		pickVehicle(VEHICLE);
		showMonth(yesterday);
		// the day's points are gone from the server after the calendar was shown
		Map<String, List<FleetServer.GpsPoint>> gps = ReflectionHelpers.getField(app.server, "mGps");
		// Holding the server's monitor keeps this change from interleaving with server code that
		// synchronizes on it.
		synchronized (app.server) {
			gps.get(VEHICLE).removeAll(app.server.gpsPoints(VEHICLE, yesterday));
		}
		assertTrue(cell(yesterday).performClick());
		app.waitFor("the toast", () -> "没有GPS数据".equals(ShadowToast.getTextOfLatestToast()));
		// After the toast, no map page is shown.
		assertTrue(page(FragmentTrackBaidu2.class) == null);
	}

	@Test
	public void fromThe31stAShorterMonthIsLaidOut() throws Exception {
		// as after tapping a 31st
		ReflectionHelpers.setField(page(FragmentPlaybackCalendar.class), "mDay", 31);
		// February of this year is used.
		LocalDate february = LocalDate.now().withMonth(2).withDayOfMonth(1);
		showMonth(february);
		assertEquals("1", cell(february).getText().toString());
		int first = february.getDayOfWeek().getValue() % 7;
		// The cell just after the last day shows the next month's 1; for example, in a 28-day
		// February that starts on a Sunday (first is 0), that is cell 28.
		assertEquals("1", ((Button) app.view(getCellId(first + february.lengthOfMonth()))).getText().toString());
	}

	@Test
	public void seekingToTheStartWhilePlayingGoesOnFromThere() throws Exception {
		pickVehicle(VEHICLE);
		showMonth(yesterday);
		playAndSeekToTheStart(openYesterday());
	}

	@Test
	public void anEmptyTrackPlaysNothing() throws Exception {
		// This opens a map page with no points at all.
		trackTab().toOptionBDTrackFragment(new ArrayList<RMGPSData>());
		app.idle();
		Fragment track = page(FragmentTrackBaidu2.class);
		tapIn(track, R.id.play);
		app.run(1500);
		assertEquals("[]", thrown.toString());
		// No marker is ever made for an empty track.
		assertEquals(null, ReflectionHelpers.getField(track, "marker"));
	}

	@Test
	public void returnLeavesNoMapBehind() throws Exception {
		pickVehicle(VEHICLE);
		showMonth(yesterday);
		openYesterday();
		app.tap(R.id.track_play_return);
		assertTrue(page(FragmentPlaybackCalendar.class) != null);
		openYesterday();
		// Return followed by opening the day again must leave only one FragmentTrackBaidu2 page,
		// hidden or shown.
		assertEquals(1, pages(FragmentTrackBaidu2.class));
	}

	@Test
	public void leavingWhileADayLoadsIsQuiet() throws Exception {
		pickVehicle(VEHICLE);
		showMonth(yesterday);
		// the server answers once the user has left
		synchronized (app.server) {
			assertTrue(cell(yesterday).performClick());
			app.host.finishAll();
		}
		// The delayed answer arrives during this run; the test has no assertion and fails only if
		// handling that answer throws on the test thread.
		app.run(1000);
	}

	/** Points as the server's track query gives them, a step east each. */
	private List<RMGPSData> points(int n) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < n; i++) {
			// The points run a hundredth of a degree east each, with speed 20 + i and a time at
			// minute 3i; for example, i = 2 gives 113.28, speed 22 and 07:32:00. The time text is
			// valid only for n up to 10.
			json.append(i == 0 ? "" : ",").append("{\"latitude\":23.13,\"longitude\":").append(113.26 + i / 100.0)
					.append(",\"speed\":").append(20 + i).append(",\"time\":\"2026-01-01 07:3").append(i).append(":00\"}");
		}
		// The TypeToken gives Gson the List<RMGPSData> type to build.
		return new Gson().fromJson(json.append("]").toString(), new TypeToken<List<RMGPSData>>() {}.getType());
	}

	/** Shows a map page with its points in the track tab. */
	private Fragment showPage(Fragment f) throws Exception {
		// The switch goes from the tab's current page (mContent) to f.
		trackTab().switchToFragment(ReflectionHelpers.<Fragment>getField(trackTab(), "mContent"), f);
		app.idle();
		return f;
	}

	@Test
	public void theOtherMapReplaysATwoPointTrackToItsEnd() throws Exception {
		List<RMGPSData> points = points(2);
		Fragment track = showPage(FragmentTrackBaidu.newInstance("NL-1023", points));
		List<LatLng> route = route(track);
		assertEquals(2, route.size());
		assertEquals(points.get(0).getLongitude(), route.get(0).longitude, 1e-9);
		tapIn(track, R.id.play);
		// Play first puts the marker on point 0.
		app.waitFor("the marker at the first point", () -> markerAt(track, route) == 0);
		// the last point's tick stops the replay, which takes the marker away
		app.waitFor("the end of the track", () -> ReflectionHelpers.getField(track, "marker") == null);
		// The timer thread must not have thrown at the end of the track.
		assertEquals("[]", thrown.toString());
	}

	@Test
	public void theOtherMapShowsAOnePointTrack() throws Exception {
		Fragment track = showPage(FragmentTrackBaidu.newInstance("NL-1023", points(1)));
		List<LatLng> route = route(track);
		tapIn(track, R.id.play);
		app.run(2500);
		// With one point the marker stays on it through 2.5 s of play.
		assertEquals(0, markerAt(track, route));
		assertEquals("[]", thrown.toString());
	}

	@Test
	public void theOtherMapSeeksToTheStart() throws Exception {
		playAndSeekToTheStart(showPage(FragmentTrackBaidu.newInstance("NL-1023", points(6))));
	}

	@Test
	public void theOtherMapStaysStoppedAfterASpeedChange() throws Exception {
		Fragment track = showPage(FragmentTrackBaidu.newInstance("NL-1023", points(6)));
		List<LatLng> route = route(track);
		tapIn(track, R.id.play);
		((Spinner) track.getView().findViewById(R.id.setting_play_speed)).setSelection(2);
		app.waitFor("the marker at the second point", () -> markerAt(track, route) >= 1);
		tapIn(track, R.id.stop);
		app.run(2500);
		// After stop the marker is gone and is not brought back by the speed change.
		assertEquals(-1, markerAt(track, route));
	}

	@Test
	public void theOtherMapStopsWhenLeft() throws Exception {
		Fragment track = showPage(FragmentTrackBaidu.newInstance("NL-1023", points(6)));
		List<LatLng> route = route(track);
		tapIn(track, R.id.play);
		app.waitFor("the marker at the second point", () -> markerAt(track, route) >= 1);
		app.host.finishAll();
		// The 300 ms run lets anything already posted finish before the segments are counted.
		app.run(300);
		List<Overlay> drawn = ReflectionHelpers.getField(track, "trailOverlays");
		int segments = drawn.size();
		app.run(2500);
		// No trail segment is added over 2.5 s after the activities have finished.
		assertEquals(segments, drawn.size());
	}

	@Test
	public void aRecreatedTrackPageKeepsItsTrack() throws Exception {
		// as the system makes them again from their arguments
		Fragment first = FragmentTrackBaidu2.newInstance("NL-1023", points(3));
		// Fragment.instantiate builds the page from its class name and arguments alone, so keeping
		// three points shows that the track travels in the arguments.
		Fragment track = showPage(Fragment.instantiate(main, FragmentTrackBaidu2.class.getName(), first.getArguments()));
		assertEquals(3, route(track).size());
		first = FragmentTrackBaidu.newInstance("NL-1023", points(3));
		track = showPage(Fragment.instantiate(main, FragmentTrackBaidu.class.getName(), first.getArguments()));
		assertEquals(3, route(track).size());
	}
}
