/*
 * Resolves and caches the file server base address for the app. When a usable http or https
 * address is already cached, initFileServerAdd reports through initiallzed without a network call.
 * Otherwise a worker thread fetches the address with BigFileAction, strips a fixed request
 * fragment and validates the rest. It reports the outcome on the main thread as STARTED, then
 * FINISHED or ERROR, with a TIME_OUT scheduled 10 seconds after the start.
 */
package com.zenlevio.ivd.activity.common;

import android.os.Handler;
import android.os.Message;

import com.lornenia.rms.net.transitory.link.action.base.BigFileAction;
import com.zenlevio.ivd.android.MyApplication;
import com.orhanobut.logger.Logger;
import com.zenlevio.ivd.android.ThreadState;

public class FileServerAddrConfig {

    private static FileServerAddrConfig mInstance = null;

    /**
     * Written on the worker thread and read on the main thread. Each fetch sets it even when the
     * result fails validation, and such a value keeps noneAddr true for later calls.
     */
    private String mFileServerAddr;

    public String getFileServerAddr() {
        return mFileServerAddr;
    }

    private void FileServerAddrConfig() {

    }

    public static FileServerAddrConfig getInstance() {
        if (mInstance == null)
            mInstance = new FileServerAddrConfig();
        return mInstance;
    }

    public void initFileServerAdd() {
        initFileServerAdd(null);
    }

    private boolean noneAddr() {
        return (mFileServerAddr == null || ""
                .equals(mFileServerAddr)) || !(mFileServerAddr
                .startsWith("http://") || mFileServerAddr.startsWith("https://"));
    }

    private FileServerAddrConfigCallback mCallback;

    public void initFileServerAdd(final FileServerAddrConfigCallback callback) {
        // The callback is both stored in the field and captured by the handler: initiallzed goes
        // to the stored field, and the other events go to the captured parameter.
        mCallback = callback;
        // With a valid cached address, the else branch calls initiallzed synchronously, and
        // started, finished and the other events never fire.
        if (noneAddr()) {
            final Handler handler = new Handler(MyApplication.getInstance()
                    .getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case ThreadState.ERROR:
                            removeMessages(6006);
                            Logger.d("文件服务器地址: ERROR");
                            if (callback != null)
                                callback.failure();
                            break;
                        case ThreadState.STARTED:
                            if (callback != null)
                                callback.started();
                            break;
                        case ThreadState.FINISHED:
                            removeMessages(6006);
                            Logger.d("文件服务器地址: " + mFileServerAddr);
                            if (callback != null)
                                callback.finished();
                            break;
                        case ThreadState.TIME_OUT:
                            removeMessages(-1);
                            Logger.d("文件服务器地址: TIME_OUT");
                            if (callback != null)
                                callback.timeOut();
                            break;
                    }
                }
            };

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        handler.sendEmptyMessage(ThreadState.STARTED);
                        handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 10000L);
                        BigFileAction fileServer = new BigFileAction();
                        String json = fileServer.getFileServerAddr();
                        // Removing "downloadPhone.json?id=" from the response leaves the rest as
                        // the address. A null response throws NullPointerException here and ends
                        // in ERROR through the catch.
                        mFileServerAddr = json.replace("downloadPhone.json?id=",
                                "");
                        if (noneAddr())
                            handler.sendEmptyMessage(ThreadState.ERROR);
                        else
                            handler.sendEmptyMessage(ThreadState.FINISHED);

                    } catch (Exception e) {
                        Logger.e(e.getLocalizedMessage());
                        handler.sendEmptyMessage(ThreadState.ERROR);
                    }

                }
            }).start();
        } else if (mCallback != null)
            mCallback.initiallzed();

    }

    public interface FileServerAddrConfigCallback {
        public void started();

        public void finished();

        public void failure();

        public void timeOut();

        public void initiallzed();
    }
}
