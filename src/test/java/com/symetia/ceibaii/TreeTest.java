/*
 * Checks the vehicle tree in MainActivity through its ListView adapter. Each test logs in through
 * TestApp and waits for the online states. It then changes the test server or taps views, and
 * compares the rows as indented strings. rows() and row() read the adapter again on every call, so
 * they always show the list as it is now. The last test skips the UI and feeds TreeBean lists
 * straight into TreeHelper.
 */
package com.symetia.ceibaii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.treeview.bean.TreeBean;
import com.symetia.treeview.helper.Node;
import com.symetia.treeview.helper.TreeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The vehicle tree in MainActivity's menu: loading, online states, alarms, collapse, search, refresh. */
@RunWith(RobolectricTestRunner.class)
public class TreeTest {
	/**
	 * The rows expected after login: two spaces per level, and counts in brackets on the groups.
	 * NL-1023 is online and NL-1177 offline, as treeFromTheServer checks.
	 */
	private static final List<String> TREE = Arrays.asList(
			"Northline Transport    (3/4)", "  City Buses    (1/2)", "    NL-1023", "    NL-1177",
			"  NL-2031", "  NL-2046", "Harbour Logistics    (1/2)", "  HL-3310", "  HL-3325");

	private TestApp app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
		main = app.login("admin", "admin123");
		// Waits for the whole expected list, counts included, so every test starts from the same
		// tree.
		app.waitFor("the online states", () -> rows().equals(TREE));
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	private ListAdapter adapter() {
		return ((ListView) main.findViewById(R.id.carlist_tree)).getAdapter();
	}

	/** The rows shown, indented by level. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter().getCount(); i++) {
			Node node = (Node) adapter().getItem(i);
			// Cuts the indent from a 16-space string, so a node deeper than level 8 would throw
			// StringIndexOutOfBoundsException.
			rows.add("                ".substring(0, 2 * node.getLevel()) + node.getName());
		}
		return rows;
	}

	/**
	 * Matches on getCarLicence, which the tests also use for group rows such as "City Buses". The
	 * first match wins, and a missing row fails the test.
	 */
	private Node row(String licence) {
		for (int i = 0; i < adapter().getCount(); i++) {
			if (((Node) adapter().getItem(i)).getCarLicence().equals(licence)) {
				return (Node) adapter().getItem(i);
			}
		}
		throw new AssertionError("no row " + licence);
	}

	@Test
	public void treeFromTheServer() throws Exception {
		assertEquals(R.drawable.car_folder_icon, row("City Buses").getLogo());
		assertEquals(R.drawable.carlist_expand_selector, row("City Buses").getIcon());
		assertEquals(R.drawable.car_icon, row("NL-1023").getLogo());
		assertEquals(R.drawable.car_offline_icon, row("NL-1177").getLogo());
		assertEquals(-1, row("NL-1177").getIcon());
	}

	@Test
	public void onlineChangeMovesAndMarksAVehicle() throws Exception {
		// 100202 is NL-1177 and 100201 is NL-1023. After the swap, NL-1177 leads City Buses. The
		// company count stays 3/4, because one vehicle comes online as another goes offline.
		app.server.setOnline("100202", true);
		app.server.setOnline("100201", false);
		app.waitFor("NL-1177 first", () -> rows().indexOf("    NL-1177") == 2);
		assertEquals("    NL-1023", rows().get(3));
		assertEquals(R.drawable.car_offline_icon, row("NL-1023").getLogo());
		assertEquals(R.drawable.car_icon, row("NL-1177").getLogo());
		assertEquals(TREE.get(0), rows().get(0));
	}

	@Test
	public void alarmMarksAVehicle() throws Exception {
		app.server.addAlarm("100203", 2, "panic button", false);
		app.waitFor("the alarm icon", () -> row("NL-2031").getLogo() == R.drawable.car_warning_icon);
	}

	@Test
	public void collapseHidesAllBelowAndExpandRestores() throws Exception {
		// Row 0 collapses the company. City Buses' vehicles vanish with it, and one more tap
		// brings back the full tree, with City Buses still open.
		app.tapRow(R.id.carlist_tree, 0);
		assertEquals(Arrays.asList("Northline Transport    (3/4)", "Harbour Logistics    (1/2)", "  HL-3310", "  HL-3325"), rows());
		assertEquals(R.drawable.carlist_collapse_selector, row("Northline Transport").getIcon());
		app.tapRow(R.id.carlist_tree, 0);
		assertEquals(TREE, rows());
	}

