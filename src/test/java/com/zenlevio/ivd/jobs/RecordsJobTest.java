/*
 * Opens the records lists as a patient and as an expert, then checks the rows, the row buttons,
 * the report page and the video room they lead to. One test opens the list activity directly, with
 * a state filter, a title and a tip text passed as extras, to check that only finished
 * consultations remain.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

/** Consultation and medical records, as patient and as expert, by each filter the screens send; the rows' actions. */
public class RecordsJobTest extends JobTest {

	@Test
	public void patientRecordsOpenAFinishedConsultationsReport() throws Exception {
		login("13800000001");
		String all = steps("tap main_tab_my", "wait", "tap my_medical_records_view", "wait");
		assertTrue(all, all.contains("top_title TextView \"就诊记录\""));
		assertTrue(all, all.contains("medical_records_reservation_expert StickyListHeadersListView rows=5"));
		String ongoing = steps("item medical_records_reservation_expert 1");
		assertTrue(ongoing, ongoing.contains("tv_reservation_item_code TextView \"HZ0001\""));
		assertTrue(ongoing, ongoing.contains("bt_reservation_item_confirmReservation Button \"进入会诊\""));
		String finished = steps("item medical_records_reservation_expert 3");
		assertTrue(finished, finished.contains("tv_reservation_item_code TextView \"HZ0002\""));
		// The wait of 3000 lets the report page load before its expert buttons are read.
		String report = steps("tap \"查看会诊报告\"", "wait 3000");
		assertTrue(report, report.startsWith("== com.zenlevio.ivd.activity.my.ReportViewActivity"));
		// The report page has one radio button per expert, and only the first is selected.
		assertTrue(report, report.contains("RadioButton \"王芳\" [x]"));
		assertTrue(report, report.contains("RadioButton \"李明\" [ ]"));
	}

	@Test
	public void expertListsFollowWaitingAndAllFilters() throws Exception {
		login("13800000002");
		String waiting = steps("tap main_tab_my", "wait", "tap fragment_my_reservation", "wait");
		assertTrue(waiting, waiting.contains("top_title TextView \"等待会诊\""));
		assertTrue(waiting, waiting.contains("rows=1"));
		assertTrue(waiting, waiting.contains("tv_reservation_item_code TextView \"HZ0001\""));
		String room = steps("tap \"进入会诊\"", "wait");
		assertTrue(room, room.startsWith("== com.zenlevio.ivd.component.mibevo.MibevoTeleRoomActivity"));
		// Two backs leave the room and then the waiting list, returning to the me tab so the
		// records entry can be tapped.
		String all = steps("back", "wait", "back", "tap my_medical_records_view", "wait");
		assertTrue(all, all.contains("top_title TextView \"会诊记录\""));
		assertTrue(all, all.contains("rows=3"));
	}

	@Test
	public void patientStateFilterKeepsOnlyFinishedConsultations() throws Exception {
		login("13800000001");
		// Extras are given inline: flag selects the finished and archived states, while the title
		// and description fill the top bar and the tip.
		String ended = steps("open .activity.my.MedicalRecordsAcitivity flag=finish|archive title=查看病历 description=本页面用于查看已结束的会诊病历资料",
				"wait");
		assertTrue(ended, ended.contains("rows=2"));
		// The ongoing consultation seen in the first test is filtered out, leaving 2 rows.
		assertFalse(ended, ended.contains("\"HZ0001\""));
		String tip = steps("tap top_right");
		// The top-right button shows the description extra as the tip text.
		assertTrue(tip, tip.contains("tip_text TextView \"本页面用于查看已结束的会诊病历资料\""));
	}

	@Test
	public void expertWithoutWaitingConsultationsSeesEmpty() throws Exception {
		login("13800000005");
		String waiting = steps("tap main_tab_my", "wait", "tap fragment_my_reservation", "wait");
		// An expert with no waiting consultations gets zero rows and the empty-data label.
		assertTrue(waiting, waiting.contains("rows=0"));
		assertTrue(waiting, waiting.contains("- TextView \"暂无数据\""));
	}
}
