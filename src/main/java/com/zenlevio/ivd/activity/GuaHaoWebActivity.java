/*
 * Opens a role-specific web portal in the shared web activity and bridges native events to the
 * page. onCreate picks the expert page when the current type is Expert and the user page
 * otherwise, both on port 8087 of the web host. While the activity is started, sticky payment
 * events are forwarded to the page, the back key becomes a CloseTopPage call, and the page's chat
 * call opens a native chat screen.
 */
package com.zenlevio.ivd.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.zenlevio.ivd.activity.chatting.comm.CCPAppManager;
import com.zenlevio.ivd.activity.common.base.WebBaseActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.component.MessageEvent;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网站
 *
 */
public class GuaHaoWebActivity extends WebBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        String hostname = ClientAction.getWebHostName();
        int colonIndex = hostname.lastIndexOf(":");
        // 去掉主机地址中的端口号
        if (colonIndex > 9) {
            hostname = hostname.substring(0, colonIndex);
        }
        if (!Expert.class.getSimpleName().equals(MyApplication.getInstance()
                .getCurrentType())) {
            mUrl = hostname + ":8087/pages/User/userIndex.html";
        } else {
            mUrl = hostname + ":8087/pages/Expect/ExpertIndex.html";
        }
        this.mTitle = "云医网";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Because super is not called, the back key never finishes the activity here; the page
        // decides what closes.
        getmWebView().callHandler("CloseTopPage", null, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收支付状态回调
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPayStateCallback(MessageEvent messageEvent) {
        Logger.d("onPayStateCallback:" + messageEvent.getEventType());
        // Clearing every sticky event keeps one payment result from being replayed on the next
        // onStart.
        EventBus.getDefault().removeAllStickyEvents();
        switch (messageEvent.getEventType()) {
            case PAY_SUCCESS:
            case PAY_BACK_CANCEL:
                getmWebView().callHandler("BackFromPay_App", null, null);
                Logger.d("getmWebView().callHandler->BackFromPay_App");
                break;
        }
    }

    @Override
    protected void registerHandler() {
        super.registerHandler();
        getmWebView().registerHandler("chat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.d("chat, web response: " + data);
                try {
                    // Failures are only logged; the callback function is never answered.
                    CCPAppManager.startChattingActionForTuWen(GuaHaoWebActivity.this, data);
                } catch (Exception e) {
                    Logger.e(e.getLocalizedMessage());
                }
            }
        });
    }
}
