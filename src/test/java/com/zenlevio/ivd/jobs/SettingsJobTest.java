/*
 * Exercises the gesture-lock settings and logout through the phone's steps, asserting on the
 * screen dump each step returns and on the latest toast. Each test begins on the fresh app the
 * base class opens. Assigning a new Phone and calling start() launches the app again in the same
 * process, so a pattern set earlier is still in force. Patterns are lists of cells on the 3x3 grid
 * that the draw step walks.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlevio.ivd.phone.JobTest;
import com.zenlevio.ivd.phone.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock is set, asked for at the next start, changed and turned off; log out. */
public class SettingsJobTest extends JobTest {

	/**
	 * Prefix of a dump whose top screen is the checkout activity, since every dump opens with "==
	 * " and the class name.
	 */
	private static final String CHECKOUT = "== com.zenlevio.ivd.component.gesturelock.CheckoutGestureLockActivity";

	@Test
	public void gestureLockIsAskedAtTheNextStartChangedAndTurnedOff() throws Exception {
		// A pattern is set by drawing it twice; the change-password entry then shows up.
		String set = steps("tap main_tab_my", "tap my_btn_set", "tap set_gesture_lock", "tap check_gesture_lock_password",
				"draw gestureLockView 0,1,2,5", "draw gestureLockView 0,1,2,5");
		assertTrue(set, set.contains("tv_gesture_lock_change_password TextView \"修改手势密码\""));

		// Relaunching with a pattern set must open on the checkout screen rather than the main
		// one.
		phone = new Phone();
		String start = phone.start();
		assertTrue(start, start.startsWith(CHECKOUT));
		// A wrong pattern keeps the checkout screen up and reports the count of failed tries.
		String wrong = steps("draw gestureLockView 0,3,6,7");
		assertTrue(wrong, wrong.contains("textview TextView \"密码错误1次\""));
		String main = steps("draw gestureLockView 0,1,2,5");
		assertTrue(main, main.startsWith("== com.zenlevio.ivd.activity.MainActivity"));

		// Changing the pattern takes the current one, then the new one twice.
		steps("tap main_tab_my", "tap my_btn_set", "tap set_gesture_lock", "tap tv_gesture_lock_change_password",
				"draw gestureLockView 0,1,2,5", "draw gestureLockView 2,4,6,8", "draw gestureLockView 2,4,6,8");
		// Turning the lock off asks for the current pattern, which is now the new one.
		String off = steps("tap check_gesture_lock_password", "draw gestureLockView 2,4,6,8");
		assertFalse(off, off.contains("修改手势密码"));

		// A further relaunch going straight to the main screen shows that no pattern remains.
		phone = new Phone();
		start = phone.start();
		assertTrue(start, start.startsWith("== com.zenlevio.ivd.activity.MainActivity"));
	}

	@Test
	public void logOutAsksToLogInAgain() throws Exception {
		login("13800000001");
		String me = steps("tap my_btn_set", "tap set_logout", "wait");
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(me, me.contains("fragment_my_phone TextView \"登录\""));
	}

	@Test
	public void patternNeedsFourPointsAndTheSameSecondDraw() throws Exception {
		steps("tap main_tab_my", "tap my_btn_set", "tap set_gesture_lock", "tap check_gesture_lock_password");
		// Three cells are refused at once; two different four-cell draws are refused as a
		// mismatch.
		String few = steps("draw gestureLockView 0,1,2");
		assertTrue(few, few.contains("gv_textview TextView \"绘制的个数不能低于4个\""));
		String other = steps("draw gestureLockView 0,1,2,5", "draw gestureLockView 0,1,2,4");
		assertTrue(other, other.contains("gv_textview TextView \"绘制的密码与上次不一致！\""));
	}

	@Test
	public void fiveWrongDrawsAtStartAskToLogIn() throws Exception {
		steps("tap main_tab_my", "tap my_btn_set", "tap set_gesture_lock", "tap check_gesture_lock_password",
				"draw gestureLockView 0,1,2,5", "draw gestureLockView 0,1,2,5");
		phone = new Phone();
		phone.start();
		// Five wrong draws at start end with a toast and the login screen.
		String out = steps("draw gestureLockView 8,7,6,3", "draw gestureLockView 8,7,6,3", "draw gestureLockView 8,7,6,3",
				"draw gestureLockView 8,7,6,3", "draw gestureLockView 8,7,6,3");
		assertEquals("错误次数超过5次，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(out, out.startsWith("== com.zenlevio.ivd.activity.LoginActivity"));
	}
}
