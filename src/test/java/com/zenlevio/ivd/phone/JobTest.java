package com.zenlevio.ivd.phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer;

/** A job run as a user runs it: the stand-in server, the app from its launcher, and the phone's steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	protected Phone phone;

	@Before
	public void startApp() throws Exception {
		// The server is up before the app starts, so the app's first requests are answered.
		StubServer.start(StubServer.configuredPort());
		phone = new Phone();
		phone.start();
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	/** Runs the steps in order and returns what the screen shows after the last. */
	protected String steps(String... lines) throws Exception {
		// With no lines this stays null.
		String out = null;
		for (String line : lines) {
			out = phone.step(line);
		}
		return out;
	}

	/** Runs a step that has the server send an SMS and returns the code its gateway printed, as the user reads it. */
	protected String smsCode(String step) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The SMS gateway prints to System.out. It is captured only for this step and restored
		// even when the step throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			steps(step, "wait");
		} finally {
			System.setOut(out);
		}
		Matcher m = Pattern.compile("验证码 (\\d{6})").matcher(printed.toString("UTF-8"));
		// The first six-digit code after the marker, or null when none was printed.
		return m.find() ? m.group(1) : null;
	}

	/** Logs in from the me tab with a seeded account (password 123456) and comes back to the main screen. */
	protected String login(String phoneNumber) throws Exception {
		return steps("tap main_tab_my", "tap fragment_my_phone", "type lagin_phone " + phoneNumber,
				"type lagin_pwd 123456", "tap lagin_finish_bth", "wait");
	}
}
