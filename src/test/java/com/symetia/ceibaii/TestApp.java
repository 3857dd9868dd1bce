package com.symetia.ceibaii;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.utils.AlarmInfosLab;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.stub.AppHost;
import com.symetia.treeview.helper.Node;
import com.symetia.stub.server.FleetServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Shared test support: the stand-in fleet server in-process on free ports, and the app started as on a
 * device (AppHost: Application, its service, LoginActivity), then used as a user uses it.
 *
 * <pre>
 * app = TestApp.start();                               // in @Before
 * MainActivity main = app.login("admin", "admin123"); // typed on the login screen; returns once the tree is loaded
 * app.tap(R.id.x); app.type(R.id.x, "text"); app.tapRow(R.id.list, 2); app.tapVehicle("NL-1023"); app.back(); app.view(R.id.x)
 * app.waitFor("what", () -> condition); app.run(ms); app.idle(); app.top(); app.server.setOnline(...)
 * app.stop();                                          // in @After
 * </pre>
 */
public class TestApp {
	/**
	 * Default wait for waitFor.
	 */
	public static final long TIMEOUT_MS = 20000;

	public final FleetServer server;
	public final AppHost host = new AppHost();

	private TestApp(FleetServer server) throws Exception {
		this.server = server;
		// A new process starts with SharedPreferencesUtil and the alarm list empty; Robolectric keeps the app's statics
		for (String field : new String[] { "mSharedPreferencesUtil", "mList", "mServerEntity", "mSet" }) {
			ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, field, null);
		}
		AlarmInfosLab.resetAlarmInfosLab();
		host.createApp();
		host.launch();
	}

	/** Starts the server and the app; LoginActivity is on top. */
	public static TestApp start() throws Exception {
		return new TestApp(FleetServer.start());
	}

	/** The server address as typed on the login screen. */
	public String address() {
		// host:port, as a user types it.
		return server.getHost() + ":" + server.getSdkPort();
	}

	/** Logs in on the login screen and waits for MainActivity with the vehicle tree loaded. */
	public MainActivity login(String user, String password) throws Exception {
		type(R.id.login_serveraddress, address());
		type(R.id.login_username, user);
		type(R.id.login_userpassword, password);
		tap(R.id.login_connect);
		waitFor("MainActivity", () -> top() instanceof MainActivity);
		final MainActivity main = (MainActivity) top();
		waitFor("the vehicle tree", () -> ((ListView) main.findViewById(R.id.carlist_tree)).getCount() > 0);
		return main;
	}

	/** BACK twice logs out; then logs in again. */
	public MainActivity logOutAndIn(String user, String password) throws Exception {
		back();
		back();
		waitFor("the login screen", () -> top() instanceof LoginActivity);
		return login(user, password);
	}

	public Activity top() {
		return host.top();
	}

	/** The view with this id in the dialog shown last, or else on the top activity. */
	public <T extends View> T view(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so it is searched only while showing.
		T v = dialog != null && dialog.isShowing() ? dialog.<T>findViewById(id) : null;
		if (v == null) {
			v = top().findViewById(id);
		}
		assertNotNull("no view " + top().getResources().getResourceEntryName(id), v);
		return v;
	}

	public void tap(int id) throws Exception {
		// performClick is false when no click listener ran, so a dead view fails here.
		assertTrue(view(id).performClick());
		host.idle();
	}

	public void type(int id, String text) throws Exception {
		this.<EditText>view(id).setText(text);
		host.idle();
	}

	/** Taps row n of a list. */
	public void tapRow(int listId, int n) throws Exception {
		ListView list = view(listId);
		// Rows must exist before performItemClick, which is false without an item listener.
		shadowOf(list).populateItems();
		assertTrue(shadowOf(list).performItemClick(n));
		host.idle();
	}

	/** The row of the vehicle with this id or licence in the tree, opening groups until it shows. */
	public int vehicleRow(String vehicle) throws Exception {
		ListView tree = view(R.id.carlist_tree);
		for (int i = 0; i < tree.getCount(); i++) {
			Node node = (Node) tree.getAdapter().getItem(i);
			if (node.isLeaf() && (vehicle.equals(node.getId()) || vehicle.equals(node.getCarLicence()))) {
				return i;
			}
			// Opening a group adds rows below it, so the scan restarts from row 0 (i becomes 0
			// after i++).
			if (!node.isLeaf() && !node.isExpand()) {
				tapRow(R.id.carlist_tree, i);
				i = -1;
			}
		}
		// Reached only once every group is open.
		throw new AssertionError("no vehicle " + vehicle);
	}

	/** Taps the vehicle with this id or licence in the tree. */
	public void tapVehicle(String vehicle) throws Exception {
		tapRow(R.id.carlist_tree, vehicleRow(vehicle));
	}

	/** Presses BACK on the top activity. */
	public void back() throws Exception {
		// Both down and up, as a key press sends them.
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.idle();
	}

	public void idle() throws Exception {
		host.idle();
	}

	public void run(long ms) throws Exception {
		host.run(ms);
	}

	public void waitFor(String what, BooleanSupplier condition) throws Exception {
		host.waitFor(what, TIMEOUT_MS, condition);
	}

	public void stop() throws Exception {
		// Activities finish first, while the server still answers.
		host.finishAll();
		server.stop();
	}
}
