/*
 * Handles registration: the user enters a phone number, requests an SMS verification code, then
 * submits phone, code and password. Each request runs RegisterAction on a new background thread
 * and reports to a Handler created on the UI thread. That Handler also receives a delayed TIME_OUT
 * message, which any other reply cancels. initView wires the clear buttons of the phone and
 * password fields, and listener wires the send-code and finish buttons, both of which check the
 * phone with isMoblieValid first. A successful registration passes the phone and password to
 * LoginActivity.login to sign in.
 */
package com.zenlevio.ivd.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.sys.RegisterAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.TimeCountUtil;

import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class RegisterActivity extends TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initTopbar("注册");
		initView();
		listener();
	}

	private void initView() {
		// These are final so the anonymous listeners below can capture them.
		final EditText phoneNumberEt = (EditText) findViewById(R.id.register_phone);
		final EditText passwordEt = (EditText) findViewById(R.id.register_pwd);
		final TextView clearPhoneTv = (TextView) findViewById(R.id.tv_register_clear_phone);
		final TextView clearPwdTv = (TextView) findViewById(R.id.tv_register_clear_pwd);
		ImageView phoneIconIv = (ImageView) findViewById(R.id.iv_register_phone_icon);
		Typeface iconfont = Typeface.createFromAsset(getAssets(),
				"iconfont/iconfont.ttf");
		clearPhoneTv.setTypeface(iconfont);
		clearPwdTv.setTypeface(iconfont);
		// 让布局获得焦点
		phoneIconIv.setFocusable(true);
		// Focus moves to the icon so neither text field holds focus when the screen opens. A
		// field's focus listener therefore first runs when the user taps into it.
		phoneIconIv.setFocusableInTouchMode(true);
		phoneIconIv.requestFocus();
		phoneIconIv.requestFocusFromTouch();

		// The clear button shows only while the field has focus and holds text. Losing focus hides
		// it, and the text watcher below keeps it in step while typing.
		phoneNumberEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					if (!"".equals(phoneNumberEt.getText()) && phoneNumberEt.getText().length() > 0) {
						clearPhoneTv.setVisibility(View.VISIBLE);
					} else {
						clearPhoneTv.setVisibility(View.INVISIBLE);
					}
				} else {
					clearPhoneTv.setVisibility(View.INVISIBLE);
				}
			}
		});

		passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					if (!"".equals(passwordEt.getText()) && passwordEt.getText().length() > 0) {
						clearPwdTv.setVisibility(View.VISIBLE);
					} else {
						clearPwdTv.setVisibility(View.INVISIBLE);
					}
				} else {
					clearPwdTv.setVisibility(View.INVISIBLE);
				}
			}
		});

		phoneNumberEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This runs on every edit. Tapping the clear button sets empty text, which
				// triggers this watcher with length 0 and hides the button again.
				if (!"".equals(phoneNumberEt.getText()) && phoneNumberEt.getText().length() > 0) {
					clearPhoneTv.setVisibility(View.VISIBLE);
				} else {
					clearPhoneTv.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(passwordEt.getText()) && passwordEt.getText().length() > 0) {
					clearPwdTv.setVisibility(View.VISIBLE);
				} else {
					clearPwdTv.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearPhoneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also hides this button, through the phone text watcher.
				phoneNumberEt.setText("");
			}
		});

		clearPwdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordEt.setText("");
			}
		});
	}

	public void listener(){
		/**
		 * 完成注册
		 */
		findViewById(R.id.register_finish).setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// These values are not trimmed, unlike in the send-code path, so a phone number
				// with a leading space fails isMoblieValid here.
				final String phone = "" + ((EditText) findViewById(R.id.register_phone)).getText();
				final String pwd = "" + ((EditText) findViewById(R.id.register_pwd)).getText();
				final String code = "" + ((EditText) findViewById(R.id.register_verification_code)).getText();
				// The checks run in order (phone, code, non-empty password, password length), and
				// only the first failure is shown. A 5-character password gets the 6–18 toast,
				// while 6 and 18 characters both pass.
				if (!isMoblieValid(phone))
					showToast("您输入的手机号码有误");
				else if (code == null || code.equals("") || code.length() == 0) {
					showToast("您输入的验证码有误");
				}else if (pwd == null || pwd.equals("") || pwd.length() == 0) {
					showToast("您输入的密码有误");
				}else if(pwd.length() < 6 || pwd.length() > 18){
					showToast("请输入6-18位密码");
				}else{
					// On a successful registration this dialog is not dismissed here, so it stays
					// shown while the login runs.
					final CustomDialog dialog = new CustomDialog(RegisterActivity.this, R.style.MyDialog, R.layout.tip_wait_dialog);
					dialog.setText("注册中...");
					dialog.show();

					// A Handler created in the click handler binds to the UI thread's looper, so
					// handleMessage can touch the dialog and show toasts.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							// 6006 is the delayed timeout message; any other reply cancels it
							if(msg.what != ThreadState.TIME_OUT) removeMessages(ThreadState.TIME_OUT);
							switch (msg.what) {
								case ThreadState.SUCCESS:
									Response re = (Response) msg.obj;
									if (null != re) {
										// Registration counts as successful only when the code is
										// "save" and the message is "success". The message
										// "failCode" means the verification code was wrong.
										if ("save".equals(re.getCode()) && "success".equals(re.getMessage())) {
											// 注册成功
											LoginActivity login = new LoginActivity();
											login.login(phone, pwd, RegisterActivity.this);
										} else if("failCode".equals(re.getMessage())){
											dialog.dismiss();
											showToast("验证码错误，请核对后重试！");
										}else {
											dialog.dismiss();
											showToast("操作失败，请稍后重试！");
										}
									} else {
										dialog.dismiss();
										showToast("操作失败，请稍后重试！");
									}
									break;
								case ThreadState.TIME_OUT:
									dialog.dismiss();
									RegisterActivity.this.showToast("操作失败，请稍后重试！");
									break;
								case ThreadState.ERROR:
									dialog.dismiss();
									RegisterActivity.this.showToast("操作失败，请稍后重试！");
									break;
								// After its toast this case falls through to default, which only
								// breaks.
								case ThreadState.NET_ERROR:
									dialog.dismiss();
									RegisterActivity.this.showToast("网络异常，请检查网络后重试！");
								default:
									break;
							}
						};
					};
					new Thread(new Runnable() {
						@Override
						public void run() {

							RegisterAction registerAction = new RegisterAction();

							try {
								// The timeout is posted before the blocking call, so if no reply
								// arrives within 40 s, TIME_OUT dismisses the dialog. A reply that
								// comes after the timeout has fired is still handled by the
								// switch.
								handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 40*1000);
								Response re = registerAction.register(phone,pwd,code);
								Message msg = handler.obtainMessage(ThreadState.SUCCESS, re);
								msg.sendToTarget();
							} catch (ExecutionException e) {
								handler.sendEmptyMessage(ThreadState.NET_ERROR);
							} catch (Exception e) {
								handler.sendEmptyMessage(ThreadState.ERROR);
							}
						}
					}).start();

				}
			}
		});

		/**
		 * 发送验证码
		 */
		findViewById(R.id.register_send_verification_code).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This value is trimmed, so surrounding spaces do not fail validation here.
				final String phone = ("" + ((EditText) findViewById(R.id.register_phone)).getText()).trim();

				// 发送验证码
				if(phone==null||"".equals(phone)||phone.length()==0){
					showToast("请输入手机号码");
				}else if(!isMoblieValid(phone)){
					showToast("您输入的手机号码有误");
				}else{
					((Button) findViewById(R.id.register_send_verification_code)).setText("发送中...");
					((Button) findViewById(R.id.register_send_verification_code)).setEnabled(false);

					if(isMoblieValid(phone)){
						// This follows the same reply-and-timeout pattern as registration, with a
						// 60 s timeout.
						final Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								if(msg.what != ThreadState.TIME_OUT) removeMessages(ThreadState.TIME_OUT);
								switch (msg.what) {
									case ThreadState.SUCCESS:

										Response response = (Response) msg.obj;
										// On success the button stays disabled and is handed to
										// TimeCountUtil with a 60000 ms span and a 1000 ms tick.
										if("success".equals(response.getMessage())){
											TimeCountUtil timeCountUtil =  new TimeCountUtil(RegisterActivity.this, 60000, 1000, (Button) findViewById(R.id.register_send_verification_code));
											timeCountUtil.start();
										}
										else if("exist".equals(response.getMessage())){
											showToast("您输入的手机号码已存在");
											findViewById(R.id.register_send_verification_code).setEnabled(true);
											((Button) findViewById(R.id.register_send_verification_code)).setText("发送验证码");
										}
										else{
											showToast("发送验证码失败");
											findViewById(R.id.register_send_verification_code).setEnabled(true);
											((Button) findViewById(R.id.register_send_verification_code)).setText("重新获取验证码");
										}
										break;
									// The timeout and failure paths show a toast and re-enable the
									// button, as a failed send does above.
									case ThreadState.TIME_OUT:
										showToast("操作失败，请稍后重试！");
										findViewById(R.id.register_send_verification_code).setEnabled(true);
										((Button) findViewById(R.id.register_send_verification_code)).setText("重新获取验证码");
										break;
									case ThreadState.ERROR:
										showToast("操作失败，请稍后重试！");
										findViewById(R.id.register_send_verification_code).setEnabled(true);
										((Button) findViewById(R.id.register_send_verification_code)).setText("重新获取验证码");
										break;
									case ThreadState.NET_ERROR:
										showToast("网络异常，请检查网络后重试！");
									default:
										break;
								}
							};
						};
						new Thread(new Runnable() {

							@Override
							public void run() {

								RegisterAction registerAction = new RegisterAction();

								try {
									// The timeout is posted before the network call, and any other
									// reply removes it in handleMessage.
									handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 60*1000);
									Response response = registerAction.sendAuthCode(phone);
									Message msg = handler.obtainMessage(ThreadState.SUCCESS, response);
									msg.sendToTarget();
								}
								catch (Exception e) {
									handler.sendEmptyMessage(ThreadState.ERROR);
								}
							}
						}).start();
					}
					else{
						showToast("您输入的手机号码有误");
					}
				}

			}
		});
	}

	public void showToast(String t) {
		Toast.makeText(this, t, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Accepts exactly 11 digits starting with 13, 14, 15, 18 or 19. For example, "13812345678" is
	 * 2 + 9 digits and passes, while "12812345678" or a 10-digit number fails. matches() tests the
	 * whole string, so any space causes a failure.
	 */
	public boolean isMoblieValid(String moblie) {
		boolean isValid = false;
		// The pattern is compiled again on each call.
		String expreession = "^(13|15|18|14|19)[0-9]{9}$";

		CharSequence inputStr = moblie;
		Pattern pattern = Pattern.compile(expreession);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

}
