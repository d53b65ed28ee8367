/*
 * Compound home-page tile that reads a title, body text and icon from XML attributes and shows
 * them in an inflated home_page_item_layout. The one- and two-argument constructors delegate to
 * the three-argument one, which reads the attributes, recycles the TypedArray and builds the child
 * layout. The values are set once there and have no setters afterward.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.ivd.R;

public class HomePageView extends LinearLayout {

    private int mLeftImageIcon;

    private String mText;

    private String mTitleText;

    public HomePageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageView(Context context) {
        this(context, null);
    }

    public HomePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.homePageIconWithText, defStyle, 0);
        // getIndexCount covers only the attributes actually set, so an unset title or text stays
        // null and an unset icon stays 0.
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.homePageIconWithText_homeTitle:
                    mTitleText = typedArray.getString(attr);
                    break;
                case R.styleable.homePageIconWithText_homeText:
                    mText = typedArray.getString(attr);
                    break;
                case R.styleable.homePageIconWithText_homeIcon:
                    mLeftImageIcon = typedArray.getResourceId(attr, 0);
                    break;
                default:
                    break;
            }
        }

        // The TypedArray is recycled only after all reads, because it must not be read once
        // recycled.
        typedArray.recycle();

        LinearLayout mLinearLayout = (LinearLayout) View.inflate(context,
                R.layout.home_page_item_layout, null);
        TextView mTitleTextView = (TextView) mLinearLayout.findViewById(R.id.title_text);
        TextView mTextView = (TextView) mLinearLayout.findViewById(R.id.text);
        ImageView mImageView = (ImageView) mLinearLayout.findViewById(R.id.left_image);
        mTitleTextView.setText(mTitleText);
        mTextView.setText(mText);
        mImageView.setImageResource(mLeftImageIcon);
        // The inflated child is sized to fill this view in both directions before being added as
        // its only child.
        mLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mLinearLayout);
    }

}
