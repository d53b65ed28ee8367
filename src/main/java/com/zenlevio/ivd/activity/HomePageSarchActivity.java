/*
 * Shows a search page whose selector button opens a popup of three choices (expert, hospital,
 * disease) placed just below the page's top bar; picking any choice only closes the popup.
 */
package com.zenlevio.ivd.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.component.CustomPopWindow;

public class HomePageSarchActivity extends SystemBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_search);
        listener();
    }

    public void listener() {
        findViewById(R.id.home_page_search_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect outRect = new Rect();
                HomePageSarchActivity.this.getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(outRect);
                // top is the visible frame's top offset; adding the page_top height drops the
                // popup right under the header.
                int top = outRect.top;
                int pageTopHeight = HomePageSarchActivity.this.findViewById(R.id.page_top).getHeight();
                // The horizontal anchor is half the screen width minus 130 pixels: on a
                // 1080-pixel-wide display x is 410, which goes to the popup and is then shifted
                // left by x/2, that is 205, when shown.
                int x=(HomePageSarchActivity.this.getWindowManager().getDefaultDisplay().getWidth())/2-130;
                CustomPopWindow popWindow = new CustomPopWindow(HomePageSarchActivity.this, 0, true, R.style.homePageBackAnimation2, x);
                popWindow.addButtonForGroup1("专家", 0, new ConfirmBtnClickListener("camera", popWindow));
                popWindow.addButtonForGroup1("医院", 0, new ConfirmBtnClickListener("album", popWindow));
                popWindow.addButtonForGroup1("疾病", 0, new ConfirmBtnClickListener("album", popWindow));
                // 设置layout在PopupWindow中显示的位置
                popWindow.showAtLocation(v, Gravity.TOP, -(x/2), pageTopHeight + top);
            }
        });
    }

    /**
     * Each choice only dismisses the popup it was created with, whatever type it carries.
     */
    class ConfirmBtnClickListener implements View.OnClickListener {

        private String mType = "camera";

        private CustomPopWindow mPopWindow;

        public ConfirmBtnClickListener(String type, CustomPopWindow popWindow) {
            this.mType = type;
            this.mPopWindow = popWindow;
        }

        @Override
        public void onClick(View v) {
            mPopWindow.dismiss();
        }
    }
}
