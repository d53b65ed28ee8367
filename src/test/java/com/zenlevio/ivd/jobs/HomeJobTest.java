/*
 * Drives the home, search and more screens through JobTest's scripted steps and checks the screen
 * text each run returns, plus the URL the top web page last loaded. The first test is one chain:
 * each "back" returns to whatever screen the block before it left open, so reordering or deleting
 * a block changes where later taps land.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenlevio.ivd.activity.common.base.WebBaseActivity;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

/** The search popup, the help pages, the remote-care page and the message page a slide opens. */
public class HomeJobTest extends JobTest {

	@Test
	public void searchHelpCareAndSlidePagesOpen() throws Exception {
		String popup = steps("wait", "tap home_page_search", "tap home_page_search_select");
		// Tapping the select control inside the search bar opens a popup whose three choices must
		// appear in this order, one per indented line.
		assertTrue(popup, popup.contains("[popup]\n  - TextView \"专家\"\n  - TextView \"医院\"\n  - TextView \"疾病\""));
		String closed = steps("tap \"医院\"");
		// Picking a choice closes the popup and leaves the search activity on top, with its top
		// bar first in the dump.
		assertTrue(closed, closed.startsWith("== com.zenlevio.ivd.activity.HomePageSarchActivity\npage_top"));

		String news = steps("back", "tap tv_home_viewpager_newstext", "wait");
		assertTrue(news, news.contains("top_title TextView \"资讯\""));
		assertTrue(loadedUrl(), loadedUrl().endsWith("/app!news?id=s-1"));

		String help = steps("back", "tap main_tab_my", "tap my_btn_more", "tap more_help_report");
		assertTrue(help, help.contains("top_title TextView \"如何查看诊断报告？\""));
		assertTrue(help, help.contains("点击“我的报告”"));
		help = steps("back", "tap more_help_pathology");
		assertTrue(help, help.contains("top_title TextView \"如何查看病历资料？\""));
		String care = steps("back", "tap more_care", "wait");
		assertTrue(care, care.contains("top_title TextView \"远程照护\""));
		assertEquals("http://portal.example:806/Care/careh5/www/home/care_main.html", loadedUrl());
	}

	@Test
	public void remoteConsultationAsksAGuestToLogIn() throws Exception {
		String login = steps("wait", "tap home_page_consultation_app");
		assertTrue(login, login.startsWith("== com.zenlevio.ivd.activity.LoginActivity"));
	}

	/**
	 * Casts the top activity to WebBaseActivity, so calling this while a non-web screen is on top
	 * throws ClassCastException. Robolectric's WebView shadow reports the last URL passed to
	 * loadUrl.
	 */
	private String loadedUrl() {
		return shadowOf(((WebBaseActivity) phone.top()).getmWebView()).getLastLoadedUrl();
	}
}
