/*
 * Shows a received text message. The view is built once and then reused, and each bind writes the
 * message body into the holder's text view, with no send state.
 */
package com.zenlevio.ivd.activity.chatting.model;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.holder.BaseHolder;
import com.zenlevio.ivd.activity.chatting.holder.TextViewHolder;
import com.zenlevio.ivd.activity.chatting.view.ChattingItemContainer;

/**
 * 接收的文本消息
 */
public class TextRxRow extends BaseChattingRow {

	public TextRxRow(int rowType) {
		super(rowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		if (null == convertView) {
			convertView = new ChattingItemContainer(inflater, R.layout.chatting_item_text_from);
			// The holder is stored as the tag so later binds can reuse it.
			convertView.setTag(new TextViewHolder(mRowType).initBaseHolder(convertView, true));
		}
		return convertView;
	}

	@Override
	protected void buildChattingData(Context context, BaseHolder baseHolder, ECMessage detail, int position) {
		TextViewHolder holder = (TextViewHolder) baseHolder;
		// Assumes a text body; a message with any other body type throws ClassCastException here.
		holder.contentTv.setText(((ECTextMessageBody) detail.getBody()).getMessage());
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage res) {
		return false;
	}

	@Override
	public int getChatViewType() {
		// Must match the type the adapter uses for this row.
		return ChattingRowType.TEXT_ROW_RECEIVED.ordinal();
	}
}
