/*
 * Checks login, logout and the SMS password reset against the stub server through JobTest's login,
 * steps and smsCode helpers. Results come from two places: the returned screen text and
 * Robolectric's latest toast. That toast stays until a newer one replaces it, so a toast assertion
 * proves something only when the step just before it raised that toast.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The patient and the expert log in; a forgotten password is changed with an SMS code. */
public class LoginJobTest extends JobTest {

	@Test
	public void patientAndExpertLogIn() throws Exception {
		String patient = login("13800000001");
		// The second label differs by role: the patient sees the patient-management entry, while
		// the expert at 71 sees the consultation-records entry.
		assertTrue(patient, patient.contains("fragment_my_phone TextView \"张三\""));
		assertTrue(patient, patient.contains("tv_medical_records_size_tv TextView \"患者管理\""));
		// Logging out first is required, so the expert login starts from the logged-out me tab
		// rather than from a session already open.
		steps("tap my_btn_set", "tap set_logout", "wait");
		String expert = login("13800000002");
		assertTrue(expert, expert.contains("fragment_my_phone TextView \"李明\""));
		assertTrue(expert, expert.contains("tv_medical_records_size_tv TextView \"会诊记录\""));
	}

	@Test
	public void theLoginScreenKeepsThePhoneButNotThePassword() throws Exception {
		login("13800000001");
		String again = steps("open .activity.LoginActivity");
		// The phone field still holds the number, while the password field shows only its hint, so
		// it is empty.
		assertTrue(again, again.contains("lagin_phone EditText \"13800000001\"") && again.contains("lagin_pwd EditText hint="));
		// The app's preference file must have no "pwd" key, which means the password is not
		// persisted after login.
		assertFalse(MyApplication.getInstance().getSharedPreferences("MobileRemoteMedical-AWD", 0).contains("pwd"));
	}

	@Test
	public void forgottenPasswordIsChangedWithAnSmsCode() throws Exception {
		steps("tap main_tab_my", "tap fragment_my_phone", "tap tv_login_forget_the_password", "type change_pwd_phone 13800000001");
		// smsCode runs the send step and returns the code the server issued; the next step types
		// that code back, so the reset only works with a code from this same run.
		String code = smsCode("tap change_pwd_send_code");
		String login = steps("type change_pwd_code " + code, "type change_pwd_new_pwd newpass1", "tap change_pwd_finish", "wait");
		assertEquals("密码已重设，请登录", ShadowToast.getTextOfLatestToast());
		assertTrue(login, login.startsWith("== com.zenlevio.ivd.activity.LoginActivity"));
		String me = steps("type lagin_phone 13800000001", "type lagin_pwd newpass1", "tap lagin_finish_bth", "wait");
		assertTrue(me, me.contains("fragment_my_phone TextView \"张三\""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		String out = steps("tap main_tab_my", "tap fragment_my_phone", "type lagin_phone 13800000001",
				"type lagin_pwd 654321", "tap lagin_finish_bth", "wait");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(out, out.startsWith("== com.zenlevio.ivd.activity.LoginActivity"));
	}

	@Test
	public void emptyPhoneIsRefused() throws Exception {
		// No wait step follows the tap, and the refusal toast is expected straight away.
		String out = steps("tap main_tab_my", "tap fragment_my_phone", "type lagin_pwd 123456", "tap lagin_finish_bth");
		assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongResetCodeLeavesThePassword() throws Exception {
		steps("tap main_tab_my", "tap fragment_my_phone", "tap tv_login_forget_the_password", "type change_pwd_phone 13800000001");
		smsCode("tap change_pwd_send_code");
		String out = steps("type change_pwd_code 12345", "type change_pwd_new_pwd newpass1", "tap change_pwd_finish", "wait");
		assertEquals("验证码错误，请核对后重试！", ShadowToast.getTextOfLatestToast());
		String me = steps("back", "type lagin_phone 13800000001", "type lagin_pwd 123456", "tap lagin_finish_bth", "wait");
		assertTrue(me, me.contains("fragment_my_phone TextView \"张三\""));
	}

	@Test
	public void unregisteredPhoneGetsNoResetCode() throws Exception {
		String out = steps("tap main_tab_my", "tap fragment_my_phone", "tap tv_login_forget_the_password",
				"type change_pwd_phone 13900000099", "tap change_pwd_send_code", "wait");
		assertEquals("该手机号码尚未注册", ShadowToast.getTextOfLatestToast());
		// The send button keeps its initial label, so no countdown started for the unregistered
		// number.
		assertTrue(out, out.contains("change_pwd_send_code Button \"发送验证码\""));
	}
}
