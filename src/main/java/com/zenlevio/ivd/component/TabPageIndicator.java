/*
 * Builds one equal-width TextView tab per adapter page and draws a line under the current page's
 * title. setViewPager must come first: it registers this view as the pager's page-change listener,
 * creates the tabs and seeds the selected and scroll state. onPageSelected recolours the titles
 * through updateTabs. onPageScrolled stores position and offset for dispatchDraw, which slides the
 * line between two neighbouring titles.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs of equal width, one per page and titled with the adapter's page titles, with a line under
 * the current page's title that slides along as the pager scrolls. A tap on a tab turns to its page.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	public enum IndicatorMode {
		/** Tabs share the width equally; the line is as wide as the title. */
		MODE_WEIGHT_NOEXPAND_SAME
	}

	private ViewPager mViewPager;
	private IndicatorMode mIndicatorMode = IndicatorMode.MODE_WEIGHT_NOEXPAND_SAME;
	private Paint mIndicatorPaint = new Paint();
	private int mIndicatorHeight;
	private int mTextColor = 0xff666666;
	private int mTextColorSelected = 0xff02B7EE;
	private float mTextSize;
	/**
	 * mSelected decides which title gets the selected colour; the two fields below hold the
	 * pager's latest scroll position and fraction, which the line follows.
	 */
	private int mSelected;
	private int mScrollPosition;
	private float mScrollOffset;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mIndicatorPaint.setColor(mTextColorSelected);
		// The line is 2 dp high; 15 sp is turned into pixels here, because updateTabs applies the
		// size as pixels.
		mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// Without an adapter no tabs are made; dispatchDraw then draws no line, since
		// mScrollPosition can never be below a child count of 0.
		int count = adapter != null ? adapter.getCount() : 0;
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			final int index = i;
			// Each listener captures its own copy of the index, so a tap turns to that tab's page.
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// Starting the line at the current page with no offset places it correctly before any
		// scroll callback arrives.
		mSelected = viewPager.getCurrentItem();
		mScrollPosition = mSelected;
		mScrollOffset = 0;
		updateTabs();
	}

	public void setIndicatorMode(IndicatorMode mode) {
		mIndicatorMode = mode;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		mIndicatorPaint.setColor(color);
		invalidate();
	}

	/** The line's height in pixels. */
	public void setIndicatorHeight(int height) {
		mIndicatorHeight = height;
		invalidate();
	}

	public void setTextColorSelected(int color) {
		mTextColorSelected = color;
		updateTabs();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		updateTabs();
	}

	/** The titles' size in pixels. */
	public void setTextSize(int size) {
		mTextSize = size;
		updateTabs();
	}

	/**
	 * Applies size and colours to every child, so every child must be a TextView, as setViewPager
	 * makes them; only the tab at mSelected gets the selected colour.
	 */
	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mSelected ? mTextColorSelected : mTextColor);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the line lies over them, along the bottom edge.
		super.dispatchDraw(canvas);
		if (mScrollPosition >= getChildCount()) {
			return;
		}
		float left = lineLeft(mScrollPosition);
		float right = lineRight(mScrollPosition);
		// Example: line under tab 0 spans 30 to 70 and under tab 1 spans 140 to 180; at offset
		// 0.25 the line spans 57.5 to 107.5.
		if (mScrollOffset > 0 && mScrollPosition + 1 < getChildCount()) {
			left += (lineLeft(mScrollPosition + 1) - left) * mScrollOffset;
			right += (lineRight(mScrollPosition + 1) - right) * mScrollOffset;
		}
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
	}

	private float titleWidth(int index) {
		TextView tab = (TextView) getChildAt(index);
		// The measured title is capped at the tab's width, so a long title never widens the line
		// past its tab.
		return Math.min(tab.getPaint().measureText(tab.getText().toString()), tab.getWidth());
	}

	private float lineLeft(int index) {
		View tab = getChildAt(index);
		// Centres the line within the tab, under the title.
		return tab.getLeft() + (tab.getWidth() - titleWidth(index)) / 2;
	}

	private float lineRight(int index) {
		return lineLeft(index) + titleWidth(index);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Only stores the scroll state and redraws; the title colours change in onPageSelected.
		mScrollPosition = position;
		mScrollOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mSelected = position;
		updateTabs();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
