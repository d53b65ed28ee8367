/*
 * Shows the files stored on a server for one holdId and Module pair as a downloadable list, either
 * PDF attachments or imaging files, chosen by the "position" argument. A pull or automatic refresh
 * runs loadListData, which fetches the list on a worker thread, reconciles it with the local
 * BigFile table and then posts it to a main-thread Handler. That Handler wraps each entry in a
 * ViewHolder and adds it to the adapter, skipping ids already shown. Each ViewHolder owns its row
 * widgets and a FileDownloader listener that writes progress back to the table and posts
 * MessageEvents on EventBus. A long press enters a select mode in which the host activity's
 * controls drive batch download, pause and delete. A tap opens a file in the in-app PDF viewer or
 * in an external plugin app, after checking that the plugin is installed and up to date.
 */
package com.zenlevio.ivd.activity.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.config.AppConfig;
import com.lornenia.rms.net.transitory.link.action.base.BigFileAction;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.component.CircleImageView;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.MessageEvent;
import com.zenlevio.ivd.component.NativeImageLoader;
import com.zenlevio.ivd.component.NumberProgressBar;
import com.zenlevio.ivd.component.Storage;
import com.zenlevio.ivd.component.UtilsAssist;
import com.zenlevio.ivd.component.pdfviewer.PDFViewerActivity;
import com.zenlevio.ivd.component.ptr.PtrClassicFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrDefaultHandler;
import com.zenlevio.ivd.component.ptr.PtrFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrHandler;
import com.zenlevio.ivd.dao.base.BigFileDao;
import com.zenlevio.ivd.entity.base.BigFile;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;
import com.zenlevio.ivd.thread.FileDownloadThread;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.zenlevio.ivd.android.ThreadState;

/**
 * 文件下载列表的ViewPage子窗口
 */

public class FileListFragment extends Fragment {
    private ListView mListView;
    private ListViewAdapter mAdapter;
    private Bundle mBundle;
    /**
     * Stays "dicom" unless the arguments carry position 0, which selects "pdf"; any other
     * position, or no arguments, keeps "dicom". It chooses which list is fetched, the saved file
     * extension, which opener a tap uses, and whether the EventBus handler answers.
     */
    private String mType = "dicom";
    /**
     * Shared DAO, used on the main thread by every ViewHolder and listener and also from the
     * delete worker thread. The list loader opens its own separate instance instead.
     */
    private BigFileDao mFileDao;
    /**
     * True while multi-select mode is on. New ViewHolders read it in initView, and complteUpdate
     * does not switch a row to the finished button while it is set.
     */
    private boolean mIsSelect;
    private View mEmptyView;
    private Toast toast = null;
    /**
     * Set by backPauseAll; once true, list results that arrive later are dropped without touching
     * the views. Nothing in this class sets it back to false.
     */
    private boolean isDestroy = false;
    /**
     * Defaults to true, so a fragment that never receives a setUserVisibleHint call still loads
     * automatically in onActivityCreated.
     */
    private boolean mIsVisibleToUser = true;
    /**
     * Ensures the automatic refresh fires only once. Whichever of setUserVisibleHint or
     * onActivityCreated first sees both a created view and visibility clears it.
     */
    private boolean mIsFirstLoad = true;
    private PtrClassicFrameLayout mPullToRefreshListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化参数
        mBundle = getArguments();
        // Later code also relies on these arguments: loadListData and start read "holdId" and
        // "Module" from mBundle without a null check.
        if(mBundle != null) {
            int position = mBundle.getInt("position");
            switch (position) {
                case 0:
                    mType = "pdf";
                    break;
                case 2:
                    mType = "dicom";
                    break;
            }
        }

        mFileDao = new BigFileDao(getActivity());

        // Paired with the unregister call in onDestroy, so this instance receives events for its
        // whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //创建view对象，列表对象添加监听器
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so its layout params come from the FrameLayout it is added to
        // below.
        mPullToRefreshListView = (PtrClassicFrameLayout) inflater.inflate(R.layout.layout_listview_in_viewpager, null);
        mListView = (ListView) mPullToRefreshListView.findViewById(R.id.lv_filefragment_listview);
        mAdapter = new FileListFragment.ListViewAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // The empty-state image stays hidden until a load returns no entries.
        mEmptyView = inflater.inflate(R.layout.layout_imageview_in_viewpager, null);
        mEmptyView.setVisibility(View.GONE);

        FrameLayout frameLayoutContainer = new FrameLayout(getActivity());
        frameLayoutContainer.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        frameLayoutContainer.addView(mEmptyView);
        // Added after the empty view, so the list lies above it in the FrameLayout's drawing
        // order.
        frameLayoutContainer.addView(mPullToRefreshListView);


        // Both a manual pull and autoRefresh call onRefreshBegin. The header keeps spinning until
        // the list Handler calls refreshComplete.
        mPullToRefreshListView.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadListData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // PtrDefaultHandler decides whether the content can be pulled down far enough to
                // start a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        initListener();

