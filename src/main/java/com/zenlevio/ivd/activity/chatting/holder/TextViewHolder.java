/*
 * Adds to the base views the text view that shows a text message's body.
 */
package com.zenlevio.ivd.activity.chatting.holder;

import android.view.View;
import android.widget.TextView;

import com.zenlevio.ivd.R;

/**
 * 文本消息行的 holder
 */
public class TextViewHolder extends BaseHolder {

	public TextView contentTv;

	public TextViewHolder(int type) {
		super(type);
	}

	@Override
	public BaseHolder initBaseHolder(View baseView, boolean hasTime) {
		super.initBaseHolder(baseView, hasTime);
		// Public so TextRxRow and TextTxRow can set the text directly.
		contentTv = (TextView) baseView.findViewById(R.id.chatting_content_tv);
		return this;
	}
}
