/*
 * Shows a DICOM viewer page for one holdId inside a WebView and fetches the page URL from the
 * server on a background thread. The view is a FrameLayout with the WebView under an empty-state
 * view. The empty view stays hidden until the lookup fails or the URL tells the fragment to show
 * nothing. The lookup starts in onActivityCreated, and its result comes back to a Handler that
 * updates the views.
 */
package com.zenlevio.ivd.activity.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lornenia.rms.net.transitory.link.action.teleconsultation.TeleConsultationAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.common.utils.ToastUtil;
import com.zenlevio.ivd.component.ProgressWebView;
import com.orhanobut.logger.Logger;
import com.zenlevio.ivd.android.ThreadState;

/**
 * 查看dicom格式影像的
 */
public class DicomFragment extends Fragment {

    private ProgressWebView mWebView;
    private String mHoldId;
    private View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // mHoldId stays null when no arguments were given and is passed to getDicomUrl
            // unchanged.
            mHoldId = bundle.getString("holdId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mWebView = new ProgressWebView(getActivity(), null);
        mWebView.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        mEmptyView = inflater.inflate(R.layout.layout_imageview_in_viewpager, null);
        mEmptyView.setVisibility(View.GONE);

        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        frameLayout.addView(mWebView);
        // Added after the WebView, so the empty view is drawn on top of it when visible.
        frameLayout.addView(mEmptyView);
        return frameLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created without a looper argument, so it binds to the looper of the thread running
        // onActivityCreated, which is the main thread, where view updates are allowed.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case ThreadState.SUCCESS:
                        mWebView.loadUrl(msg.obj + "");
                        mEmptyView.setVisibility(View.GONE);
                        // Only when the host is AllFileDownLoaderListActivity is the page-change
                        // listener added, and only after a URL has been loaded.
                        if (getActivity() instanceof AllFileDownLoaderListActivity) {
                            ((AllFileDownLoaderListActivity) getActivity()).addPageChangeListener();
                        }
                        break;
                    case ThreadState.FAILED:
                        mEmptyView.setVisibility(View.VISIBLE);
                        ToastUtil.showMessage("获取DICOM 地址失败!");
                        break;
                    case ThreadState.NULL:
                        mEmptyView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        new Thread() {

            @Override
            public void run() {
                try {
                    TeleConsultationAction action = new TeleConsultationAction();
                    String url = action.getDicomUrl(mHoldId);
                    if (url == null || url.trim().equals("") || !(url.trim().startsWith("http://") || url.trim().startsWith("https://"))) {
                        handler.sendEmptyMessage(ThreadState.FAILED);
                    } else {
                        if (url.endsWith("?priv=0")) { // 以 ?priv=0 结尾时只显示空视图
                            handler.sendEmptyMessage(ThreadState.NULL);
                        } else {
                            // The URL travels as the message object and is read back through
                            // msg.obj in handleMessage.
                            handler.obtainMessage(ThreadState.SUCCESS, url).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e.getLocalizedMessage());
                    handler.sendEmptyMessage(ThreadState.FAILED);
                }
            }
        }.start();

    }
}
