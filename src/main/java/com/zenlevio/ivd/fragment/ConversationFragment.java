/*
 * Lists the current user's chat conversations from the local message store and opens a chat on
 * tap. onCreateView builds the list and adapter, then calls refresh. refresh reads every row of
 * IMessageSqlManager.queryConversations into Conversation items, shortens their times and replaces
 * the adapter's data. refresh does nothing before onCreateView has run, since mAdapter is only set
 * there.
 */
package com.zenlevio.ivd.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.comm.CCPAppManager;
import com.zenlevio.ivd.activity.chatting.model.ConversationItem;
import com.zenlevio.ivd.activity.chatting.storage.IMessageSqlManager;
import com.zenlevio.ivd.android.ShareConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息：当前用户的会话，最新的在前；点击打开聊天
 */
public class ConversationFragment extends Fragment {

	/**
	 * Null until onCreateView; refresh relies on this to skip early calls.
	 */
	private ConversationAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation, container, false);
		ListView listView = (ListView) view.findViewById(R.id.conversation_list);
		listView.setEmptyView(view.findViewById(R.id.conversation_empty));
		mAdapter = new ConversationAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes the adapter's current list directly.
				Conversation c = mAdapter.getItem(position);
				// 与当前客服的会话按客服聊天打开
				String type = c.sessionId.equals(ShareConfig.getConfigString(getActivity(), "ServiceId", ""))
						? "service" : "expert";
				CCPAppManager.startChattingAction(getActivity(), c.sessionId, c.mUsername.toString(), false, type);
			}
		});
		refresh();
		return view;
	}

	/**
	 * 重新读取会话
	 */
	public void refresh() {
		if (mAdapter == null) {
			return;
		}
		List<Conversation> list = new ArrayList<Conversation>();
		Cursor cursor = IMessageSqlManager.queryConversations();
		// Rows keep the cursor's order in the list.
		while (cursor.moveToNext()) {
			Conversation c = new Conversation();
			c.sessionId = cursor.getString(cursor.getColumnIndex(IMessageSqlManager.COLUMN_SESSION_ID));
			c.mUsername = cursor.getString(cursor.getColumnIndex(IMessageSqlManager.COLUMN_NAME));
			c.text = cursor.getString(cursor.getColumnIndex(IMessageSqlManager.COLUMN_TEXT));
			// Times are read as epoch milliseconds and shortened by timeDescribe.
			c.mTimeDescribe = timeDescribe(cursor.getLong(cursor.getColumnIndex(IMessageSqlManager.COLUMN_TIME)));
			c.unread = cursor.getInt(cursor.getColumnIndex(IMessageSqlManager.COLUMN_UNREAD));
			list.add(c);
		}
		// Closed once all rows are read, before the adapter takes the list.
		cursor.close();
		mAdapter.setData(list);
	}

	/**
	 * 今天的显示时分，其他显示月日
	 */
	private static String timeDescribe(long time) {
		// Compares formatted days in the default time zone. A time from today prints as hours and
		// minutes, like 09:05. Any other day prints as month and day, with no year, so the same
		// day in another year looks alike.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		if (day.format(new Date(time)).equals(day.format(new Date()))) {
			return new SimpleDateFormat("HH:mm").format(new Date(time));
		}
		return new SimpleDateFormat("MM-dd").format(new Date(time));
	}

	/**
	 * Adds the session id, last text and unread count to the inherited name and time-description
	 * fields used here.
	 */
	static class Conversation extends ConversationItem {
		String sessionId;
		String text;
		int unread;
	}

	/**
	 * Not static, so getView can inflate rows through getActivity.
	 */
	class ConversationAdapter extends BaseAdapter {

		private List<Conversation> mData = new ArrayList<Conversation>();

		public void setData(List<Conversation> data) {
			// Keeps the caller's list itself rather than a copy, then redraws.
			mData = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Conversation getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow rows as they move.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused. Every field below is set each time so a
			// reused row shows no old values.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.conversation_item, parent, false);
			}
			Conversation c = mData.get(position);
			((TextView) convertView.findViewById(R.id.conversation_item_name)).setText(c.mUsername);
			((TextView) convertView.findViewById(R.id.conversation_item_time)).setText(c.mTimeDescribe);
			((TextView) convertView.findViewById(R.id.conversation_item_text)).setText(c.text);
			TextView unread = (TextView) convertView.findViewById(R.id.conversation_item_unread);
			// Concatenating turns the count into text; passing the int to setText would look it up
			// as a string resource.
			unread.setText(c.unread + "");
			// The badge is hidden at zero and shown for any positive count.
			unread.setVisibility(c.unread > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
