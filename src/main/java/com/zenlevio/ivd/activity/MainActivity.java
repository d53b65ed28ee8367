/*
 * Tabbed main screen that keeps the home, conversation and "my" fragments in one container,
 * showing one and hiding the others. The static myFragment is shared with other screens. On every
 * tab change and every resume, showTab checks it against slot 2 and installs it there, or creates
 * it when it is null. A receiver switches tabs on RECEIVER_ACTION and refreshes unread counts on
 * chat-message broadcasts. onCreate also logs in to IM when a token is stored and asks for the
 * gesture pattern when one is enabled.
 */
package com.zenlevio.ivd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.IMChattingHelper;
import com.zenlevio.ivd.activity.chatting.storage.IMessageSqlManager;
import com.zenlevio.ivd.activity.chatting.ui.SDKCoreHelper;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ShareConfig;
import com.zenlevio.ivd.component.gesturelock.CheckoutGestureLockActivity;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.fragment.ConversationFragment;
import com.zenlevio.ivd.fragment.ExpertHomeFragment;
import com.zenlevio.ivd.fragment.HomeFragment;
import com.zenlevio.ivd.fragment.MyFragment;

/**
 * 主界面：首页、消息、我的 三个标签。
 * 广播 RECEIVER_ACTION 的 extra "index" 切换标签；myFragment 置空（或换成新的）后，再显示时用新的“我的”页面。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	public static final String RECEIVER_ACTION = "com.android.broadcast.RECEIVER_ACTION";

	/**
	 * Static handle to the most recently created instance; it becomes null once that instance is
	 * destroyed.
	 */
	public static MainActivity mMainUI;
	/**
	 * Shared with other screens; replacing it or setting it to null makes the next showTab install
	 * a fresh "my" page in slot 2.
	 */
	public static MyFragment myFragment;

	/**
	 * Slot 2 stays null until the first showTab copies myFragment into it.
	 */
	private Fragment[] mFragments = new Fragment[3];
	private View[] mTabs = new View[3];
	/**
	 * The last tab shown, which onResume shows again.
	 */
	private int mIndex = 0;
	private MainReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mMainUI = this;

		// 专家的首页为 HomeFragment，其他用户（及未登录）为 ExpertHomeFragment
		if (Expert.class.getSimpleName().equals(MyApplication.getInstance().getCurrentType())) {
			mFragments[0] = new HomeFragment();
		} else {
			mFragments[0] = new ExpertHomeFragment();
		}
		mFragments[1] = new ConversationFragment();
		myFragment = new MyFragment();
		mTabs[0] = findViewById(R.id.main_tab_home);
		mTabs[1] = findViewById(R.id.main_tab_message);
		mTabs[2] = findViewById(R.id.main_tab_my);
		for (View tab : mTabs) {
			tab.setOnClickListener(this);
		}
		// On this first call none of the fragments is added yet, so all three are added.
		showTab(0);

		receiver = new MainReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RECEIVER_ACTION);
		intentFilter.addAction(IMChattingHelper.INTENT_ACTION_CHAT_MESSAGE);
		// Registered here and unregistered in onDestroy, so broadcasts arrive for the whole life
		// of the activity, even while it is stopped.
		registerReceiver(receiver, intentFilter);

		// 已登录：以保存的 token 登录即时通讯
		if (MyApplication.getInstance().getCurrentOnline()
				&& !"".equals(ShareConfig.getConfigString(this, "token", ""))) {
			SDKCoreHelper.init(MyApplication.getInstance());
			SDKCoreHelper.initClientUserInfo(MyApplication.getInstance());
		}

		// 手势密码
		MyApplication.getInstance().lock();
		// When a gesture pattern is enabled, the check screen opens on top of the main screen at
		// launch.
		if (MyApplication.getInstance().getGestureLock()) {
			startActivity(new Intent(this, CheckoutGestureLockActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 别处换掉了 myFragment 时，在此换上
		showTab(mIndex);
		// The badge and the conversation list are refreshed every time the screen comes back.
		showUnread();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_home:
			showTab(0);
			break;
		case R.id.main_tab_message:
			showTab(1);
			break;
		case R.id.main_tab_my:
			showTab(2);
			break;
		}
	}

	/**
	 * 显示第 index 个标签
	 */
	private void showTab(int index) {
		if (myFragment == null) {
			myFragment = new MyFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// This is a reference comparison: a different MyFragment instance was set elsewhere, so
		// the old one is removed in the same transaction that adds the new one.
		if (mFragments[2] != myFragment) {
			if (mFragments[2] != null) {
				ft.remove(mFragments[2]);
			}
			mFragments[2] = myFragment;
		}
		for (int i = 0; i < mFragments.length; i++) {
			// Only fragments that are not yet attached are added, so repeated calls do not stack
			// duplicates in main_content.
			if (!mFragments[i].isAdded()) {
				ft.add(R.id.main_content, mFragments[i]);
			}
			if (i == index) {
				ft.show(mFragments[i]);
			} else {
				ft.hide(mFragments[i]);
			}
			mTabs[i].setSelected(i == index);
		}
		// 广播可能在本界面停止后到达（如手势密码界面返回时）
		ft.commitAllowingStateLoss();
		// Runs the transaction immediately so isAdded() is already true for the next call;
		// otherwise a broadcast right after could add the same fragment a second time.
		getSupportFragmentManager().executePendingTransactions();
		mIndex = index;
	}

	/**
	 * 未读消息数：首页的角标与会话列表
	 */
	private void showUnread() {
		// The same count goes to whichever home fragment was created, and the badge shows only
		// when the count is above zero: 0 hides it, 3 shows "3".
		int unread = IMessageSqlManager.getUnreadCount();
		// Slot 0 holds one of two fragment types depending on the user type, so the cast follows
		// this instanceof check.
		if (mFragments[0] instanceof HomeFragment) {
			((HomeFragment) mFragments[0]).showBadgeView(unread + "", unread > 0);
		} else {
			((ExpertHomeFragment) mFragments[0]).showBadgeView(unread + "", unread > 0);
		}
		((ConversationFragment) mFragments[1]).refresh();
	}

	/**
	 * 1002 登录、设置（退出登录）返回，1005 个人信息返回：交给“我的”页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled results, and also results that arrive while the "my" page is missing
		// or not attached.
		if (resultCode != RESULT_OK || myFragment == null || !myFragment.isAdded()) {
			return;
		}
		if (requestCode == 1002) {
			myFragment.initView();
		} else if (requestCode == 1005) {
			// Request 1005 carries the edited name in the "name" extra.
			myFragment.refreshData(data.getStringExtra("name"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Clears the static handle only if it still points at this instance, so destroying an
		// older instance never unsets a newer MainActivity.
		if (mMainUI == this) {
			mMainUI = null;
		}
	}

	class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (RECEIVER_ACTION.equals(intent.getAction())) {
				// Falls back to the home tab when no "index" extra is sent.
				showTab(intent.getIntExtra("index", 0));
			} else {
				// The only other registered action is the chat-message broadcast, so everything
				// else refreshes the unread counts.
				showUnread();
			}
		}
	}
}
