/*
 * Menu screen whose four entries each open another screen. The two help entries open the same
 * report screen and differ only in the "flag" extra, "report" or "pathology".
 */
package com.zenlevio.ivd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylarel.care.bl.activity.MainCareActivity;
import com.zenlevio.ivd.R;

/**
 * 更多：帮助（查看诊断报告、查看病历资料）、远程照护、云医网
 */
public class MoreActivity extends TopActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initTopbar("更多");
		findViewById(R.id.more_help_report).setOnClickListener(this);
		findViewById(R.id.more_help_pathology).setOnClickListener(this);
		findViewById(R.id.more_care).setOnClickListener(this);
		findViewById(R.id.more_guahao_web).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One intent is filled for each clicked id; the listener is attached only to the four ids
		// handled below, so every click gets a target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.more_help_report:
			intent.setClass(this, HelpReportActivity.class);
			intent.putExtra("flag", "report");
			break;
		case R.id.more_help_pathology:
			intent.setClass(this, HelpReportActivity.class);
			intent.putExtra("flag", "pathology");
			break;
		case R.id.more_care:
			intent.setClass(this, MainCareActivity.class);
			break;
		case R.id.more_guahao_web:
			intent.setClass(this, GuaHaoWebActivity.class);
			break;
		}
		startActivity(intent);
	}
}
