/*
 * Opens the report list from the me tab, then a report's page, and checks the toggle between the
 * electronic report and its original image. One report has no original, and an expert account sees
 * only its own reports.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

/** The report list, a report's page, and the download of its original image. */
public class ReportsJobTest extends JobTest {

	@Test
	public void reportPageShowsTheDownloadedOriginal() throws Exception {
		login("13800000001");
		String list = steps("tap main_tab_my", "wait", "tap fragment_my_report", "wait");
		// The patient has 2 reports; each row shows the expert and the diagnosis.
		assertTrue(list, list.contains("my_report_list StickyListHeadersListView rows=2"));
		assertTrue(list, list.contains("my_report_item_expert TextView \"专家姓名：王芳\""));
		assertTrue(list, list.contains("my_report_item_diagnosis TextView \"建议半年后复查 CT。\""));
		String page = steps("item my_report_list 0", "wait 3000");
		assertTrue(page, page.contains("RadioButton \"王芳\" [x]"));
		assertTrue(page, page.contains("btn_originalReport Button \"原件\""));
		String original = steps("tap btn_originalReport");
		// After the tap, the toggle offers the electronic form and a photo view shows the
		// downloaded original.
		assertTrue(original, original.contains("btn_originalReport Button \"电子件\""));
		assertTrue(original, original.contains("photo_view PhotoView"));
	}

	@Test
	public void reportWithoutOriginalKeepsTheToggleHidden() throws Exception {
		login("13800000001");
		String page = steps("tap main_tab_my", "wait", "tap fragment_my_report", "wait", "item my_report_list 1", "wait 3000");
		assertTrue(page, page.contains("RadioButton \"赵强\" [x]"));
		// Without an original, the toggle button is absent from the screen text entirely.
		assertFalse(page, page.contains("btn_originalReport"));
	}

	@Test
	public void expertSeesOnlyTheReportsHeWrote() throws Exception {
		login("13800000004");
		String list = steps("tap main_tab_my", "wait", "tap fragment_my_report", "wait");
		// This expert account lists 1 report, the one it wrote.
		assertTrue(list, list.contains("my_report_list StickyListHeadersListView rows=1"));
		assertTrue(list, list.contains("my_report_item_expert TextView \"专家姓名：王芳\""));
	}
}
