/*
 * Shows a paged course list with a banner header, pull-to-refresh and load-more, and opens a
 * course once it knows whether the user has bought it. One runnable fetches the page numbered by
 * mPage on a background thread and posts the result to a main-thread handler. That handler
 * rebuilds the adapter from two lists that grow across pages, so courses that pass
 * UtilsAssist.judgeDate stay grouped ahead of the rest. Refresh resets mPage and both lists before
 * rerunning that runnable, and scrolling to the end reruns it for the next page. Item clicks run a
 * separate pay-state request, whose handler picks the view screen or the pay screen.
 */
package com.zenlevio.ivd.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lornenia.net.mode.PageBean;
import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.course_M.McourseManageAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.LoginActivity;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.UtilsAssist;
import com.zenlevio.ivd.component.ptr.PtrClassicFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrDefaultHandler;
import com.zenlevio.ivd.component.ptr.PtrFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrHandler;
import com.zenlevio.ivd.component.stickylistheaders.StickyListHeadersListView;
import com.zenlevio.ivd.entity.course.CourseStylla;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class CourseListActivity extends TopActivity {

    /**
     * Set in onDestroy; both handlers check it first, so replies that arrive after destruction
     * touch no views.
     */
    private boolean mDestroy;
    /**
     * Shared page loader for the first load, refresh and load-more; it is assigned at the end of
     * initView.
     */
    private Runnable mRunnable;

    private StickyListHeadersListView mListView;
    private CourseListAdapter mAdapter;
    private PtrClassicFrameLayout mRefreshLayout;
    /**
     * Next page to request; the loader reads and increments it on its background thread, so it is
     * 2 once page 1 has been requested.
     */
    private int mPage = 1;
    private View mLoadingView;
    /**
     * Size reported by the last page reply; load-more fires only while this exceeds the adapter's
     * row count.
     */
    private int mResultSize = 0;
    /**
     * Courses that pass UtilsAssist.judgeDate, kept across pages so that their count gives the
     * insert point in expertList.
     */
    private List<CourseStylla> recentList = new ArrayList<CourseStylla>();
    /**
     * Holds every loaded course in display order, recent ones first and then the rest; the adapter
     * is refilled from it after each page.
     */
    private List<CourseStylla> expertList = new ArrayList<CourseStylla>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreservation_activity);
        // Inflated once, then added and removed as a footer around each fetch.
        mLoadingView = getLayoutInflater().inflate(R.layout.list_loading_view, null);
        // initView starts the first page fetch, but its reply is handled on the main thread only
        // after onCreate returns, by which time the adapter below is set.
        initView();
        mAdapter = new CourseListAdapter(this);
        // Added before setAdapter so the list shows it during the first load; the page handler
        // removes it on any reply.
        mListView.addFooterView(mLoadingView, null, false);
        mListView.setAdapter(mAdapter);
    }

    private void initView() {
        initTopbar("专家讲堂");
        mListView = (StickyListHeadersListView) findViewById(R.id.slhl_reservation_expert);

        //设置headerview大图
        View headView = getLayoutInflater().inflate(R.layout.activity_course_list_item_image, null);
        ImageView imageView = (ImageView) headView.findViewById(R.id.headimage);
        String urlAddress = ClientAction.getWebHostName();
        // The banner is loaded from the web host's banner endpoint; as header view it takes list
        // position 0 and shifts every course position by one.
        ImageLoader.getInstance().displayImage(urlAddress + "/app!courseBannerImg", imageView);
        mListView.addHeaderView(headView);

        mRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset paging and drop both lists, so the reply rebuilds the list starting from
                // page 1.
                mPage = 1;
                recentList.clear();
                expertList.clear();
                new Thread(mRunnable).start();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        //加载更多
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The header takes position 0, so the last course row sits at position
                    // getCount(); with 10 courses, this holds when position 10 is the last one
                    // visible.
                    if (view.getLastVisiblePosition() == mAdapter.getCount()) {
                        // Fetch more only while the reported size is larger than what is shown;
                        // for example, 25 reported with 20 shown fetches the next page.
                        if (mResultSize > mAdapter.getCount()) {
                            mListView.addFooterView(mLoadingView, null, false);
                            new Thread(mRunnable).start();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        //跳转到课程明细
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Guests are sent to login instead of querying the pay state.
                if (!MyApplication.getInstance().getCurrentOnline()) {
                    startActivity(new Intent(CourseListActivity.this, LoginActivity.class));
                    return;
                }
                // Position counts the list header view at 0, so the course row is position - 1. It
                // is taken now, from the rows shown, so a refresh that empties the lists before the
                // reply arrives cannot change it.
                final CourseStylla course = (CourseStylla) mAdapter.getItem(position - 1);
                final CustomDialog dialog = new CustomDialog(CourseListActivity.this, R.style.MyDialog, R.layout.tip_wait_dialog);
                dialog.setText("请等待...");
                dialog.show();
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (mDestroy) {
                            return;
                        }
                        switch (msg.what) {
                            case 1000://获取数据成功
                                // Cancel the pending 40-second timeout so that it won't show a
                                // timeout toast later.
                                removeMessages(6006);
                                Response response = (Response) msg.obj;
                                if (response != null) {
                                    //处理点击跳转事件
                                    Gson gson = new Gson();
                                    // The course goes along as JSON under the extra "obj", which
                                    // CoursePayActivity parses back into a CourseStylla.
                                    String obj = gson.toJson(course);
                                    // The reply's object is read as a purchase flag: "1" opens the
                                    // player, "0" opens payment, and anything else is shown as a
                                    // failure.
                                    if (response.getObject().equals("1")) {
                                        //已经购买-跳转到播放页面
                                        Intent intent = new Intent(CourseListActivity.this, CourseViewActivity.class);
                                        intent.putExtra("obj", obj);
                                        startActivity(intent);
                                    } else if (response.getObject().equals("0")) {
                                        //没有购买-跳转到支付页面
                                        Intent intent = new Intent(CourseListActivity.this, CoursePayActivity.class);
                                        intent.putExtra("obj", obj);
                                        startActivity(intent);
                                    } else {
                                        //操作失败-提示消息
                                        showToast("操作失败，请重试！");
                                    }
                                } else {
                                    showToast("操作失败，请重试！");
                                }
                                break;
                            case 6010://执行出错
                            case -1://获取数据失败
                                removeMessages(6006);
                                showToast("获取数据失败，请重试！");
                                break;
                            case 6006://network timeout
                                // The timeout fires when no reply cancels it within 40 seconds; a
                                // reply that arrives later is still handled, so navigation can
                                // follow the timeout toast.
                                showToast("网络超时，请重试！");
                                break;
                            default:
                                break;
                        }
                        // Runs for every message, including 6006 and unhandled codes, so the wait
                        // dialog always closes.
                        dialog.dismiss();
                    }
                };
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Armed before the blocking call, so a request that never returns
                            // still closes the wait dialog after 40 seconds.
                            handler.sendEmptyMessageDelayed(6006, 40000L);
                            McourseManageAction courseManageAction = new McourseManageAction();
                            // Blocking network call, which is why it runs on this thread and not
                            // on the main thread.
                            Response response = courseManageAction.getCoursePayStates(course.getId(), MyApplication.getInstance().getCurrentUserId());
                            handler.obtainMessage(1000, response).sendToTarget();
                        } catch (ExecutionException e) {
                            // Handled as a failure: the timeout is cancelled and a message shown.
                            handler.sendEmptyMessage(6010);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(-1);
                        }
                    }
                });
                thread.start();
            }
        });

        // Created on the main thread, so page results posted from the loader thread are handled
        // there and may touch views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mDestroy) {
                    return;
                }
                // Every message takes the loading footer off and ends the pull-to-refresh, whether
                // it reports success, failure or a timeout.
                mListView.removeFooterView(mLoadingView);
                mRefreshLayout.refreshComplete();
                switch (msg.what) {
                    case ThreadState.SUCCESS://获取数据成功
                        removeMessages(ThreadState.TIME_OUT);
                        // The adapter is emptied and then refilled from expertList, which already
                        // holds every page so far, so each page reply redraws the whole list.
                        mAdapter.removeAll();
                        // mPage is 2 here just after page 1 loads, because the loader has already
                        // incremented it.
                        if (mPage == 2) {
                            mListView.removeHeaderView(mLoadingView);
                            mAdapter.removeAll();
                        } else {
                            mListView.removeFooterView(mLoadingView);
                        }
                        PageBean<CourseStylla> pageBean = (PageBean<CourseStylla>) msg.obj;
                        if (pageBean != null) {
                            // Stored for the load-more check in the scroll listener.
                            mResultSize = pageBean.getResultSize();
                            for (CourseStylla item : pageBean.getContent()) {
                                // Recent courses are inserted right after the earlier recent ones
                                // and the others are appended, which keeps the recent group first.
                                // Example: page [A recent, B other, C recent] gives recentList [A,
                                // C], and expertList goes [A], then [A, B], then [A, C, B].
                                if(UtilsAssist.judgeDate(item.getBeginDate(),item.getDuration())){
                                    recentList.add(item);
                                    expertList.add(recentList.size()-1,item);
                                }else {
                                    expertList.add(item);
                                }
                            }
                            // Sticky headers come from the adapter's getHeaderId, so ordering
                            // recent courses first gives each label one contiguous section.
                            mAdapter.addAll(expertList);
                        }
                        break;
                    case ThreadState.NET_ERROR://执行出错
                    case ThreadState.ERROR://获取数据失败
                        removeMessages(ThreadState.TIME_OUT);
                        showToast("获取数据失败，请重试！");
                        break;
                    case ThreadState.TIME_OUT://network timeout
                        showToast("网络超时，请重试！");
                        break;
                    default:
                        break;
                }
            }
        };

        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Armed before the call. SUCCESS, NET_ERROR and ERROR cancel it, and TIME_OUT
                    // only shows a toast, so a late reply still fills the list.
                    handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 40000L);
                    McourseManageAction courseManageAction = new McourseManageAction();
                    // mPage++ runs on this thread: the request uses the current page, and the next
                    // run asks for the following one.
                    PageBean<CourseStylla> pageBean = courseManageAction.getPageBean(mPage++);
                    handler.obtainMessage(ThreadState.SUCCESS, pageBean).sendToTarget();
                } catch (ExecutionException e) {
                    handler.sendEmptyMessage(ThreadState.NET_ERROR);
                } catch (Exception e) {
                    handler.sendEmptyMessage(ThreadState.ERROR);
                }
            }
        };
        // First load of page 1, started once the views, listeners and handler exist.
        new Thread(mRunnable).start();
    }

    @Override
    protected void onDestroy() {
        mDestroy = true;
        super.onDestroy();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
