/*
 * Shows the wallet page in the web base activity and answers its getMyWalletDetails bridge call
 * with wallet deal details fetched on a worker thread. The worker arms a 20-second TIME_OUT
 * message, calls DealAction, then posts FINISHED with the list or ERROR. The handler answers the
 * page once, either with JSON or with an empty string. While the activity is started it is
 * registered on EventBus, and a TI_XIAN_CHENG_GONG event tells the page to refresh.
 */
package com.zenlevio.ivd.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.lornenia.rms.net.transitory.link.action.pay.DealAction;
import com.zenlevio.ivd.activity.chatting.common.utils.ToastUtil;
import com.zenlevio.ivd.activity.common.base.WebBaseActivity;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.MessageEvent;
import com.zenlevio.ivd.entity.pay.Deal;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的-钱包
 */
public class MyWalletActivity extends WebBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so any use of them during the base
        // class's onCreate sees these values.
        mUrl = ClientAction.getWebHostName() + "/mrm/wallet/wallet-details.html";
        mTitle = "我的钱包";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void registerHandler() {
        // Keeps the handlers the base class registers, then adds getMyWalletDetails. The data sent
        // by the page is ignored.
        super.registerHandler();
        // 获取账户明细、收益明细
        getmWebView().registerHandler("getMyWalletDetails", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                getWalletDetails(function);
            }
        });
    }

    /**
     * 获取账户明细、收益明细
     * @param function
     */
    private void getWalletDetails(final CallBackFunction function) {
        // A Handler built with no Looper is bound to the looper of the thread that calls
        // getWalletDetails, so messages the worker posts are handled on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every outcome, including the timeout, ends the progress indicator before the
                // page is answered; once the timeout has answered, a late result is dropped.
                closeAllProgress();
                if (msg.what != ThreadState.TIME_OUT && !hasMessages(ThreadState.TIME_OUT)) {
                    return;
                }
                // FINISHED and ERROR cancel the pending timeout so it cannot answer the page a
                // second time.
                switch (msg.what) {
                    case ThreadState.FINISHED:
                        removeMessages(ThreadState.TIME_OUT);

                        // msg.obj is the List<Deal> from the worker, and Gson turns it into a JSON
                        // string for the page.
                        String jsonStr = new Gson().toJson(msg.obj);
                        function.onCallBack(jsonStr);
                        break;
                    case ThreadState.TIME_OUT:
                        ToastUtil.showMessage("获取数据超时！");
                        function.onCallBack("");
                        break;
                    case ThreadState.ERROR:
                        removeMessages(ThreadState.TIME_OUT);
                        ToastUtil.showMessage("获取数据出错！");
                        function.onCallBack("");
                        break;
                    default:
                        break;

                }
            }
        };
        new Thread(){
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    // The timeout is queued before the request starts, so a result that arrives
                    // within 20000 ms still finds TIME_OUT pending and is delivered.
                    handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20000L);
                    DealAction dealAction = new DealAction();
                    List<Deal> deals = dealAction.getMyWalletDetails();
                    handler.obtainMessage(ThreadState.FINISHED, deals).sendToTarget();
                } catch (Exception e) {
                    Logger.e(e.getLocalizedMessage());
                    // Any exception is logged and posted as ERROR, which answers the page with an
                    // empty string.
                    handler.sendEmptyMessage(ThreadState.ERROR);
                }
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the subscriber is sticky, a sticky event posted while the activity was stopped
        // is delivered when it registers here, on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收内部通知（内部广播）
     * @param messageEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPayStateCallback(MessageEvent messageEvent) {
        Logger.d("onStateCallback:" + messageEvent.getEventType());
        // Clears every sticky event on the default bus, not only this one, so this event is not
        // delivered again at the next onStart.
        EventBus.getDefault().removeAllStickyEvents();
        switch (messageEvent.getEventType()) {
            case TI_XIAN_CHENG_GONG:
                // Calls the page's refresh handler with null data and a null callback, so no reply
                // is read.
                getmWebView().callHandler("refresh", null, null);
                Logger.d("getmWebView().callHandler->refresh");
                break;
            default:
                break;
        }
    }
}
