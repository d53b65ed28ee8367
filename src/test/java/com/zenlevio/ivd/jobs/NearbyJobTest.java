/*
 * Walks from the consultation form to the nearby-site list, then on to a site's page, its route
 * search, a route's steps, and picking the site for the form. SITES is the shared path to the
 * list. Each test logs in first, because the consultation entry sends a guest to the login screen,
 * as HomeJobTest shows.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

/** Nearby sites from the stand-in location, a site's details, its routes by car, bus and on foot, the steps. */
public class NearbyJobTest extends JobTest {

	/**
	 * Step script from the home tab, through the consultation form's image-data section, to the
	 * nearby-site list; it assumes a logged-in patient.
	 */
	private static final String[] SITES = { "tap main_tab_home", "tap home_page_consultation_app", "wait", "tap con_patient_next",
			"wait", "tap con_app_consultation_imageData_layout", "tap \"送至站点\"", "wait" };

	@Test
	public void sitesDetailsRoutesAndSteps() throws Exception {
		login("13800000001");
		String list = steps(SITES);
		// The city label and the two list rows come from the device location the test phone
		// reports.
		assertTrue(list, list.contains("top_right_text TextView \"昆明市\"") && list.contains("plat_nearby_list ListView rows=2"));
		assertTrue(list, list.contains("list_item_organ_name TextView \"昆明示范医院\"") && list.contains("\"633m\""));
		// Row index 1 is the second site, the one two kilometres away.
		String site = steps("item plat_nearby_list 1", "wait");
		assertTrue(site, site.contains("con_app_organ_view_name TextView \"昆明影像中心\"") && site.contains("\"2km\""));
		String car = steps("tap con_app_organ_view_plat", "wait", "tap findRoute", "wait");
		// The drive tab is checked ("[x]"), and its results include a route type row.
		assertTrue(car, car.contains("driveRoute CheckBox \"驾车\" [x]") && car.contains("item_type TextView \"经济\""));
		String bus = steps("tap transitRoute", "wait");
		assertTrue(bus, bus.contains("transitRouteView ListView rows=1") && bus.contains("terminal TextView \"昆明影像中心\""));
		String walk = steps("tap walkRoute", "wait");
		assertTrue(walk, walk.contains("walkRoute CheckBox \"步行\" [x]") && walk.contains("vPager ViewPager"));
		// Tapping a route opens its detail activity. That page ends with the walking step and the
		// destination label.
		String route = steps("tap item_route", "wait");
		assertTrue(route, route.startsWith("== com.zenlevio.ivd.activity.consultation.PlatRouteDetailActivity"));
		assertTrue(route, route.contains("route_text TextView \"步行2625米,到达终点\"") && route.contains("\"终点：(昆明影像中心)\""));
		String node = steps("tap \"步行2625米,到达终点\"", "wait");
		assertTrue(node, node.contains("node_detail_text TextView \"步行2625米,到达终点\""));
		String chosen = steps("back", "tap con_app_organ_view_door_take", "wait");
		assertTrue(chosen, chosen.contains("con_app_imagedate_organ_name TextView \"昆明影像中心\""));
	}

	@Test
	public void cityWithoutSitesSaysSo() throws Exception {
		login("13800000001");
		steps(SITES);
		String none = steps("tap top_right_text", "item listView 5", "item subListView 0", "wait");
		assertTrue(none, none.contains("top_right_text TextView \"贵阳市\"") && none.contains("con_app_organ_no_layout TextView \"附近暂无远程站点\""));
		String back = steps("tap top_right_text", "item listView 2", "item subListView 0", "wait");
		assertTrue(back, back.contains("plat_nearby_list ListView rows=2") && back.contains("\"昆明示范医院\""));
	}

	@Test
	public void routesSearchedAgainShowOnlyTheirOwn() throws Exception {
		login("13800000001");
		steps(SITES);
		steps("item plat_nearby_list 1", "wait", "tap con_app_organ_view_plat", "wait", "tap findRoute", "wait");
		String again = steps("tap driveRoute", "wait");
		// Searching the drive route again opens no dialog and keeps drive checked.
		assertTrue(again, !again.contains("[dialog") && again.contains("driveRoute CheckBox \"驾车\" [x]"));
		// The pager must hold exactly 3 pages, so the new search's routes replace the earlier
		// results instead of being appended to them.
		assertEquals(3, ((ViewPager) phone.top().findViewById(R.id.vPager)).getAdapter().getCount());
	}
}
