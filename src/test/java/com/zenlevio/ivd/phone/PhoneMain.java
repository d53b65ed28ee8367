package com.zenlevio.ivd.phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.net.URL;
import java.util.Properties;

import stub.server.StubServer;

/** The start command: the stand-in server on this machine, then the app on the Robolectric phone. */
public class PhoneMain {

	public static void main(String[] args) throws Exception {
		Properties config = new Properties();
		config.load(PhoneMain.class.getResourceAsStream("/com/lornenia/config/config.properties"));
		StubServer.start(new URL(config.getProperty("url")).getPort());
		Result result = new JUnitCore().run(PhoneSession.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		StubServer.stop();
		// Exit status is 1 on any failure.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
