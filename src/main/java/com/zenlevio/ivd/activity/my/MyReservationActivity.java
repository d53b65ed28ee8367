/*
 * Shows the current user's reservations as a paged list with sticky headers. The list reloads from
 * the first page on pull-to-refresh or after a payment-success event, and appends the next page
 * when the user scrolls to its end. One shared Runnable fetches a page on a background thread and
 * posts the result to a main-thread Handler. That Handler hides the loading footer, ends the
 * refresh, and either replaces or extends the adapter's rows. The Handler and the scroll listener
 * share mPage, mResultSize and mDestroy, and the task itself advances mPage.
 */
package com.zenlevio.ivd.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.lornenia.net.mode.PageBean;
import com.lornenia.rms.net.transitory.link.action.reservation.ReservationAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.MessageEvent;
import com.zenlevio.ivd.component.ptr.PtrClassicFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrDefaultHandler;
import com.zenlevio.ivd.component.ptr.PtrFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrHandler;
import com.zenlevio.ivd.component.stickylistheaders.StickyListHeadersListView;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.reservation.Reservation;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyReservationActivity extends TopActivity {
    /**
     * 预约支付
     */
    public static final int RESERVATION_PAY = 1007;
    /**
     * Pull-to-refresh container; its handler restarts loading, and refreshComplete is called on
     * every reply from the load task.
     */
    private PtrClassicFrameLayout refreshLayout;

    /**
     * 主功能区域ListView
     */
    private StickyListHeadersListView listView;
    /**
     * ListView数据适配器
     */
    private MyReservationListViewAdapter mAdapter;

    /**
     * 页码
     */
    private int mPage = 1;

    /**
     * 数据总长度 为 0时 判断为没有数据
     */
    private int mResultSize = 0;

    /*列表加载视图*/
    private View loadingView;
    /**
     * The single load task, built in initView and started by the first load, by refresh and by
     * scroll-to-end. Its run method is synchronized on this one instance, so overlapping starts
     * wait for each other instead of interleaving their use of mPage.
     */
    private Runnable mRunnable;
    /**
     * Set in onDestroy so the Handler drops replies that arrive after the activity is gone,
     * instead of touching its views.
     */
    private boolean mDestroy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreservation_activity);
        setIsOpenLock(true);
        loadingView = getLayoutInflater().inflate(R.layout.list_loading_view,
                null);
        initView();
        // initView has already started the first load, but its reply is handled on the main
        // thread, which is busy until onCreate returns, so mAdapter is assigned before any reply
        // is processed.
        mAdapter = new MyReservationListViewAdapter(this);
        //默认显示loadingView
        listView.addFooterView(loadingView, null, false);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration runs only between onStart and onStop. Because the subscriber is sticky, a
        // PAY_SUCCESS posted while the screen was stopped is delivered at the next registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        // Clears every sticky event, not just this one, so the same payment success does not
        // trigger another refresh at the next onStart.
        EventBus.getDefault().removeAllStickyEvents();
        if (event.getEventType() == MessageEvent.EventType.PAY_SUCCESS) {
            // autoRefresh runs onRefreshBegin, which resets to page 1 and replaces the whole list.
            refreshLayout.autoRefresh();
        }
    }

    private void initView() {
        initTopbar("我的预约");
        listView = (StickyListHeadersListView) findViewById(R.id.slhl_reservation_expert);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts from page 1. The task sends the page it fetched with its reply,
                // so a reply for page 1 means the first page came back.
                mPage = 1;
                new Thread(mRunnable).start();
            }

            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling has stopped on the last row and the server
                // reported more rows than are held. Example: 25 total, 10 loaded, last visible
                // index 9 starts the page-2 load; with 25 of 25 loaded nothing happens.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == mAdapter.getCount() - 1
                        && mResultSize > mAdapter.getCount()) {
                    // The footer shows loading while the next page is fetched; the Handler removes
                    // it when any reply arrives.
                    listView.addFooterView(loadingView, null, false);
                    new Thread(mRunnable).start();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // Replies can outlive the activity because the worker thread keeps running after
                // it is destroyed.
                if (mDestroy) {
                    return;
                }
                // Every reply removes the footer and ends the refresh, so the loading view
                // disappears on success, failure or timeout alike.
                listView.removeFooterView(loadingView);
                refreshLayout.refreshComplete();
                switch (msg.what) {
                    case ThreadState.SUCCESS:
                        // A reply arrived in time, so the pending timeout toast is cancelled.
                        removeMessages(ThreadState.TIME_OUT);
                        // Page 1 (arg1) was just fetched, so old rows are dropped before the
                        // fresh ones are added.
                        if (msg.arg1 == 1) {
                            listView.removeHeaderView(loadingView);
                            mAdapter.removeAll();
                        } else {
                            listView.removeFooterView(loadingView);
                        }
                        // results[0] is a PageBean with the total size and this page's
                        // reservations; results[1] holds one expert list per reservation, in the
                        // same order.
                        Object[] results = (Object[]) msg.obj;
                        if (results[0] != null) {
                            // The total from each reply drives the load-more check in the scroll
                            // listener.
                            mResultSize = ((PageBean) results[0])
                                    .getResultSize();
                            List<Reservation> list = (List<Reservation>) ((PageBean) results[0])
                                    .getContent();
                            List<List<Expert>> expertLists = (List<List<Expert>>) results[1];
                            mAdapter.addAll(list, expertLists);
                        }
                        break;
                    case ThreadState.NET_ERROR:
                    case ThreadState.ERROR:
                        // Errors also cancel the timeout so only one toast appears per failed
                        // load.
                        removeMessages(ThreadState.TIME_OUT);
                        showToast("获取数据失败，请重试！");
                        break;
                    case ThreadState.TIME_OUT:
                        showToast("网络超时，请重试！");
                        break;
                }
            }
        };

        mRunnable = new Runnable() {
            public synchronized void run() {
                try {
                    // The timeout is queued before the blocking request; if no SUCCESS or error
                    // reply removes it within 40000 ms (40 s), the Handler shows the timeout
                    // toast.
                    handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 40000);
                    // The query is a Reservation whose only field set is the proposer, carrying
                    // the current user's id.
                    String userid = MyApplication.getInstance().getCurrentUserId();
                    Reservation reservation = new Reservation();
                    Person proposer = new Person();
                    proposer.setId(userid);
                    reservation.setProposer(proposer);
                    ReservationAction action = new ReservationAction();
                    // mPage++ hands the current page to the request and moves to the next one for
                    // the following load; loads run one at a time and the page goes with the reply.
                    int page = mPage++;
                    Object[] results = action.getPageBean(reservation, page);
                    Message msg = handler.obtainMessage(ThreadState.SUCCESS, page, 0, results);
                    msg.sendToTarget();
                } catch (ExecutionException e) {
                    // ExecutionException is reported as NET_ERROR and any other exception as
                    // ERROR; the Handler treats both the same way.
                    handler.sendEmptyMessage(ThreadState.NET_ERROR);
                } catch (Exception e) {
                    handler.sendEmptyMessage(ThreadState.ERROR);
                }
            }
        };
        // First load, for page 1, started as soon as the views are wired.
        new Thread(mRunnable).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Set before the superclass teardown so that any later Handler message returns early.
        mDestroy = true;
        super.onDestroy();
    }
}
