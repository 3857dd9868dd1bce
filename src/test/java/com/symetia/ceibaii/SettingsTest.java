/*
 * Tests of the settings page. setUp logs in and taps the gear, so each test starts on that page.
 * One test checks the server, user and version labels. The other test turns auto close on, picks
 * the first time choice, opens a channel of a vehicle, and then expects the channel to close about
 * a minute later.
 */
package com.symetia.ceibaii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 12: the settings page reached by the gear on the real-time page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	private TestApp app;

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
		app.login("admin", "admin123");
		app.tap(R.id.realtime_setting);
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	@Test
	public void showsServerAndUser() throws Exception {
		assertEquals(app.server.getHost(), text(R.id.setting_server_address));
		assertEquals("admin", text(R.id.setting_user_name));
		assertEquals(app.top().getString(R.string.app_version), text(R.id.setting_ceibaiii_version));
	}

	@Test
	public void autoCloseTimeClosesOpenChannels() throws Exception {
		// Auto close is switched on before its time is chosen.
		app.view(R.id.setting_auto_closevideo).performClick();
		app.tap(R.id.setting_closevideotime_view);
		// Item 0 of the time dialog is the one-minute choice, as the next assertion shows.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		app.idle();
		assertEquals("1 min", text(R.id.setting_closevideo_time));
		app.tap(R.id.setting_realtime);
		app.tap(R.id.realtime_video);
		app.tapVehicle("NL-1023");
		CeibaiiApplication myApp = CeibaiiApplication.newInstance();
		// A channel count above zero means that at least one channel of the vehicle is open.
		app.waitFor("an open channel", () -> myApp.getmConnectedCarInfoEntity() != null
				&& myApp.getmConnectedCarInfoEntity().getChannel() > 0);
		ConnectedCarInfoEntity car = myApp.getmConnectedCarInfoEntity();
		long start = System.currentTimeMillis();
		// host.waitFor is called directly with 90 s, because TIMEOUT_MS (20 s) is shorter than the
		// one-minute close.
		app.host.waitFor("the channels closed", 90000, () -> car.getChannel() == 0);
		// The close must come near the minute, not at once; 55 s leaves 5 s of slack.
		assertTrue(System.currentTimeMillis() - start > 55000);
	}
}
