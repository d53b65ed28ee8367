/*
 * Hosts the chat fragment for one contact, whose id, display name and chat type arrive as intent
 * extras. The name becomes the title, and the gesture lock is checked on resume.
 */
package com.zenlevio.ivd.activity.chatting;

import android.os.Bundle;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;

/**
 * 与一个联系人的聊天界面；内容在 ChattingFragment 中
 */
public class ChattingActivity extends TopActivity {

	/** 联系人ID */
	public static final String RECIPIENTS = "recipients";
	/** 联系人名称（标题） */
	public static final String CONTACT_USER = "contact_user";
	/** "service" 客服，"expert" 专家 */
	public static final String CHATTING_TYPE = "chatting_type";

	public ChattingFragment mChattingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_activity);
		initTopbar(getIntent().getStringExtra(CONTACT_USER));
		setIsOpenLock(true);
		// On first creation the fragment is added; after a recreation the fragment manager has
		// already restored it, so it is looked up rather than added twice.
		if (savedInstanceState == null) {
			mChattingFragment = new ChattingFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.chatting_fragment_container, mChattingFragment).commit();
		} else {
			mChattingFragment = (ChattingFragment) getSupportFragmentManager().findFragmentById(R.id.chatting_fragment_container);
		}
	}
}
