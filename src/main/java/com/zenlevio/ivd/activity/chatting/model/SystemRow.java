/*
 * Shows the service-offline notice as a row. buildChatView creates and tags the view once, and
 * buildChattingData sets the same fixed string whatever the message holds.
 */
package com.zenlevio.ivd.activity.chatting.model;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.holder.BaseHolder;
import com.zenlevio.ivd.activity.chatting.holder.SystemViewHolder;
import com.zenlevio.ivd.activity.chatting.view.ChattingItemContainer;

/**
 * 系统提示行：客服不在线
 */
public class SystemRow extends BaseChattingRow {

	public SystemRow(int rowType) {
		super(rowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// A reused convertView already carries its holder as its tag, so only a new view is
		// inflated and set up.
		if (null == convertView) {
			convertView = new ChattingItemContainer(inflater, R.layout.chatting_item_system);
			SystemViewHolder holder = new SystemViewHolder(mRowType);
			// hasTime is true because ChattingItemContainer supplies the time line.
			holder.initBaseHolder(convertView, true);
			holder.mSystemView = (TextView) convertView.findViewById(R.id.chatting_system_tv);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	protected void buildChattingData(Context context, BaseHolder baseHolder, ECMessage detail, int position) {
		((SystemViewHolder) baseHolder).mSystemView.setText(R.string.chatting_service_offline);
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage res) {
		// This row has no context menu.
		return false;
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.SYSTEM_ROW.ordinal();
	}
}
