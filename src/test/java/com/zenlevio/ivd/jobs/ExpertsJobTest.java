/*
 * Drives the expert list filters, search, details and favourites through JobTest steps. Favourites
 * are checked on the server with ExpertAction.isCollect, which answers as a string. Filters are
 * picked by index in a two-level list: listView for the first level and subListView for the
 * second. The name search runs after both filters are set back to index 0.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornenia.rms.net.transitory.link.action.base.ExpertAction;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The experts list filtered by region, section and sort and searched by name; details; favourites. */
public class ExpertsJobTest extends JobTest {

	@Test
	public void filterSearchAndKeepAFavourite() throws Exception {
		login("13800000001");
		String beijing = steps("tap main_tab_home", "tap home_page_expert_check", "wait",
				"tap expert_selelct_list_region_layout", "wait", "item listView 1", "item subListView 0", "wait");
		// Region index 1 with sublist 0 shows one expert and hides the other.
		assertTrue(beijing, beijing.contains("expert_list_item_name TextView \"赵强\"") && !beijing.contains("\"王芳\""));
		String cardio = steps("tap expert_selelct_list_section_layout", "wait", "item listView 1", "item subListView 1", "wait",
				"tap expert_selelct_list_sort_layout", "wait", "item expert_list_sort_list 0", "wait");
		assertTrue(cardio, cardio.contains("expert_selelct_list_section_search TextView \"心血管内科\""));
		// With the section also chosen and the first sort applied, exactly one expert is left.
		assertTrue(cardio, cardio.contains("expert_select_list ListView rows=1") && cardio.contains("\"李明\""));
		String found = steps("tap expert_selelct_list_region_layout", "wait", "item listView 0", "wait",
				"tap expert_selelct_list_section_layout", "wait", "item listView 0", "wait",
				"tap expert_selelct_search", "type expert_select_search_edit 赵", "tap expert_select_search_btn", "wait");
		assertTrue(found, found.contains("expert_select_list ListView rows=1") && found.contains("\"赵强\""));
		String liked = steps("item expert_select_list 0", "wait", "tap tv_expert_detail_collect", "wait");
		assertTrue(liked, liked.contains("tv_expertsdetails_hospital TextView \"北京影像中心\"") && liked.contains("\"已收藏\""));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is stored for the patient and that expert, not only shown on the detail
		// screen.
		assertEquals("true", new ExpertAction().isCollect("p-patient", "p-expert3"));

		String mine = steps("back", "back", "tap main_tab_my", "tap ll_myfragment_expert_collect", "wait");
		// The favourites list holds the expert the account already kept plus the new one.
		assertTrue(mine, mine.contains("lv_expert_collect ListView rows=2") && mine.contains("\"王芳\"") && mine.contains("\"赵强\""));
		assertTrue(mine, mine.contains("tv_expert_collect_item_hospital TextView \"北京影像中心\""));
		String dropped = steps("tap \"赵强\"", "wait", "tap tv_expert_detail_collect", "wait");
		assertTrue(dropped, dropped.contains("tv_expert_detail_collect TextView \"收藏\""));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		String after = steps("back", "wait");
		// Removing the favourite on the detail screen updates the favourites list on return.
		assertTrue(after, after.contains("lv_expert_collect ListView rows=1") && !after.contains("\"赵强\""));
	}

	@Test
	public void noMatchSaysSo() throws Exception {
		String none = steps("tap home_page_expert_check", "wait", "tap expert_selelct_search",
				"type expert_select_search_edit 无此人", "tap expert_select_search_btn", "wait");
		assertTrue(none, none.contains("expert_selelct_search TextView \"无此人\""));
		assertEquals("未找到符合条件的专家！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void retryLoadsTheFailedPage() throws Exception {
		StubServer.stop();
		String tip = steps("tap home_page_expert_check", "wait");
		assertTrue(tip, tip.contains("list_reload_text TextView \"网络异常，请点击重试！\""));
		// Restarting on the configured port, the address the app calls, lets the retry tap reload
		// the page that failed.
		StubServer.start(StubServer.configuredPort());
		String list = steps("tap list_reload_text", "wait");
		assertTrue(list, list.contains("\"王芳\"") && list.contains("\"赵强\""));
	}

	@Test
	public void favouriteAsksAGuestToLogIn() throws Exception {
		String login = steps("tap home_page_expert_check", "wait", "item expert_select_list 0", "wait", "tap tv_expert_detail_collect");
		assertTrue(login, login.startsWith("== com.zenlevio.ivd.activity.LoginActivity"));
		// parseBoolean is false for anything but a case-insensitive "true", null included, so no
		// favourite was stored for the guest.
		assertFalse(Boolean.parseBoolean(new ExpertAction().isCollect("p-patient", "p-expert1")));
	}
}
