/*
 * Plain tag object set on clickable row views, so one listener can read which message was clicked,
 * what action the click means and its list position.
 */
package com.zenlevio.ivd.activity.chatting.model;

import com.yuntongxun.ecsdk.ECMessage;

/**
 * 聊天行上可点击控件的 tag：哪条消息、点击做什么
 */
public class ViewHolderTag {

	/** 重发发送失败的消息 */
	public static final int TAG_RESEND_MSG = 1;
	/** 打开专家名片中的专家 */
	public static final int TAG_EXPERT_CARD = 10;

	public ECMessage detail;
	public int type;
	public int position;

	/**
	 * No check is made; any type value is stored as given.
	 */
	public static ViewHolderTag createTag(ECMessage detail, int type, int position) {
		ViewHolderTag tag = new ViewHolderTag();
		tag.detail = detail;
		tag.type = type;
		tag.position = position;
		return tag;
	}
}
