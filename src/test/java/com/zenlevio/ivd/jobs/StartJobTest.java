package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertTrue;

import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

/** The main screen opens on the home tab with the server's slides; the tabs switch; me asks to log in. */
public class StartJobTest extends JobTest {

	@Test
	public void mainScreenShowsSlidesAndSwitchesTabs() throws Exception {
		// The start already opened the main screen; the wait lets the slides requested from the
		// server arrive.
		String home = steps("wait");
		assertTrue(home, home.startsWith("== com.zenlevio.ivd.activity.MainActivity"));
		assertTrue(home, home.contains("tv_home_viewpager_newstext TextView \"远程会诊平台上线\""));
		String messages = steps("tap main_tab_message");
		assertTrue(messages, messages.contains("conversation_empty TextView \"暂无消息\""));
		String me = steps("tap main_tab_my");
		assertTrue(me, me.contains("fragment_my_phone TextView \"登录\""));
	}
}
