/*
 * Lists the user's diagnosis reports page by page in a sticky-header list, with pull-to-refresh,
 * loading at the end of a scroll, and an empty or error layout with retry. Every load runs the
 * shared mRunnable. On a worker thread it takes mPage and increments it, fetches that page through
 * ReservationAction, and posts SUCCESS, NULL, NET_ERROR or ERROR, after first arming a 20-second
 * TIME_OUT. The handler created in addData applies each result on the UI thread, replacing the
 * rows for page one and appending for later pages, unless the activity has been destroyed. Tapping
 * a row opens ReportViewActivity with that report's expert and application details.
 */
package com.zenlevio.ivd.activity.my;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lornenia.net.mode.PageBean;
import com.lornenia.rms.net.transitory.link.action.reservation.ReservationAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.EmptyDataLayout;
import com.zenlevio.ivd.component.ptr.PtrClassicFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrDefaultHandler;
import com.zenlevio.ivd.component.ptr.PtrFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrHandler;
import com.zenlevio.ivd.component.stickylistheaders.StickyListHeadersListView;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.reservation.ExpertConsultation;
import com.zenlevio.ivd.entity.reservation.TeleClinicalReport;
import com.zenlevio.ivd.entity.reservation.TeleConsultation;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ReportListActivity extends TopActivity implements
        AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener {

	private StickyListHeadersListView mListView;
	private ReportAdapter mAdapter;
	private EmptyDataLayout mEmptyLayout;
	private PtrClassicFrameLayout refreshLayout;
	private View mLoading;
	/**
	 * The next page to request. It starts at 1, refresh and retry reset it to 1, and each run of
	 * mRunnable advances it.
	 */
	private int mPage = 1;
	/**
	 * The total result count from the last page fetched. Scroll loading continues only while it
	 * exceeds the rows held, and 0 after a success shows the empty view.
	 */
	private int mResultSize = 0;

	/**
	 * Once this is set, results that arrive later are ignored, so no views are touched after
	 * destruction.
	 */
	private boolean mDestroy;

	/**
	 * Built once in addData and rerun for refresh, retry and paging, always posting to the same
	 * handler.
	 */
	private Runnable mRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_report_list);
		initTopbar("诊断报告");
		setIsOpenLock(true);
		// initView runs first because the handler in addData uses mListView, mEmptyLayout,
		// refreshLayout and mAdapter.
		initView();
		addData();
		mEmptyLayout.showLoading();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void addData() {
		final Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (!mDestroy) {
					mListView.removeHeaderView(mLoading);
					mListView.removeFooterView(mLoading);
					refreshLayout.refreshComplete();
					// Any result other than TIME_OUT cancels the pending timeout. A result that
					// arrives after the timeout has fired is still applied.
					if (msg.what != ThreadState.TIME_OUT) {
						removeMessages(ThreadState.TIME_OUT);
					}
					switch (msg.what) {
						case ThreadState.SUCCESS:
							mEmptyLayout.hide();
							// arg1 is the page fetched; page one replaces the rows instead of
							// appending to them.
							if (msg.arg1 == 1) {
								mAdapter.removeAll();
								mListView.removeHeaderView(mLoading);
							} else {
								mListView.removeHeaderView(mLoading);
							}

							PageBean<TeleClinicalReport> pageBean = (PageBean<TeleClinicalReport>) msg.obj;

							mAdapter.addAll(pageBean.getContent());
							// The worker wrote mResultSize before posting, so a total of 0 shows
							// the empty view even though the page was added.
							if (mResultSize == 0) {
								mEmptyLayout.showEmpty();
							}

							break;
						case ThreadState.ERROR:
							showToast("获取数据失败");
							// mPage is already incremented when a result arrives, so mPage <= 2
							// means the failed request was page one and the whole list shows the
							// error; later pages only toast. Example: the first load takes page 1,
							// mPage becomes 2, and the check passes.
							if (mPage <= 2) {
								mEmptyLayout.showError("获取数据失败");
							}
							break;
						case ThreadState.TIME_OUT:
							showToast("网络超时，请重试！");
							if (mPage <= 2) {
								mEmptyLayout.showError("网络超时，请重试！");
							}
							break;
						case ThreadState.NULL:
							showToast("没有符合条件的数据！");
							if (mPage <= 2) {
								mEmptyLayout.showEmpty();
							}
							break;
						case ThreadState.NET_ERROR:
							showToast("网络连接错误，请检查网络后重试！");
							if (mPage <= 2) {
								mEmptyLayout.showError("网络连接错误，请检查网络后重试！");
							}
							break;
						default:
							break;

					}
				}
			}
		};
		mRunnable = new Runnable() {

			@Override
			public synchronized void run() {
				ReservationAction reservationAction = new ReservationAction();
				PageBean<TeleClinicalReport> pageBean;
				String userId = MyApplication.getInstance().getCurrentUserId();
				try {
					// Each run arms its own timeout, and removeMessages in the handler clears all
					// pending ones when any result arrives.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20000L);
					// mPage is read and incremented on a background thread, one load at a time.
					// The page taken goes to the handler with the result.
					int page = mPage++;
					pageBean = reservationAction.getReportPageBean(userId, page);
					if (pageBean != null) {
						// Written on the worker thread before the message is posted, so the
						// handler reads the new total.
						mResultSize = pageBean.getResultSize();
						handler.obtainMessage(ThreadState.SUCCESS, page, 0, pageBean).sendToTarget();
					} else {
						handler.sendEmptyMessage(ThreadState.NULL);
					}
				} catch (ExecutionException e) {
					handler.sendEmptyMessage(ThreadState.NET_ERROR);
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		};
		new Thread(mRunnable).start();
	}

	public void initView() {
		mEmptyLayout = (EmptyDataLayout) findViewById(R.id.emptyLayout);
		View.OnClickListener retryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmptyLayout.showLoading();
				// After 150 ms, paging and the total are reset and the list reloads from page one
				// on a new thread.
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage = 1;
						mResultSize = 0;
						new Thread(mRunnable).start();
					}
				},150);


			}
		};
		// The same retry listener serves both the error button and the empty button.
		mEmptyLayout.setErrorButtonClickListener(retryListener);
		mEmptyLayout.setEmptyButtonClickListener(retryListener);

		WebView webView = (WebView) findViewById(R.id.my_report_webview);
		webView.loadUrl(ClientAction.getWebViewSessionUrl());

		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Refresh resets only mPage. mResultSize keeps the old total until the page-one
				// result replaces it.
				mPage = 1;
				new Thread(mRunnable).start();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh starts only when PtrDefaultHandler finds the list content
				// scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		mAdapter = new ReportAdapter(this);
		mListView = (StickyListHeadersListView) findViewById(R.id.my_report_list);
		mLoading = getLayoutInflater().inflate(R.layout.list_loading_view, null);
		mListView.setOnItemClickListener(this);
		mListView.setOnHeaderClickListener(this);
		// The loading view first appears as a header that cannot be selected. The handler removes
		// it on the first result, and it is reused later as the paging footer.
		mListView.addHeaderView(mLoading, null, false);

		mListView.setDrawingListUnderStickyHeader(true);
		mListView.setAreHeadersSticky(true);
		mListView.setAdapter(mAdapter);
		mListView.setStickyHeaderTopOffset(-20);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads the next page only when scrolling stops with the last row visible and the
				// total is larger than the rows held. Example: a total of 25 with 10 rows held
				// passes, while 25 rows held stops paging.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& (view.getLastVisiblePosition() == mAdapter.getCount() - 1)
						&& mResultSize > mAdapter.getCount()) {
					mListView.removeFooterView(mLoading);
					// Removed first so the loading footer is never added twice.
					mListView.addFooterView(mLoading, null, false);

					new Thread() {
						@Override
						public void run() {
							try {
								// Waits 2 s, then runs mRunnable directly on this thread, so the
								// load still queues on the same lock as the other runs.
								Thread.sleep(2000);
								mRunnable.run();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
			}
		});
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition,
							  String headerId, boolean currentlySticky) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TeleClinicalReport report = (TeleClinicalReport) this.mAdapter.getItem(position);
		ExpertConsultation expertCon = report != null ? report.getConsultation() : null;
		TeleConsultation teleCon = expertCon != null ? expertCon.getApplication() : null;
		Intent intent = new Intent(this, ReportViewActivity.class);
		// A blank Expert is sent when the consultation has no expert, so the list always holds
		// exactly one entry.
		Expert expert = new Expert();
		if (expertCon != null && expertCon.getExpert() != null) {
			expert.setId(report.getConsultation().getExpert().getId());
			expert.setName(report.getConsultation().getExpert().getName());
		}
		List<Expert> experts = new ArrayList<Expert>();
		experts.add(expert);
		Bundle bundle = new Bundle();
		// The cast holds because ArrayList is Serializable.
		bundle.putSerializable("experts", (Serializable) experts);
		bundle.putString("conId", teleCon != null ? teleCon.getId() : "");
		// lock is always true here. conId and appWay fall back to empty strings when the
		// application is missing.
		bundle.putBoolean("lock", true);
		bundle.putString("appWay", teleCon != null ? teleCon.getAppWay() : "");
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition,
									  String headerId) {
		// Keeps the header that has just become sticky fully opaque.
		header.setAlpha(1);
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so that any result handled afterwards skips all view work.
		// This method does not stop loads already running.
		mDestroy = true;
		super.onDestroy();
	}
}