	@Test
	public void searchByPartOfALicenceAndExit() throws Exception {
		// "L-20" matches only NL-2031 and NL-2046. They come back flat under their company without
		// City Buses, and the count becomes 2/2.
		app.type(R.id.carlist_search_et, "L-20");
		app.tap(R.id.carlist_search_imageview);
		assertEquals(Arrays.asList("Northline Transport    (2/2)", "  NL-2031", "  NL-2046"), rows());
		app.tap(R.id.carlist_search_exit_imageview);
		assertEquals(TREE, rows());
		// every group name holds an "s": the whole tree matches, each vehicle once
		app.type(R.id.carlist_search_et, "s");
		app.tap(R.id.carlist_search_imageview);
		// The lists are sorted because the search may order rows differently. Equal sorted lists
		// still prove that no row appears twice.
		List<String> rows = rows();
		Collections.sort(rows);
		List<String> tree = new ArrayList<String>(TREE);
		Collections.sort(tree);
		assertEquals(tree, rows);
	}

	@Test
	public void tickedVehicleIsSubscribedForGps() throws Exception {
		ListView tree = main.findViewById(R.id.carlist_tree);
		// populateItems builds the row views so that getChildAt can reach a row's tick mark. The
		// code takes the child index to be the adapter position.
		shadowOf(tree).populateItems();
		tree.getChildAt(rows().indexOf("  NL-2046")).findViewById(R.id.tree_car_mark).performClick();
		app.idle();
		assertTrue(row("NL-2046").isChecked());
		// The tick is kept as device id 100204, both in the application's set and in shared
		// preferences.
		assertEquals(Collections.singleton("100204"), CeibaiiApplication.newInstance().getmGPSSubscribe());
		assertEquals(Collections.singleton("100204"), SharedPreferencesUtil.getInstance().getGPSSubscribe());
	}

	@Test
	public void refreshReloadsAndKeepsTheState() throws Exception {
		// City Buses is collapsed before the refresh. The expected rows show it still collapsed,
		// with 100203 renamed and placed after NL-2046.
		app.tapRow(R.id.carlist_tree, 1);
		app.server.setLicence("100203", "NL-2099");
		app.tap(R.id.carlist_refresh);
		app.waitFor("the renamed vehicle", () -> rows().contains("  NL-2099"));
		assertEquals(Arrays.asList("Northline Transport    (3/4)", "  City Buses    (1/2)", "  NL-2046", "  NL-2099",
				"Harbour Logistics    (1/2)", "  HL-3310", "  HL-3325"), rows());
	}

	@Test
	public void nodesFromBeansKeepChannelsAndTickState() throws Exception {
		// a group with an empty subgroup and an unticked vehicle, 4 channels of which channels 0 and 2 are shown
		List<TreeBean> beans = Arrays.asList(
				new TreeBean(null, 1, 0, "Depot", "Depot", 0, null, null, null, null, null, 0, null, 0, null, 0),
				new TreeBean(null, 2, 1, "Spare", "Spare", 0, null, null, null, null, null, 0, null, 0, null, 0),
				new TreeBean("9001", -1, 1, "AB-1", "AB-1", 4, "admin", "", "MDVR", "124", "127.0.0.1", 6601, "127.0.0.1", 6601, null, 5));
		// convetData2Node is private, so the test reaches it through reflection. The result keeps
		// the bean order, so index 2 is AB-1.
		List<Node> nodes = ReflectionHelpers.callStaticMethod(TreeHelper.class, "convetData2Node",
				ClassParameter.from(List.class, beans));
		assertEquals(4, nodes.get(2).getChannelCount());
		assertEquals(5, nodes.get(2).getVisibleChannels());

		// While AB-1 is unticked, Depot stays unticked. Once AB-1 is ticked, Depot is ticked too,
		// even though its subgroup Spare is empty.
		TreeHelper.setExpandMark(nodes);
		assertFalse(nodes.get(0).isChecked());
		nodes.get(2).setChecked(true);
		TreeHelper.setExpandMark(nodes);
		assertTrue(nodes.get(0).isChecked());
	}
}
