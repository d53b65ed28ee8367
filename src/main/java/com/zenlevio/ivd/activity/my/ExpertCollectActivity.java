/*
 * Shows the current user's collected experts as a paged list with pull-to-refresh, load-more on
 * scroll and an empty or error layout. A single shared Runnable fetches one page on a background
 * thread and reports the outcome to a Handler, which updates the adapter and status views on the
 * UI thread. mPage and mResultSize are shared by those threads. The retry button, a pull-down and
 * the broadcast each reset mPage to 1 before starting the Runnable again, while scrolling to the
 * end continues from the current page.
 */
package com.zenlevio.ivd.activity.my;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.net.mode.PageBean;
import com.lornenia.rms.net.transitory.link.action.base.ExpertAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.activity.consultation.ExpertsDetailsActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CircleImageView;
import com.zenlevio.ivd.component.EmptyDataLayout;
import com.zenlevio.ivd.component.ImageGet;
import com.zenlevio.ivd.component.ptr.PtrClassicFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrDefaultHandler;
import com.zenlevio.ivd.component.ptr.PtrFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrHandler;
import com.zenlevio.ivd.entity.base.Expert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ExpertCollectActivity extends TopActivity {
	/**
	 * Set in onDestroy so that results arriving after the screen is gone are ignored by the
	 * handler.
	 */
	private boolean mDestroy;
	private EmptyDataLayout mEmptyLayout;

	/**
	 * Next page to request; it is 1-based and advances by one for each request actually sent.
	 */
	private int mPage = 1;
	private Runnable mRunnable;
	/**
	 * Total number of results reported by the last successful page, used to decide whether more
	 * pages exist.
	 */
	private int mResultSize;
	private ListView mListView;
	private ExpertCollectAdapter mAdapter;
	/**
	 * One inflated view serves as the list header during the first load and as the footer while a
	 * later page loads.
	 */
	private View loadingView;
	private PtrClassicFrameLayout mPtrClassicFrameLayout;
	private int VisibleLastIndex = 0;
	private MyBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_collect);
		// The receiver restarts the list from page 1 whenever the custom action is broadcast.
		if (receiver == null) {
			receiver = new MyBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.android.broadcast.myreceiver.action");
			registerReceiver(receiver, filter);
		}
		loadingView = getLayoutInflater().inflate(R.layout.list_loading_view,
				null);
		initTopbar("专家收藏");
		initView();
		// The empty layout shows its loading state until the first handler message hides it or
		// replaces it with an empty or error state.
		mEmptyLayout.showLoading();
		initData();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		// Runs on the UI thread; every message first removes the loading header or footer and ends
		// any pull-to-refresh animation.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!mDestroy) {
					mListView.removeHeaderView(loadingView);
					mListView.removeFooterView(loadingView);
					mPtrClassicFrameLayout.refreshComplete();
					// Each request schedules a delayed TIME_OUT, and a real result cancels it here
					// so no timeout toast follows a finished load.
					if (msg.what != ThreadState.TIME_OUT)
						removeMessages(ThreadState.TIME_OUT);
					switch (msg.what) {
					case ThreadState.SUCCESS:// 获取数据成功
						mEmptyLayout.hide();
						@SuppressWarnings("unchecked")
						PageBean<Expert> pageBean = (PageBean<Expert>) msg.obj;
						// Page 1 (arg1) replaces the rows, so a page that was still loading when the
						// list restarted is not left ahead of it.
						if (msg.arg1 == 1) {
							mAdapter.removeAll();
						}
						mAdapter.addAll(pageBean.getContent());
						// A successful response whose result size is 0 still shows the empty
						// state, even though the rows were just set.
						if (mResultSize == 0) {
							mEmptyLayout.showEmpty();
						}
						break;
					case ThreadState.TIME_OUT:
						showToast("网络超时，请重试！");
						// After the first request mPage is 2, so failures on the first page
						// replace the screen with an error, while later pages only toast, leaving
						// the loaded rows visible. For example, a timeout on page 3 leaves mPage
						// at 4, so only the toast appears.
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

					case ThreadState.ERROR:
						showToast("获取数据失败，请重试！");
						if (mPage <= 2) {
							mEmptyLayout.showError("获取数据失败，请重试！");
						}
						break;

					}
				}
			};
		};
		mRunnable = new Runnable() {

			@Override
			public synchronized void run() {
				try {
					// Armed before the network call. If no result arrives within 20 seconds, the
					// handler receives TIME_OUT and shows the timeout message.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20 * 1000);
					String userid = MyApplication.getInstance()
							.getCurrentUserId();
					ExpertAction action = new ExpertAction();
					// This skips the request when the rows already cover the total. For example,
					// with mResultSize 10, 10 rows loaded and mPage 2, it reports NULL instead of
					// fetching page 2.
					if (mPage != 1
							&& mResultSize <= mAdapter.getCount()) {
						handler.sendEmptyMessage(ThreadState.NULL);
						return;
					}
					// Page number is consumed even if the call throws, so a retry asks for the
					// next page unless mPage is reset. Loads run one at a time.
					int page = mPage++;
					PageBean<Expert> pageBean = action.getCollectExpert(
							userid, page);
					if (pageBean != null) {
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
		// Starts the first page load as soon as the views are ready.
		new Thread(mRunnable).start();
	}

	private void initView() {
		mEmptyLayout = (EmptyDataLayout) findViewById(R.id.emptyLayout);
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// postDelayed runs the reset on the UI thread after 150 ms. Clearing mResultSize
				// as well lets the page-1 request proceed as a fresh load.
				mEmptyLayout.showLoading();
				mPtrClassicFrameLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPage = 1;
						mResultSize = 0;
						new Thread(mRunnable).start();
					}
				}, 150);

			}
		};
		mEmptyLayout.setErrorButtonClickListener(onClickListener);
		mEmptyLayout.setEmptyButtonClickListener(onClickListener);
		mListView = (ListView) findViewById(R.id.lv_expert_collect);
		mPtrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_expert_collect_listview);
		mAdapter = new ExpertCollectAdapter(this);
		// The header is added before setAdapter so the loading row shows at the top of the empty
		// list until the first result removes it.
		mListView.addHeaderView(loadingView, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// This only acts when scrolling stops with the last row, header or footer
					// included, fully reached.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// getCount includes header and footer rows, so this compares the total
						// against loaded rows plus those views. A footer still there means a
						// load is already under way.
						if (mResultSize > mListView.getCount()
								&& mListView.getFooterViewsCount() == 0) {
							mListView.addFooterView(loadingView, null, false);
							// This waits 2 seconds on a separate thread and then calls run()
							// directly on that thread, so the footer stays visible at least that
							// long.
							new Thread() {
								public void run() {
									try {
										Thread.sleep(2000);
										mRunnable.run();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								};
							}.start();

						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		mPtrClassicFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-down always restarts from page 1 and clears the current rows before the
				// reload finishes.
				mPage = 1;
				mAdapter.removeAll();
				new Thread(mRunnable).start();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// The default check allows a refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// The flag is set before tearing down so that handler messages still queued are skipped.
		mDestroy = true;
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Holds the rows in load order; getItem and getItemId both use the row's position in this
	 * list.
	 */
	class ExpertCollectAdapter extends BaseAdapter {
		private Context mContext;
		private List<Expert> list = new ArrayList<Expert>();

		class ViewHolder {
			TextView expertNameTv;
			TextView expertProfessionalTv;
			TextView expertHospitalTv;
			TextView expertSubjectTv;
			CircleImageView expertPhotoCiv;
		}

		public ExpertCollectAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in the view's tag instead of looking up
			// the child views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.expert_collect_item, null);
				viewHolder = new ViewHolder();
				viewHolder.expertNameTv = (TextView) convertView
						.findViewById(R.id.tv_expert_collect_item_name);
				viewHolder.expertProfessionalTv = (TextView) convertView
						.findViewById(R.id.tv_expert_collect_item_position);

				viewHolder.expertHospitalTv = (TextView) convertView
						.findViewById(R.id.tv_expert_collect_item_hospital);
				viewHolder.expertSubjectTv = (TextView) convertView
						.findViewById(R.id.tv_expert_collect_item_subject);
				viewHolder.expertPhotoCiv = (CircleImageView) convertView
						.findViewById(R.id.civ_expert_collect_item_photo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder holder = viewHolder;
			final Expert expert = list.get(position);
			holder.expertNameTv.setText(expert.getName());
			holder.expertProfessionalTv.setText(expert.getQualification()
					.getName());
			// The route name is split on "/": the first segment is shown as the hospital and the
			// last as the subject. "A/B/C" gives A and C, and a name with no slash shows the same
			// text in both.
			String names[] = expert.getOrgan().getRouteName().split("/");
			holder.expertHospitalTv.setText(names[0]);
			holder.expertSubjectTv.setText(names[names.length - 1]);
			// The photo is fetched asynchronously by expert id, and the callback sets the bitmap
			// on the holder captured for this row.
			ImageGet.getInstance().getImage(expert.getId(), "PersonAction",
					null, new ImageGet.OnImageGetListener() {
						@Override
						public void onImageGet(Bitmap bitmap, String url) {
							holder.expertPhotoCiv.setImageBitmap(bitmap);
						}
					});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ExpertsDetailsActivity.class);
					// The details screen receives the expert object itself plus an empty "flag"
					// extra.
					intent.putExtra("flag", "");
					intent.putExtra("expert", expert);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Appends a page after the existing rows and refreshes the list; the handler clears the
		 * rows first only for page 1.
		 */
		public void addAll(List<Expert> experts) {
			list.addAll(experts);
			notifyDataSetChanged();
		}

		public void removeAll() {
			list.clear();
			notifyDataSetChanged();
		}
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Restarts the list exactly as a pull-down does: page 1, empty rows, then a new
			// background load.
			mPage = 1;
			mAdapter.removeAll();
			new Thread(mRunnable).start();
		}
	}
}
