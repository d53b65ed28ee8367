/*
 * Runs one chain over a patient's reservations, where each row's buttons depend on its state. The
 * chain covers paying (which stays unpaid), the files, confirming, the report, the video room,
 * then cancelling. Every block starts with back and wait, returning to the list, so the row
 * indexes refer to the refreshed list. The second test stops the server and expects the
 * pull-to-refresh to end with a failure toast.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** My reservations with their states; pay (stays unpaid), confirm, the files, the report, the video room, cancel. */
public class ReservationsJobTest extends JobTest {

	@Test
	public void reservationsOfferWhatTheirStatesAllow() throws Exception {
		login("13800000006");
		String list = steps("tap main_tab_my", "tap fragment_my_reservation", "wait");
		assertTrue(list, list.contains("slhl_reservation_expert StickyListHeadersListView rows=4"));
		// The first row's state offers paying the reservation fee.
		assertTrue(list, list.contains("bt_reservation_item_makesure Button \"支付预约费用\""));

		String unpaid = steps("tap \"支付预约费用\"", "wait", "tap con_pay_confrim", "wait");
		assertTrue(unpaid, unpaid.contains("con_pay_cost TextView \"￥150\""));
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		// The two waits give the file list time to load before a file name is read.
		String files = steps("back", "wait", "tap \"查看资料\"", "wait", "wait");
		assertTrue(files, files.contains("睡眠监测.png"));

		String confirm = steps("back", "wait", "item slhl_reservation_expert 1", "tap \"确认预约\"", "wait");
		// Confirming row 1 opens a pay screen for the consultation fee of 300.
		assertTrue(confirm, confirm.contains("con_pay_cost_text TextView \"会诊费用\"") && confirm.contains("￥300"));
		String report = steps("back", "wait", "item slhl_reservation_expert 3", "tap \"查看会诊报告\"", "wait");
		// The report page is loaded with the consultation and expert ids in its URL.
		assertTrue(report, report.startsWith("== com.zenlevio.ivd.activity.my.ReportViewActivity") && report.contains("RadioButton \"赵强\"")
				&& report.contains("/app!report?conId=res-6&expertId=p-expert3"));
		String room = steps("back", "wait", "item slhl_reservation_expert 2", "tap \"进入会诊\"", "wait");
		assertTrue(room, room.startsWith("== com.zenlevio.ivd.component.mibevo.MibevoTeleRoomActivity"));

		String cancel = steps("back", "wait", "item slhl_reservation_expert 1", "tap \"取消预约\"", "wait");
		// Cancelling row 1 returns the app to the main activity.
		assertTrue(cancel, cancel.startsWith("== com.zenlevio.ivd.activity.MainActivity"));
	}

	@Test
	public void failedRefreshEndsAndSaysSo() throws Exception {
		login("13800000006");
		steps("tap main_tab_my", "tap fragment_my_reservation", "wait");
		StubServer.stop();
		String out = steps("drag refresh_layout 400", "wait");
		assertTrue(out, out.contains("ptr_classic_header_title TextView \"刷新完成\""));
		// The refresh header finishes, and the latest toast reports the failed fetch.
		assertEquals("获取数据失败，请重试！", ShadowToast.getTextOfLatestToast());
	}
}
