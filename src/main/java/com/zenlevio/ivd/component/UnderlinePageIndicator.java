/*
 * Draws one filled slot, a 1/count share of the padded width, at the pager's current page, and
 * moves it by the scroll offset. It registers itself as the pager's page-change listener and
 * passes each callback on to the listener given to setOnPageChangeListener. The mFader runnable
 * lowers mAlpha in steps; scrolling resets it to opaque, and going idle schedules it again.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar split into one slot per page, the current page's slot filled with the selected color; the
 * fill follows the pager's scrolling. With fades on, the fill fades out while the pager rests.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

	private static final int FADE_DELAY = 300;
	private static final int FADE_FRAME = 30;
	/**
	 * 255 * 30 / 400 = 19 per 30 ms frame, so a fade from 255 takes 14 frames.
	 */
	private static final int FADE_STEP = 255 * FADE_FRAME / 400;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mFades = true;
	private int mAlpha = 255;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mScrollState;
	private int mCurrentPage;
	private float mPositionOffset;

	/**
	 * Reposts itself every FADE_FRAME ms until alpha reaches 0; clamping at 0 ends the loop.
	 */
	private final Runnable mFader = new Runnable() {
		@Override
		public void run() {
			mAlpha = Math.max(mAlpha - FADE_STEP, 0);
			invalidate();
			if (mAlpha > 0) {
				postDelayed(this, FADE_FRAME);
			}
		}
	};

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xff02B7EE);
	}

	public void setSelectedColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public void setFades(boolean fades) {
		mFades = fades;
		// Pending fades are removed first so two fade loops never run at once.
		removeCallbacks(mFader);
		mAlpha = 255;
		if (fades) {
			postDelayed(mFader, FADE_DELAY);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
		if (count == 0) {
			return;
		}
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		// Example: width 300 with no padding and 3 pages gives 100 px slots; page 1 at offset 0.5
		// gives left 150, so the slot spans 150 to 250.
		float left = getPaddingLeft() + pageWidth * ((mCurrentPage % count) + mPositionOffset);
		mPaint.setAlpha(mAlpha);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		if (mFades) {
			// Scrolling stops any fade and shows the fill opaque; the fade restarts once the pager
			// reports idle.
			removeCallbacks(mFader);
			mAlpha = 255;
		}
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While scrolling, onPageScrolled already moves the slot; only a selection made while idle
		// jumps it directly.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mFades && state == ViewPager.SCROLL_STATE_IDLE) {
			postDelayed(mFader, FADE_DELAY);
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
