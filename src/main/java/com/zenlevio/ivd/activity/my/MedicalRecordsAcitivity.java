/*
 * Shows a paged, pull-to-refresh list of consultation records for the current user, grouped under
 * date headers by MedicalRecordsAdapter. One Runnable, mRunnable, does every fetch on a background
 * thread. It reads mPage and then advances it, queries ReservationAction as a patient or as an
 * expert depending on the stored user type, and posts the result or an error code to a main-thread
 * Handler. The Handler clears the loading footer and the refresh indicator, replaces the adapter's
 * rows for page 1 or appends them for later pages, and switches the EmptyDataLayout between
 * content, empty and error. Pull-to-refresh and the retry buttons reset mPage to 1 and mResultSize
 * to 0 before starting the Runnable, and scrolling to the end starts it again for the next page.
 */
package com.zenlevio.ivd.activity.my;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.zenlevio.ivd.entity.base.Patient;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.reservation.ExpertConsultation;
import com.zenlevio.ivd.entity.reservation.TeleConsultation;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class MedicalRecordsAcitivity extends TopActivity implements OnClickListener {

	private StickyListHeadersListView listView;
	private MedicalRecordsAdapter mAdapter;
	private PtrClassicFrameLayout refreshLayout;
	private EmptyDataLayout mEmptyLayout;
	private View loadingView;
	private Runnable mRunnable;
	/**
	 * Next page number to request. mRunnable reads it and post-increments it, so after a fetch of
	 * page 1 it holds 2; this is why the error branches test mPage <= 2 to detect a failed first
	 * page.
	 */
	private int mPage = 1;
	/**
	 * Set in onDestroy so the Handler ignores replies that arrive after the activity is gone.
	 */
	private boolean mDestroy;
	private String mDescription;
	private String mFlag;
	private String mTitle;
	/**
	 * Total result count from the last successful PageBean. The scroll listener loads more only
	 * while this exceeds the adapter's row count, and a value of 0 after a success shows the empty
	 * view.
	 */
	private int mResultSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_records);
        mTitle = getIntent().getStringExtra("title");
		mFlag = getIntent().getStringExtra("flag");
		mDescription = getIntent().getStringExtra("description");
		// With no title extra, experts get the waiting title when flag is "consultation" and the
		// record title otherwise. Every other user type gets the visit-record title.
		if (mTitle == null) {
			if (Expert.class.getSimpleName().equals(MyApplication.getInstance().getCurrentType())) {
				if ("consultation".equals(mFlag)) {
					mTitle = "等待会诊";
				} else {
					mTitle = "会诊记录";
				}
			} else {
				mTitle = "就诊记录";
			}
		}
		// A description extra adds a top-right warn icon; onClick shows the description in an
		// alert when it is tapped.
		if (mDescription != null) {
			initTopbar(mTitle, this, R.drawable.warn);
		} else {
			initTopbar(mTitle);
		}
		setIsOpenLock(true);

        loadingView = this.getLayoutInflater().inflate(R.layout.list_loading_view, null);
        initView();
        mAdapter = new MedicalRecordsAdapter(this);
		// The footer is added as a non-selectable loading row. The Handler removes it on every
		// reply.
		listView.addFooterView(loadingView, null, false);
        listView.setAdapter(mAdapter);
		// The loading state stays until the first reply from the fetch started at the end of
		// initView.
		mEmptyLayout.showLoading();
	}
	
	private void initView() {
		mEmptyLayout = (EmptyDataLayout) findViewById(R.id.emptyLayout);
		// Shared by the error and empty buttons: it shows loading, then after 150 ms restarts from
		// page 1 the same way a pull-to-refresh does.
		OnClickListener retryListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmptyLayout.showLoading();
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage = 1;
						mResultSize = 0;
						new Thread(mRunnable).start();
					}
				}, 150);
			}
		};

		mEmptyLayout.setErrorButtonClickListener(retryListener);
		mEmptyLayout.setEmptyButtonClickListener(retryListener);

		// WebView
		WebView webView = (WebView) findViewById(R.id.my_report_webview);
		webView.loadUrl(ClientAction.getWebViewSessionUrl());
		
		//取用户类型
		SharedPreferences sharedPreferences = getSharedPreferences("MobileRemoteMedical-AWD", MODE_PRIVATE);
		// The stored user type is read once here and captured by mRunnable. The Runnable queries
		// as an expert only when it equals "Expert", and as a patient for anything else, including
		// the empty default.
		final String userType = sharedPreferences.getString("type", "");
		
        listView = (StickyListHeadersListView) findViewById(R.id.medical_records_reservation_expert);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.medical_records_refresh_layout);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				mPage = 1;
				mResultSize = 0;
				new Thread(mRunnable).start();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops with the last adapter row visible
				// and the server total exceeds the rows held, e.g. 10 rows of 25. The footer is
				// removed and added again so that it appears only once.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() ==  mAdapter.getCount() - 1
						&& mResultSize > mAdapter.getCount()) {
					listView.removeFooterView(loadingView);
					listView.addFooterView(loadingView);
					new Thread() {
						@Override
						public void run() {
							try {
								// The 2-second pause keeps the loading footer visible before the
								// request. run() is called directly on this thread, and because it
								// is synchronized it takes turns with any other fetch.
								Thread.sleep(2000);
								mRunnable.run();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Created on the main thread inside initView, so handleMessage runs there. Each reply
		// removes the pending TIME_OUT message so that a timeout does not follow a reply that
		// already arrived.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!mDestroy) {
	                listView.removeFooterView(loadingView);
	                refreshLayout.refreshComplete();
	                switch (msg.what) {
	                case ThreadState.SUCCESS:
	                	this.removeMessages(ThreadState.TIME_OUT);
	                	mEmptyLayout.hide();
	                	// arg1 carries the page number the Runnable fetched. Page 1 replaces all
	                	// rows (a refresh), and later pages append.
	                	if (msg.arg1 == 1) {
	                		listView.removeHeaderView(loadingView);
	                		mAdapter.removeAll();
	                	} else {
	                		listView.removeFooterView(loadingView);
	                	}
	                	// Index 0 holds the PageBean and index 1 holds the matching per-record
	                	// expert lists, which the adapter keeps aligned by position.
	                	Object[] object = (Object[]) msg.obj;
	                	if (object[0] != null) {
							PageBean page = (PageBean) object[0];
							mResultSize = page.getResultSize();
				            List<TeleConsultation> list = page.getContent();
							@SuppressWarnings("unchecked")
                            final List<List<Expert>> expertList = (List<List<Expert>>) object[1];
							mAdapter.addAll(list, expertList);
					    }
	                	if(mResultSize == 0){
	                		mEmptyLayout.showEmpty();
	                	}
	    				break;
	    			case ThreadState.TIME_OUT:
	                case ThreadState.NET_ERROR:
	                	this.removeMessages(ThreadState.TIME_OUT);
	                	showToast("网络超时，请重试！");
	                	// A failed fetch of page 1 leaves mPage at 2, so the full-screen error
	                	// appears only when the first page failed. Failures on later pages show
	                	// just the toast.
	                	if (mPage <= 2) {
	                		mEmptyLayout.showError("网络超时，请重试！");
	    				}
						break;
	    			case ThreadState.ERROR:
	                	this.removeMessages(ThreadState.TIME_OUT);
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
					// Arms a 60-second timeout message. If no reply removes it first, the Handler
					// shows the timeout error.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 60000);
					//一次只取一页，页码随结果带回
					int page = mPage++;
					String userId = MyApplication.getInstance().getCurrentUserId();
					ReservationAction action = new ReservationAction();
					Object[] obj;
					if (!"Expert".equals(userType)) {
						TeleConsultation teleConsultation = new TeleConsultation();
						Patient patient = new Patient();
						patient.setId(userId);
						teleConsultation.setPatient(patient);
						// A null flag or "all" leaves the state condition unset. Otherwise flag
						// may hold several states separated by "|"; for example "finish|archive"
						// becomes two appState conditions joined by " or ".
						if (mFlag != null && !"all".equals(mFlag)) {
							String[] arr = mFlag.split("\\|");
							if (arr != null && arr.length > 0) {
								//拼接状态条件，作为查询条件的一部分交给服务端（值中的单引号双写转义）
								StringBuilder appStateSql = new StringBuilder();
								for (String state : arr) {
									if (appStateSql.length() > 0) {
										appStateSql.append(" or ");
									}
									appStateSql.append("appState = '").append(state.replace("'", "''")).append("'");
								}
								teleConsultation.setAppState("noexist' or ((" + appStateSql + ") and patient.id = '" + userId + "') or appState like 'noexist");
							}
						}
						obj = action.getConPageBean(teleConsultation, page);
					} else {
						ExpertConsultation expertConsultation = new ExpertConsultation();
						Person expert = new Person();
						expert.setId(userId);
						expertConsultation.setExpert(expert);
						// For experts, flag "consultation" limits results to that state, "all"
						// sets the condition below, and any other flag sends no application
						// filter.
						if ("consultation".equals(mFlag)) {
							TeleConsultation teleConsultation = new TeleConsultation();
							teleConsultation.setAppState("consultation");
							expertConsultation.setApplication(teleConsultation);
						} else if ("all".equals(mFlag)) {
							TeleConsultation teleConsultation = new TeleConsultation();
							teleConsultation.setAppState("e' or ec.application.appState != '1");
							expertConsultation.setApplication(teleConsultation);
						}
						obj = action.getExpertConPageBean(expertConsultation, page);
					}
			        handler.obtainMessage(ThreadState.SUCCESS, page, 0, obj).sendToTarget();
			    } catch (ExecutionException e) {
			        handler.sendEmptyMessage(ThreadState.NET_ERROR); 
			    } catch (Exception e) {
			        handler.sendEmptyMessage(ThreadState.ERROR);
			    }
			}
		};
		// Loads the first page once the views are built.
		new Thread(mRunnable).start();
	}
	
	@Override
	protected void onDestroy() {
		// The flag is set before super.onDestroy so that the Handler drops replies posted
		// afterwards.
		mDestroy = true;
		super.onDestroy();
	}

	private void showToast(String txt) {
		Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the top-right icon is handled. It exists only when a description extra was given.
		case R.id.top_right:
			super.showAlertView(mTitle, mDescription, null);
			break;
		}
	}

}
