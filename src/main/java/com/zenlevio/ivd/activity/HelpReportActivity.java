/*
 * Shows the diagnosis-report help layout when the "flag" extra equals "report" and the
 * medical-records help otherwise; a missing extra makes the equals call throw.
 */
package com.zenlevio.ivd.activity;

import android.os.Bundle;

import com.zenlevio.ivd.R;

public class HelpReportActivity extends TopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("flag").equals("report")) {
            setContentView(R.layout.activity_help_report);
            initTopbar("如何查看诊断报告？");
        } else {
            setContentView(R.layout.activity_help_pathology);
            initTopbar("如何查看病历资料？");
        }
    }

}
