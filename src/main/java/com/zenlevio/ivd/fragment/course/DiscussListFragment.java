/*
 * Shows the discussion thread of the course held by the hosting CourseViewActivity and posts new
 * comments to it. initView starts a background fetch through McourseManageAction, and a
 * main-thread Handler merges the result into the adapter. Pull-to-refresh and each successful post
 * rerun the same mRunnable, with mDate set to the newest entry's date. Broadcasts with the actions
 * text and send either fill the input box or submit their text through sendCourseDiscuss. The
 * dialog, mDate and mRunnable are shared by both paths, and mDestroy stops queued messages from
 * touching views after destruction.
 */
package com.zenlevio.ivd.fragment.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.rms.net.transitory.link.action.course_M.McourseManageAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.course.CourseViewActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.ptr.PtrClassicFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrDefaultHandler;
import com.zenlevio.ivd.component.ptr.PtrFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrHandler;
import com.zenlevio.ivd.entity.course.CourseDiscuss;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class DiscussListFragment extends Fragment{

    /**
     * Registered in initView and unregistered in onDestroy, both on the host activity.
     */
    private ReceiveBroadCast myReceiveBroadCast;
    private boolean mDestroy;
    private ListView mListView;
    private View mLoadingView;
    private MyAdapter mAdapter;
    private PtrClassicFrameLayout mRefreshLayout;
    CustomDialog mDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_discuss_list, null);
        initView(view);
        return view;
    }


    private void initView(View view){
        // One wait dialog serves both the list fetch and posting; whichever path shows it sets its
        // text first.
        mDialog = new CustomDialog(getActivity(), R.style.MyDialog, R.layout.tip_wait_dialog);
        mDialog.setText("加载中...");

        myReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("text");
        filter.addAction("send");
        // Only these two actions reach ReceiveBroadCast, which treats any action other than text
        // as send.
        getActivity().registerReceiver(myReceiveBroadCast,filter);

       mRefreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_layout);
       mRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The newest discussion sits at index 0, so its date is passed to
                // getCourseDiscusslist as mDate; an empty list sends an empty date.
                if (mAdapter.mList != null && mAdapter.mList.size() > 0){
                    mDate = mAdapter.mList.get(0).getDiscussDate();
                }else{
                    mDate = "";
                }

                new Thread(mRunnable).start();
            }
        });

        mLoadingView = getActivity().getLayoutInflater().inflate(R.layout.list_loading_view, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new MyAdapter(getActivity());
        //页脚加载更多
        mListView.addFooterView(mLoadingView, null, false);
        mListView.setAdapter(mAdapter);

        mDialog.show();

        // Created on the main thread, so handleMessage runs there and may update views. Every
        // message, whatever its code, removes the footer, ends the pull-to-refresh animation and
        // dismisses the dialog.
        Handler handler = new Handler() {
            @SuppressWarnings("unchecked")
            public void handleMessage(android.os.Message msg) {
                if (mDestroy) {
                    return;
                }
                mListView.removeFooterView(mLoadingView);
                mRefreshLayout.refreshComplete();
                // ThreadState.NET_ERROR has no case here, so for it the 40-second timeout stays
                // queued and later shows the timeout toast.
                switch (msg.what) {
                    case ThreadState.SUCCESS:
                        removeMessages(ThreadState.TIME_OUT);
                        List<CourseDiscuss> mList = (List<CourseDiscuss>) msg.obj;
                        // Each entry is inserted at index 0, so the result order is reversed on
                        // screen: [a, b, c] ends up as [c, b, a, older entries].
                        for (CourseDiscuss discuss : mList) {
                            mAdapter.addListOne(discuss);
                        }
                        break;
                    case ThreadState.ERROR:
                        removeMessages(ThreadState.TIME_OUT);
                        showToast("获取数据失败，请重试！");
                        break;
                    case ThreadState.TIME_OUT:
                        showToast("网络超时，请重试！");
                        break;
                }

                mDialog.dismiss();
            };
        };
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Queued first, so it fires after 40 seconds unless a SUCCESS or ERROR message
                    // removes it.
                    handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 40000);
                    McourseManageAction mAction = new McourseManageAction();

                    // getActivity() is read from this background thread; without a course in mObj,
                    // the fetch reports ERROR.
                    if (((CourseViewActivity) getActivity()).mObj != null) {
                        List<CourseDiscuss> resultList = mAction.getCourseDiscusslist(
                                ((CourseViewActivity) getActivity()).mObj.getId(), mDate);

                        if (resultList != null) {
                            handler.obtainMessage(ThreadState.SUCCESS, resultList).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(ThreadState.ERROR);
                        }
                    } else {
                        handler.sendEmptyMessage(ThreadState.ERROR);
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

    /**
     * Date of the newest loaded discussion, set before each fetch and sent with it.
     */
    private String mDate = "";
    /**
     * The list fetch: built in initView, and started again by pull-to-refresh and after each
     * successful post.
     */
    private Runnable mRunnable;

    public void sendCourseDiscuss(final String text){

        // Checks run in order: an empty string, then more than 5 line breaks or more than 50
        // characters, then text that is only whitespace. Example: 51 characters or six newlines
        // are rejected, while three spaces pass the length check and are stopped by the trim test.
        if ("".equals(text)) {
            showToast("不能发送空白消息！");
            return;
        }else{
            //统计换行数
            int num = 0;
            char[] c = text.toCharArray();
            char lineBreak = '\n';
            for (int i = 0;i < c.length;i++){
                if (c[i] == lineBreak){
                    num += 1;
                }
            }
            if (num > 5 || text.length() > 50){
                showToast("消息内容限制50字符内！");
                return ;
            }

        }

        if ("".equals(text.trim())) {
            showToast("不能发送空白消息！");
            return;
        }

        mDialog.setText("请等待...");
        mDialog.show();

        // Separate handler for the post, with its own 20-second timeout.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (mDestroy) {
                    return;
                }
                switch (msg.what) {
                    case ThreadState.SUCCESS:
                        removeMessages(ThreadState.TIME_OUT);

                        String success="";
                        success = ((com.lornenia.net.mode.Response)msg.obj).getCode();
                        // A response code equal to error counts as a failure; any other code is
                        // treated as success.
                        if ("error".equals(success)) {
                            mDialog.dismiss();
                            showToast("评论失败...");
                            return;
                        } else {
                            //发表评论成功
                            ((EditText) getView().findViewById(R.id.fragment_course_discuss_send_input_et)).setText("");
                            // The dialog stays open here, because the refetch started below
                            // dismisses it when its own message arrives.
                            if (mAdapter.mList.size() >0){
                                mDate = mAdapter.mList.get(0).getDiscussDate();
                            }
                            new Thread(mRunnable).start();
                        }
                        break;
                    case ThreadState.ERROR:
                        mDialog.dismiss();
                        removeMessages(ThreadState.TIME_OUT);
                        showToast("评论失败...");
                        break;
                    // ThreadState.NET_ERROR has no case either, so the dialog is dismissed only
                    // when this timeout fires.
                    case ThreadState.TIME_OUT:
                        mDialog.dismiss();
                        showToast("网络超时，请重试！");
                        break;
                }
            };
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20000);
                    McourseManageAction mAction = new McourseManageAction();

                    if (((CourseViewActivity) getActivity()).mObj != null) {
                        // Posts the text with the course id and the current user's id. The whole
                        // Response goes to the handler, which checks its code.
                        com.lornenia.net.mode.Response mResponse = mAction.sendCourseDiscuss(((CourseViewActivity)getActivity()).mObj.getId(),MyApplication.getInstance().getCurrentUserId(),
                                text);
                        handler.obtainMessage(ThreadState.SUCCESS, mResponse).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(ThreadState.ERROR);
                    }
                } catch (ExecutionException e) {
                    handler.sendEmptyMessage(ThreadState.NET_ERROR);
                } catch (Exception e) {
                    handler.sendEmptyMessage(ThreadState.ERROR);
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before unregistering, so messages still queued on either handler return early
        // instead of touching views.
        mDestroy = true;
        getActivity().unregisterReceiver(myReceiveBroadCast);
    }

    /**
     * Keeps discussions newest first. getItem and getItemId return placeholders, so the fragment
     * reads mList directly.
     */
    private class MyAdapter extends BaseAdapter{
        private Context mContent;
        private List<CourseDiscuss> mList = new ArrayList<>();

        private MyAdapter(Context context){
            mContent = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContent).inflate(R.layout.fragment_course_discuss_list_item,null);
            CourseDiscuss mCourseDiscuss = mList.get(position);
            if (mCourseDiscuss.getDiscussant() != null){
                ((TextView)view.findViewById(R.id.item_discussantName)).
                        setText(mCourseDiscuss.getDiscussant().getName());
            }

            ((TextView)view.findViewById(R.id.item_discuss_content)).setText(
                    mCourseDiscuss.getContent());
            // Keeps the first 19 characters of the trimmed date, which fits a yyyy-MM-dd HH:mm:ss
            // value; a shorter date string throws StringIndexOutOfBoundsException.
            String date = mCourseDiscuss.getDiscussDate().trim().substring(0,19);
            ((TextView)view.findViewById(R.id.item_discussDate)).setText(date);

            return view;
        }

        public void addAll(List<CourseDiscuss> list) {
            mList.addAll(list);
            notifyDataSetChanged();
        }

        public void addListOne(CourseDiscuss discuss) {
            // Prepends, which keeps index 0 as the newest entry that mDate is read from.
            mList.add(0, discuss);
            notifyDataSetChanged();
        }
    };

    private void showToast(String text){
        Toast.makeText(getActivity(),text,Toast.LENGTH_LONG).show();
    }

    /**
     * 广播
     */
    public class ReceiveBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The text action opens the input layout and prefills it; any other action posts the
            // text extra straight away.
            if (intent.getAction().equals("text")){
                getView().findViewById(R.id.fragment_course_discuss_send_input_layout).setVisibility(View.VISIBLE);

                String text = intent.getStringExtra("text");
                ((EditText) getView().findViewById(R.id.fragment_course_discuss_send_input_et)).setText(text);
            }else {
                String text = intent.getStringExtra("text");
                sendCourseDiscuss(text);
            }
        }

    }

}
