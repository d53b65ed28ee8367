/*
 * Books through the registration portal by calling its page's submitBespeak with JSON, then
 * follows the unpaid pay screen, the records list and a record's details. The server is checked
 * through BespeakAction. seen collects the text of every step, because a tip, toast or page answer
 * appears only on the step where it arrived. Other tests cover incomplete bookings, an unknown
 * doctor, the portal's back handling and a failed refresh.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornenia.rms.net.transitory.link.action.peak.BespeakAction;
import com.zenlevio.ivd.entity.peak.Bespeak;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

import stub.server.StubServer;

/** Book through the registration portal's submitBespeak, the unpaid pay screen, the records and a record's details. */
public class RegistrationJobTest extends JobTest {

	/**
	 * Booking payload; the time field joins the date, the half-day and the hour range. The other
	 * tests derive their bad bookings from this one with replace.
	 */
	private static final String BOOKING = "js submitBespeak {\"deptId\":\"org-1\",\"doctId\":\"p-expert1\",\"patientId\":\"p-patient\","
			+ "\"time\":\"2030-01-15 上午 08:00-12:00\",\"type\":\"专家号\",\"regFee\":\"50\",\"visitType\":\"outpatient\",\"payType\":\"online\"}";

	@Test
	public void bookPayUnpaidThenRecordsAndDetails() throws Exception {
		login("13800000001");
		// seen is used instead of steps so the success tip is kept, whichever step it shows on.
		String booked = seen("tap main_tab_home", "tap home_page_remote_clinics", BOOKING, "wait");
		assertTrue(booked, booked.contains("tip_title TextView \"预约提交成功\""));
		String pay = seen("tap \"确定\"", "tap con_pay_confrim", "wait");
		assertTrue(pay, pay.startsWith("== com.zenlevio.ivd.activity.consultation.pay.ConsultationPayActivity"));
		assertTrue(pay, pay.contains("con_pay_cost TextView \"￥50\""));
		assertTrue(pay, pay.contains("[toast] 订单未支付"));
		// The new booking is expected first on page 1 of the server's list, still unpaid.
		Bespeak held = new BespeakAction().getPageBean(1).getContent().get(0);
		assertEquals("2030-01-15", held.getVerDate());
		assertEquals("no", held.getPayStatu());

		String records = steps("back", "tap main_tab_my", "tap fragment_my_guahao", "wait");
		assertTrue(records, records.contains("rows=3"));
		assertTrue(records, records.contains("tv_verdate TextView \"2030-01-15 08:00-12:00\""));
		// Rows are grouped under a date header written in the long date form.
		assertTrue(records, records.contains("text1 TextView \"2030年01月15日\""));
		String detail = steps("item medical_records_reservation_expert 0", "wait");
		assertTrue(detail, detail.contains("tv_right TextView \"未支付\""));
		// From the unpaid detail, the top-right button leads back to a pay screen for the
		// registration fee.
		String payAgain = steps("tap top_right_text");
		assertTrue(payAgain, payAgain.contains("con_pay_cost_text TextView \"挂号费用\""));
	}

	@Test
	public void portalRefusesIncompleteBooking() throws Exception {
		login("13800000001");
		String missing = seen("tap main_tab_home", "tap home_page_remote_clinics",
				"js submitBespeak {\"deptId\":\"org-1\",\"doctId\":\"p-expert1\"}", "wait");
		// The refusal goes back to the web page as an _answer call, which the screen text records.
		assertTrue(missing, missing.contains("_answer(\"phone\", \"必要信息不完整！\")"));
		// A time holding only the date is refused with the choose-a-time message.
		String noTime = seen(BOOKING.replace("2030-01-15 上午 08:00-12:00", "2030-01-15"), "wait");
		assertTrue(noTime, noTime.contains("_answer(\"phone\", \"请选择预约时间！\")"));
		// Neither refused booking reached the server, so the count stays at 2.
		assertEquals(2, new BespeakAction().getPageBean(1).getContent().size());
	}

	@Test
	public void serverRefusesUnknownDoctor() throws Exception {
		login("13800000001");
		String out = seen("tap main_tab_home", "tap home_page_remote_clinics", BOOKING.replace("p-expert1", "nobody"), "wait");
		// The server refuses an unknown doctor id, the failure tip is shown, and no pay screen
		// opens.
		assertTrue(out, out.contains("tip_title TextView \"预约提交失败\""));
		assertTrue(out, out.contains("挂号信息有误"));
		assertFalse(out, out.contains("ConsultationPayActivity"));
	}

	@Test
	public void portalBackAsksThePageWhichCloses() throws Exception {
		login("13800000001");
		String back = steps("tap main_tab_my", "tap my_btn_more", "tap more_guahao_web", "back");
		assertTrue(back, back.startsWith("== com.zenlevio.ivd.activity.GuaHaoWebActivity"));
		// Back does not close the portal itself; it asks the page, via a CloseTopPage call.
		assertTrue(back, back.contains("_call(\"CloseTopPage\""));
		String closed = steps("js close");
		// The page's close answer finishes the portal and returns to the more screen.
		assertTrue(closed, closed.startsWith("== com.zenlevio.ivd.activity.MoreActivity"));
	}

	@Test
	public void failedRecordsRefreshEndsAndSaysSo() throws Exception {
		login("13800000001");
		steps("tap main_tab_my", "tap fragment_my_guahao", "wait");
		StubServer.stop();
		// seen keeps the failure toast that arrives during the drag or wait step.
		String out = seen("drag medical_records_refresh_layout 400", "wait");
		assertTrue(out, out.contains("ptr_classic_header_title TextView \"刷新完成\""));
		assertTrue(out, out.contains("[toast] 获取数据失败，请重试！"));
	}

	/** What the screen showed over all the steps (a toast or a page's answer shows once, on the step it came in). */
	private String seen(String... lines) throws Exception {
		// Appends each step's text in order, so something shown on only one step stays in the
		// result.
		StringBuilder all = new StringBuilder();
		for (String line : lines) {
			all.append(steps(line));
		}
		return all.toString();
	}
}
