/*
 * Registers a new phone number from the login screen's top-right entry using the SMS code the
 * server sent, then checks the refusals. Those cover a wrong code, an already registered number, a
 * short password, and a failed code request that can be retried. smsCode performs the send step
 * and returns the code, so it must run after the phone number is typed.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.sys.SystemAction;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Register with the SMS code the server sent → the account exists and the user is logged in. */
public class RegisterJobTest extends JobTest {

	@Test
	public void registerWithTheSmsCodeLogsIn() throws Exception {
		steps("tap main_tab_my", "tap fragment_my_phone", "tap top_right_text", "type register_phone 13900000011");
		String code = smsCode("tap register_send_verification_code");
		String me = steps("type register_verification_code " + code, "type register_pwd abc123", "tap register_finish", "wait");
		// After registering, the app is logged in and on the main activity, not back on the login
		// screen.
		assertTrue(me, me.startsWith("== com.zenlevio.ivd.activity.MainActivity\nmain_content"));
		assertTrue(me, me.contains("fragment_my_phone TextView \"13900000011\""));
		// Logs in directly through SystemAction, bypassing the UI. The reply JSON is parsed with
		// Gson, and a code of "login" means the server accepted the new account's password.
		Response login = new Gson().fromJson(new SystemAction().login("13900000011", "abc123"), Response.class);
		assertEquals("login", login.getCode());
	}

	@Test
	public void wrongCodeSaysSo() throws Exception {
		steps("tap main_tab_my", "tap fragment_my_phone", "tap top_right_text", "type register_phone 13900000011");
		smsCode("tap register_send_verification_code");
		String out = steps("type register_verification_code 12345", "type register_pwd abc123", "tap register_finish", "wait");
		assertEquals("验证码错误，请核对后重试！", ShadowToast.getTextOfLatestToast());
		// A wrong code keeps the user on the registration screen.
		assertTrue(out, out.startsWith("== com.zenlevio.ivd.activity.RegisterActivity\ntop_bar"));
	}

	@Test
	public void registeredPhoneGetsNoCode() throws Exception {
		String out = steps("tap main_tab_my", "tap fragment_my_phone", "tap top_right_text",
				"type register_phone 13800000001", "tap register_send_verification_code", "wait");
		assertEquals("您输入的手机号码已存在", ShadowToast.getTextOfLatestToast());
		// The send button keeps its initial label, so no countdown started.
		assertTrue(out, out.contains("register_send_verification_code Button \"发送验证码\""));
	}

	@Test
	public void shortPasswordIsRefused() throws Exception {
		String out = steps("tap main_tab_my", "tap fragment_my_phone", "tap top_right_text", "type register_phone 13900000011",
				"type register_verification_code 123456", "type register_pwd abc", "tap register_finish");
		assertEquals("请输入6-18位密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedCodeSendLetsTheUserAskAgain() throws Exception {
		steps("tap main_tab_my", "tap fragment_my_phone", "tap top_right_text", "type register_phone 13900000011");
		StubServer.stop();
		// With the server stopped, the failed request turns the button into the retry label.
		String out = steps("tap register_send_verification_code", "wait");
		assertTrue(out, out.contains("register_send_verification_code Button \"重新获取验证码\""));
		// Restarting on the configured port lets the same button fetch a code, which smsCode must
		// return.
		StubServer.start(StubServer.configuredPort());
		assertNotNull(smsCode("tap register_send_verification_code"));
	}
}
