/*
 * Vertical row wrapper that inflates the shared time row first and then the given row layout
 * beneath it, both attached to itself.
 */
package com.zenlevio.ivd.activity.chatting.view;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenlevio.ivd.R;

/**
 * 聊天行的外层：上面是时间（chatting_time_tv），下面是行自己的布局
 */
public class ChattingItemContainer extends LinearLayout {

	public ChattingItemContainer(LayoutInflater inflater, int layoutId) {
		super(inflater.getContext());
		setOrientation(VERTICAL);
		inflater.inflate(R.layout.chatting_item_time, this, true);
		inflater.inflate(layoutId, this, true);
	}
}
