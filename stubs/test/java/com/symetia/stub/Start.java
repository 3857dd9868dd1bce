/*
 * The start command's host part (README, "Start"), standing in for a device with a user in front of
 * it: it starts the stand-in fleet server with its data file, creates the app under Robolectric as
 * Android does (AppHost: the manifest's Application, then the launcher activity) and takes the user's
 * actions from standard input, one a line, running the main looper between them:
 *   tap <id-name> [n]      tap the view with that id (the n-th one, from 0) with a finger, in the middle of
 *                          its part that shows; on a list: click its row n (ids of the app, else Android's
 *                          own, as a dialog's button1..3)
 *   touch <x> <y> [n]      touch the screen there (the screenshot's pixels) and lift the finger; n times
 *                          in quick succession (2: a double tap)
 *   swipe <x1> <y1> <x2> <y2>  move a finger on the screen from x1,y1 to x2,y2 in 200 ms (a page turn)
 *   type <id-name> <text>  put the text into the view (an EditText) as a keyboard does
 *   back                   press BACK
 *   launch                 tap the app's icon: start the launcher activity again
 *   wait <ms>              let that many milliseconds pass
 *   texts                  print the visible texts of the top window
 *   shot <file.png>        save a screenshot
 * The top window is the top activity's dialog or popup window shown last that takes the focus, or else the
 * activity (a field's error hint, which takes no focus, is not).
 * Toasts are printed when they appear, and so is the activity on top when it changes.
 * main(args) runs this class as a Robolectric test through JUnitCore (exec:java, pom.xml; Maven's JVM opens
 * java.io to Robolectric's native graphics through .mvn/jvm.config, as surefire's argLine does for the tests);
 * args: [data file] [SDK port] [web port], by default stubs/data/fleet.json 6601 6602.
 */
