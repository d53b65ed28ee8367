/*
 * Exercises the course list, payment, viewing and discussion through JobTest steps. Orders are
 * marked paid with StubServer.setPaid, and stored discussion is checked through
 * McourseManageAction. seen joins each step's output, because a toast or a loaded page appears
 * only in the output of the step it arrived on. List rows 1, 2 and 3 open the not-yet-started,
 * live and past courses once their orders are paid.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornenia.rms.net.transitory.link.action.course_M.McourseManageAction;
import com.zenlevio.ivd.entity.course.CourseDiscuss;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

import java.util.List;

import stub.server.StubServer;

/** The course list; a course not bought goes to the pay screen; a bought one opens by its dates; its discussion. */
public class CoursesJobTest extends JobTest {

	@Test
	public void listPayThenViewAndDiscuss() throws Exception {
		login("13800000001");
		String list = steps("tap main_tab_home", "tap home_page_reading_piece", "wait");
		assertTrue(list, list.contains("item_course_title TextView \"读懂你的 CT 报告\""));
		assertTrue(list, list.contains("rows=4"));
		// Unpaid, row 1 leads to the pay screen, and confirming there ends in the failure toast.
		String pay = seen("item slhl_reservation_expert 1", "wait", "tap con_pay_confrim", "wait");
		assertTrue(pay, pay.startsWith("== com.zenlevio.ivd.activity.course.CoursePayActivity"));
		assertTrue(pay, pay.contains("con_pay_cost TextView \"￥10\""));
		assertTrue(pay, pay.contains("[toast] 支付失败"));

		// The billing stand-in keeps the order unpaid; only the test marks it paid.
		StubServer.setPaid((String) new McourseManageAction().getCourseOrder("c-soon", "p-patient").getObject());
		// The order id comes from the server, so setPaid marks this course's order, and the course
		// then opens on its not-started view with the begin date.
		String soon = steps("back", "item slhl_reservation_expert 1", "wait");
		assertTrue(soon, soon.startsWith("== com.zenlevio.ivd.activity.course.CourseViewActivity"));
		assertTrue(soon, soon.contains("course_view_not_start_player_beginDate"));
		assertTrue(soon, soon.contains("开始\""));

		StubServer.setPaid("co-1");
		String live = steps("back", "item slhl_reservation_expert 2", "wait", "back");
		assertTrue(live, live.contains("course_view_webView WebView"));
		assertTrue(live, live.contains("item_discuss_content TextView \"请问血压多高需要用药？\""));
		String sent = steps("tap \"讨论\"", "type activity_course_discuss_send_input_et 血压140需要吃药吗？",
				"tap activity_course_discuss_send_input_btn", "wait");
		// The two stored comments plus the new one make three rows, and the server holds the new
		// one as its last entry.
		assertTrue(sent, sent.contains("rows=3"));
		assertTrue(sent, sent.contains("item_discuss_content TextView \"血压140需要吃药吗？\""));
		List<CourseDiscuss> held = new McourseManageAction().getCourseDiscusslist("c-live", "");
		assertEquals("血压140需要吃药吗？", held.get(held.size() - 1).getContent());
	}

	@Test
	public void pastCoursePlaysAsReplay() throws Exception {
		StubServer.setPaid("co-2");
		login("13800000001");
		String replay = steps("tap main_tab_home", "tap home_page_reading_piece", "wait", "item slhl_reservation_expert 3", "wait");
		// A past course that has been paid plays in the video player instead of the web view.
		assertTrue(replay, replay.contains("course_view_player JCVideoPlayer"));
		assertFalse(replay, replay.contains("course_view_webView"));
	}

	@Test
	public void emptyDiscussionIsNotSent() throws Exception {
		StubServer.setPaid("co-1");
		login("13800000001");
		String out = seen("tap main_tab_home", "tap home_page_reading_piece", "wait", "item slhl_reservation_expert 2", "wait",
				"back", "tap activity_course_discuss_send_input_btn", "wait");
		assertTrue(out, out.contains("[toast] 不能发送空白消息！"));
		// The empty send is refused in the app, so the server still has its two comments.
		assertEquals(2, new McourseManageAction().getCourseDiscusslist("c-live", "").size());
	}

	@Test
	public void courseAsksToLogInFirst() throws Exception {
		String out = steps("tap home_page_reading_piece", "wait", "item slhl_reservation_expert 2");
		assertTrue(out, out.startsWith("== com.zenlevio.ivd.activity.LoginActivity"));
	}

	@Test
	public void failedRefreshEndsAndSaysSo() throws Exception {
		steps("tap home_page_reading_piece", "wait");
		// Stopping the server after the list has loaded makes the pull-to-refresh fail; the header
		// must still finish its refresh while a toast reports the failure.
		StubServer.stop();
		String out = seen("drag refresh_layout 400", "wait");
		assertTrue(out, out.contains("ptr_classic_header_title TextView \"刷新完成\""));
		assertTrue(out, out.contains("[toast] 获取数据失败，请重试！"));
	}

	/** What the screen showed over all the steps (a toast or a page's answer shows once, on the step it came in). */
	private String seen(String... lines) throws Exception {
		StringBuilder all = new StringBuilder();
		for (String line : lines) {
			all.append(steps(line));
		}
		return all.toString();
	}
}
