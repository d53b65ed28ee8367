/*
 * Password-recovery screen: the user enters a phone number, asks for an SMS code, then submits
 * that code with a new password. Each request runs on a new thread. The thread first schedules a
 * delayed TIME_OUT on a Handler created on the UI thread, then posts the result to the same
 * Handler. On any message other than TIME_OUT, the Handler removes the pending timeout, then
 * updates the button, the dialog and the toasts. Replies from RegisterAction are distinguished by
 * their message strings.
 */
package com.zenlevio.ivd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.sys.RegisterAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.TimeCountUtil;

import java.util.concurrent.ExecutionException;

/**
 * 找回密码：手机号、短信验证码、新密码
 */
public class ChangeLoginPassWordActivity extends TopActivity {

	private EditText phoneEt;
	private EditText codeEt;
	private EditText pwdEt;
	private Button sendCodeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_login_password);
		initTopbar("找回密码");
		phoneEt = (EditText) findViewById(R.id.change_pwd_phone);
		codeEt = (EditText) findViewById(R.id.change_pwd_code);
		pwdEt = (EditText) findViewById(R.id.change_pwd_new_pwd);
		sendCodeBtn = (Button) findViewById(R.id.change_pwd_send_code);

		sendCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prefixing "" turns the Editable into a String, even when the field is empty.
				sendAuthCode(("" + phoneEt.getText()).trim());
			}
		});
		findViewById(R.id.change_pwd_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone and the code are trimmed, but the password is passed as typed, so
				// surrounding spaces count toward its 6-18 length.
				resetPwd(("" + phoneEt.getText()).trim(), "" + pwdEt.getText(), ("" + codeEt.getText()).trim());
			}
		});
	}

	/**
	 * 发送验证码：只发给已注册的手机号
	 */
	private void sendAuthCode(final String phone) {
		if (!isMoblieValid(phone)) {
			showToast("您输入的手机号码有误");
			return;
		}
		// The button stays disabled until a reply or the timeout arrives, so repeated taps cannot
		// send several requests at once.
		sendCodeBtn.setText("发送中...");
		sendCodeBtn.setEnabled(false);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// A real reply cancels the pending timeout, so a late TIME_OUT cannot re-enable
				// the button during the countdown.
				if (msg.what != ThreadState.TIME_OUT) removeMessages(ThreadState.TIME_OUT);
				switch (msg.what) {
				case ThreadState.SUCCESS:
					Response response = (Response) msg.obj;
					// 已注册的手机号（exist）收到验证码
					if (response != null && "exist".equals(response.getMessage())) {
						// A 60-second countdown ticking every second; the break skips the
						// re-enable lines below and leaves the button to the countdown.
						new TimeCountUtil(ChangeLoginPassWordActivity.this, 60000, 1000, sendCodeBtn).start();
						break;
					}
					// In this flow a "success" reply means the number is not registered; a null
					// reply or any other message counts as a failure.
					if (response != null && "success".equals(response.getMessage())) {
						showToast("该手机号码尚未注册");
					} else {
						showToast("发送验证码失败");
					}
					sendCodeBtn.setEnabled(true);
					sendCodeBtn.setText("发送验证码");
					break;
				// A timeout and a thrown error show the same toast, and both restore the button.
				case ThreadState.TIME_OUT:
				case ThreadState.ERROR:
					showToast("操作失败，请稍后重试！");
					sendCodeBtn.setEnabled(true);
					sendCodeBtn.setText("发送验证码");
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Scheduled before the request, so a call that hangs for more than 60 s still
					// reports back; if the reply comes first, the handler removes this message.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 60 * 1000);
					Response response = new RegisterAction().sendAuthCode(phone);
					handler.obtainMessage(ThreadState.SUCCESS, response).sendToTarget();
				} catch (Exception e) {
					// Every exception, network failures included, becomes ERROR; unlike resetPwd,
					// there is no separate NET_ERROR case here.
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		}).start();
	}

	/**
	 * 以验证码重设密码
	 */
	private void resetPwd(final String phone, final String pwd, final String code) {
		// The checks run in order (phone, code, length) and only the first problem is shown; for
		// example, a valid phone and code with a 5-character password shows the 6-18 hint.
		if (!isMoblieValid(phone)) {
			showToast("您输入的手机号码有误");
			return;
		} else if ("".equals(code)) {
			showToast("您输入的验证码有误");
			return;
		} else if (pwd.length() < 6 || pwd.length() > 18) {
			showToast("请输入6-18位密码");
			return;
		}
		final CustomDialog dialog = new CustomDialog(this, R.style.MyDialog, R.layout.tip_wait_dialog);
		dialog.setText("提交中...");
		dialog.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what != ThreadState.TIME_OUT) removeMessages(ThreadState.TIME_OUT);
				// The waiting dialog closes on every outcome, including a timeout.
				dialog.dismiss();
				switch (msg.what) {
				case ThreadState.SUCCESS:
					Response re = (Response) msg.obj;
					if (re != null && "success".equals(re.getMessage())) {
						showToast("密码已重设，请登录");
						// The screen closes only on success, so after any other reply the user can
						// correct the input and resubmit.
						finish();
					} else if (re != null && "failCode".equals(re.getMessage())) {
						showToast("验证码错误，请核对后重试！");
					} else if (re != null && "notExist".equals(re.getMessage())) {
						showToast("该手机号码尚未注册");
					} else {
						showToast("操作失败，请稍后重试！");
					}
					break;
				case ThreadState.NET_ERROR:
					showToast("网络异常，请检查网络后重试！");
					break;
				case ThreadState.TIME_OUT:
				case ThreadState.ERROR:
					showToast("操作失败，请稍后重试！");
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Uses a 40-second timeout, shorter than the 60 s used when sending the code.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 40 * 1000);
					Response re = new RegisterAction().resetPwd(phone, pwd, code);
					handler.obtainMessage(ThreadState.SUCCESS, re).sendToTarget();
				} catch (ExecutionException e) {
					// An ExecutionException from the request is reported as a network problem; any
					// other exception falls through to the general failure below.
					handler.sendEmptyMessage(ThreadState.NET_ERROR);
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		}).start();
	}

	private boolean isMoblieValid(String moblie) {
		// Accepts eleven digits starting with 13, 14, 15, 18 or 19: "13812345678" passes, while
		// "17012345678" or a 10-digit number fails.
		return moblie.matches("^(13|15|18|14|19)[0-9]{9}$");
	}

	public void showToast(String t) {
		Toast.makeText(this, t, Toast.LENGTH_SHORT).show();
	}
}
