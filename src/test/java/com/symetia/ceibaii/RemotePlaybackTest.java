/*
 * Tests of the playback tab's DVR list. setUp logs in, opens the tab and picks row 1 of the
 * playback types, so each test starts with the vehicle tree. One test searches yesterday's
 * recordings of a vehicle, checks that the list matches the server's recordings row by row, and
 * plays the second one. The other test checks that an offline vehicle gives a toast and an empty
 * list. waitSearch is called after each step that can start a search.
 */
package com.symetia.ceibaii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.qj.RealbackListItembean;
import com.symetia.stub.server.FleetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Job 16: a vehicle's recordings on its DVR listed and played. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemotePlaybackTest {
	/**
	 * Each row's info must contain the recording's start in this pattern.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private TestApp app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
		main = app.login("admin", "admin123");
		app.tap(R.id.tab_realbacktime_relativelayout);
		app.tapRow(R.id.realback_type_list, 1);
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	private void waitSearch() throws Exception {
		// The search is over once the progress bar is GONE.
		app.waitFor("the search", () -> app.view(R.id.playback_progressBar).getVisibility() == View.GONE);
	}

	@Test
	public void recordingsOfADayAreListedAndPlayed() throws Exception {
		app.tapVehicle("100201");
		// This waits out any search started by the vehicle tap before the date is typed.
		waitSearch();
		LocalDate yesterday = LocalDate.now().minusDays(1);
		// LocalDate.toString gives the date as yyyy-MM-dd.
		app.type(R.id.playback_date, yesterday.toString());
		app.tap(R.id.playback_search);
		waitSearch();
		// The server's list is compared by index, so its order must match the rows.
		List<FleetServer.Recording> recordings = app.server.recordings("100201", yesterday);
		ListView list = app.view(R.id.playback_list);
		assertEquals(recordings.size(), list.getCount());
		for (int i = 0; i < recordings.size(); i++) {
			String info = ((RealbackListItembean) list.getItemAtPosition(i)).getInfo();
			// The row's info is the failure message, so a mismatch shows the row.
			assertTrue(info, info.contains(recordings.get(i).start.format(TIME)));
		}

		// Row 1 is used, so the test needs at least two recordings that day.
		app.tapRow(R.id.playback_list, 1);
		app.waitFor("the player", () -> app.top() instanceof RealPlaybackActivity);
		RealPlaybackActivity play = (RealPlaybackActivity) app.top();
		app.waitFor("a second of it", () -> play.mSeekBar.getProgress() >= 1);
		// The bar's maximum is the recording's length in seconds; for example, a recording from
		// 10:00:00 to 10:05:00 gives 300.
		assertEquals(Duration.between(recordings.get(1).start, recordings.get(1).end).getSeconds(), play.mSeekBar.getMax());
	}

	@Test
	public void offlineVehicleIsRefused() throws Exception {
		app.tapVehicle("100202");
		waitSearch();
		// The refusal is shown as a toast, not a dialog.
		assertEquals(main.getString(R.string.playback_connect_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) app.view(R.id.playback_list)).getCount());
	}
}
