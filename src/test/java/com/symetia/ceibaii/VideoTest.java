/*
 * Drives the live-video page of MainActivity through TestApp and its test server, and also tests
 * the video views and players on their own. A channel counts as playing only while its shown
 * VideoView holds a frame of the DVR's width. waitPlaying therefore names the exact set of
 * channels that should play. Private state is read through ReflectionHelpers: stream types, the
 * audio track, locks and play flags. The thread tests race a second thread against the main thread
 * on a view's frame lock, and waitForWaiter confirms that one side really blocked. Native graphics
 * mode gives the bitmaps real pixels and sizes.
 */
package com.symetia.ceibaii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.view.VideoChannelHorizontalScrollView;
import com.symetia.ceibaii.view.VideoFullScreenView;
import com.symetia.ceibaii.view.VideoFullScreenViewPager;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.biz.PreviewBizImpl;
import com.symetia.videoview.common.StreamType;
import com.symetia.videoview.utils.VideoPreviewControl;
import com.symetia.videoview.view.VideoLayout;
import com.symetia.videoview.view.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.TimeUnit;

/** Live video, its tools, messages to a vehicle and full screen, used from the real-time page as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
	/** The width of the DVR's frames; a stopped channel shows a smaller placeholder. */
	private static final int FRAME_WIDTH = 352;

	private TestApp app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
		main = app.login("admin", "admin123");
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	/** Real-time tab's video button, then the vehicle in the tree. */
	private void connect(String licence) throws Exception {
		app.tap(R.id.realtime_video);
		app.tapVehicle(licence);
	}

	/**
	 * Walks the views depth first and collects matches in order. It does not search inside a
	 * matching view, so matches nested in it are skipped.
	 */
	private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
		return out;
	}

	/**
	 * isShown is false when the view or any ancestor is hidden, so views on a hidden page or in a
	 * hidden group drop out.
	 */
	private List<VideoView> shownVideoViews() {
		List<VideoView> out = new ArrayList<VideoView>();
		for (VideoView v : find(main.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>())) {
			if (v.isShown()) {
				out.add(v);
			}
		}
		return out;
	}

	/** The channels whose shown VideoView holds a frame from the DVR. */
	private String playing() {
		// The TreeSet sorts the channel numbers and drops duplicates. The result reads like "[0,
		// 2]" whatever order the views come in, which matches the strings given to waitPlaying.
		Set<Integer> out = new TreeSet<Integer>();
		for (VideoView v : shownVideoViews()) {
			if (v.getLittleBitmap().getWidth() == FRAME_WIDTH) {
				out.add(v.getmChannel());
			}
		}
		return out.toString();
	}

	private void waitPlaying(String channels) throws Exception {
		// The match is exact, so an extra channel playing keeps the wait going until it times out.
		app.waitFor("channels " + channels + " playing", () -> playing().equals(channels));
	}

	private void tapChannel(int containerId, int channel) throws Exception {
		// The child index is the channel number. performClick returns true only if the child had a
		// click listener. idle then runs the work that the click posted to the main looper.
		assertTrue(((ViewGroup) app.view(containerId)).getChildAt(channel).performClick());
		app.idle();
	}

	private void doubleTap(View v) throws Exception {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// downTime is t for the first pair and t+100 for the second (i/2*100), and the events
			// are 50 ms apart: down at 0, up at 50, down at 100, up at 150. The second tap
			// therefore falls well inside Android's double-tap timeout.
			MotionEvent e = MotionEvent.obtain(t + i / 2 * 100, t + i * 50, actions[i], x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		app.idle();
	}

	private boolean groupShown() {
		// The single-channel view shows no VideoLayout, so a false result here means single view.
		for (VideoLayout group : find(main.getWindow().getDecorView(), VideoLayout.class, new ArrayList<VideoLayout>())) {
			if (group.isShown()) {
				return true;
			}
		}
		return false;
	}

	/** The full-screen view of this channel. */
	private VideoFullScreenView fullScreen(int channel) {
		// Searches the activity on top, because full screen runs in its own activity.
		for (VideoFullScreenView v : find(app.top().getWindow().getDecorView(), VideoFullScreenView.class,
				new ArrayList<VideoFullScreenView>())) {
			if (v.getmChannel() == channel) {
				return v;
			}
		}
		throw new AssertionError("no full-screen view of channel " + channel);
	}

	private Object preview(int channel) {
		// One player slot per channel in the control singleton. A slot reads null once its channel
		// has been stopped, as a later test asserts.
		return VideoPreviewControl.getInstance().getPreviewBizImplArray()[channel];
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	private String string(int id) {
		return main.getString(id);
	}

	@Test
	public void connectingPlaysTheFirstChannelAndAgainAfterTheMap() throws Exception {
		connect("NL-1023");
		waitPlaying("[0]");
		// One strip entry per channel of NL-1023.
		assertEquals(4, ((ViewGroup) app.view(R.id.video_channelcount_contianer)).getChildCount());

		// Leaving for the map and coming back must start channel 0 again without any tap.
		app.tap(R.id.realtime_map);
		app.tap(R.id.realtime_video);
		waitPlaying("[0]");
	}

	@Test
	public void offlineVehicleAndVehicleWithoutVideoAreRefused() throws Exception {
		connect("NL-1177");
		// The refusal toast for the offline vehicle arrives later, so the test waits for it. The
		// no-permission toast for HL-3310 is checked right after the tap.
		app.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("NL-1177 " + string(R.string.main_connect_failed), ShadowToast.getTextOfLatestToast());

		app.tapVehicle("HL-3310");
		assertEquals(string(R.string.video_not_open_video_permisssion), ShadowToast.getTextOfLatestToast());
		// Half a second of looper time gives any channel that started by mistake the chance to
		// show a frame.
		app.run(500);
		assertEquals("[]", playing());
	}

	@Test
	public void channelStripOpenAllAndCloseAll() throws Exception {
		connect("NL-1023");
		waitPlaying("[0]");
		// Each tap toggles one channel: tapping 2 adds it next to 0, then tapping 0 stops 0 and
		// leaves [2].
		tapChannel(R.id.video_channelcount_contianer, 2);
		waitPlaying("[0, 2]");
		tapChannel(R.id.video_channelcount_contianer, 0);
		waitPlaying("[2]");

		app.tap(R.id.video_open_all);
		waitPlaying("[0, 1, 2, 3]");
		// After opening all channels, the same button's label offers to close them all, and then
		// back again.
		assertEquals(string(R.string.video_all_close), text(R.id.video_open_all_tv));
		app.tap(R.id.video_open_all);
		waitPlaying("[]");
		assertEquals(string(R.string.video_all_open), text(R.id.video_open_all_tv));
	}

	@Test
	public void singleViewAndBack() throws Exception {
		connect("NL-1023");
		waitPlaying("[0]");
		assertEquals(4, shownVideoViews().size());

		// A double tap on the first view switches to one channel on the main stream. A second
		// double tap returns to the group and the phone stream.
		doubleTap(shownVideoViews().get(0));
		app.waitFor("single view", () -> !groupShown());
		waitPlaying("[0]");
		app.waitFor("the main stream", () -> ReflectionHelpers.getField(preview(0), "mStreamType") == StreamType.MAIN_STREAM_TYPE);

		doubleTap(shownVideoViews().get(0));
		app.waitFor("group view", () -> groupShown());
		waitPlaying("[0]");
		app.waitFor("the phone stream", () -> ReflectionHelpers.getField(preview(0), "mStreamType") == StreamType.PHONE_STREAM_TYPE);
	}

	@Test
	public void snapshotRecordAndMute() throws Exception {
		connect("NL-1023");
		waitPlaying("[0]");
		tapChannel(R.id.video_channelcount_contianer, 3);
		waitPlaying("[0, 3]");

		// Snapshots go to one folder per licence under external storage.
		File snapshots = new File(Environment.getExternalStorageDirectory(), "CeibaII/snapshot/NL-1023");
		app.tap(R.id.video_snapshot);
		String[] taken = snapshots.list();
		// File.list gives no fixed order, so the names are sorted. Channels 0 and 3 give names
		// ending _01 and _04, which are one-based and two digits.
		Arrays.sort(taken);
		assertEquals(2, taken.length);
		assertTrue(taken[0] + " " + taken[1], taken[0].endsWith("_01.jpg") && taken[1].endsWith("_04.jpg"));
		PopupWindow viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(viewer.isShowing());
		// Cancelling the viewer deletes the snapshots just taken, so the folder ends up empty.
		assertTrue(viewer.getContentView().findViewById(R.id.preview_capture_cancel).performClick());
		assertFalse(viewer.isShowing());
		assertEquals(0, snapshots.list().length);

		File records = new File(Environment.getExternalStorageDirectory(), "CeibaII/record");
		app.tap(R.id.video_recording);
		// While recording runs, the button's label offers to stop it.
		assertEquals(string(R.string.video_stop_recording), text(R.id.video_recording_tv));
		app.run(1000);
		app.tap(R.id.video_recording);
		assertEquals(string(R.string.video_recording), text(R.id.video_recording_tv));
		File[] files = records.listFiles();
		// One .264 file for each of the two playing channels, in a record folder shared by all
		// licences.
		assertEquals(2, files.length);
		long[] sizes = new long[2];
		for (int i = 0; i < 2; i++) {
			assertTrue(files[i].getName(), files[i].getName().endsWith(".264"));
			sizes[i] = files[i].length();
			assertTrue(sizes[i] > 0);
		}
		app.run(500);
		// The sizes are the same half a second later, so both files stopped growing once recording
		// ended.
		assertEquals(sizes[0], files[0].length());
		assertEquals(sizes[1], files[1].length());

		// Channel 0's AudioTrack, read from a private field of its player. It must be playing
		// before mute.
		AudioTrack sound = ReflectionHelpers.getField(preview(0), "trackplayer");
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, sound.getPlayState());
		app.tap(R.id.video_mute);
		assertEquals(string(R.string.video_mute_open), text(R.id.video_mute_tv));
		// The track stops and starts after the tap, so each change is waited for.
		app.waitFor("the sound stopped", () -> sound.getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
		app.tap(R.id.video_mute);
		assertEquals(string(R.string.video_mute_close), text(R.id.video_mute_tv));
		app.waitFor("the sound again", () -> sound.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
	}

	@Test
	public void snapshotOfFiveChannelsShowsEveryImage() throws Exception {
		// Brings NL-1177 online so it can be connected. Its strip has a fifth entry, index 4,
		// which lies outside the four shown views. playing() can therefore list only 0 to 3.
		app.server.setOnline("100202", true);
		connect("NL-1177");
		waitPlaying("[0]");
		for (int channel = 1; channel < 5; channel++) {
			tapChannel(R.id.video_channelcount_contianer, channel);
		}
		waitPlaying("[0, 1, 2, 3]");
		// Gives every chosen channel, including the one not shown, time to receive a frame to
		// capture.
		app.run(500);

		File snapshots = new File(Environment.getExternalStorageDirectory(), "CeibaII/snapshot/NL-1177");
		app.tap(R.id.video_snapshot);
		// Five files, one per chosen channel, and every image slot in the viewer must hold a
		// picture.
		assertEquals(5, snapshots.list().length);
		PopupWindow viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		int shown = 0;
		for (ImageView image : find(viewer.getContentView().findViewById(R.id.preview_capture_imagegroup), ImageView.class,
				new ArrayList<ImageView>())) {
			if (image.getDrawable() != null) {
				shown++;
			}
		}
		assertEquals(5, shown);
	}

	/** The activity on top as the host drives it. */
	private ActivityController<?> topController() {
		// Reads the test host's private activity stack. Its last entry is the top activity, which
		// holds its Robolectric controller.
		List<?> stack = ReflectionHelpers.getField(app.host, "mStack");
		return ReflectionHelpers.getField(stack.get(stack.size() - 1), "controller");
	}

	@Test
	public void progressDialogClosesByItselfWhileInTheBackground() throws Exception {
		FragmentProgressBarDialog progress = new FragmentProgressBarDialog(string(R.string.progressbar_dialog_sending));
		progress.show(main.getFragmentManager(), "progress");
		app.idle();
		assertTrue(progress.getDialog().isShowing());
		ActivityController<?> controller = topController();
		// The activity is paused, its state saved and then stopped, and 31 s of main-looper time
		// pass while it stays in the background. After saving state, a fragment transaction commit
		// throws IllegalStateException unless it allows state loss. The fragment must still be
		// gone once the activity resumes.
		controller.pause().saveInstanceState(new Bundle()).stop();
		shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
		controller.restart().resume();
		app.idle();
		assertFalse(progress.isAdded());
	}

	@Test
	public void videoPageShownFirstComesBackAfterRecreation() throws Exception {
		app.tap(R.id.realtime_video);
		// Logging out and back in must bring back the video page last shown, and so must
		// recreating the activity.
		app.logOutAndIn("admin", "admin123");
		assertTrue(app.view(R.id.video_open_all).isShown());
		topController().recreate();
		app.idle();
		assertTrue(app.view(R.id.video_open_all).isShown());
	}

	private void sendMessage(String message, boolean tickSave) throws Exception {
		// Clears earlier toasts so that the wait below sees only this send's result.
		ShadowToast.reset();
		app.tap(R.id.video_message);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		if (tickSave) {
			assertTrue(dialog.findViewById(R.id.cb_save_message).performClick());
			assertTrue(((CheckBox) dialog.findViewById(R.id.cb_save_message)).isChecked());
		}
		((EditText) dialog.findViewById(R.id.et_video_message)).setText(message);
		assertTrue(dialog.findViewById(R.id.btn_send_message).performClick());
		app.waitFor("the result's toast", () -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void messageToOnlineAndOfflineVehicleKeepsTenSaved() throws Exception {
		List<String> saved = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			saved.add("saved " + i);
		}
		// Fills the saved list to ten messages before sending.
		SharedPreferencesUtil.getInstance().putMessageList(saved);
		connect("NL-1023");
		waitPlaying("[0]");
		assertTrue(app.view(R.id.video_message).isShown());

		sendMessage("Return to depot", true);
		assertEquals("NL-1023" + string(R.string.video_message_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Return to depot", app.server.getMessages().get(0).message);
		List<String> kept = SharedPreferencesUtil.getInstance().getMessageList();
		// Saving an eleventh message drops the oldest one. "saved 0" goes, "saved 1" moves to the
		// front, and the new text lands at index 9.
		assertEquals(10, kept.size());
		assertEquals("saved 1", kept.get(0));
		assertEquals("Return to depot", kept.get(9));

		// NL-1023 goes offline. The failure toast joins the reason and the licence with a comma
		// and a line break, and with no tick the list stays at ten.
		app.server.setOnline("100201", false);
		sendMessage("Call the office", false);
		assertEquals(string(R.string.video_message_device_not_online) + ",\nNL-1023" + string(R.string.video_message_failure),
				ShadowToast.getTextOfLatestToast());
		assertEquals(10, SharedPreferencesUtil.getInstance().getMessageList().size());
	}

	@Test
	public void messageWithAmpersandAndAccentsArrivesWhole() throws Exception {
		connect("NL-1023");
		waitPlaying("[0]");
		sendMessage("Fuel & tyres, Grüße", false);
		assertEquals("NL-1023" + string(R.string.video_message_success), ShadowToast.getTextOfLatestToast());
		// The ampersand and the non-ASCII letters must reach the server unchanged.
		assertEquals("Fuel & tyres, Grüße", app.server.getMessages().get(0).message);
	}

	@Test
	public void fullScreenPlaysAndReturnsItsMask() throws Exception {
		connect("NL-1023");
		waitPlaying("[0]");
		app.tap(R.id.video_full_screen);
		assertTrue(app.top() instanceof VideoFullScreenActivity);
		app.waitFor("a frame in full screen", () -> fullScreen(0).getmCurrentState() == VideoFullScreenView.VIDEO_DATA);
		final byte[] first = fullScreen(0).getLittleBitmap().getData();
		// Compares array references, so each new frame must arrive in a new byte array.
		app.waitFor("the next frame", () -> fullScreen(0).getLittleBitmap().getData() != first);

		// Strip index 1 is the channel that the wait below calls channel 2.
		tapChannel(R.id.video_fullscreen_channelcount_contianer, 1);
		app.waitFor("channel 2 in full screen", () -> fullScreen(1).getmCurrentState() == VideoFullScreenView.VIDEO_DATA);
		// the last result (mute) comes back alone: the mask shows too
		app.tap(R.id.video_fullscreen_mute);
		app.tap(R.id.video_fullscreen_exit);
		assertTrue(app.top() instanceof MainActivity);
		// Back in main, the mute set in full screen and channel 1 ticked there both carry over,
		// and channels 0 and 1 play.
		assertEquals(string(R.string.video_mute_open), text(R.id.video_mute_tv));
		assertTrue(((CheckBox) ((ViewGroup) app.view(R.id.video_channelcount_contianer)).getChildAt(1)
				.findViewById(R.id.video_channel_cb)).isChecked());
		waitPlaying("[0, 1]");
	}

	private static int exactly(int size) {
		// An EXACTLY spec forces the view to that size, as a fixed-size parent would.
		return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
	}

	@Test
	public void channelStripPagesBackFromTheThirdPage() throws Exception {
		// 16 channels: four pages of 100 pixels
		VideoChannelHorizontalScrollView strip = new VideoChannelHorizontalScrollView(main);
		View channels = new View(main);
		channels.setMinimumWidth(400);
		strip.addView(channels);
		// Measure and layout give the strip its 100 px width, which page scrolling relies on.
		strip.measure(exactly(100), exactly(10));
		strip.layout(0, 0, 100, 10);
		strip.setPagesScrollParms(100, 16);
		for (int i = 0; i < 2; i++) {
			strip.onScrollPages(VideoChannelHorizontalScrollView.SCROLLPAGES_RIGHT);
			strip.computeScroll();
		}
		// Two pages right take the scroll from 0 to 100 to 200, with computeScroll letting the
		// scroller reach each target. One page left then reads 100 at once, without computeScroll.
		assertEquals(200, strip.getScrollX());
		strip.onScrollPages(VideoChannelHorizontalScrollView.SCROLLPAGES_LEFT);
		assertEquals(100, strip.getScrollX());
	}

	@Test
	public void fullScreenPagerMadeInCodeReportsATap() throws Exception {
		final List<Integer> touchedUp = new ArrayList<Integer>();
		// The pager reports taps to the listener held by the application.
		CeibaiiApplication.newInstance().setmOnVideoTouchUpListener(position -> touchedUp.add(position));
		VideoFullScreenViewPager pager = new VideoFullScreenViewPager(main);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, 10, 10, 0);
			pager.dispatchTouchEvent(e);
			e.recycle();
		}
		// A pager made in code reports position -1 for a tap.
		assertEquals(Arrays.asList(-1), touchedUp);
	}

	@Test
	public void fullScreenVideoInAScrollViewHasAValidHeight() throws Exception {
		ScrollView scroll = new ScrollView(main);
		View layout = LayoutInflater.from(main).inflate(R.layout.fragment_video_fullscreen, scroll, false);
		scroll.addView(layout);
		// ScrollView measures its child with an unbounded height. The layout and its video child
		// must then report 0, which means height 0 and no state bits such as
		// MEASURED_STATE_TOO_SMALL.
		scroll.measure(exactly(400), exactly(300));
		assertEquals(400, layout.getMeasuredWidth());
		assertEquals(0, layout.getMeasuredHeightAndState());
		View video = ((ViewGroup) layout).getChildAt(0);
		assertEquals(400, video.getMeasuredWidth());
		assertEquals(0, video.getMeasuredHeightAndState());
	}

	/** The full-screen view with a frame of 4x2 pixels, laid out at 8x4. */
	private VideoFullScreenView fullScreenViewWithAFrame() {
		VideoFullScreenView view = new VideoFullScreenView(main);
		view.measure(exactly(8), exactly(4));
		view.layout(0, 0, 8, 4);
		// 16 bytes hold 4x2 pixels at two bytes each.
		view.setBitmap(new byte[4 * 2 * 2], 4, 2);
		return view;
	}

	/** Waits up to 5 s for another thread to wait for the lock. */
	private static boolean waitForWaiter(ReentrantLock lock) throws InterruptedException {
		// Polls up to 5000 times, sleeping 1 ms each time. hasQueuedThreads turns true only once
		// another thread is blocked in lock().
		for (int i = 0; i < 5000 && !lock.hasQueuedThreads(); i++) {
			Thread.sleep(1);
		}
		return lock.hasQueuedThreads();
	}

	@Test
	public void fullScreenFrameClearedWhileTheViewDraws() throws Exception {
		final VideoFullScreenView view = fullScreenViewWithAFrame();
		final ReentrantLock lock = ReflectionHelpers.getField(view, "lock");
		final CountDownLatch held = new CountDownLatch(1);
		final boolean[] drawWaited = new boolean[1];
		// another thread holds the frame while the main thread draws, and stops the channel meanwhile
		Thread stopper = new Thread(() -> {
			lock.lock();
			try {
				held.countDown();
				drawWaited[0] = waitForWaiter(lock);
				// Clears the frame while the draw is blocked. The lock is reentrant, so if
				// setBitmap takes it again from this thread, it does not deadlock.
				view.setBitmap(null, 0, 0);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			} finally {
				lock.unlock();
			}
		});
		stopper.start();
		// Waits until the stopper holds the lock, so the draw below must queue behind it.
		held.await();
		view.draw(new Canvas(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)));
		stopper.join();
		// True only if the draw waited on the view's lock. The draw then ran on the cleared frame
		// without failing.
		assertTrue(drawWaited[0]);
	}

	@Test
	public void fullScreenFrameArrivingWhileTheViewIsRecycled() throws Exception {
		final VideoFullScreenView view = fullScreenViewWithAFrame();
		final ReentrantLock lock = ReflectionHelpers.getField(view, "lock");
		final Throwable[] thrown = new Throwable[1];
		Thread decoder = new Thread(() -> {
			try {
				view.setBitmap(new byte[4 * 2 * 2], 4, 2);
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		// the main thread holds the frame (drawing it) when the next one arrives, then recycles the view
		lock.lock();
		try {
			decoder.start();
			assertTrue(waitForWaiter(lock));
			// Recycles the view while the decoder is blocked. Once the lock is released, the
			// decoder must store its frame without an exception, giving a bitmap 4 wide.
			view.recycle();
		} finally {
			lock.unlock();
		}
		decoder.join();
		assertNull(thrown[0]);
		assertEquals(4, view.getLittleBitmap().getWidth());
	}

	@Test
	public void switchFocusesThePageStartAndStopAllStopsTheStreams() throws Exception {
		connect("NL-1023");
		waitPlaying("[0]");
		// the vehicle shown again with all four channels chosen
		CeibaiiApplication.newInstance().getmConnectedCarInfoEntity().setChannel(15);
		// showVideo and stopVideo are private to MainActivity and are reached through reflection.
		ReflectionHelpers.callInstanceMethod(main, "showVideo", ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, true));
		waitPlaying("[0, 1, 2, 3]");
		assertEquals(0, (int) ReflectionHelpers.getField(VideoPreviewControl.getInstance(), "mFocusChannel"));

		ReflectionHelpers.callInstanceMethod(main, "stopVideo");
		for (int i = 0; i < 4; i++) {
			// Stopping clears every player slot at once, before the streams have wound down.
			assertNull(preview(i));
		}
		app.run(500);
		assertEquals("[]", playing());
	}

	@Test
	public void previewRestartsAfterItsStopAndAQueuedStartEndsBeforeLeaving() throws Exception {
		VideoPreviewControl control = VideoPreviewControl.getInstance();
		// A player built outside any page must play again after play, stop, play. After its last
		// stop, a capture returns -1.
		PreviewBizImpl player = new PreviewBizImpl(0, StreamType.PHONE_STREAM_TYPE, control, control);
		player.playVideo();
		player.stopVideo();
		player.playVideo();
		assertTrue((Boolean) ReflectionHelpers.getField(player, "isPlay"));
		player.stopVideo();
		assertEquals(-1, player.getCapture(new File(main.getCacheDir(), "none.jpg").getPath()));

		// a channel's start still queued behind other work when the page is left
		control.setPreviewBiz(4);
		final CountDownLatch busy = new CountDownLatch(1);
		// Holds BaseBiz's single-thread executor until the latch opens, so the start queued next
		// cannot run yet.
		BaseBiz.executeSingle(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		control.playVideo(0, StreamType.PHONE_STREAM_TYPE);
		// Keeps the queued player now, before leaving the page can clear its slot.
		Object queued = preview(0);
		Thread leaving = new Thread(control::stopVideoInAsyncTask);
		leaving.start();
		// A bounded wait, so the test goes on even if leaving blocks behind the queued start. The
		// latch is released either way.
		leaving.join(1000);
		busy.countDown();
		leaving.join();
		// An empty task on the same single thread finishes only after the queued start has run.
		// The check below therefore sees that start's final state.
		BaseBiz.getSingleExe().submit(() -> { }).get();
		// The start that ran after the page was left must have ended up not playing.
		assertFalse((Boolean) ReflectionHelpers.getField(queued, "isPlay"));
	}

	@Test
	public void gridCellsAndFramesAcrossPagesAndUnboundedSizes() throws Exception {
		// a full page, then a page of two channels in the same grid
		VideoLayout grid = (VideoLayout) main.getLayoutInflater().inflate(R.layout.video_group, null)
				.findViewById(R.id.videoLayout);
		List<Integer> focused = new ArrayList<Integer>();
		grid.setVideoFrameFocusListener(focused::add);
		// With 200 px cells, (300, 100) is the top-right cell, the second one on page 1, reported
		// as 5. (300, 300) falls where no channel is shown when only two are visible, so that tap
		// reports nothing.
		int side = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		grid.measure(side, side);
		grid.layout(0, 0, 400, 400);
		grid.setmPage(1);
		grid.setVisibleChannelCountOfCurrentPage(2);
		grid.requestLayout();
		grid.measure(side, side);
		grid.layout(0, 0, 400, 400);
		long t = SystemClock.uptimeMillis();
		tap(grid, 300, 300, t);
		// The taps are a second apart so they are not read as a double tap.
		tap(grid, 300, 100, t + 1000);
		assertEquals(Arrays.asList(5), focused);

		// sizes measured without bounds, as in a scrolling container
		int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		grid.measure(unbounded, unbounded);
		// Measured without bounds, the grid's size carries no state bits, and a lone VideoView
		// measures 0 by 0.
		assertEquals(grid.getMeasuredWidth(), grid.getMeasuredWidthAndState());
		assertEquals(grid.getMeasuredHeight(), grid.getMeasuredHeightAndState());
		VideoView view = (VideoView) grid.getChildAt(0);
		view.measure(unbounded, unbounded);
		assertEquals(0, view.getMeasuredWidthAndState());
		assertEquals(0, view.getMeasuredHeightAndState());

		// a frame dropped by the decoder while a draw holds the bitmap waits for the draw
		view.setBitmap(new byte[4 * 4 * 2], 4, 4);
		Lock drawing = ReflectionHelpers.getField(view, "lock");
		drawing.lock();
		Thread decoder = new Thread(() -> view.setBitmap(null, 0, 0));
		decoder.start();
		decoder.join(500);
		// Still alive after 500 ms, so dropping the frame waits for the lock that the draw holds.
		assertTrue(decoder.isAlive());
		drawing.unlock();
		decoder.join();
	}

	private static void tap(View v, float x, float y, long t) {
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		// Calls onTouchEvent directly, which skips dispatch and any interception. The up comes 50
		// ms after the down.
		v.onTouchEvent(down);
		v.onTouchEvent(up);
		down.recycle();
		up.recycle();
	}
}
