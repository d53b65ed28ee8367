/*
 * Shows the current user's registration (appointment) records in a sticky-header list, loaded one
 * page at a time on a background thread. A shared Runnable fetches a page through BespeakAction
 * and posts the result to a main-thread Handler. The Handler either replaces the rows (page 1) or
 * appends them (later pages), and it also ends the pull-to-refresh state and removes the loading
 * footer. Pull-to-refresh resets the page counter to 1, and scrolling to the end starts the next
 * page while the server total is larger than the row count. Sticky EventBus events received while
 * the screen is started show the outcome of a payment begun from a row.
 */
package com.zenlevio.ivd.activity.guahao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lornenia.net.mode.PageBean;
import com.lornenia.rms.net.transitory.link.action.peak.BespeakAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.activity.chatting.common.utils.ToastUtil;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.MessageEvent;
import com.zenlevio.ivd.component.ptr.PtrClassicFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrDefaultHandler;
import com.zenlevio.ivd.component.ptr.PtrFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrHandler;
import com.zenlevio.ivd.component.stickylistheaders.StickyListHeadersListView;
import com.zenlevio.ivd.entity.peak.Bespeak;
import com.orhanobut.logger.Logger;

import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuaHaoRecordsAcitivity extends TopActivity {

    private StickyListHeadersListView listView;
    private GuaHaoRecordsAdapter mAdapter;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Footer row shown while a page loads, and also used in removeHeaderView calls; it is inflated
     * once and re-added as needed.
     */
    private View loadingView;
    // 当前显示第几页
    private int mPage = 1;
    // 服务器查询结果总条数
    private int mResultSize = 0;
    /**
     * A single instance is reused for every load, so its synchronized run lets only one page fetch
     * run at a time.
     */
    private Runnable mRunnable;
    //Activity销毁后handler中的内容不能执行
    private boolean mDestroy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_records);
        initTopbar("挂号记录");
        setIsOpenLock(true);
        loadingView = getLayoutInflater().inflate(R.layout.list_loading_view, null);
        initView();
        mAdapter = new GuaHaoRecordsAdapter(this);
        // Added before setAdapter so the footer shows during the first load, which initView has
        // already started.
        listView.addFooterView(loadingView, null, false);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means payment results are handled
        // only while the screen is visible. Because the subscription is sticky, an event posted
        // while the screen was stopped is delivered on the next onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPayStateCallback(MessageEvent messageEvent) {
        Logger.d("onPayStateCallback:" + messageEvent.getEventType());
        //移除需要处理的事件
        EventBus.getDefault().removeAllStickyEvents();
        switch (messageEvent.getEventType()) {
            case PAY_SUCCESS:
                ToastUtil.showMessage("支付成功，结果会有延迟，请稍后刷新页面查看", 1);
                break;
            case PAY_BACK_CANCEL:
                ToastUtil.showMessage("取消支付");
                break;
        }

    }

    private void initView() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("MobileRemoteMedical-AWD",
                MODE_PRIVATE);
        // Read once here and captured by the Runnable. When the value is "Expert", no page is
        // requested at all.
        final String userType = sharedPreferences.getString("type", "");
        listView = (StickyListHeadersListView) findViewById(R.id.medical_records_reservation_expert);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.medical_records_refresh_layout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull to refresh restarts at the first page. The handler sees page 1 come back
                // and clears the old rows before adding new ones.
                mPage = 1;
                new Thread(mRunnable).start();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GuaHaoRecordsAcitivity.this, DetailGuaHaoActivity.class);
                // The adapter's position maps straight to its list, so the id is that of the
                // record at this row.
                intent.putExtra("id", mAdapter.getObjId(position));
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == mAdapter.getCount() - 1) {
                        // 如果服务器数据未加载完毕，再次加载
                        if (mResultSize > mAdapter.getCount()) {
                            // Removed first so the footer is never added twice; not selectable,
                            // as in onCreate, so a tap on it never reaches the item click handler.
                            listView.removeFooterView(loadingView);
                            // Worked case: with 25 records on the server and 10 shown, 25 > 10, so
                            // the next page is requested.
                            listView.addFooterView(loadingView, null, false);
                            new Thread(mRunnable).start();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        // 消息：1000 成功，6006 超时，6010、-1 失败
        final Handler handler = new Handler() {

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // Messages can arrive after the Activity is gone, for example a fetch finishing or
                // the 40 s timeout firing; touching views then is skipped.
                if (mDestroy) {
                    return;
                }
                //Page_list有两种状态，在Head中，或者在Foot中
                listView.removeFooterView(loadingView);
                // Ends the pull to refresh indicator on every outcome, and even when the load was
                // started by scrolling or on first open.
                refreshLayout.refreshComplete();
                switch (msg.what) {
                    case ThreadState.SUCCESS:
                        // Cancels the pending timeout posted by the Runnable, so a reply that
                        // arrives in time shows no timeout toast.
                        removeMessages(ThreadState.TIME_OUT);
                        // arg1 is the page this reply fetched. Page 1 comes on the first load or a
                        // refresh, and in that case the new data replaces the old instead of being
                        // appended.
                        if (msg.arg1 == 1) {
                            listView.removeHeaderView(loadingView);
                            mAdapter.removeAll();
                        } else {
                            listView.removeFooterView(loadingView);
                        }
                        // pageBean is null when the user type is "Expert". Then arg1 is 0, no rows
                        // are cleared and none are added, so the list stays as it was.
                        PageBean<Bespeak> pageBean = (PageBean<Bespeak>) msg.obj;
                        if (pageBean != null) {
                            // The server total is stored on every reply. The scroll listener
                            // compares it with the row count to decide whether more pages exist.
                            mResultSize = pageBean.getResultSize();
                            mAdapter.addAll(pageBean.getContent());
                        }
                        break;
                    case ThreadState.TIME_OUT:
                        // The timeout only shows a toast and does not stop the worker. A reply
                        // that comes later is still handled as SUCCESS.
                        showToast("网络超时，请重试！");
                        break;
                    case ThreadState.NET_ERROR:
                    case ThreadState.ERROR:
                        removeMessages(ThreadState.TIME_OUT);
                        showToast("获取数据失败，请重试！");
                        break;
                }
            }

        };
        mRunnable = new Runnable() {

            @Override
            public synchronized void run() {
                try {
                    // 40 秒后提示超时
                    handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 40000L);
                    MyApplication.getInstance().getCurrentUserId();
                    PageBean<Bespeak> pageBean = null;
                    int page = 0;
                    BespeakAction dao = new BespeakAction();

                    // Worked case: with mPage at 1, page 1 is requested and mPage becomes 2, so
                    // the next scroll load asks for page 2.
                    if (!"Expert".equals(userType)){
                        // mPage is read and increased on the worker thread, one load at a time,
                        // while refresh resets it on the UI thread; the page taken goes back in
                        // arg1.
                        pageBean = dao.getPageBean(page = mPage++);
                    }
                    // page is still 0 when no fetch was made, and the handler treats that like a
                    // later page rather than a refresh.
                    handler.obtainMessage(ThreadState.SUCCESS, page, 0, pageBean).sendToTarget();
                } catch (ExecutionException e) {
                    // ExecutionException is reported as a network error; any other exception
                    // becomes a generic error. Both show the same toast.
                    handler.sendEmptyMessage(ThreadState.NET_ERROR);
                } catch (Exception e) {
                    handler.sendEmptyMessage(ThreadState.ERROR);
                }
            }
        };
        // Starts the first load as soon as the view is set up, with mPage at 1.
        new Thread(mRunnable).start();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that any handler message processed afterwards returns
        // early.
        mDestroy = true;
        super.onDestroy();
    }

    private void showToast(String text) {
        // Shown with the long duration so error and timeout notices stay visible longer.
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

}
