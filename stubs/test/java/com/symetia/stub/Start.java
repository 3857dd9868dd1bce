/*
 * The start command's host part (README, "Start"), standing in for a device with a user in front of
 * it: it starts the stand-in fleet server with its data file, creates the app under Robolectric as
 * Android does (AppHost: the manifest's Application, then the launcher activity) and takes the user's
 * actions from standard input, one a line, running the main looper between them:
 *   tap <id-name> [n]      click the view with that id (the n-th one, from 0); on a list: tap its row n
 *   type <id-name> <text>  put the text into the view (an EditText)
 *   back                   press BACK
 *   wait <ms>              let that many milliseconds pass
 *   texts                  print the visible texts of the screen
 *   shot <file.png>        save a screenshot
 * Toasts are printed when they appear, and so is the activity on top when it changes.
 * main(args) runs this class as a Robolectric test through JUnitCore (exec:java, pom.xml);
 * args: [data file] [SDK port] [web port], by default stubs/data/fleet.json 6601 6602.
 */
package com.symetia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.symetia.stub.server.FleetServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runner.Result;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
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
			((EditText) v).setText(a.length > 2 ? a[2] : "");
			break;
		case "back":
			View root = window();
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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
			list.performItemClick(row, n, list.getAdapter().getItemId(n));
		} else if (!(n > 0 ? find(name, n) : v).performClick()) {
			System.out.println("  (" + name + " did nothing)");
		}
	}

	/** The top window's root: the last dialog shown, or the activity on top. */
	private View window() {
		List<Dialog> dialogs = shownDialogs();
		if (!dialogs.isEmpty()) {
			return dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
		}
		if (mHost.top() == null) {
			throw new IllegalStateException("the app has no activity left");
		}
		return mHost.top().getWindow().getDecorView();
	}

	private static List<Dialog> shownDialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				shown.add(d);
			}
		}
		return shown;
	}

	/** The n-th shown view with that id name, in the top window. */
	private View find(String name, int n) {
		View root = window();
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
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

	/** Draws the screen, as the display does for each frame: the top activity and the dialogs over it. */
	private Bitmap draw() {
		if (mHost.top() == null) {
			return null;
		}
		View root = mHost.top().getWindow().getDecorView();
		if (mFrame == null || mFrame.getWidth() != root.getWidth() || mFrame.getHeight() != root.getHeight()) {
			mFrame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(mFrame);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		for (Dialog d : shownDialogs()) {
			View w = d.getWindow().getDecorView();
			canvas.drawColor(Color.argb(96, 0, 0, 0));
			canvas.save();
			canvas.translate((root.getWidth() - w.getWidth()) / 2f, (root.getHeight() - w.getHeight()) / 2f);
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
