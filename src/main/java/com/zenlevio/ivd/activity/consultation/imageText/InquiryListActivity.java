/*
 * Paged list of the current user's image-text inquiries. load fetches page mPage on a worker
 * thread and posts the result to handler, which appends rows, advances the page and stores the
 * server's total. A scroll listener calls load again when the last row is reached and more rows
 * remain. mLoading keeps loads one at a time, a delayed TIME_OUT message warns after 40 s, and
 * mDestroy turns late messages into no-ops.
 */
package com.zenlevio.ivd.activity.consultation.imageText;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.net.mode.PageBean;
import com.lornenia.rms.net.transitory.link.action.chat.InquiryAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.activity.chatting.comm.CCPAppManager;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.chat.Inquiry;

import java.util.ArrayList;
import java.util.List;

/**
 * 问诊记录：当前用户的图文问诊单，逐页加载；点一条打开与对方（专家或提问人）的聊天
 */
public class InquiryListActivity extends TopActivity {

	private ListView listView;
	private InquiryAdapter mAdapter;
	private View loadingView;
	// 下一次加载第几页
	private int mPage = 1;
	// 服务器查询结果总条数
	private int mResultSize = 0;
	/**
	 * True from load until SUCCESS or ERROR arrives; a timeout leaves it set.
	 */
	private boolean mLoading;
	/**
	 * Set in onDestroy so that results arriving afterwards are ignored.
	 */
	private boolean mDestroy;
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_list);
		initTopbar("问诊记录");
		setIsOpenLock(true);
		mUserId = MyApplication.getInstance().getCurrentUserId();
		listView = (ListView) findViewById(R.id.inquiry_list_lv);
		loadingView = getLayoutInflater().inflate(R.layout.list_loading_view, null);
		// The loading footer shows during the first load; false makes it unselectable.
		listView.addFooterView(loadingView, null, false);
		mAdapter = new InquiryAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Person contact = getContact(mAdapter.getItem(position));
				CCPAppManager.startChattingAction(InquiryListActivity.this, contact.getId(), "图文问诊 : " + contact.getName(), true, "expert");
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部且服务器还有数据时加载下一页
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= mAdapter.getCount() - 1
						&& mResultSize > mAdapter.getCount() && !mLoading) {
					// With 20 rows shown and mResultSize 35, reaching the last row while idle
					// re-adds the footer and loads the next page. Once the count reaches 35,
					// nothing more loads.
					listView.addFooterView(loadingView, null, false);
					load();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		load();
	}

	/**
	 * 问诊单的对方：当前用户是专家时为提问人，否则为专家
	 */
	private Person getContact(Inquiry inquiry) {
		// If the current user is the inquiry's expert, the contact is the asker; otherwise it is
		// the expert, which may be null.
		if (inquiry.getExpert() != null && mUserId.equals(inquiry.getExpert().getId())) {
			return inquiry.getPerson();
		}
		return inquiry.getExpert();
	}

	// 消息：1000 成功，6006 超时，-1 失败
	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mDestroy) {
				return;
			}
			switch (msg.what) {
				case ThreadState.SUCCESS:
					// Cancels the pending 40 s warning, since this load has finished.
					removeMessages(ThreadState.TIME_OUT);
					mLoading = false;
					listView.removeFooterView(loadingView);
					PageBean<Inquiry> pageBean = (PageBean<Inquiry>) msg.obj;
					if (pageBean != null) {
						// A null page still ends loading but leaves mPage and the total unchanged,
						// so the same page is asked for next time.
						mPage++;
						mResultSize = pageBean.getResultSize();
						mAdapter.addAll(pageBean.getContent());
					}
					// Set only once loaded: the footer does not keep an empty list from showing it.
					listView.setEmptyView(findViewById(R.id.inquiry_list_empty));
					break;
				// Only warns: the load keeps running, and a later SUCCESS or ERROR still ends it.
				case ThreadState.TIME_OUT:
					showToast("网络超时，请重试！");
					break;
				case ThreadState.ERROR:
					removeMessages(ThreadState.TIME_OUT);
					mLoading = false;
					listView.removeFooterView(loadingView);
					showToast("获取数据失败，请重试！");
					break;
			}
		}
	};

	private void load() {
		mLoading = true;
		// The page number is copied so the worker asks for the page that was current when load was
		// called.
		final int page = mPage;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The warning is scheduled before the request so it fires if the request takes
					// longer than 40 s.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 40000L);
					PageBean<Inquiry> pageBean = new InquiryAction().getPageBean(mUserId, page);
					handler.obtainMessage(ThreadState.SUCCESS, pageBean).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		mDestroy = true;
		super.onDestroy();
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Holds the inquiries in load order. Each row shows the contact's name (empty when there is no
	 * contact), the creation date and the content.
	 */
	private class InquiryAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private final List<Inquiry> data = new ArrayList<Inquiry>();

		InquiryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		void addAll(List<Inquiry> list) {
			data.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Inquiry getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.inquiry_list_item, parent, false);
			}
			Inquiry inquiry = getItem(position);
			Person contact = getContact(inquiry);
			((TextView) convertView.findViewById(R.id.inquiry_item_name)).setText(contact != null ? contact.getName() : "");
			((TextView) convertView.findViewById(R.id.inquiry_item_date)).setText(inquiry.getCreateDate());
			((TextView) convertView.findViewById(R.id.inquiry_item_content)).setText(inquiry.getContent());
			return convertView;
		}
	}
}
