/*
 * Drives LoginActivity through TestApp against app.server: the location request before a login, a
 * login ending while the screen is paused, refusals shown as toasts, saved servers and users kept
 * in SharedPreferencesUtil, automatic login, logout, a second login elsewhere and the user's
 * powers read after login. setUp only starts the app, so each test logs in on its own terms.
 * Results on the server side are read from its logged-in users and its log entries, where path
 * "/logs/login/add" with JSON type 1 follows a login and type 0 a logout.
 */
package com.symetia.ceibaii;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.stub.server.FleetServer;
import com.symetia.videoview.biz.BaseBiz;
import com.welvorix.apis.WelvorixAPIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.ArrayList;
import java.util.List;

/** Log in, saved servers and users, log out, powers and logs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private TestApp app;

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	private String string(int id) {
		return app.top().getString(id);
	}

	private void fill(String address, String user, String password) throws Exception {
		app.type(R.id.login_serveraddress, address);
		app.type(R.id.login_username, user);
		app.type(R.id.login_userpassword, password);
	}

	/**
	 * Scans every log entry the server received for one with this path and this "type" value.
	 */
	private boolean logged(String path, int type) {
		for (FleetServer.LogEntry log : app.server.getLogs()) {
			if (log.path.equals(path) && log.json().get("type").getAsInt() == type) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loginOpensMainActivityOnceLocationIsGranted() throws Exception {
		// Denied first, so tapping connect must ask for the permissions and hold the login until
		// they are granted.
		shadowOf(app.top().getApplication()).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
		fill(app.address(), "admin", "admin123");
		app.tap(R.id.login_connect);
		ShadowActivity.PermissionsRequest request = shadowOf(app.top()).getLastRequestedPermission();
		// Nothing has reached the server while the request is unanswered.
		assertTrue(app.server.getLoggedInUsers().isEmpty());
		// the user accepts
		shadowOf(app.top().getApplication()).grantPermissions(request.requestedPermissions);
		// Two results, one for each of the two permissions requested.
		app.top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		app.waitFor("MainActivity", () -> app.top() instanceof MainActivity);
		assertTrue(app.server.getLoggedInUsers().contains("admin"));
		// web addresses are made of this ip and the web port the server announces
		assertEquals(app.server.getHost(), CeibaiiApplication.newInstance().getmLoginUserEntity().getServerIp());
		// The log is posted after the login, so it is awaited instead of asserted.
		app.waitFor("the login log", () -> logged("/logs/login/add", 1));
	}

	@Test
	public void loginEndingWhileTheScreenIsAwayOpensMainOnReturn() throws Exception {
		fill(app.address(), "admin", "admin123");
		// the login waits in the queue until the user has left the screen
		CountDownLatch away = new CountDownLatch(1);
		// The single executor runs its tasks in order, so this blocking task keeps the login
		// queued behind it until countDown.
		BaseBiz.getSingleExe().execute(() -> {
			try {
				away.await();
			} catch (InterruptedException e) {
			}
		});
		app.tap(R.id.login_connect);
		Activity login = app.top();
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pause and save state before releasing the login, so it ends while the screen is away.
		instrumentation.callActivityOnPause(login);
		instrumentation.callActivityOnSaveInstanceState(login, new Bundle());
		away.countDown();
		app.waitFor("the login", () -> app.server.getLoggedInUsers().contains("admin"));
		// A second passes with no MainActivity: the result is held until the activity is resumed.
		app.run(1000);
		assertTrue(app.top() instanceof LoginActivity);
		instrumentation.callActivityOnResume(login);
		app.waitFor("MainActivity", () -> app.top() instanceof MainActivity);
	}

	@Test
	public void wrongPasswordGivesItsToast() throws Exception {
		fill(app.address(), "admin", "admin321");
		app.tap(R.id.login_connect);
		app.waitFor("the refusal", () -> ShadowToast.showedToast(string(R.string.ERR_CLTDA_PASSWORD)));
		// Waits a little longer, then checks that only one toast was shown and the screen stayed.
		app.run(500);
		assertTrue(app.top() instanceof LoginActivity);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void emptyFieldBadAddressAndNoServerAreRefused() throws Exception {
		fill(app.address(), "admin", "");
		app.tap(R.id.login_connect);
		// An empty password is flagged on its field before any connection.
		assertEquals(string(R.string.required), app.<EditText>view(R.id.login_userpassword).getError().toString());
		// An address with no port is refused with ERR_CLTDA_PARAMETER.
		fill("127.0.0.1", "admin", "admin123");
		app.tap(R.id.login_connect);
		assertEquals(string(R.string.ERR_CLTDA_PARAMETER), ShadowToast.getTextOfLatestToast());
		int port;
		// Port 0 lets the system pick a free port; closing the socket leaves nothing listening
		// there, so the connect fails with ERR_CLTDA_NOCONNECT.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		app.type(R.id.login_serveraddress, "127.0.0.1:" + port);
		app.tap(R.id.login_connect);
		app.waitFor("no server", () -> ShadowToast.showedToast(string(R.string.ERR_CLTDA_NOCONNECT)));
		assertTrue(app.top() instanceof LoginActivity);
		assertTrue(app.server.getLoggedInUsers().isEmpty());
	}

	@Test
	public void savedServerOfferedAfterRestartAndDeleted() throws Exception {
		// Ticked before login so the server, user and password are stored.
		app.tap(R.id.login_save_cb);
		app.login("admin", "admin123");
		// the volume keys are the system's; BACK twice leaves
		assertFalse(app.top().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		app.back();
		app.back();
		app.waitFor("the login screen", () -> app.top() instanceof LoginActivity);
		// Cancel closes the login screen; launch opens a fresh one that reads the stored record
		// into the fields.
		app.tap(R.id.login_cancel);
		app.host.launch();
		assertEquals(app.address(), app.<EditText>view(R.id.login_serveraddress).getText().toString());
		assertEquals("admin", app.<EditText>view(R.id.login_username).getText().toString());
		assertEquals("admin123", app.<EditText>view(R.id.login_userpassword).getText().toString());
		app.tap(R.id.login_server_indicator);
		ListView servers = app.view(R.id.login_server_list);
		shadowOf(servers).populateItems();
		assertEquals(1, servers.getCount());
		// Deleting the only record empties both the list and the stored preferences, so the next
		// launch starts with an empty address.
		servers.getChildAt(0).findViewById(R.id.login_delete_record).performClick();
		app.idle();
		assertEquals(0, servers.getCount());
		assertTrue(SharedPreferencesUtil.getInstance().getList().isEmpty());
		app.tap(R.id.login_cancel);
		app.host.launch();
		assertEquals("", app.<EditText>view(R.id.login_serveraddress).getText().toString());
	}

	private static ServerEntity server(String name, String... users) {
		ServerEntity server = new ServerEntity();
		server.setServerName(name);
		server.setPort(name.substring(name.indexOf(':') + 1));
		List<UserEntity> list = new ArrayList<UserEntity>();
		for (String user : users) {
			UserEntity u = new UserEntity();
			u.setUserName(user);
			// Each password is the user name plus "123", e.g. "monitor123".
			u.setPassword(user + "123");
			list.add(u);
		}
		server.setUserList(list);
		return server;
	}

	/** Saved records as an earlier session left them, then the login screen opened anew. */
	private void saved(ServerEntity... servers) throws Exception {
		List<ServerEntity> list = new ArrayList<ServerEntity>();
		for (ServerEntity s : servers) {
			list.add(s);
		}
		// Written before the screen is closed and launched again, so the new screen reads these
		// records.
		SharedPreferencesUtil.getInstance().putList(list);
		app.tap(R.id.login_cancel);
		app.host.launch();
	}

	@Test
	public void saveBoxAfterEditingTheUserOrPickingAServerWithoutUsers() throws Exception {
		// The first server has two users, the second none.
		saved(server(app.address(), "admin", "monitor"), server("127.0.0.1:7001"));
		app.type(R.id.login_username, "guest");
		app.tap(R.id.login_save_cb);
		// A user name typed by hand that is not among the saved users still lets the save box be
		// ticked.
		assertTrue(app.<CheckBox>view(R.id.login_save_cb).isChecked());

		// the second user of the first server, then the server that has none
		app.tap(R.id.login_user_indicator);
		app.tapRow(R.id.login_user_list, 1);
		assertEquals("monitor", app.<EditText>view(R.id.login_username).getText().toString());
		app.tap(R.id.login_server_indicator);
		app.tapRow(R.id.login_server_list, 1);
		assertEquals("127.0.0.1:7001", app.<EditText>view(R.id.login_serveraddress).getText().toString());
		app.type(R.id.login_username, "guest");
		app.tap(R.id.login_save_cb);
		// After picking the server with no saved users and typing a user, the save box stays
		// unchecked.
		assertFalse(app.<CheckBox>view(R.id.login_save_cb).isChecked());
	}

	@Test
	public void autoLoginUnlessLoggedOut() throws Exception {
		app.tap(R.id.login_save_cb);
		// Save and automatic login are both ticked before logging in.
		app.tap(R.id.login_auto_cb);
		app.login("admin", "admin123");
		app.back();
		app.back();
		app.waitFor("the login screen", () -> app.top() instanceof LoginActivity);
		// Having backed out, the screen must not log in again by itself within 1.5 seconds.
		app.run(1500);
		assertTrue(app.top() instanceof LoginActivity);
		assertTrue(app.server.getLoggedInUsers().isEmpty());
		app.tap(R.id.login_cancel);
		app.host.launch();
		// A freshly launched screen does log in automatically.
		app.waitFor("the automatic login", () -> app.top() instanceof MainActivity);
	}

	@Test
	public void settingsLogoutPostsTheLogoutLog() throws Exception {
		app.login("admin", "admin123");
		// Waits for the login log so that the logout log checked below comes after it.
		app.waitFor("the key", () -> logged("/logs/login/add", 1));
		app.tap(R.id.realtime_setting);
		app.tap(R.id.setting_logout);
		app.tap(R.id.logout_dialog_yes);
		app.waitFor("the login screen", () -> app.top() instanceof LoginActivity);
		app.waitFor("the logout log", () -> logged("/logs/login/add", 0));
		assertTrue(app.server.getLoggedInUsers().isEmpty());
		// No automatic login brings the app back after a logout.
		app.run(1500);
		assertTrue(app.top() instanceof LoginActivity);
	}

	@Test
	public void kickedOutByTheServer() throws Exception {
		app.login("admin", "admin123");
		WelvorixAPIs elsewhere = new WelvorixAPIs();
		// A second API object logs the same user in from elsewhere; the app must return to the
		// login screen with ERR_CLTDA_OFFLINE.
		int handle = elsewhere.LoginServer(app.server.getHost(), app.server.getSdkPort(),
				WelvorixAPIs.CLIENT_TYPE_ANDROID_PHONE, "admin", "admin123", 5, new String[1]);
		app.waitFor("the login screen", () -> app.top() instanceof LoginActivity);
		assertEquals(string(R.string.ERR_CLTDA_OFFLINE), ShadowToast.getTextOfLatestToast());
		// Ends the second session so it does not outlive the test.
		elsewhere.LogoutServer(handle);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void powersGateVideo() throws Exception {
		// left by a user with video rights
		SharedPreferencesUtil.getInstance().setOpenRealVideo(true);
		app.login("monitor", "monitor123");
		// A stored video power from an earlier user is cleared once this user's powers arrive.
		app.waitFor("the powers", () -> !SharedPreferencesUtil.getInstance().isOpenRealVideo());
		assertFalse(SharedPreferencesUtil.getInstance().isCapture());
		app.tap(R.id.realtime_video);
		app.tapRow(R.id.carlist_tree, 2);
		// Tapping a vehicle at tree row 2 then gives the no-video-power toast instead of opening
		// video.
		assertEquals(string(R.string.video_user_not_open_video_permisssion), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordWithSymbolsGetsTheKeyAndTheRefused303WinsOver201() throws Exception {
		SharedPreferencesUtil.getInstance().setOpenRealVideo(true);
		SharedPreferencesUtil.getInstance().setCapture(false);
		// The password holds '&' and a space; the login must still succeed for the powers to
		// arrive.
		app.login("driver", "on&off 1");
		app.waitFor("the powers", () -> SharedPreferencesUtil.getInstance().isCapture());
		// The powers set capture on and video off, from the true and false values stored before.
		assertFalse(SharedPreferencesUtil.getInstance().isOpenRealVideo());
	}
}
