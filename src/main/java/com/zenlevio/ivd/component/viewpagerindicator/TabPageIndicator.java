/*
 * Keeps a scrolling row of tabs in step with a ViewPager. setViewPager takes the pager's
 * page-change listener slot and builds the tabs. notifyDataSetChanged rebuilds them from the
 * adapter, and setCurrentItem moves the pager, marks one tab and centres it. Pager events reach
 * onPageSelected, which re-marks the tab, and each callback is passed on to the listener from
 * setOnPageChangeListener. setViewPager must come first, since the other methods read mViewPager.
 */
package com.zenlevio.ivd.component.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.component.PageIndicator;

/**
 * A row of tabs, one per page, titled with the adapter's page titles (and its icons when it is an
 * IconPagerAdapter). The current page's tab is marked; a tap on a tab turns to its page. The row
 * scrolls sideways when the tabs do not fit.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Survives rebuilds and is clamped when the adapter shrinks.
	 */
	private int mSelectedTabIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Lets the tab row stretch to the full width when the tabs together are narrower than this
		// view.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// ViewPager keeps one such listener, so other code should register through
		// setOnPageChangeListener to still get page events.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/** Builds the tabs again from the adapter's pages. */
	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter != null ? adapter.getCount() : 0;
		// The empty state set matches every tab, so it must come last; only selected tabs take the
		// first colour.
		ColorStateList textColor = new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { 0xff02B7EE, 0xff666666 });
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title != null ? title : "");
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setTextColor(textColor);
			// Converts 12 dp to pixels, e.g. 24 at density 2.0.
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(padding, 0, padding, 0);
			tab.setBackgroundResource(R.drawable.vpi_tab_bg);
			if (adapter instanceof IconPagerAdapter) {
				tab.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
			}
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// E.g. index 5 with 3 pages becomes 2, and with no pages it becomes 0.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = Math.max(count - 1, 0);
		}
		if (count > 0) {
			setCurrentItem(mSelectedTabIndex);
		}
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		// If the page changes, the pager calls onPageSelected, which re-enters here with the same
		// index and only marks the same tab again.
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setSelected(i == item);
		}
		final View tab = mTabLayout.getChildAt(item);
		if (tab != null) {
			// Posted so it runs after pending layout. The tab is centred: a tab at left 300 with
			// width 100, in a view 400 wide, scrolls to 300 - 150 = 150.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
