/*
 * Loads the service staff list off the main thread and reports progress to a callback on the main
 * thread. initServiceList posts STARTED, schedules TIME_OUT 20 seconds later and then fetches the
 * list through SysUserAction. A non-null result is stored in the application's serviceList and
 * reported as SUCCESS, while a null result or any exception is reported as FAILED.
 */
package com.zenlevio.ivd.activity.common;

import android.os.Handler;
import android.os.Message;

import com.lornenia.rms.net.transitory.link.action.sys.SysUserAction;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.entity.base.Person;

import java.util.List;
import com.zenlevio.ivd.android.ThreadState;

/**
 * 加载客服人员列表
 */
public class CustomServiceConfig {

    private static CustomServiceConfig mInstance = null;

    private CustomServiceConfig() {

    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static CustomServiceConfig getInstance() {
        if (mInstance == null)
            mInstance = new CustomServiceConfig();
        return mInstance;
    }

    /**
     * Only the latest callback is kept; handlers from earlier initServiceList calls read this
     * field, so their results also go to the newest callback.
     */
    private CustomServiceConfigCallBack mCallBack;

    public void initServiceList(CustomServiceConfigCallBack callBack) {
        mCallBack = callBack;
        // Bound to the main looper, so the callback methods run on the UI thread whichever thread
        // called initServiceList.
        final Handler handler = new Handler(MyApplication.getInstance()
                .getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ThreadState.STARTED:
                        if (mCallBack != null)
                            mCallBack.started();
                        break;
                    case ThreadState.SUCCESS:
                        removeMessages(6006);
                        if (mCallBack != null)
                            mCallBack.finished();
                        break;
                    case ThreadState.FAILED:
                        removeMessages(6006);
                        if (mCallBack != null)
                            mCallBack.failure();
                        break;
                    case ThreadState.TIME_OUT:
                        if (mCallBack != null)
                            mCallBack.timeOut();
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(ThreadState.STARTED);
                handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20000L);
                SysUserAction action = new SysUserAction();
                try {
                    List<Person> list = action.getServiceList();
                    if (list != null) {
                        MyApplication.getInstance().serviceList = list;
                        handler.sendEmptyMessage(ThreadState.SUCCESS);
                    } else {
                        handler.sendEmptyMessage(ThreadState.FAILED);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(ThreadState.FAILED);
                }
            }
        }).start();

    }

    public interface CustomServiceConfigCallBack {
        public void started();

        public void finished();

        public void failure();

        public void timeOut();
    }
}
