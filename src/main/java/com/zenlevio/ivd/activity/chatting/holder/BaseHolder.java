package com.zenlevio.ivd.activity.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlevio.ivd.R;

/**
 * 聊天行控件的基础 holder：时间，以及发出消息的状态（发送中、已发送、发送失败）
 */
public class BaseHolder {

	protected int type;
	protected TextView timeTextView;
	protected ProgressBar uploadingProgressBar;
	protected ImageView uploadState;
	protected TextView readTv;

	/**
	 * type is the row's ChattingRowType ordinal.
	 */
	public BaseHolder(int type) {
		this.type = type;
	}

	/**
	 * Finds the shared views of the row; the state views exist only in the layouts of sent rows.
	 * @param hasTime the row sits in a ChattingItemContainer, which carries the time line
	 */
	public BaseHolder initBaseHolder(View baseView, boolean hasTime) {
		// Without the time line timeTextView stays null.
		if (hasTime) {
			timeTextView = (TextView) baseView.findViewById(R.id.chatting_time_tv);
		}
		// On received layouts these ids are absent and the fields end up null, which callers must
		// check.
		uploadingProgressBar = (ProgressBar) baseView.findViewById(R.id.chatting_uploading_pb);
		uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
		readTv = (TextView) baseView.findViewById(R.id.chatting_read_tv);
		return this;
	}

	public TextView getChattingTime() {
		return timeTextView;
	}

	public ProgressBar getUploadProgressBar() {
		return uploadingProgressBar;
	}

	public ImageView getChattingState() {
		return uploadState;
	}

	/**
	 * 发出消息的“已发送”标记；没有时为 null
	 */
	public TextView getReadTv() {
		return readTv;
	}
}