        return frameLayoutContainer;
    }

    /**
     * The ViewPager may call this before onCreateView. In that case the null check leaves
     * mIsFirstLoad set, and onActivityCreated performs the first load instead.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if(mPullToRefreshListView != null && mIsVisibleToUser && mIsFirstLoad)  {
            mIsFirstLoad = false;
            // autoRefresh is posted on the view with a 200 ms delay rather than called directly.
            // It goes through onRefreshBegin, so the load ends with refreshComplete as usual.
            mPullToRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.autoRefresh();
                }
            }, 200);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same test as in setUserVisibleHint. This covers the case where visibility was reported
        // before the view existed, or never reported at all.
        if(mPullToRefreshListView != null && mIsVisibleToUser && mIsFirstLoad)  {
            mIsFirstLoad = false;
            mPullToRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.autoRefresh();
                }
            }, 200);
        }
    }

    //刷新列表，重新读取一遍 参数: void
    //返回 无
    @Deprecated
    public void refersh() {
        // Stops any refresh header that is running and then loads without starting a new pull. The
        // result Handler calls refreshComplete again.
        if(mPullToRefreshListView != null) {
            mPullToRefreshListView.refreshComplete();
        }
        loadListData();
    }

    public void backPauseAll() {
        // The flag is set before pausing, so a list load that is still running cannot update views
        // afterwards. pauseAll acts on the global FileDownloader, not only on this page's tasks.
        isDestroy = true;
        mAdapter.pauseAll();
    }

    //从服务器读取附件列表，同步到数据库后显示到列表
    //参数: void
    //返回 无
    private void loadListData() {
        // Created on the calling main thread, so handleMessage runs on the UI thread and may touch
        // the adapter and the views.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!isDestroy) {
                    // Ends the refresh animation for every result type before the result is
                    // handled.
                    mPullToRefreshListView.refreshComplete();
                    switch (msg.what) {
                        case ThreadState.ERROR:
                            showInfo("保存列表到本地失败,请重试!");
                            break;
                        case ThreadState.FINISHED:
                            // Holds the network list with states merged by the worker. It is null
                            // when the server returned null or when mType matched neither list
                            // type.
                            List<BigFile> list = (List<BigFile>) msg.obj;
                            if (list != null) {
                                int resultSize = list.size();
                                int count = 0;
                                for (BigFile bigFile : list) {
                                    // Each ViewHolder reads its stored row and inflates widgets as
                                    // soon as it is built, even for ids already in the list, which
                                    // add then rejects. For example, 5 entries with 3 already
                                    // shown gives count 2 and the toast "更新了2条数据!".
                                    ViewHolder viewHolder = new ViewHolder(getActivity(), bigFile);
                                    if (mAdapter.add(viewHolder))
                                        count++;
                                }
                                showInfo("更新了" + count + "条数据!");
                                mAdapter.notifyDataSetChanged();

                                // resultSize counts every entry from the server, not only new
                                // ones. So a refresh that returns only known files still hides the
                                // empty view.
                                if (resultSize == 0) {
                                    showInfo("该患者未上传" + ("pdf".equals(mType) ? "附件" : "影像资料!"));
                                    mEmptyView.setVisibility(View.VISIBLE);
                                } else {
                                    mEmptyView.setVisibility(View.GONE);
                                }
                            } else {
                                showInfo("该患者未上传" + ("pdf".equals(mType) ? "附件" : "影像资料!"));
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case ThreadState.FAILED:
                            showInfo("读取附件列表失败,请重试!");
                            break;
                    }
                }
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The worker opens its own DAO instance and closes it in finally, separate from
                // mFileDao.
                BigFileDao localDao = null;
                try {
                    BigFileAction action = new BigFileAction();
                    localDao = new BigFileDao(getActivity());
                    String id = mBundle.getString("holdId");
                    String modelName = mBundle.getString("Module");
                    List<BigFile> listFormNet = null;
                    // The mType switch covers only "pdf" and "dicom"; any other value leaves
                    // listFormNet null, which the Handler reports as an empty result.
                    switch (mType) {
                        case "pdf":
                            listFormNet = action.getDocList(id, modelName);
                            break;
                        case "dicom":
                            listFormNet = action.getDicomList(id, modelName);
                            break;
                    }
                    // Reconciliation rules. A new id is marked "fail" and queued for insert. A
                    // stored "success" row is re-queued only when its saved file no longer exists.
                    // A stored "wait" row lends its state and path to the network object. Any
                    // other stored state turns the network object into "fail" without inserting
                    // it.
                    if (listFormNet != null && listFormNet.size() > 0) {
                        List<BigFile> listToSqlte = new ArrayList<>();
                        for (BigFile bigFile : listFormNet) {
                            bigFile.setHoldId(id);
                            bigFile.setModule(modelName);
                            // Matches on the server id, which is the primary key shared with the
                            // local table.
                            BigFile nativeObj = localDao.queryForId(bigFile.getId());
                            if (nativeObj == null) {
                                bigFile.setState("fail");
                                listToSqlte.add(bigFile);
                            } else {
                                if ("success".equals(nativeObj.getState())) {
                                    File file = new File(nativeObj.getSavePath());
                                    if (!file.exists()) {
                                        // Only in this case is the network object queued with the
                                        // state the server sent. The other branches set or copy a
                                        // state first.
                                        listToSqlte.add(bigFile);
                                    }
                                } else {
                                    if ("wait".equals(nativeObj.getState())) {
                                        bigFile.setState(nativeObj.getState());
                                        bigFile.setSavePath(nativeObj.getSavePath());
                                    } else {
                                        bigFile.setState("fail");
                                    }
                                }
                            }
                        }
                        // Runs whenever the server returned entries, even if listToSqlte ended up
                        // empty because every id was already known.
                        localDao.BatchCreate(listToSqlte);
                    }
                    // FINISHED is sent for empty and null lists too. The Handler tells them apart
                    // and shows the "not uploaded" message.
                    Message msg = new Message();
                    msg.obj = listFormNet;
                    msg.what = ThreadState.FINISHED;
                    // Success and failure replies both wait 300 ms before the Handler sees them.
                    handler.sendMessageDelayed(msg, 300);
                } catch (ClientProtocolException e) {
                    // Each of the four caught exception types becomes a FAILED message, which the
                    // Handler shows as a read-failure toast.
                    handler.sendEmptyMessageDelayed(ThreadState.FAILED, 300);
                } catch (IOException e) {
                    handler.sendEmptyMessageDelayed(ThreadState.FAILED, 300);
                } catch (InterruptedException e) {
                    handler.sendEmptyMessageDelayed(ThreadState.FAILED, 300);
                } catch (ExecutionException e) {
                    handler.sendEmptyMessageDelayed(ThreadState.FAILED, 300);
                } finally {
                    // Closing happens after the result message is already queued, so the Handler
                    // never waits on it.
                    if (localDao != null)
                        localDao.close();
                }
            }
        };
        new Thread(runnable).start();
    }

    private void initListener() {
        // These are the normal-mode listeners. ItemLongClickListener replaces them, and
        // cancelSelectMode installs fresh copies.
        mListView.setOnItemLongClickListener(new ItemLongClickListener());
        mListView.setOnItemClickListener(new OpenFileClickListener());
    }

    //取消列表的多选模式，取消选择按钮的选中状态
    //参数: void
    //返回 无
    public void cancelSelectMode() {
        // Leaving select mode hides every checkbox and restores each row's start, pause or finish
        // button from its DownloadState.
        for(ViewHolder item : mAdapter.holders) {
            item.changeSelectMode(false);
        }
        // select_all lives in the activity layout. Only one branch runs: a checked select_all is
        // unchecked and the row boxes are not touched here; otherwise each row box is cleared,
        // which fires showSelectCount once per change.
        CheckBox cb = (CheckBox) findViewById(R.id.select_all);
        if(cb.isChecked()) {
            cb.setChecked(false);
        }
        else {
            for(ViewHolder item : mAdapter.holders) {
                item.checkBox.setChecked(false);
            }
        }
        mIsSelect = false;
        // Restores the open-on-tap behaviour that the long-press handler replaced with checkbox
        // toggling.
        mListView.setOnItemClickListener(new OpenFileClickListener());
        mListView.setOnItemLongClickListener(new ItemLongClickListener());
    }

    //全选或取消全选选择框
    //参数: isChecked 是否选中
    //返回 无
    public void selectOrUnselect(boolean isChecked) {
        // Each row whose checked state actually changes fires showSelectCount through its
        // listener. The final call also covers the case where no box changed.
        for(ViewHolder item : mAdapter.holders) {
            item.checkBox.setChecked(isChecked);
        }
        mAdapter.showSelectCount();
    }

    //下载选择框选中的列表任务
    //参数: 无
    //返回 无
    public void downLoadSelect() {
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.MyDialog, R.layout.tip_wait_dialog);
        dialog.setText("正在进行下载前准备,请稍候...");
        // The selection is captured on the main thread before the worker starts, so checkbox
        // changes made while the dialog shows do not affect this batch.
        final List<ViewHolder> list = mAdapter.getSelectItem();
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // One worker thread sends to this Handler in order: STARTED, then one
                // PROGRESSION_UPDATE per file to start, then FINISHED. So every start() runs
                // before the dialog closes and select mode is cancelled.
                switch (msg.what) {
                    case ThreadState.STARTED: //开始前显示窗口
                        dialog.show();
                        break;

                    case ThreadState.FINISHED: //开始结束
                        dialog.dismiss();
                        showInfo("开始下载" + msg.arg1 + "项");
                        // Simulates the activity's cancel control so that the activity leaves
                        // select mode. The activity code handling that click decides what happens
                        // next.
                        findViewById(R.id.cancel).performClick();
                        break;

                    case ThreadState.PROGRESSION_UPDATE: //开始下载
                        ViewHolder item = (ViewHolder) msg.obj;
                        // start() touches views, so it runs here on the main thread; the worker
                        // only decides which rows to start.
                        item.start();
                        break;

                    default:
                        dialog.dismiss();
                        break;
                }
            }
        };
        new Thread() {
            public void run() {
                handler.sendEmptyMessage(ThreadState.STARTED);  //发送信息到handler，开始前显示窗口
                int count = 0;
                BigFileDao localDao = new BigFileDao(getActivity());
                // Each file's stored state is read fresh. Rows already "success" are skipped and
                // not counted, so 4 selected rows with 1 already downloaded give 3 starts and the
                // toast "开始下载3项".
                for(ViewHolder item : list) {
                    if(!"success".equals(localDao.queryForId(item.file.getId()).getState())) {
                        Message msg = new Message();
                        msg.obj = item;
                        msg.what = ThreadState.PROGRESSION_UPDATE;
                        handler.sendMessage(msg); //发送信息到handler，开始下载
                        count++;
                    }
                }
                Message msg = new Message();
                msg.what = ThreadState.FINISHED;
                msg.arg1 = count;
                handler.sendMessage(msg); //发送信息到handler，开始结束
            }
        }.start();
    }

    //暂停下载选择框选中的列表任务
    //参数: 无
    //返回 无
    public void pauseSelect() {
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.MyDialog, R.layout.tip_wait_dialog);
        dialog.setText("正在处理,请稍候...");
        final List<ViewHolder> list = mAdapter.getSelectItem();
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ThreadState.STARTED:  //开始前显示窗口
                        dialog.show();
                        break;

                    case ThreadState.FINISHED:  //开始结束
                        dialog.dismiss();
                        findViewById(R.id.cancel).performClick();
                        break;

                    case ThreadState.PROGRESSION_UPDATE:  //暂停
                        ViewHolder item = (ViewHolder) msg.obj;
                        // pause() switches the row back to its start button and sets
                        // DOWNSTATE_PAUSE. It does nothing for a holder that never created a task.
                        item.pause();
                        break;

                    default:
                        dialog.dismiss();
                        break;
                }
            }
        };
        new Thread() {
            public void run() {
                handler.sendEmptyMessage(ThreadState.STARTED);  //发送信息到handler，开始前显示窗口
                // Walks the selection from the end. Only rows currently in DOWNSTATE_PROGRESS are
                // sent for pausing; waiting, paused and finished rows are left as they are.
                for (int i = list.size() - 1; i >= 0; i--) {
                    ViewHolder item = list.get(i);
                    if (item.state == DownloadState.DOWNSTATE_PROGRESS) {
                        Message msg = new Message();
                        msg.obj = item;
                        msg.what = ThreadState.PROGRESSION_UPDATE;
                        handler.sendMessage(msg); //发送信息到handler，暂停
                    }


                }
                Message msg = new Message();
                msg.what = ThreadState.FINISHED;
                handler.sendMessage(msg); //发送信息到handler，暂停结束
            }
        }.start();
    }

    //删除选择框选中的列表任务
    //参数: 无
    //返回 无
    public void deleteSelect() {
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.MyDialog, R.layout.tip_delete_dialog);
        dialog.show();
        // The delete work starts only from the confirm button. The same dialog is then reused as
        // the wait indicator.
        dialog.setCancelBtnClickListener(null, "");
        dialog.setConfirmBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setContentView(R.layout.tip_wait_dialog);
                dialog.setText("正在删除,请稍候...");
                // Once deletion has begun, the dialog cannot be dismissed by the user; it closes
                // only on FINISHED, ERROR or another message.
                dialog.setCancelable(false);

                // The selection is read when confirm is pressed, not when the dialog first opened.
                final List<ViewHolder> list = mAdapter.getSelectItem();
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case ThreadState.ERROR:
                                dialog.dismiss();
                                showInfo("删除文件出错,请重试!");
                                break;

                            case ThreadState.FINISHED:  //删除所有完成
                                dialog.dismiss();
                                showInfo("已删除" + msg.arg1 + "项");
                                findViewById(R.id.cancel).performClick();
                                break;

                            // Resets the row to its never-downloaded look: start button,
                            // DOWNSTATE_NONE, "fail" state, empty bar and a size label showing
                            // only the total.
                            case ThreadState.PROGRESSION_UPDATE: //删除文件通知列表更新
                                ViewHolder viewHolder = (ViewHolder) msg.obj;
                                viewHolder.setStartState();
                                viewHolder.state = DownloadState.DOWNSTATE_NONE;
                                viewHolder.file.setState("fail");
                                viewHolder.downloadProgressBar.setProgress(0);
                                viewHolder.speedTV.setText("");
                                viewHolder.fileSizeTV.setText(FormetFileSize(viewHolder.file.getFileSize()));
                                break;

                            default:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                new Thread() {
                    public void run() {
                        int count = 0;  //删除文件的个数
                        try {
                            // The first pass tags each running task "del" before pausing it. The
                            // listener's paused and completed callbacks check this tag to reset
                            // the row instead of recording a normal pause or a success.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                ViewHolder item = list.get(i);
                                if (item.task != null) {
                                    item.task.setTag("del");
                                    item.task.pause();
                                }
                            }
                            for (ViewHolder item : list) {
                                // The shared mFileDao is used from this worker thread. Rows
                                // already "fail" are skipped entirely: no message is sent and they
                                // are not counted.
                                BigFile storedFile = mFileDao.queryForId(item.file.getId());
                                if (!"fail".equals(storedFile.getState())) {
                                    storedFile.setState("fail");       //设置状态
                                    storedFile.setTransmitSize(0);     //传输字节长度设置为0
                                    mFileDao.update(storedFile);

                                    //发消息到handler更新列表
                                    Message msg = new Message();
                                    msg.obj = item;
                                    msg.what = ThreadState.PROGRESSION_UPDATE;
                                    handler.sendMessage(msg); //通知删除文件更新列表

                                    //删除文件
                                    File file = new File(storedFile.getSavePath());
                                    File filetemp = new File(storedFile.getSavePath() + ".temp");
                                    // A file counts as deleted if either the full file or its
                                    // ".temp" partial is removed; when the first delete succeeds,
                                    // the second is not tried. For example, a row with only a
                                    // ".temp" file counts 1, while a row with neither file is
                                    // reset but not counted.
                                    if (file.delete() || filetemp.delete()) {
                                        new File(storedFile.getSavePath() + ".thumbnail").delete();
                                        // The ".thumbnail" and ".lisa" files next to the download
                                        // are removed only when the main or partial file was
                                        // deleted.
                                        new File(storedFile.getSavePath() + ".lisa").delete();
                                        count++;
                                    }
                                }
                            }
                            Message msg = new Message();
                            msg.arg1 = count;
                            msg.what = ThreadState.FINISHED;
                            handler.sendMessage(msg); //发送信息到handler，删除结束
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(ThreadState.ERROR); //发送信息到handler,删除文件出错
                        }
                    }
                }.start();
            }
        }, "");
    }

    //影像资料查看按钮，点击后用远程会诊插件打开该影像资料
    //参数: 无
    //返回 无
    public void start() {
        try {
            String id = mBundle.getString("holdId");
            String modelName = mBundle.getString("Module");

            // Builds the relative path BigFile/<Module>/<holdId>/temp and resolves it through
            // Storage with a size of 0. The resulting file is what the consultation plugin
            // receives.
            String url = "BigFile" + File.separator + modelName + File.separator + id + File.separator + "temp";
            Storage storage = new Storage(getActivity());
            File file = new File(storage.getStorageFile(url, 0));
            openConsultation(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private View findViewById(int resourseId) {
        // Looks up ids in the activity layout, not in this fragment's view. The select_all,
        // cancel, counter and menu button lookups rely on this.
        return getActivity().findViewById(resourseId);
    }

    //判断是否为图片文件
    //参数: 文件名
    //返回 是否为图片
    private boolean isImage(String filename) {
        // The name is lowercased first, so only the lowercase alternatives can match. ".+" needs
        // at least one character before the extension, so "a.png" matches but ".png" alone does
        // not.
        String reg = ".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(filename.toLowerCase());
        return matcher.find();
    }

    private boolean isDicom(String filename) {
        // Same matching scheme as isImage, applied to the dcm extension.
        String reg = ".+(.DCM|.dcm)$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(filename.toLowerCase());
        return matcher.find();
    }

    //显示文件大小，根据字节大小自动转换大小单位
    //参数: 字节数
    //返回 带单位的大小字符串
    private String FormetFileSize(long fileS) {
        // Units step at 1024, 1024² and 1024³. "#.00" always prints two decimals: 512 gives
        // "512.00B", 1536 gives "1.50KB" and 3221225472 gives "3.00GB". Zero is special-cased to
        // "0B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if(fileS == 0) {
            fileSizeString = "0B";
        }else if (fileS < 1024){
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    private String formatTime(Date date, String pattern) {
        // Returns "未知" (unknown) whenever formatting throws, for example when date is null.
        // Locale.CHINA controls localized month and day names.
        String result = "未知";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            result = sdf.format(date);
        } catch (Exception e) {

        }
        return result;
    }

    private void openDicom(File file) {
        // The arguments are the bundled plugin APK name, the plugin's package, its launch activity
        // and the label shown in prompts.
        openPlug(file, "DicomViewer.apk", "com.cylarel.dicom", "com.cylarel.dicom.imebra.main.MainImebraDicomActivity", "Dicom");
    }

    private void openPDF(ViewHolder holder, int position) {
        // The viewer receives only a position, the list count and a title, not a path. It obtains
        // the file through the EventBus handler below, which answers SHOW and GET_TITLE by
        // position.
        Intent intent = new Intent(getActivity(), PDFViewerActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("count", mAdapter.getCount());
        intent.putExtra("title", holder.file.getFileName());
        getActivity().startActivity(intent);
    }

    private void openConsultation(File file) {
        openPlug(file, "RoomViewer.apk", "com.cylarel.roomplug", "com.cylarel.roomplug.LoadActivity", "会诊");
    }

    //打开插件，调用插件的启动程序，并传递文件按路径、会诊参数
    //返回 无
    private void openPlug(final File file, final String apkName, final String packageName, final String className, final String plugName) {
        // The bundled plugin APK is copied out of assets to the root of external storage, where
        // the version check reads it and the installer takes it from.
        final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + apkName;
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.MyDialog, R.layout.tip_wait_dialog);
        dialog.setCancelable(false);
        // Message codes: STARTED shows a "checking" dialog; 6003 turns it into an install or
        // upgrade prompt; DIALOG_DISMISS closes it; FINISHED launches the plugin.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ThreadState.STARTED://检查插件

                        dialog.setText(msg.obj + "");
                        dialog.show();
                        break;

                    case 6003:
                        dialog.setContentView(R.layout.tip_delete_dialog);
                        dialog.setText(msg.obj + "");
                        dialog.setConfirmBtnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The installer is invoked only if copying the asset reports
                                // success. The dialog is dismissed either way.
                                if(UtilsAssist.getApkFromAssets(getActivity(), apkName, filePath, false))
                                    UtilsAssist.installApk(getActivity(), filePath);
                                dialog.dismiss();
                            }
                        }, "");
                        dialog.setCancelBtnClickListener(null, "");
                        break;
                    case ThreadState.DIALOG_DISMISS:
                        dialog.dismiss();
                        break;

                    case ThreadState.FINISHED: //启动插件
                        dialog.dismiss();
                        Intent intent = new Intent();
                        Bundle extras = new Bundle();
                        extras.putSerializable("file", file);
                        // In consultation mode the plugin also receives the user from the
                        // activity's intent and the room connection settings. If reading
                        // "roomPort" throws IOException, host, port, hostname and provider are all
                        // left out, but the user is still passed.
                        if(AllFileDownLoaderListActivity.IS_CONSUTATION) {
                            extras.putSerializable("user", getActivity().getIntent().getSerializableExtra("user"));
                            try {
                                int port = Integer.parseInt(AppConfig.getInstance().getProperty("roomPort"));
                                extras.putString("host", ClientAction.HOST);
                                extras.putInt("port", port);
                                extras.putString("hostname", ClientAction.getHostName());
                                extras.putString("fileprovider", "com.zenlevio.providers.fileprovider");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // PDF files are attached as intent data. From Android N on, this is a
                        // FileProvider content Uri with a read grant and no action set; earlier
                        // versions use a file Uri with ACTION_VIEW.
                        if("pdf".equals(mType)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri contentUri = FileProvider.getUriForFile
                                        (getActivity(), getActivity().getPackageName() + ".fileProvider", file);
                                intent.setDataAndType(contentUri, "application/pdf");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            else {
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.setData(Uri.fromFile(file));
                            }
                        }
                        // An explicit component means the plugin activity is launched directly,
                        // whatever data or action the intent carries.
                        ComponentName componentName = new ComponentName(packageName, className);
                        intent.putExtras(extras);
                        intent.setComponent(componentName);
                        startActivity(intent);
                        break;
                }
            }
        };
        final Runnable runnable = new Runnable() {
            public void run() {
                // Runs off the main thread. It reports STARTED, then looks up the installed plugin
                // package; NameNotFoundException leaves packageinfo null, which leads to the
                // install prompt.
                Message msg = new Message();
                msg.obj = "正在检查" + plugName + "插件,请稍后...";
                msg.what = ThreadState.STARTED;
                handler.sendMessage(msg);

                PackageInfo packageinfo = null;
                try {
                    packageinfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (packageinfo == null) { //插件未安装
                    Message resultMsg = new Message();
                    resultMsg.obj = "是否安装" + plugName + "插件？\n(需要安装" + plugName + "插件才可进行操作)";
                    resultMsg.what = 6003;
                    handler.sendMessage(resultMsg);
                } else {
                    // Versions are compared only when copying the bundled APK succeeds. For
                    // example, installed version 5 with bundled 6 prompts an upgrade, while
                    // bundled 5 launches directly; a failed copy also launches the installed
                    // plugin.
                    if(UtilsAssist.getApkFromAssets(getActivity(), apkName, filePath, true)) {
                        int newApkVersion = UtilsAssist.getUninstallAPKInfo(getActivity(), filePath);
                        int oldApkVersion = packageinfo.versionCode;
                        if (newApkVersion > oldApkVersion) {
                            Message resultMsg = new Message();
                            resultMsg.obj = plugName + "插件有新版本？\n(需要替换新版才可以进行操作)";
                            resultMsg.what = 6003;
                            handler.sendMessage(resultMsg);
                        } else {
                            Message resultMsg = new Message();
                            resultMsg.what = ThreadState.FINISHED;
                            handler.sendMessage(resultMsg);
                        }
                    } else {
                        Message resultMsg = new Message();
                        resultMsg.what = ThreadState.FINISHED;
                        handler.sendMessage(resultMsg);
                    }
                }
            }
        };

        // Device gate: total memory reported by UtilsAssist of at least 2000, a maximum heap of at
        // least 64 MB and API 14 or later. For example, a 48 MB heap shows the warning even on a
        // large device.
        int memorySize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if(UtilsAssist.getTotalMemory(getActivity()) >= 2000 && memorySize >= 64 && currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            new Thread(runnable).start();
        } else {
            // Below the gate, the user sees a toast and a warning dialog. "继续" still runs the same
            // plugin check, and "取消" just closes the dialog.
            Toast.makeText(getActivity(), "您的设备性能可能无法流畅使用该功能!", Toast.LENGTH_LONG).show();
            final CustomDialog warningDialog = new CustomDialog(getActivity(), R.style.MyDialog, R.layout.tip_delete_dialog);
            warningDialog.setText("您的设备性能可能无法流畅使用该功能!");
            warningDialog.setCancelBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.dismiss();
                }
            }, "取消");
            warningDialog.setConfirmBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.dismiss();
                    new Thread(runnable).start();
                }
            }, "继续");
            warningDialog.show();
        }
    }

    public void showInfo(String text) {
        // Each call creates and shows a new short toast.
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests from the PDF viewer, delivered on the main thread. valueInt is an adapter position,
     * and an out-of-range position throws. SHOW starts a paused or new download, or replies FINISH
     * if the file is already done. GET_TITLE replies with the file name. Only the PDF page
     * answers: the imaging page is registered too and its positions are other files.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(MessageEvent event) {
        if (!"pdf".equals(mType))
            return;
        if(event.getEventType() == MessageEvent.EventType.SHOW) {
            ViewHolder viewHolder = (ViewHolder)mAdapter.getItem(event.getValueInt());
            if (viewHolder.state == DownloadState.DOWNSTATE_PAUSE || viewHolder.state == DownloadState.DOWNSTATE_NONE)
                viewHolder.start();
            // Checked after the start branch. start() moves a paused or new row to
            // DOWNSTATE_PROGRESS, so only rows already finished reply here; a download that
            // finishes later posts FINISH from the listener's completed callback.
            if (viewHolder.state == DownloadState.DOWNSTATE_FINISH)
                EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.FINISH, event.getValueInt(), viewHolder.file.getSavePath()));
        }else if(event.getEventType() == MessageEvent.EventType.GET_TITLE) {
            ViewHolder viewHolder = (ViewHolder)mAdapter.getItem(event.getValueInt());
            EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.RETURN_TITLE,
                    event.getValueInt(), viewHolder.file.getFileName()));
        }
    }

    /**
     * Requires the host activity to be AllFileDownLoaderListActivity, which is told to switch into
     * select mode. Checking the pressed row fires showSelectCount, so the title count updates at
     * once.
     */
    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ViewHolder viewHolder = (ViewHolder) mAdapter.getItem(position);
            ((AllFileDownLoaderListActivity)getActivity()).SwitchSelectMode();
            for(ViewHolder item : mAdapter.holders) {
                item.changeSelectMode(true);
            }
            viewHolder.checkBox.setChecked(true);
            mIsSelect = true;

            // While select mode is on, tapping a row toggles its checkbox through performClick,
            // and long press is disabled until cancelSelectMode restores both listeners.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    view.findViewById(R.id.download_checkBox).performClick();
                }
            });
            mListView.setOnItemLongClickListener(null);
            // Returning true consumes the long press, so the row's normal click does not also
            // fire.
            return true;
        }
    }

    class OpenFileClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The tag is the ViewHolder that getView attached to this row view.
                ViewHolder holder = (ViewHolder)view.getTag();
                BigFile bf = holder.file;
                File file;
                // A finished file opens from its saved path. Otherwise the path is rebuilt from
                // Module, holdId and md5 through Storage, using the file size.
                if("success".equals(bf.getState()))
                    file = new File(holder.file.getSavePath());
                else {
                    String url = "BigFile" + File.separator + bf.getModule() + File.separator +
                            bf.getHoldId() + File.separator + bf.getMd5();
                    Storage storage = new Storage(getActivity());
                    file = new File(storage.getStorageFile(url, bf.getFileSize()));
                }
                // Consultation mode always goes to the consultation plugin. Otherwise "pdf" opens
                // the in-app viewer by position, ignoring the resolved file, and "dicom" hands the
                // file to the DICOM plugin.
                if (AllFileDownLoaderListActivity.IS_CONSUTATION) {
                    openConsultation(file);
                } else {
                    switch (mType) {
                        case "pdf":
                            openPDF(holder, position);
                            break;
                        case "dicom":
                            openDicom(file);
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One instance per listed file, kept for as long as the adapter holds it. It owns its own
     * widgets, which getView moves into a fresh row layout each time, and it also carries the
     * download state and the current task.
     */
    private class ViewHolder {
        private CircleImageView fileImage;
        private CheckBox checkBox;
        private ImageView finishBtn;
        private ImageView pauseBtn;
        private ImageView startBtn;
        private NumberProgressBar downloadProgressBar;
        private TextView fileSizeTV;
        private TextView speedTV;
        private TextView fileNameInfoTV;

        /**
         * Set during construction, by initData or by complteUpdate. It is then changed by start,
         * pause, the listener callbacks and deleteSelect.
         */
        private DownloadState state;
        private BigFile file;
        private Context context;
        private BaseDownloadTask task;
        /**
         * Updated by getView each time the row is drawn. The listener sends it as the position in
         * PROGRESS and FINISH events, and a row never drawn keeps 0.
         */
        private int mCurPosition;
        private FileDownloadListener taskDownloadListener = new FileDownloadListener() {

            // Created with the holder, on the main thread where the list Handler builds holders.
            // The runnable below re-posts itself every 1000 ms to show the task speed.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    speedTV.setText(task.getSpeed() + "KB/s");
                }
            };

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                    handler.postDelayed(this, 1000);
                }
            };

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Records "wait" with the byte counts in the table, so after a reload initData
                // treats the row as paused at its transmitted size.
                Logger.d("pedding:" + task.getUrl());
                speedTV.setText("等待");
                file.setState("wait");
                file.setTransmitSize(soFarBytes);
                file.setFileSize(totalBytes);
                mFileDao.saveOrUpdate(file);
            }

            @Override
            protected void started(BaseDownloadTask task) {
                Logger.d("started:" + file.getId());
                // Starts the one-second speed ticker. completed, paused, error and warn each
                // remove it.
                handler.postDelayed(runnable, 1000);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Updates the bar and label, then posts the truncated percentage so a PDF viewer
                // showing this position can follow the download.
                int progress = progressUpdate(soFarBytes, totalBytes);
                EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.PROGRESS, mCurPosition, progress, file.getSavePath()));
            }

            @Override
            public void completed(BaseDownloadTask task) {
                Logger.d("completed: totalsize-" + task.getSmallFileTotalBytes() + "  sofarbytes- " + task.getSmallFileSoFarBytes());
                handler.removeCallbacks(runnable);
                speedTV.setText("");
                // A task tagged "del" by deleteSelect records nothing here. Otherwise, a positive
                // total marks the row "success" in the table and posts FINISH with the saved path.
                if(!"del".equals(task.getTag())) {
                    if (task.getSmallFileTotalBytes() > 0) {
                        file.setState("success");
                        file.setFileSize(task.getSmallFileSoFarBytes());
                        file.setTransmitSize(task.getSmallFileSoFarBytes());
                        mFileDao.saveOrUpdate(file);
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.FINISH, mCurPosition, file.getSavePath()));
                    } else {
                        // A completed task with a total of 0 has its download record and target
                        // file cleared. complteUpdate(0, 0) then shows the red "syncing" message
                        // and resets the row to DOWNSTATE_NONE.
                        FileDownloader.getImpl().clear(task.getId(), task.getTargetFilePath());
                    }
                    complteUpdate(task.getSmallFileSoFarBytes(), task.getSmallFileSoFarBytes());
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Logger.d("paused");
                handler.removeCallbacks(runnable);
                // After a delete-triggered pause, the row is reset and its transmitted size
                // zeroed, and the tag is cleared so a later pause is treated as normal. A normal
                // pause shows "暂停" and stores the bytes received so far.
                if("del".equals(task.getTag())) {
                    ViewHolder.this.setStartState();
                    ViewHolder.this.state = DownloadState.DOWNSTATE_NONE;
                    ViewHolder.this.downloadProgressBar.setProgress(0);
                    ViewHolder.this.speedTV.setText("");
                    ViewHolder.this.file.setTransmitSize(0);
                    task.setTag(null);
                }
                else
                {
                    speedTV.setText("暂停");
                    file.setTransmitSize(soFarBytes);
                }
                // Both paths persist the total size through saveOrUpdate. This callback does not
                // change the file's state string.
                file.setFileSize(totalBytes);
                mFileDao.saveOrUpdate(file);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // A failure shows the start button and "失败" and marks the row DOWNSTATE_PAUSE so
                // it can be restarted. The table is not updated here.
                Logger.d("error: " + e.toString());
                handler.removeCallbacks(runnable);
                ViewHolder.this.setStartState();
                ViewHolder.this.state = DownloadState.DOWNSTATE_PAUSE;
                speedTV.setText("失败");
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                // Only the speed ticker is stopped; row state and table stay as they were.
                handler.removeCallbacks(runnable);
                Logger.d("warn");
            }
        };

        /**
         * findView must run first because initView and initData use the widgets. A row for file's
         * id must already exist in mFileDao's table, since initData reads its state without a null
         * check.
         */
        public ViewHolder(Context context, BigFile file) {
            this.context = context;
            this.file = file;
            findView();
            initView();
            initData();
        }

        private void findView() {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Each widget is inflated on its own with no parent. getView later attaches them into
            // the matching frames of a row layout.
            fileImage = (CircleImageView) inflater.inflate(R.layout.file_download_imageview, null);
            checkBox = (CheckBox) inflater.inflate(R.layout.file_download_checkbox, null);
            finishBtn = (ImageView) inflater.inflate(R.layout.file_download_finish_btn, null);
            pauseBtn = (ImageView) inflater.inflate(R.layout.file_download_pause_btn, null);
            startBtn = (ImageView) inflater.inflate(R.layout.file_download_start_btn, null);
            downloadProgressBar = (NumberProgressBar) inflater.inflate(R.layout.file_download_progress, null);
            fileSizeTV = (TextView) inflater.inflate(R.layout.file_download_filesize_textview, null);
            // Speed, size and file name all come from the same TextView layout; only the speed
            // label is right-aligned.
            speedTV = (TextView) inflater.inflate(R.layout.file_download_filesize_textview, null);
            speedTV.setGravity(Gravity.RIGHT);
            fileNameInfoTV = (TextView) inflater.inflate(R.layout.file_download_filesize_textview, null);
        }

        private void initView() {
            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder.this.start();
                }
            });
            pauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder.this.pause();
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mAdapter.showSelectCount();
                }
            });
            // Runs before initData, so state is still null here. In normal mode this call changes
            // no button; in select mode it shows the checkbox, pre-checked when select_all is
            // checked.
            changeSelectMode(mIsSelect);
        }

        private void initData() {
            long downloadSize = 0;

            // The stored row, not the network object, decides the display. "success" copies the
            // saved path and counts the file as fully downloaded. "wait" resumes at the stored
            // transmitted size as DOWNSTATE_PAUSE. Anything else starts from zero with a newly
            // computed save path.
            BigFile storedFile = mFileDao.queryForId(file.getId());
            if("success".equals(storedFile.getState())) {
                this.file.setState(storedFile.getState());
                this.file.setSavePath(storedFile.getSavePath());
                downloadSize = file.getFileSize();
            } else {
                if ("wait".equals(storedFile.getState())) {
                    downloadSize = storedFile.getTransmitSize();
                    this.state = DownloadState.DOWNSTATE_PAUSE;
                } else {
                    this.state = DownloadState.DOWNSTATE_NONE;

                    String url = "BigFile" + File.separator + file.getModule() +
                            File.separator + file.getHoldId() + File.separator + file.getMd5();
                    Storage storage = new Storage(context);
                    try {
                        // Imaging files keep their own extension from getExtName; every other type
                        // is saved with ".pdf" appended to the Storage path.
                        if(mType == "dicom") {
                            file.setSavePath(storage.getStorageFile(url, file.getFileSize()) + "." + file.getExtName());
                        }
                        else {
                            file.setSavePath(storage.getStorageFile(url, file.getFileSize()) + ".pdf");
                        }
                    } catch (IOException e) {
                        Logger.e(FileDownloadThread.class.getName(), "创建文件：" + file.getFileName() + "出错,请检查SD卡！", e.getCause());
                    }
                }
            }

            // For example, size 2048 with 1024 transmitted calls progressUpdate and shows 50
            // percent. Size 0 always takes the complteUpdate branch, which shows the red syncing
            // message.
            if (downloadSize >= file.getFileSize()) {
                complteUpdate(downloadSize, file.getFileSize());
            } else {
                progressUpdate(downloadSize, file.getFileSize());
            }
            // The icon is chosen by extension. complteUpdate may later replace it with the file's
            // thumbnail.
            if (isImage(file.getFileName()))
                fileImage.setImageResource(R.drawable.image_file_icon);
            else
                fileImage.setImageResource(R.drawable.other_file_icon);
            fileNameInfoTV.setText(file.getFileName());
        }

        private int progressUpdate(long soFarBytes, long totalBytes) {
            // Float division truncated to int: 1536 of 4096 bytes gives 37. When totalBytes is 0,
            // Java's cast turns 0/0 into 0 and a positive value over 0 into Integer.MAX_VALUE.
            int progress = (int) ((float) soFarBytes / totalBytes * 100);
            String sizeState;
            // A row not yet started shows only the total size; all other states show "so
            // far/total".
            if(this.state == DownloadState.DOWNSTATE_NONE) {
                sizeState = FormetFileSize(totalBytes);
            } else {
                sizeState = FormetFileSize(soFarBytes) + "/" + FormetFileSize(totalBytes);
            }
            fileSizeTV.setText(sizeState);
            downloadProgressBar.setProgress(progress);
            return progress;
        }

        private void speedUpload() {
        }

        private void complteUpdate(long soFarBytes, long totalBytes) {
            // A total of 0 or less is treated as not yet available on the server: the row shows
            // the start button, the red message "文件同步中,请明天再来吧" and DOWNSTATE_NONE.
            if(totalBytes <= 0) {
                setStartState();
                this.state = DownloadState.DOWNSTATE_NONE;
                fileSizeTV.setText("文件同步中,请明天再来吧");
                fileSizeTV.setTextColor(Color.RED);
            } else {
                String sizeState = FormetFileSize(soFarBytes) + "/" + FormetFileSize(totalBytes);
                fileSizeTV.setText(sizeState);
                downloadProgressBar.setProgress(100);
                this.state = DownloadState.DOWNSTATE_FINISH;
                // In select mode the action buttons stay hidden. Leaving select mode later shows
                // the finish button because state is now DOWNSTATE_FINISH.
                if (!mIsSelect) {
                    if(task != null)
                        task.pause();
                    setFinishState();
                }
                //加载缩略图
                Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(file.getSavePath() + ".thumbnail", new Point(50, 50), new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        fileImage.setImageBitmap(bitmap);
                    }
                });
                if(bitmap != null)
                    fileImage.setImageBitmap(bitmap);
            }
        }

        public int start() {
            Logger.d("下载路径: %s", file.getSavePath());
            // A new task is built on every call, saving to the holder's savePath. Progress
            // callbacks come at most 100 times and at least 100 ms apart, with 3 automatic retries
            // and speed updated every 1000 ms.
            task = FileDownloader.getImpl().create(FileServerAddrConfig.getInstance().getFileServerAddr()
                    + "downloadPhone.json?id=" + file.getId() + "&s=pdf")
                    .setPath(file.getSavePath())
                    .setCallbackProgressTimes(100)
                    .setCallbackProgressMinInterval(100)
                    .setAutoRetryTimes(3)
                    .setMinIntervalUpdateSpeed(1000)
                    .setListener(taskDownloadListener);

            task.start();
            // The row switches to DOWNSTATE_PROGRESS and the pause button right away, before any
            // listener callback arrives. The returned id comes from FileDownloader.
            this.state = DownloadState.DOWNSTATE_PROGRESS;
            this.setPauseState();
            return task.getId();
        }

        public void pause() {
            // Does nothing when this holder never created a task, which includes rows restored as
            // paused from the table.
            if(this.task != null) {
                this.task.pause();
                this.setStartState();
                this.state = DownloadState.DOWNSTATE_PAUSE;
            }
        }

        private void removeAllChild() {
            // A View can have only one parent, so the widgets must be detached from the row built
            // by a previous getView before they are added to a new one.
            removeChild(fileImage);
            removeChild(checkBox);
            removeChild(finishBtn);
            removeChild(pauseBtn);
            removeChild(startBtn);
            removeChild(downloadProgressBar);
            removeChild(fileSizeTV);
            removeChild(speedTV);
            removeChild(fileNameInfoTV);
        }

        private void removeChild(View v) {
            ViewGroup vg = (ViewGroup) v.getParent();
            if(vg != null)
                vg.removeAllViewsInLayout();
        }

        private void changeSelectMode(boolean isSelect) {
            if(isSelect) {//变成选择模式
                startBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.GONE);
                finishBtn.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);

                // select_all lives in the activity layout. When it is checked, rows entering
                // select mode start out checked too.
                CheckBox cb = (CheckBox)findViewById(R.id.select_all);
                if(cb.isChecked()) {
                    checkBox.setChecked(true);
                }
            } else {
                checkBox.setVisibility(View.GONE);
                // A paused or failed row shows start, a running row shows pause and a finished row
                // shows finish. A null state matches no branch and leaves the buttons untouched.
                if(this.state == DownloadState.DOWNSTATE_NONE || this.state == DownloadState.DOWNSTATE_PAUSE) {//未开始或暂停任务
                    setStartState();
                } else if(this.state == DownloadState.DOWNSTATE_PROGRESS) {//正在下载任务
                    setPauseState();
                } else if(this.state == DownloadState.DOWNSTATE_FINISH) {//已完成任务
                    setFinishState();
                }
            }
        }

        /**
         * This helper and the next two each leave exactly one of the start, pause and finish
         * buttons visible.
         */
        private void setStartState() {
            startBtn.setVisibility(View.VISIBLE);
            pauseBtn.setVisibility(View.GONE);
            finishBtn.setVisibility(View.GONE);
        }

        private void setPauseState() {
            startBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.VISIBLE);
            finishBtn.setVisibility(View.GONE);
        }

        private void setFinishState() {
            startBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.GONE);
            finishBtn.setVisibility(View.VISIBLE);
        }
    }

    class ListViewAdapter extends BaseAdapter {
        Context context;
        /**
         * The single source of rows, filled by add and read by the select, pause and delete
         * methods as well as by the EventBus handler by position.
         */
        private  List<ViewHolder> holders;
        public ListViewAdapter(Context context) {
            this.context = context;
            holders = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return holders.size();
        }

        @Override
        public Object getItem(int position) {
            return holders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        public String getId(int position) {
            return holders.get(position).file.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused. Each call inflates a new row and moves this holder's
            // widgets into it.
            ViewHolder viewHolder = holders.get(position);
            // Keeps the holder's position current for the EventBus events its listener posts.
            viewHolder.mCurPosition = position;

            final RelativeLayout view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.component_files_download_list_item, null);
            FrameLayout layoutFileImage = (FrameLayout)view.findViewById(R.id.framelayout_file_image);
            FrameLayout layoutRightBtn = (FrameLayout)view.findViewById(R.id.downlaod_right_menu);
            FrameLayout layoutProgress = (FrameLayout)view.findViewById(R.id.framelayout_download_progressBar);
            FrameLayout layoutFileSize = (FrameLayout)view.findViewById(R.id.framelayout_fileSizeTV);
            FrameLayout layoutFileState = (FrameLayout)view.findViewById(R.id.framelayout_fileState);
            FrameLayout layoutFileInfo = (FrameLayout)view.findViewById(R.id.framelayout_file_info);
            FrameLayout layourFileName = (FrameLayout)view.findViewById(R.id.framelayout_fileName);

            // Must run before the addView calls, because each widget may still belong to the row
            // view from an earlier call.
            viewHolder.removeAllChild();
            layoutFileImage.addView(viewHolder.fileImage);
            layoutRightBtn.addView(viewHolder.checkBox);
            layoutRightBtn.addView(viewHolder.finishBtn);
            layoutRightBtn.addView(viewHolder.pauseBtn);
            layoutRightBtn.addView(viewHolder.startBtn);
            layoutProgress.addView(viewHolder.downloadProgressBar);
            layoutFileSize.addView(viewHolder.fileSizeTV);
            layoutFileState.addView(viewHolder.speedTV);
            layourFileName.addView(viewHolder.fileNameInfoTV);

            // The tag lets OpenFileClickListener get the holder back from the clicked row view.
            view.setTag(viewHolder);

            return view;
        }

        public boolean add(ViewHolder vh) {
            // Duplicates are matched by file id with a linear scan. A repeat returns false without
            // notifying, so the caller must call notifyDataSetChanged after its batch.
            for(ViewHolder item : holders) {
                if(item.file.getId().equals(vh.file.getId()))
                    return false;
            }
            holders.add(vh);
            return true;
        }

        public void addAll(List<ViewHolder> holders) {
            // Unlike add, this appends without checking for duplicates and notifies immediately.
            this.holders.addAll(holders);
            this.notifyDataSetChanged();
        }

        public void removeAll() {
            this.holders.clear();
            this.notifyDataSetChanged();
        }

        public void remove(ViewHolder viewHolder) {
            this.holders.remove(viewHolder);
            this.notifyDataSetChanged();
        }

        public void showSelectCount() { //显示Title选中的文件数量
            int count = 0;
            // Counts the checked boxes, writes the count to the activity's title and enables the
            // download and delete menu buttons only when at least one row is selected, greying
            // them otherwise.
            for(ViewHolder item : holders) {
                if(item.checkBox.isChecked())
                    count++;
            }
            TextView selectedTitle = (TextView) findViewById(R.id.selected_count);
            selectedTitle.setText("" + count);

            Button downloadBtn = (Button) findViewById(R.id.menu_download_btn);
            Button deleteBtn = (Button) findViewById(R.id.menu_delete_btn);
            if(count > 0) {
                downloadBtn.setEnabled(true);
                deleteBtn.setEnabled(true);
                downloadBtn.setTextColor(Color.parseColor("#ffffff"));
                deleteBtn.setTextColor(Color.parseColor("#ffffff"));
            } else {
                downloadBtn.setEnabled(false);
                deleteBtn.setEnabled(false);
                downloadBtn.setTextColor(Color.parseColor("#777777"));
                deleteBtn.setTextColor(Color.parseColor("#777777"));
            }
        }

        public List<ViewHolder> getSelectItem() {
            // Returns a new list in adapter order; pauseSelect and deleteSelect walk it from the
            // end.
            List<ViewHolder> list = new ArrayList<>();
            for (ViewHolder viewHolder : this.holders) {
                if(viewHolder.checkBox.isChecked())
                    list.add(viewHolder);
            }
            return list;
        }

        public void pauseAll() {
            // Pauses every FileDownloader task in the process, not only this adapter's rows.
            FileDownloader.getImpl().pauseAll();
        }
    }

    /**
     * DOWNSTATE_NONE means not started or reset, DOWNSTATE_PROGRESS means running, DOWNSTATE_PAUSE
     * covers both paused and failed rows, and DOWNSTATE_FINISH means completed with a positive
     * size.
     */
    enum DownloadState {
        DOWNSTATE_NONE, DOWNSTATE_PROGRESS, DOWNSTATE_PAUSE, DOWNSTATE_FINISH
    }
}
