/*
 * Web page screen that picks mUrl and mTitle from the intent before WebBaseActivity.onCreate,
 * which loads them.
 */
package com.zenlevio.ivd.activity.my;

import android.os.Bundle;

import com.zenlevio.ivd.activity.common.base.WebBaseActivity;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

/**
 * 网页：extra "URL" 的页面（首页轮播的资讯）；flag 为 consultation 时为专家的远程会诊页面
 */
public class MessageViewActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if ("consultation".equals(getIntent().getStringExtra("flag"))) {
			String hostname = ClientAction.getWebHostName();
			int colonIndex = hostname.lastIndexOf(":");
			// 去掉主机地址中的端口号
			if (colonIndex > 9) {
				hostname = hostname.substring(0, colonIndex);
			}
			mUrl = hostname + ":8087/pages/Expect/ExpertIndex.html";
			mTitle = "远程会诊";
		} else {
			mUrl = getIntent().getStringExtra("URL");
			mTitle = "资讯";
		}
		super.onCreate(savedInstanceState);
	}
}
