/*
 * Base for the row kinds of the chat list. The adapter calls buildChattingBaseData, which hands
 * off to each subclass's buildChattingData, and sent rows call getMsgStateResId to show their
 * delivery state.
 */
package com.zenlevio.ivd.activity.chatting.model;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.zenlevio.ivd.activity.chatting.holder.BaseHolder;

/**
 * 聊天行的基础实现
 */
public abstract class BaseChattingRow implements IChattingRow {

	/**
	 * Passed to each holder the subclass creates.
	 */
	protected int mRowType;

	public BaseChattingRow(int rowType) {
		mRowType = rowType;
	}

	@Override
	public void buildChattingBaseData(Context context, BaseHolder baseHolder, ECMessage detail, int position) {
		buildChattingData(context, baseHolder, detail, position);
	}

	/**
	 * 把消息填进该行的控件
	 */
	protected abstract void buildChattingData(Context context, BaseHolder baseHolder, ECMessage detail, int position);

	public abstract boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage res);

	/**
	 * 发出消息的状态：发送中显示进度，已发送显示标记，失败显示重发图标（点击经 listener 重发）
	 */
	public static void getMsgStateResId(int position, BaseHolder holder, ECMessage msg, View.OnClickListener listener) {
		ECMessage.MessageStatus status = msg.getMsgStatus();
		ProgressBar progressBar = holder.getUploadProgressBar();
		// Each state view is checked for null because only sent layouts contain them, so received
		// rows pass through unchanged.
		if (progressBar != null) {
			progressBar.setVisibility(status == ECMessage.MessageStatus.SENDING ? View.VISIBLE : View.GONE);
		}
		TextView readTv = holder.getReadTv();
		if (readTv != null) {
			readTv.setVisibility(status == ECMessage.MessageStatus.SUCCESS ? View.VISIBLE : View.GONE);
		}
		ImageView state = holder.getChattingState();
		if (state != null) {
			// Exactly one of the three views shows for a given status; for example, FAILED shows
			// the retry icon and hides the progress bar and the read mark.
			state.setVisibility(status == ECMessage.MessageStatus.FAILED ? View.VISIBLE : View.GONE);
			// The tag carries the message, the resend action and the position, so one shared
			// listener can tell which message to resend.
			state.setTag(ViewHolderTag.createTag(msg, ViewHolderTag.TAG_RESEND_MSG, position));
			state.setOnClickListener(listener);
		}
	}
}
