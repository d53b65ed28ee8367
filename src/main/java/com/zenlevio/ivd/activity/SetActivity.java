/*
 * Settings screen with a gesture-lock entry and a logout entry that appears only while online.
 * Logout signs out of the IM SDK, removes the stored login fields from shared preferences, and
 * broadcasts to the home and "my" fragments. It then finishes with RESULT_OK, which MainActivity
 * handles under request code 1002.
 */
package com.zenlevio.ivd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.ui.SDKCoreHelper;
import com.zenlevio.ivd.android.Constants;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.component.gesturelock.GestureLockActivity;
import com.zenlevio.ivd.fragment.HomeFragment;
import com.zenlevio.ivd.fragment.MyFragment;

/**
 * 设置：手势密码、退出登录。退出登录时 RESULT_OK 返回（请求码 1002）
 */
public class SetActivity extends TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initTopbar("设置");

		findViewById(R.id.set_gesture_lock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetActivity.this, GestureLockActivity.class));
			}
		});

		View logout = findViewById(R.id.set_logout);
		// Hidden while offline, so logout can run only for a logged-in user.
		logout.setVisibility(MyApplication.getInstance().getCurrentOnline() ? View.VISIBLE : View.GONE);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	/**
	 * 退出登录：清除登录时保存的个人信息与即时通讯的 token
	 */
	private void logout() {
		SDKCoreHelper.logout();
		// commit() returns only after the removals are written, so the fields are already gone
		// when the broadcasts below reach their listeners.
		getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.remove(Constants.USERID)
				.remove(Constants.ONLINE)
				.remove(Constants.USER_PWD)
				.remove(Constants.USER_NAME)
				.remove(Constants.USER_BIRTHDAY)
				.remove(Constants.USER_MOBILE)
				.remove(Constants.USER_TYPE)
				.remove(Constants.USER_SEX)
				.remove(Constants.USER_REAL_NAME)
				.remove(Constants.USER_CARDID)
				.remove(Constants.USER_APPTOKEN)
				.remove(Constants.USER_CREATE_TIME)
				.commit();
		sendBroadcast(new Intent().setAction(HomeFragment.HOME_FRAGMENT_CHANGE_DATA_ACTION));
		sendBroadcast(new Intent().setAction(MyFragment.MY_FRAGMENT_ACTION));
		Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
		// RESULT_OK makes the caller's onActivityResult rebuild the "my" page.
		setResult(RESULT_OK);
		finish();
	}
}