package com.symetia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.symetia.stub.server.FleetServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runner.Result;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/** Time given to background work and callbacks after each action. */
	private static final long SETTLE_MS = 300;

	private AppHost mHost;
	private Activity mShownTop;
	private int mShownToasts;
	private Bitmap mFrame;

	public static void main(String[] args) {
		// the test runs in Robolectric's own class loader: the arguments go through a system property
		System.setProperty("start.args", String.join("\n", args));
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception {
		String[] args = System.getProperty("start.args", "").split("\n");
		String data = args.length > 0 && !args[0].isEmpty() ? args[0] : FleetServer.DEFAULT_DATA;
		int sdkPort = args.length > 1 ? Integer.parseInt(args[1]) : 6601;
		int webPort = args.length > 2 ? Integer.parseInt(args[2]) : 6602;
		FleetServer server = FleetServer.start(new File(data), sdkPort, webPort);
		System.out.println("fleet server " + data + ": type " + server.getHost() + ":" + server.getSdkPort()
				+ " as the server address (web port " + server.getWebPort() + ")");
		mHost = new AppHost() {
			@Override
			protected void frame() {
				draw();
			}
		};
		mHost.createApp();
		mHost.launch();
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				act(line.split("\\s+", 3));
				mHost.run(SETTLE_MS);
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			report();
		}
		mHost.finishAll();
		server.stop();
	}

	private void act(String[] a) throws Exception {
		switch (a[0]) {
		case "tap":
			tap(a[1], a.length > 2 ? Integer.parseInt(a[2]) : -1);
			break;
		case "type":
			View v = find(a[1], 0);
			if (!(v instanceof EditText)) {
				throw new IllegalArgumentException(a[1] + " is no text field");
			}
			v.requestFocus();
			// as a keyboard does: the text replaces the field's, which clears its error hint
			InputConnection input = v.onCreateInputConnection(new EditorInfo());
			if (input == null) {
				((EditText) v).setText(a.length > 2 ? a[2] : "");
			} else {
				input.setSelection(0, ((EditText) v).length());
				input.commitText(a.length > 2 ? a[2] : "", 1);
			}
			break;
		case "back":
			View root = window();
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "touch":
			String[] at = a[2].trim().split("\\s+");
			touch(Float.parseFloat(a[1]), Float.parseFloat(at[0]), at.length > 1 ? Integer.parseInt(at[1]) : 1);
			break;
		case "swipe":
			String[] to = a[2].trim().split("\\s+");
			swipe(Float.parseFloat(a[1]), Float.parseFloat(to[0]), Float.parseFloat(to[1]), Float.parseFloat(to[2]));
			break;
		case "launch":
			mHost.launch();
			break;
		case "wait":
			mHost.run(Long.parseLong(a[1]));
			break;
		case "texts":
			List<String> texts = new ArrayList<String>();
			texts(window(), texts);
			for (String t : texts) {
				System.out.println("  " + t);
			}
			break;
		case "shot":
			shot(new File(a[1]));
			break;
		default:
			throw new IllegalArgumentException("unknown action " + a[0]);
		}
	}

	/** Prints the activity on top when it changed and the toasts shown meanwhile. */
	private void report() {
		Activity top = mHost.top();
		if (top != mShownTop) {
			mShownTop = top;
			System.out.println("[" + (top == null ? "no activity: the app has ended" : top.getClass().getSimpleName()) + "]");
		}
		if (ShadowToast.shownToastCount() > mShownToasts) {
			mShownToasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void tap(String name, int n) throws Exception {
		View v = find(name, 0);
		if (v instanceof AdapterView && n >= 0) {
			AdapterView<?> list = (AdapterView<?>) v;
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			if (n >= list.getCount()) {
				throw new IllegalArgumentException(name + " has no row " + n);
			}
			// as a finger: a row that is not enabled (a list's header, say) is no item and reaches no item listener
			if (list.getAdapter() instanceof ListAdapter && !((ListAdapter) list.getAdapter()).isEnabled(n)) {
				System.out.println("  (row " + n + " of " + name + " takes no tap)");
				return;
			}
			list.performItemClick(row, n, list.getAdapter().getItemId(n));
		} else {
			// a finger on the middle of the view's part that shows: the window, and so the activity, gets the touch
			Rect r = new Rect();
			if (!(v = n > 0 ? find(name, n) : v).getGlobalVisibleRect(r)) {
				throw new IllegalArgumentException(name + " is not on the screen");
			}
			boolean takes = false;
			for (View p = v; p != null && !takes; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				takes = p.isClickable() || p instanceof AdapterView;
			}
			if (!takes) {
				System.out.println("  (" + name + " takes no tap)");
			}
			taps(window(), r.exactCenterX(), r.exactCenterY(), 1);
		}
	}

	/**
	 * The top window's root: the last window shown over the activity on top (dialog, popup) that takes the focus, or
	 * the activity. A window that takes no focus (a field's error hint) gets no keys and, not being touch-modal, lets
	 * the touches around it through to the window under it: it is not the top window.
	 */
	private View window() {
		List<View> windows = windows();
		if (windows.isEmpty()) {
			throw new IllegalStateException("the app has no activity left");
		}
		for (int i = windows.size() - 1; i > 0; i--) {
			if ((((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags
					& WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				return windows.get(i);
			}
		}
		return windows.get(0);
	}

	/** The top activity's windows, bottom first: its own, then the dialogs and popups shown over it. */
	private List<View> windows() {
		List<View> windows = new ArrayList<View>();
		Activity top = mHost.top();
		if (top == null) {
			return windows;
		}
		View decor = top.getWindow().getDecorView();
		windows.add(decor);
		ShadowWindowManagerImpl wm = Shadow.extract(top.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			Context c = v.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (v != decor && c == top && v.isShown()) {
				windows.add(v);
			}
		}
		return windows;
	}

	/** Where a window is drawn on the screen: the activity at 0,0, the others centred over it. */
	private static float[] offset(View root, View w) {
		// Android places a popup window at its anchor or at the position it is shown at, and a
		// dialog where its window gravity puts it (the centre by default). Here every window over
		// the activity is taken as centred. Touches, swipes and screenshots of a window placed
		// elsewhere therefore land away from where a device shows it.
		return new float[] { (root.getWidth() - w.getWidth()) / 2f, (root.getHeight() - w.getHeight()) / 2f };
	}

	/** A finger moved from x1,y1 to x2,y2 of the screen in 10 steps of 20 ms, on the top window. */
	private void swipe(float x1, float y1, float x2, float y2) {
		View w = window();
		float[] at = offset(windows().get(0), w);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			float f = Math.min(i, 10) / 10f;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, down + Math.min(i, 10) * 20, action,
					x1 + (x2 - x1) * f - at[0], y1 + (y2 - y1) * f - at[1], 0);
			w.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** A finger's n taps at x,y of the screen, 100 ms apart, on the top window. */
	private void touch(float x, float y, int n) {
		View w = window();
		float[] at = offset(windows().get(0), w);
		taps(w, x - at[0], y - at[1], n);
	}

	/** n taps at x,y of the window w, 100 ms apart. */
	private static void taps(View w, float x, float y, int n) {
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < 2 * n; i++) {
			long down = now + i / 2 * 100;
			MotionEvent e = MotionEvent.obtain(down, down + i % 2 * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_UP, x, y, 0);
			w.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The n-th shown view with that id name, in the top window. */
	private View find(String name, int n) {
		View root = window();
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		if (id == 0) {
			id = root.getResources().getIdentifier(name, "id", "android");
		}
		List<View> found = new ArrayList<View>();
		collect(root, id, found);
		if (id == 0 || found.size() <= n) {
			throw new IllegalArgumentException("no view " + name + (n > 0 ? " " + n : "") + " on the screen");
		}
		return found.get(n);
	}

	private static void collect(View v, int id, List<View> found) {
		if (!v.isShown()) {
			return;
		}
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		} else if (v instanceof AdapterView) {
			for (int i = 0; i < ((AdapterView<?>) v).getChildCount(); i++) {
				collect(((AdapterView<?>) v).getChildAt(i), id, found);
			}
		}
	}

	/** Texts of the views that are on the screen, with their id names. */
	private static void texts(View v, List<String> out) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			String mark = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ")
					: v instanceof EditText ? "[edit] " : "";
			if (t.length() > 0 || v instanceof EditText) {
				out.add(name + (name.isEmpty() ? "" : ": ") + mark + t.getText() + (t.getError() != null ? "  (error: " + t.getError() + ")" : ""));
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the screen, as the display does for each frame: the top activity and the windows over it. */
	private Bitmap draw() {
		List<View> windows = windows();
		if (windows.isEmpty()) {
			return null;
		}
		View root = windows.get(0);
		if (mFrame == null || mFrame.getWidth() != root.getWidth() || mFrame.getHeight() != root.getHeight()) {
			mFrame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(mFrame);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		for (View w : windows.subList(1, windows.size())) {
			if (w.getLayoutParams() instanceof WindowManager.LayoutParams
					&& (((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				// Android dims behind a window by that window's LayoutParams.dimAmount. Here every
				// window with FLAG_DIM_BEHIND darkens the frame by the same fixed alpha of 96 out
				// of 255, whatever its dimAmount.
				canvas.drawColor(Color.argb(96, 0, 0, 0));
			}
			canvas.save();
			float[] at = offset(root, w);
			canvas.translate(at[0], at[1]);
			w.draw(canvas);
			canvas.restore();
		}
		return mFrame;
	}

	private void shot(File file) throws Exception {
		Bitmap bitmap = draw();
		if (bitmap == null) {
			throw new IllegalStateException("the app has no activity left");
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
