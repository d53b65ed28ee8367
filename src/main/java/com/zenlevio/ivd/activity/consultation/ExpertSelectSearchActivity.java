/*
 * Single-field search screen: it shows the previous query from the "searchValue" extra. On the
 * button it returns the trimmed text under the same key with RESULT_OK. An empty query is returned
 * as it is, and leaving by back returns no result.
 */
package com.zenlevio.ivd.activity.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;

/**
 * 专家搜索：输入查询内容（searchValue），交回专家列表按它查询
 */
public class ExpertSelectSearchActivity extends TopActivity {

	private EditText mSearchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_select_search);
		initTopbar("搜索专家");
		mSearchEdit = (EditText) findViewById(R.id.expert_select_search_edit);
		mSearchEdit.setText(getIntent().getStringExtra("searchValue"));
		findViewById(R.id.expert_select_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("searchValue", mSearchEdit.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
