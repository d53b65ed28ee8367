/*
 * Walks the remote consultation booking through JobTest steps: patient, symptom, report photos,
 * delivery choice, expert and date. It checks both the screens and what the server stored, which
 * find reads back through ReservationAction. openBooking logs in the patient and opens the booking
 * screen. The refusal tests check toasts and the screen shown rather than stored data.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lornenia.net.mode.PageBean;
import com.lornenia.rms.net.transitory.link.action.base.BigFileAction;
import com.lornenia.rms.net.transitory.link.action.reservation.ReservationAction;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.reservation.Reservation;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Book a remote consultation with report photos from the album and a pickup address; then the pay screen. */
public class BookingJobTest extends JobTest {

	private void openBooking() throws Exception {
		login("13800000001");
		steps("tap main_tab_home", "tap home_page_consultation_app", "wait");
	}

	@Test
	public void bookingIsSavedWithItsPhotosAndOpensThePayScreen() throws Exception {
		// Two photos are put in place first, so the album grid has items 0 and 1 to pick.
		steps("photo report1.jpg", "photo report2.jpg");
		openBooking();
		steps("type con_patient_name 李四", "tap con_patient_next", "wait", "type con_consultation_symptom 上腹痛两周",
				"tap con_app_consultation_text_report_add", "tap \"从手机相册选择\"", "wait", "item album_grid 0", "wait",
				"tap con_app_consultation_text_report_add", "tap \"从手机相册选择\"", "wait", "item album_grid 1", "wait",
				"tap con_app_consultation_imageData_text", "tap \"上门取件\"", "wait", "tap addr_list_item_info_layout", "wait",
				"tap con_app_consultation_next", "wait");
		// Picks the first expert and a day in the following month on the calendar popup, so the
		// expected date no longer defaults to today.
		steps("tap con_app_expert_add_layout", "wait", "item expert_select_list 0", "wait", "tap bt_expertsdetails_reservation", "wait",
				"tap con_expert_expect_date", "tap popupwindow_calendar_next_month", "draw popupwindow_calendar 4");
		String fee = steps("tap con_expert_next", "wait");
		assertTrue(fee, fee.contains("textView2 TextView \"￥200\""));
		// Confirming the dialog saves the booking; 5000 ms leaves time for the save and the switch
		// to the pay screen, which must show the same fee.
		String pay = steps("tap con_app_consultation_info_add_done", "tap \"确定\"", "wait 5000");
		assertTrue(pay, pay.startsWith("== com.zenlevio.ivd.activity.consultation.pay.ConsultationPayActivity"));
		assertTrue(pay, pay.contains("con_pay_cost TextView \"￥200\""));

		Reservation saved = find("上腹痛两周");
		assertEquals("李四", saved.getPatient().getName());
		// The pickup choice is stored as present "visit", and the address picked is the first
		// entry of the address list.
		assertEquals("visit", saved.getPresent());
		assertEquals("示范路10号", saved.getMedicalAdd().getDetailAddress());
		assertNotNull(saved.getExpectDate());
		// Both album photos are attached to the reservation as TeleConsultation documents.
		assertEquals(2, new BigFileAction().getDocList(saved.getId(), "TeleConsultation").size());
	}

	@Test
	public void expectedDateIsTheShownTodayUntilADayIsPicked() throws Exception {
		openBooking();
		// Formatted the same way the screen shows it, so the field text and the stored expectDate
		// can both be compared as strings.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		String expert = steps("tap con_patient_next", "wait", "type con_consultation_symptom 头晕三天", "tap con_app_consultation_next",
				"wait", "tap con_app_expert_add_layout", "wait", "item expert_select_list 0", "wait", "tap bt_expertsdetails_reservation", "wait");
		assertTrue(expert, expert.contains("con_expert_expect_date TextView \"" + today + "\""));
		steps("tap con_expert_next", "wait", "tap con_app_consultation_info_add_done", "tap \"确定\"", "wait 5000");
		assertEquals(today, find("头晕三天").getExpectDate());
	}

	@Test
	public void missingNameOrSymptomIsRefused() throws Exception {
		openBooking();
		String name = steps("type con_patient_name ", "tap con_patient_next");
		assertTrue(name, name.contains("[toast] 请填写姓名"));
		String symptom = steps("type con_patient_name 李四", "tap con_patient_next", "wait", "tap con_app_consultation_next");
		assertTrue(symptom, symptom.contains("[toast] 请填写病情描述"));
	}

	@Test
	public void bookingWithoutAnExpertIsRefusedByTheServer() throws Exception {
		openBooking();
		String done = steps("tap con_patient_next", "wait", "type con_consultation_symptom 上腹痛两周", "tap con_app_consultation_next",
				"wait", "tap con_expert_next", "wait", "tap con_app_consultation_info_add_done", "tap \"确定\"", "wait");
		// The server's refusal shows only as the latest toast, and the app stays on the booking
		// screen with its head section first.
		assertEquals("操作失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertTrue(done, done.startsWith("== com.zenlevio.ivd.activity.consultation.ConsultationAppActivity\nconsultation_head"));
	}

	/** The proposer's reservation with that symptom, as the app reads its reservations back. */
	private Reservation find(String symptom) throws Exception {
		// Only the proposer is set in the filter, and only page 1 is read, so a match on a later
		// page is not found.
		Reservation filter = new Reservation();
		Person me = new Person();
		me.setId(MyApplication.getInstance().getCurrentUserId());
		filter.setProposer(me);
		@SuppressWarnings("unchecked")
		List<Reservation> list = ((PageBean<Reservation>) new ReservationAction().getPageBean(filter, 1)[0]).getContent();
		for (Reservation r : list) {
			// The symptom typed on the booking screen comes back as clinicalDiagnosis.
			if (symptom.equals(r.getClinicalDiagnosis())) {
				return r;
			}
		}
		throw new AssertionError("no reservation with " + symptom + " among " + list.size());
	}
}
