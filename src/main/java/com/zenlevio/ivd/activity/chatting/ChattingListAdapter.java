/*
 * Adapter over one conversation's ECMessage list that maps each message to a row builder indexed
 * by ChattingRowType ordinal. getItemViewType classifies a message by its userData prefix and its
 * direction. getView lets the chosen row inflate or reuse its view and fill it, and decides
 * whether a timestamp appears. A single shared click listener, handed out through
 * getOnClickListener, either resends a message or opens an expert's details from an expert card.
 */
package com.zenlevio.ivd.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yuntongxun.ecsdk.ECMessage;
import com.zenlevio.ivd.activity.chatting.holder.BaseHolder;
import com.zenlevio.ivd.activity.chatting.model.BaseChattingRow;
import com.zenlevio.ivd.activity.chatting.model.ChattingRowType;
import com.zenlevio.ivd.activity.chatting.model.ExpertRxRow;
import com.zenlevio.ivd.activity.chatting.model.ExpertTxRow;
import com.zenlevio.ivd.activity.chatting.model.ServiceRow;
import com.zenlevio.ivd.activity.chatting.model.SystemRow;
import com.zenlevio.ivd.activity.chatting.model.TextRxRow;
import com.zenlevio.ivd.activity.chatting.model.TextTxRow;
import com.zenlevio.ivd.activity.chatting.model.ViewHolderTag;
import com.zenlevio.ivd.activity.consultation.ExpertsDetailsActivity;
import com.zenlevio.ivd.entity.base.Expert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一个会话的消息列表；每条消息按 userData 与方向选行类型。
 * 与上一条相隔三分钟以上的消息上方显示时间。
 */
public class ChattingListAdapter extends BaseAdapter {

	/**
	 * Three minutes in milliseconds, 180000.
	 */
	private static final long TIME_INTERVAL = 3 * 60 * 1000L;

	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Indexed by ChattingRowType ordinal, so the value from getItemViewType selects the builder
	 * directly.
	 */
	private final BaseChattingRow[] mRows;
	private List<ECMessage> mData = new ArrayList<ECMessage>();
	private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each clickable view must carry a ViewHolderTag whose detail is the message it
			// belongs to.
			ViewHolderTag tag = (ViewHolderTag) v.getTag();
			switch (tag.type) {
				case ViewHolderTag.TAG_RESEND_MSG:
					IMChattingHelper.resendECMessage(tag.detail);
					break;
				case ViewHolderTag.TAG_EXPERT_CARD:
					String userData = tag.detail.getUserData();
					// The expert JSON is everything after the first "//" in userData; if "//" is
					// absent, indexOf returns -1 and parsing starts at index 1.
					Expert expert = new Gson().fromJson(userData.substring(userData.indexOf("//") + 2), Expert.class);
					Intent intent = new Intent(mContext, ExpertsDetailsActivity.class);
					intent.putExtra("flag", "");
					intent.putExtra("expert", expert);
					mContext.startActivity(intent);
					break;
			}
		}
	};

	/**
	 * @param context the ChattingActivity, which the rows read the adapter back from
	 */
	public ChattingListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Sized by the enum's constant count, so every ordinal is a valid index.
		mRows = new BaseChattingRow[ChattingRowType.values().length];
		mRows[ChattingRowType.Expert_ROW_RECEIVED.ordinal()] = new ExpertRxRow(ChattingRowType.Expert_ROW_RECEIVED.ordinal());
		mRows[ChattingRowType.Expert_ROW_TRANSMIT.ordinal()] = new ExpertTxRow(ChattingRowType.Expert_ROW_TRANSMIT.ordinal());
		mRows[ChattingRowType.SERVICE_ROW_RECEIVED.ordinal()] = new ServiceRow(ChattingRowType.SERVICE_ROW_RECEIVED.ordinal());
		mRows[ChattingRowType.TEXT_ROW_RECEIVED.ordinal()] = new TextRxRow(ChattingRowType.TEXT_ROW_RECEIVED.ordinal());
		mRows[ChattingRowType.TEXT_ROW_TRANSMIT.ordinal()] = new TextTxRow(ChattingRowType.TEXT_ROW_TRANSMIT.ordinal());
		mRows[ChattingRowType.SYSTEM_ROW.ordinal()] = new SystemRow(ChattingRowType.SYSTEM_ROW.ordinal());
	}

	public void setData(List<ECMessage> data) {
		// The list is kept by reference and replaced as a whole on each refresh.
		mData = data;
		notifyDataSetChanged();
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ECMessage getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns; those are ordinals from 0 to count-1.
		return ChattingRowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		ECMessage msg = getItem(position);
		String userData = msg.getUserData();
		boolean received = msg.getDirection() == ECMessage.Direction.RECEIVE;
		// The order matters here. Service prefixes are tested first, so such messages show as
		// received service rows even when sent. Next comes the exact serviceOnLine marker, then
		// the expert prefix. Anything else, null userData included, falls back to a plain text row
		// chosen by direction.
		if (userData != null && (userData.startsWith(MessageBodyType.serviceMessage) || userData.startsWith(MessageBodyType.transferCustomServiceMessage)
				|| userData.startsWith(MessageBodyType.newCustomServiceMessage))) {
			return ChattingRowType.SERVICE_ROW_RECEIVED.ordinal();
		}
		// Calling equals on the constant returns false for null userData instead of throwing.
		if (MessageBodyType.serviceOnLine.equals(userData)) {
			return ChattingRowType.SYSTEM_ROW.ordinal();
		}
		if (userData != null && userData.startsWith(MessageBodyType.expertMessage)) {
			return (received ? ChattingRowType.Expert_ROW_RECEIVED : ChattingRowType.Expert_ROW_TRANSMIT).ordinal();
		}
		return (received ? ChattingRowType.TEXT_ROW_RECEIVED : ChattingRowType.TEXT_ROW_TRANSMIT).ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ECMessage msg = getItem(position);
		// The same classification chooses the builder, so the view type and the row that builds it
		// always agree.
		BaseChattingRow row = mRows[getItemViewType(position)];
		// The row either inflates a new view or reuses convertView, which the list passes back
		// only for the same view type.
		View view = row.buildChatView(mInflater, convertView);
		BaseHolder holder = (BaseHolder) view.getTag();
		TextView timeView = holder.getChattingTime();
		// The first message always shows its time. A later message shows its time only when it is
		// at least 180000 ms after the previous one: 2 minutes later hides the time, exactly 3
		// minutes later shows it.
		if (position == 0 || msg.getMsgTime() - getItem(position - 1).getMsgTime() >= TIME_INTERVAL) {
			timeView.setText(mTimeFormat.format(new Date(msg.getMsgTime())));
			timeView.setVisibility(View.VISIBLE);
		} else {
			timeView.setVisibility(View.GONE);
		}
		row.buildChattingBaseData(mContext, holder, msg, position);
		return view;
	}
}
