/*
 * Adds to the base views the one text view that shows a service message.
 */
package com.zenlevio.ivd.activity.chatting.holder;

import android.view.View;
import android.widget.TextView;

import com.zenlevio.ivd.R;

/**
 * 客服消息行的 holder
 */
public class ServiceViewHolder extends BaseHolder {

	private TextView descTextView;

	public ServiceViewHolder(int type) {
		super(type);
	}

	@Override
	public BaseHolder initBaseHolder(View baseView, boolean hasTime) {
		super.initBaseHolder(baseView, hasTime);
		// Read through getDescTextView; it is null if the layout lacks this id.
		descTextView = (TextView) baseView.findViewById(R.id.chatting_service_desc);
		return this;
	}

	public TextView getDescTextView() {
		return descTextView;
	}
}
