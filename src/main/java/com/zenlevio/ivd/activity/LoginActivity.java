/*
 * Signs a user in by phone and password, then sets up the session the rest of the app reads. The
 * finish button sends the credentials through SystemAction on a worker thread, alongside a
 * 20-second timeout message; a main-thread handler parses the reply with Gson, stores the profile
 * through ShareConfig, registers the user id with Xiaomi push, broadcasts a data change and
 * fetches a chat token. The token request follows the same thread, timeout and handler pattern and
 * initialises the chat SDK once a token arrives. The clear icons appear beside a field holding
 * text and hide when it empties or loses focus.
 */
package com.zenlevio.ivd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lornenia.gson.exclusionstrategy.JsonKit;
import com.lornenia.gson.typeadapter.DateTypeAdapter;
import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.sys.SystemAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.ui.SDKCoreHelper;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ShareConfig;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.entity.base.Person;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class LoginActivity extends TopActivity implements View.OnClickListener{
	private EditText loginPhone;
	private EditText loginPwd;
	private TextView clearPhone;
	private TextView clearPwd;
	private Typeface iconfont;
	private Button finish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTopbar("登录");
		// The phone field is prefilled with the value stored under userfileNo in this preferences
		// file, or left empty when none exists.
		SharedPreferences mySharedPreferences = getSharedPreferences("MobileRemoteMedical-AWD", Activity.MODE_PRIVATE);
		String phone = mySharedPreferences.getString("userfileNo","");
		((EditText)findViewById(R.id.lagin_phone)).setText(phone);
		initView();
	}

	private void initView(){
		TextView fastLogin = (TextView)findViewById(R.id.fast_login);
		loginPhone = (EditText)findViewById(R.id.lagin_phone);
		loginPwd = (EditText)findViewById(R.id.lagin_pwd);
		clearPhone = (TextView)findViewById(R.id.login_clear_name);
		clearPwd = (TextView)findViewById(R.id.login_clear_pwd);
		finish = (Button)findViewById(R.id.lagin_finish_bth);

		loginPhone.setOnClickListener(this);
		loginPwd.setOnClickListener(this);
		finish.setOnClickListener(this);

		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		clearPhone.setTypeface(iconfont);
		clearPwd.setTypeface(iconfont);

		// Focus goes to the fast-login label so neither input starts focused, which keeps both
		// clear icons hidden at launch.
		fastLogin.setFocusable(true);
		fastLogin.setFocusableInTouchMode(true);
		fastLogin.requestFocus();
		fastLogin.requestFocusFromTouch();

		loginPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					// getText returns an Editable, which never equals the empty String, so the
					// length test alone decides.
					if (!"".equals(loginPhone.getText()) && loginPhone.getText().length()>0){
						clearPhone.setVisibility(View.VISIBLE);
					}else{
						clearPhone.setVisibility(View.INVISIBLE);
					}
				}else{
					clearPhone.setVisibility(View.INVISIBLE);
				}
			}
		});

		loginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					if (!"".equals(loginPwd.getText()) && loginPwd.getText().length()>0){
						clearPwd.setVisibility(View.VISIBLE);
					}else{
						clearPwd.setVisibility(View.INVISIBLE);
					}
				}else{
					clearPwd.setVisibility(View.INVISIBLE);
				}
			}
		});

		loginPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!"".equals(loginPhone.getText()) && loginPhone.getText().length()>0){
					clearPhone.setVisibility(View.VISIBLE);
				}else{
					clearPhone.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		loginPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!"".equals(loginPwd.getText()) && loginPwd.getText().length()>0){
					clearPwd.setVisibility(View.VISIBLE);
				}else{
					clearPwd.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//清除手机号码的触发器
		clearPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the text watcher, which hides this icon again.
				loginPhone.setText("");
			}
		});

		//清除登录密码的触发器
		clearPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginPwd.setText("");
			}
		});

		findViewById(R.id.tv_login_forget_the_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,ChangeLoginPassWordActivity.class);
				intent.putExtra("activityId",R.id.tv_login_forget_the_password);
				startActivity(intent);
			}
		});
	}

	/**
	 * 登录程序
	 * @param phone
	 * @param pwd
	 * @param context
     */
	public void login(final String phone, final String pwd, final Context context){
		// Only empty input is rejected, with no format check; onClick builds both strings with ""
		// + getText, so they are never null.
		if ("".equals(phone)){
			Toast.makeText(context,"手机号格式不对",Toast.LENGTH_SHORT).show();
		}else if ("".equals(pwd)){
			Toast.makeText(context,"密码格式不对",Toast.LENGTH_SHORT).show();
		}else{
			final CustomDialog dialog = new CustomDialog(context,R.style.MyDialog,R.layout.tip_wait_dialog);
			dialog.setText("登录中...");
			dialog.show();

			// The no-argument Handler binds to the calling thread's looper, the main thread when
			// reached from onClick, so the UI work below runs there while the request runs on a
			// worker thread.
			final Handler handler = new Handler(){
				public void handleMessage(Message msg){
					dialog.dismiss();
					// Any reply cancels the pending timeout. If the timeout fires first, its toast
					// shows and a later SUCCESS message is still handled, so a slow login can
					// still complete.
					if(msg.what != ThreadState.TIME_OUT) removeMessages(ThreadState.TIME_OUT);
					switch (msg.what){
						case ThreadState.SUCCESS:
							String result = (String) msg.obj;
							// A reply of "NONE" or an empty string is ignored silently, and the
							// dialog is already gone.
							if(!"NONE".equals(result)  && !"".equals(result) && null != result){
								String[] fields={};
								Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).setExclusionStrategies(new JsonKit(fields)).create();
								Response response = gson.fromJson(result,Response.class);
								// Response code "login" marks success: message carries the Person
								// JSON and object the account type string; any other code shows
								// message as a toast.
								if ("login".equals(response.getCode())){
									//存储个人信息到sh
									Person person = gson.fromJson(response.getMessage(),Person.class);
									ShareConfig.setConfig(MyApplication.getInstance(),"userId",person.getId());
									//使用小米推送功能
									MiPushClient.setUserAccount(context.getApplicationContext(), person.getId(), null);
									// The person id is also set as the push alias, matching the
									// account registered just above.
									MiPushClient.setAlias(context.getApplicationContext(), person.getId(), null);
									ShareConfig.setConfig(MyApplication.getInstance(),"online",true);
									ShareConfig.setConfig(MyApplication.getInstance(),"userfileNo",phone);
									SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
									// Birthday and sex are optional; when absent, their keys keep
									// whatever value was stored before.
									if (null != person.getBirthday())
										ShareConfig.setConfig(MyApplication.getInstance(),"userBirtyDay",sdf.format(person.getBirthday()));
									ShareConfig.setConfig(MyApplication.getInstance(),"userMobile",person.getMobile());
									ShareConfig.setConfig(MyApplication.getInstance(),"type",(String)response.getObject());
									if (null != person.getSex())
										ShareConfig.setConfig(MyApplication.getInstance(), "userSex",person.getSex().getId());
									ShareConfig.setConfig(MyApplication.getInstance(),"userName",person.getName());
									ShareConfig.setConfig(MyApplication.getInstance(),"userCardId",person.getCardId());
									// The chat token is fetched only after the profile is stored,
									// on its own thread, so login finishes without waiting for it.
									getChatToken();
									((Activity)context).sendBroadcast(new Intent().setAction("com.android.broadcast.homefragment_changedata"));
									((Activity)context).sendBroadcast(new Intent().setAction("com.android.broadcast.myreceiver.action"));

									// When opened with flag "myFragment", the screen returns
									// RESULT_OK to its caller; otherwise it starts MainActivity
									// and clears MainActivity.myFragment before finishing.
									if ("myFragment".equals(((Activity)context).getIntent().getStringExtra("flag"))){
										((Activity)context).setResult(RESULT_OK);
										((Activity)context).finish();
									}else{
										Intent intent = new Intent(context,MainActivity.class);
										context.startActivity(intent);
										MainActivity.myFragment=null;
										((Activity)context).finish();
									}
								}else{
									Toast.makeText(context,response.getMessage(),Toast.LENGTH_SHORT).show();
								}
							}
							break;
						case ThreadState.NET_ERROR:
							Toast.makeText(context,"网络异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
							break;
						case ThreadState.ERROR:
							Toast.makeText(context,"操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
							break;
						case ThreadState.TIME_OUT:
							Toast.makeText(context,"网络异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
							break;
					}
				}
			};
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						// The timeout is queued before the blocking call and fires after 20
						// seconds unless a reply removes it first.
						handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT,20 * 1000);
						SystemAction action = new SystemAction();
						String result = action.login(phone,pwd);
						Message msg = handler.obtainMessage(ThreadState.SUCCESS,result);
						msg.sendToTarget();
					} catch (ExecutionException e) {
						// ExecutionException is shown as a network error; any other exception from
						// the request maps to the generic failure message.
						handler.sendEmptyMessage(ThreadState.NET_ERROR);
					} catch (Exception e) {
						handler.sendEmptyMessage(ThreadState.ERROR);
					}
				}
			};
			new Thread(runnable).start();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.top_right_text:
				Intent intent = new Intent(this,RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.lagin_finish_bth:
				// Concatenating with "" turns the Editable into a String, giving "" for an empty
				// field.
				String phone = "" + loginPhone.getText();
				String pwd = "" + loginPwd.getText();
				login(phone,pwd,this);
				break;
		}
	}

	public void getChatToken(){
		// The yyyyMMddHHmmss timestamp is taken once and used both in the request and as the
		// stored createTiem, so the two always match.
		final SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmss");
		final String time = sdf.format(new Date());
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what){
					case ThreadState.SUCCESS:
						// Success and both error cases cancel the timeout; if the timeout fired
						// first, a later success still stores the token and starts the SDK.
						removeMessages(ThreadState.TIME_OUT);
						String result = (String) msg.obj;
						if(!"NONE".equals(result)  && !"".equals(result) && null != result){
							ShareConfig.setConfig(MyApplication.getInstance(),"token",result);
							ShareConfig.setConfig(MyApplication.getInstance(),"createTiem",time);
							// The chat SDK is initialised only after a usable token and its time
							// are stored.
							SDKCoreHelper.init(MyApplication.getInstance());
							SDKCoreHelper.initClientUserInfo(MyApplication.getInstance());
						}
						break;
					case ThreadState.ERROR:removeMessages(ThreadState.TIME_OUT);showToast("获取数据失败，请重试！");break;
					case ThreadState.NET_ERROR:removeMessages(ThreadState.TIME_OUT);showToast("网络异常，请检查网络后重试！");break;
					case ThreadState.TIME_OUT:
						showToast("网络超时，请重试！");
						break;
				}
			}
		};
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT,20 * 1000);
					// The user id comes from MyApplication, not from the login reply.
					String userId = MyApplication.getInstance().getCurrentUserId();
					SystemAction action = new SystemAction();
					String result = action.getChatInfo(userId,time);
					Message msg = handler.obtainMessage(ThreadState.SUCCESS,result);
					msg.sendToTarget();
				} catch (ExecutionException e) {
					handler.sendEmptyMessage(ThreadState.NET_ERROR);
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		};
		new Thread(runnable).start();
	}

	public void showToast(String str){
		Toast.makeText(this,str,Toast.LENGTH_SHORT).show();
	}

}
