/*
 * Shows a consultation report for one expert at a time. The intent supplies the expert list, the
 * consultation id and an app-way value, and one radio button is built for each expert shown.
 * Choosing a button calls loadWebView, which loads the electronic report into the web view and at
 * the same time downloads the scanned original as an image into the PhotoView. The toggle button
 * flips isOriginalReport, and refreshView then shows or hides the PhotoView over the page.
 * loadWebView and the download callback share mOriginalUrl, so a result that belongs to an expert
 * no longer selected is dropped.
 */
package com.zenlevio.ivd.activity.my;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.component.ProgressWebView;
import com.zenlevio.ivd.component.photo.zoom.PhotoView;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;
import com.orhanobut.logger.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ReportViewActivity extends TopActivity {
    private List<Expert> mList = new ArrayList<Expert>();
    private ProgressWebView mWebView;
    private String conId; //会诊ID
    private PhotoView mPhotoView;
    /**
     * True while the scanned original covers the web page. Only the toggle button sets it, and
     * loadWebView resets it to false, so every switch of expert starts on the electronic report.
     */
    private boolean isOriginalReport;
    private String mAppWay;
    private Button mBtnOriginalReport;
    private String mOriginalUrl; //当前专家的原件地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_report_view);
        mWebView = (ProgressWebView) findViewById(R.id.my_report_webview);
        mPhotoView = (PhotoView) findViewById(R.id.photo_view);
        // A wide viewport with overview mode fits the report page to the screen width, and the
        // zoom settings let the user enlarge it.
        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        mBtnOriginalReport = (Button) findViewById(R.id.btn_originalReport);

        // The extra may be missing, which leaves mList null; the block below then builds no
        // buttons and loads no report.
        mList = (ArrayList<Expert>) getIntent().getSerializableExtra("experts");
        conId = getIntent().getStringExtra("conId");
        mAppWay = getIntent().getStringExtra("appWay");

        if (mList != null && mList.size() > 0) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.my_report_expert_layout);

            for (int i = 0; i < mList.size(); i++) {
                RadioButton expertButton = null;
                Expert expert = mList.get(i);

                // If the stored user type equals the Expert class's simple name, only the button
                // for the logged-in expert is added and the loop stops there. Any other user gets
                // one button per expert, with the first one checked. Example: the type is Expert
                // and the user is the third of three experts, so a single button with id 2 is
                // added.
                if (Expert.class.getSimpleName().equals(MyApplication.getInstance().getCurrentType())) {
                    if (expert.getId().equals(MyApplication.getInstance().getCurrentUserId())) {
                        expertButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.my_report_view_expert_btn, null);
                        // The list index doubles as the view id, and the change listener passes it
                        // back to findViewById.
                        expertButton.setId(i);
                        expertButton.setText(expert.getName());
                        expertButton.setTag(expert);
                        expertButton.setChecked(true);
                        layout.addView(expertButton);
                        break;
                    }
                } else {
                    expertButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.my_report_view_expert_btn, null);
                    expertButton.setId(i);
                    expertButton.setText(expert.getName());
                    expertButton.setTag(expert);
                    if (i == 0) {
                        expertButton.setChecked(true);
                    }
                    layout.addView(expertButton);
                }

            }

            // The listener is attached after the loop, so the setChecked calls above never fire
            // it; that is why the first report is loaded explicitly below.
            RadioGroup group = (RadioGroup) findViewById(R.id.my_report_expert_layout);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton expertButton = (RadioButton) findViewById(checkedId);
                    if (expertButton.isChecked()) {
                        Expert expert = (Expert) expertButton.getTag();
                        loadWebView(expert.getId());
                    }
                }
            });
            // Always loads the first expert in the list, which is also the button checked for
            // non-expert users.
            loadWebView(mList.get(0).getId());
        }

        // When the lock extra is true, it is passed on through setIsOpenLock.
        if (getIntent().getBooleanExtra("lock", false)) {
            setIsOpenLock(true);
        }

        findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnOriginalReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays hidden until an original has been downloaded, so this flip only
                // happens when an image is ready.
                isOriginalReport = !isOriginalReport;
                refreshView();
            }
        });
    }

    /**
     * Resets the toggle and hides the original button until a download completes. It then starts
     * the download of the original and loads the electronic report. Both URLs come from
     * getReportUrl with the same consultation, expert and app-way values; the leading flag is true
     * for the download and false for the page.
     */
    private void loadWebView(String expertId) {
        isOriginalReport = false; //默认显示
        mBtnOriginalReport.setVisibility(View.GONE);

        // mOriginalUrl is overwritten before the download starts, so a callback from an earlier
        // expert sees a different URL and returns early.
        String urlOrigianlReport = mOriginalUrl = ClientAction.getReportUrl(true, conId, expertId, mAppWay);
        // The download finishes asynchronously, so the toggle button can appear after the web page
        // has already loaded. A download for an expert no longer selected is ignored.
        FileDownloader.getImpl().create(urlOrigianlReport)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Logger.d("原件下载完成:%s\nurl:%s\npath:%s\nsize:%d", task.getTargetFilePath(), task.getUrl(), task.getPath(), task.getSmallFileTotalBytes());
                        if (!task.getUrl().equals(mOriginalUrl)) {
                            return;
                        }
                        FileInputStream fis = null;

                        try {
                            // A size of zero or less means nothing usable arrived, so the toggle
                            // stays hidden.
                            if (task.getSmallFileTotalBytes() <= 0) {
                                mBtnOriginalReport.setVisibility(View.GONE);
                            } else {
                                // Decodes the downloaded file into a bitmap that the PhotoView
                                // holds; the view stays hidden until the user toggles it.
                                fis = new FileInputStream(task.getTargetFilePath());
                                Bitmap bm = BitmapFactory.decodeStream(fis);
                                mPhotoView.setImageBitmap(bm);
                                mBtnOriginalReport.setVisibility(View.VISIBLE);
                                mBtnOriginalReport.setText("原件");
                            }
                        } catch (FileNotFoundException e) {
                            Logger.e(e.getLocalizedMessage());
                        }
                    }
                }).start();

        String url = ClientAction.getReportUrl(false, conId, expertId, mAppWay);
        Logger.d(url);
        mWebView.loadUrl(url);
        // Applies the reset flag, which hides the PhotoView so the web page shows.
        refreshView();
    }

    /**
     * Matches the PhotoView visibility and the button label to isOriginalReport. The label names
     * the view the user would switch to: 电子件 while the original is shown, 原件 otherwise.
     */
    private void refreshView() {
        if (isOriginalReport) {
            mPhotoView.setVisibility(View.VISIBLE);
            mBtnOriginalReport.setText("电子件");
        } else {
            mPhotoView.setVisibility(View.GONE);
            mBtnOriginalReport.setText("原件");
        }
    }
}
