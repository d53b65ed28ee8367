/*
 * Enters a consultation's video room from the medical records list as a logged-in patient and
 * checks the room's screen together with the video engine singleton's own state: call state,
 * microphone status and image sharing. One test drives the engine directly to end the conference
 * and checks how the room reacts. Another opens the room activity with a URL the reservation
 * action builds for a finished consultation.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.lornenia.rms.net.transitory.link.action.reservation.ReservationAction;
import com.mibevo.provider.ChitVideo;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

/** The video room of a consultation in the consultation state, on the engine stand-in; mute and leave. */
public class VideoRoomJobTest extends JobTest {

	@Test
	public void patientEntersMutesAndLeaves() throws Exception {
		login("13800000001");
		// Row 1 of the records list is the consultation whose state offers the enter button.
		String records = steps("tap main_tab_my", "wait", "tap my_medical_records_view", "wait", "item medical_records_reservation_expert 1");
		assertTrue(records, records.contains("bt_reservation_item_confirmReservation Button \"进入会诊\""));
		String room = steps("tap \"进入会诊\"", "wait");
		assertTrue(room, room.startsWith("== com.zenlevio.ivd.component.mibevo.MibevoTeleRoomActivity"));
		assertTrue(room, room.contains("tele_room_state TextView \"会诊中\""));
		// Entering must leave the engine in the in-conference call state, not just change the
		// screen.
		assertEquals(ChitVideo.CHITVIDEO_CALL_STATE_IN_CONFERENCE, ChitVideo.getInstance().getCallState());
		String muted = steps("tap tele_room_mute");
		assertTrue(muted, muted.contains("tele_room_mute Button \"取消静音\""));
		// One mute tap changes the button's text and sets the engine's microphone status to 1.
		assertEquals(1, ChitVideo.getInstance().getMicrophoneStatus());
		String left = steps("tap tele_room_leave", "wait");
		// Leaving the room returns to the medical records screen beneath it.
		assertTrue(left, left.startsWith("== com.zenlevio.ivd.activity.my.MedicalRecordsAcitivity"));
	}

	@Test
	public void conferenceEndedWhileSharingAnImageEndsTheShare() throws Exception {
		login("13800000001");
		String room = steps("tap main_tab_my", "wait", "tap my_medical_records_view", "wait",
				"item medical_records_reservation_expert 1", "tap \"进入会诊\"", "wait");
		assertTrue(room, room.contains("tele_room_state TextView \"会诊中\""));
		// A 2x2 bitmap is enough to start sharing; the test then checks the sharing ends once the
		// room closes.
		ChitVideo.getInstance().startShareImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		// The engine ends the conference: the room closes and tears the engine down.
		ChitVideo.getInstance().cancelConference();
		String closed = steps("wait");
		assertTrue(closed, closed.startsWith("== com.zenlevio.ivd.activity.my.MedicalRecordsAcitivity"));
		assertFalse(ChitVideo.getInstance().isShareImage());
	}

	@Test
	public void roomOfAFinishedConsultationIsNotOpen() throws Exception {
		login("13800000001");
		// The room URL is built for consultation con-2 directly, without going through the records
		// list.
		String url = new ReservationAction().getRoomUrl("con-2");
		// The open step passes the URL and the name as string extras; the extra wait gives the
		// refusal toast and the closing time to happen.
		String room = steps("open .component.mibevo.MibevoTeleRoomActivity roomUrl=" + url + " name=张三") + steps("wait");
		assertTrue(room, room.contains("[toast] 会诊室尚未开放！"));
		// The dump is searched rather than prefix-matched, since the room screen may be listed
		// before it closes.
		assertTrue(room, room.contains("== com.zenlevio.ivd.activity.MainActivity"));
	}
}
