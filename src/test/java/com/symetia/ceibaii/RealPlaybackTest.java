/*
 * Robolectric tests that record live video of a vehicle through the app and then use the playback
 * tab's local recordings. The recordings are listed and compared with the files in the record
 * directory, one is played, paused, seeked, run to its end and replayed, checked rows are deleted
 * through a confirm dialog, and a capture is written and then cancelled. setUp gives each test a
 * fresh server and an app logged in as admin, and tearDown stops both. Each test that opens the
 * local list calls record first, because the list shows the files that record left. The zoom test
 * skips recording and builds a RealbackView directly on the top activity.
 */
package com.symetia.ceibaii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.qj.RealbackListItembean;
import com.symetia.ceibaii.qj.RealbackView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.TreeSet;

/** Job 15: recordings made by live video's record button, listed, deleted and played. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealPlaybackTest {
	private TestApp app;
	private File recordDir;

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
		app.login("admin", "admin123");
		// The app writes its recordings here; record lists this directory, and the delete test
		// builds each row's file from it.
		recordDir = new File(Environment.getExternalStorageDirectory(), "CeibaII/record");
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	/** Opens all channels of a vehicle on the video page and records them for ms; the files made. */
	private File[] record(String id, long ms) throws Exception {
		app.tap(R.id.realtime_video);
		app.tapVehicle(id);
		// Each run lets 1.5 s of app time pass, so the vehicle's page and then its channels are up
		// before the next tap.
		app.run(1500);
		app.tap(R.id.video_open_all);
		app.run(1500);
		// This same button both starts and stops recording, so ms is the time between the two
		// taps.
		app.tap(R.id.video_recording);
		app.run(ms);
		app.tap(R.id.video_recording);
		// listFiles gives null when the directory does not exist, which is why the assertion
		// checks for null first.
		File[] files = recordDir.listFiles();
		// More than one file is required, so the delete test's rows 0 and files.length - 1 are two
		// different rows.
		assertTrue(files != null && files.length > 1);
		return files;
	}

	/** The playback tab's local recordings. */
	private ListView localList() throws Exception {
		app.tap(R.id.tab_realbacktime_relativelayout);
		// Row 0 of the playback types is the local list; RemotePlaybackTest picks row 1.
		app.tapRow(R.id.realback_type_list, 0);
		return app.view(R.id.realback_videolist);
	}

	/**
	 * The result is compared with names(File[]), which holds bare file names, so a row's path must
	 * be the bare file name for the two sets to match; the TreeSet makes the row order irrelevant.
	 */
	private TreeSet<String> names(ListView list) {
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((RealbackListItembean) list.getItemAtPosition(i)).getPath());
		}
		return names;
	}

	private TreeSet<String> names(File[] files) {
		TreeSet<String> names = new TreeSet<String>();
		for (File f : files) {
			// After a delete, the stale File objects from the earlier listing drop out here, so
			// only the surviving names are compared.
			if (f.exists()) {
				names.add(f.getName());
			}
		}
		return names;
	}

	/** Moves the seek bar as a finger does. */
	private void seek(SeekBar bar, int progress) throws Exception {
		// The app's own listener is called around setProgress, so its start- and stop-tracking
		// code runs as it would for a drag.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
		app.idle();
	}

	@Test
	public void recordingIsListedPlayedPausedAndSeeked() throws Exception {
		File[] files = record("100201", 3000);
		ListView list = localList();
		assertEquals(names(files), names(list));

		app.tapRow(R.id.realback_videolist, 0);
		final RealPlaybackActivity play = (RealPlaybackActivity) app.top();
		final SeekBar bar = app.view(R.id.realback_seekBar1);
		TextView time = app.view(R.id.realback_time);
		// Progress is in seconds and the label must read 00:SS; for example, progress 1 must show
		// "00:01". The format only covers times under a minute, which is enough for a 3 s
		// recording.
		app.waitFor("the position to advance", () -> bar.getMax() >= 2 && bar.getProgress() >= 1
				&& String.format("00:%02d", bar.getProgress()).equals(time.getText().toString()));

		app.tap(R.id.realback_puse);
		assertTrue(play.mbPause);
		app.run(300);
		// Progress taken after the pause has settled must not move over the next 600 ms.
		int paused = bar.getProgress();
		app.run(600);
		assertEquals(paused, bar.getProgress());
		// The seek is made while paused; the next tap resumes play from 0.
		seek(bar, 0);
		app.tap(R.id.realback_puse);
		app.waitFor("the start again", () -> bar.getProgress() == 0 && "00:00".equals(time.getText().toString()));
		app.waitFor("the end", () -> !play.mbPlay);
		// At the end the bar is back at 0, not left at its maximum.
		assertEquals(0, bar.getProgress());

		// the pause button plays it again; speed buttons after stop change nothing; played again, it is 1X
		app.tap(R.id.realback_puse);
		assertTrue(play.mbPlay);
		app.tap(R.id.realback_fast);
		app.tap(R.id.realback_stop);
		app.tap(R.id.realback_fast);
		app.tap(R.id.realback_slow);
		// This "2X" is from the one fast tap made while playing.
		assertEquals("2X", ((TextView) app.view(R.id.realback_speed)).getText().toString());
		app.tap(R.id.realback_puse);
		assertEquals("1X", ((TextView) app.view(R.id.realback_speed)).getText().toString());
	}

	@Test
	public void deleteRemovesTheCheckedFiles() throws Exception {
		File[] files = record("100201", 1000);
		ListView list = localList();
		app.tap(R.id.imag_realback_edit);
		// Child views are created only by this call, so getChildAt below can reach the checkboxes.
		shadowOf(list).populateItems();
		// Both files are resolved before the delete, because their rows are gone afterwards.
		File first = new File(recordDir, ((RealbackListItembean) list.getItemAtPosition(0)).getPath());
		File last = new File(recordDir, ((RealbackListItembean) list.getItemAtPosition(files.length - 1)).getPath());
		list.getChildAt(0).findViewById(R.id.realback_item_checkbox).performClick();
		list.getChildAt(files.length - 1).findViewById(R.id.realback_item_checkbox).performClick();
		app.tap(R.id.imag_realback_delete);
		// The confirm dialog is the latest alert dialog, and its positive button carries out the
		// delete.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.idle();

		assertFalse(first.exists());
		assertFalse(last.exists());
		assertEquals(files.length - 2, list.getCount());
		assertEquals(names(files), names(list));

		// out of edit mode, back twice in a row goes back to the playback types
		app.tap(R.id.imag_realback_edit);
		// The back button is looked up beside the list, in the list's parent view.
		View back = ((View) list.getParent()).findViewById(R.id.imag_realback);
		assertTrue(back.performClick());
		assertTrue(back.performClick());
		app.idle();
		// The types page has two rows: local recordings and the DVR.
		assertEquals(2, ((ListView) app.view(R.id.realback_type_list)).getCount());
	}

	@Test
	public void captureWritesAPictureAndCancelDeletesIt() throws Exception {
		record("100201", 1000);
		localList();
		app.tapRow(R.id.realback_videolist, 0);
		final RealPlaybackActivity play = (RealPlaybackActivity) app.top();
		// A non-null playback time is taken as the sign that a frame has been shown, so the
		// capture has something to write.
		app.waitFor("a frame", () -> play.mPlaybackTime != null);
		app.tap(R.id.realback_capture);
		assertTrue(play.mPopupCapture.isShowing());
		File picture = new File((String) play.mbmpList.get(0).get("path"));
		// A length above zero means the picture was written and is not empty.
		assertTrue(picture.length() > 0);

		play.mPopupCapture.getContentView().findViewById(R.id.preview_capture_cancel).performClick();
		app.idle();
		assertFalse(picture.exists());
		assertFalse(play.mPopupCapture.isShowing());
	}

	/** Where the middle of a 320x240 frame is drawn in a 642x482 view (a pixel of border each side) at that zoom. */
	private float[] middleDrawnAt(RealbackView view, float zoom) {
		view.SetDigitalZoomIn(zoom);
		final Matrix[] drawn = new Matrix[1];
		view.draw(new Canvas(Bitmap.createBitmap(642, 482, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
				drawn[0] = new Matrix(matrix);
				super.drawBitmap(bitmap, matrix, paint);
			}
		});
		float[] middle = { 160, 120 };
		// mapPoints overwrites the array in place with the drawn position of the frame's middle.
		drawn[0].mapPoints(middle);
		return middle;
	}

	@Test
	public void aZoomedFrameStaysCentred() throws Exception {
		RealbackView view = new RealbackView(app.top(), 0);
		// The buffer holds two bytes a pixel for a 320x240 frame; only the frame's geometry is
		// checked.
		view.WriteIn(new byte[320 * 240 * 2], 320, 240);
		// The layout size matches the canvas that middleDrawnAt draws on.
		view.layout(0, 0, 642, 482);
		float[] in = middleDrawnAt(view, 2);
		// For both the zoom in (2) and the zoom out (0.25), the frame's middle must land at (320,
		// 240) within half a pixel.
		assertEquals(320, in[0], 0.5);
		assertEquals(240, in[1], 0.5);
		float[] out = middleDrawnAt(view, 0.25f);
		assertEquals(320, out[0], 0.5);
		assertEquals(240, out[1], 0.5);
	}
}
