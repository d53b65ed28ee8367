/*
 * CountDownTimer that writes the remaining seconds into a button on each tick, with the first two
 * characters in red. When the time runs out it restores a resend label and re-enables the button.
 */
package com.zenlevio.ivd.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

/**
 * Countdown for the resend-verification-code button; only the four-argument constructor sets btn,
 * so ticks from the two-argument one change no button.
 */
public class TimeCountUtil extends CountDownTimer {
	private Button btn;
	private Activity mActivity;

	public TimeCountUtil(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public TimeCountUtil(Activity mActivity, long millisInFuture, long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.mActivity = mActivity;
		this.btn = btn;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		if (btn == null) return;
		// Integer division rounds down: 59500 ms left shows 59, and 9500 ms shows 9.
		btn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		SpannableString spannableString = new SpannableString(btn.getText().toString());  
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);  
		// Characters 0 and 1 are coloured, which covers a two-digit count; with one digit, the
		// first character of the suffix turns red as well.
		spannableString.setSpan(colorSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
		btn.setText(spannableString);
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		if (btn == null) return;
		btn.setText("重新获取验证码");
		// Nothing in this class disables the button, so this relies on the caller having disabled
		// it when the timer started.
		btn.setEnabled(true);
	}
}
