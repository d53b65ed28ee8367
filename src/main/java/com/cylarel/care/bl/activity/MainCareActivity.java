/*
 * Shows a titled web page by setting the URL and title fields before the base web activity's
 * onCreate runs.
 */
package com.cylarel.care.bl.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenlevio.ivd.activity.common.base.WebBaseActivity;

/**
 * 远程照护 主页面
 **/
public class MainCareActivity extends WebBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mUrl = "http://portal.example:806/Care/careh5/www/home/care_main.html";
        mTitle = "远程照护";
        // Both fields are assigned before the superclass call, so they are already set when
        // super.onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
