package com.zenlevio.ivd.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page by itself every interval while started, going back to the
 * first page after the last. It holds still while a finger is on it.
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int MSG_SCROLL = 0;

	private long mInterval = 1500;
	private boolean mAutoScroll;
	private boolean mStoppedByTouch;
	private DurationScroller mScroller;

	/**
	 * Each turn queues the next one. Start and stop remove pending messages first, so at most one
	 * is queued. The mAutoScroll check drops a message that arrives after a stop.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SCROLL && mAutoScroll) {
				scrollOnce();
				sendEmptyMessageDelayed(MSG_SCROLL, mInterval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The support ViewPager has no setter for its scroller, so its own field is replaced.
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			// Reuses the ViewPager's own interpolator, so only the duration of a turn changes.
			mScroller = new DurationScroller(context, (Interpolator) interpolator.get(null));
			field.set(this, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Milliseconds between two automatic page turns. */
	public void setInterval(long interval) {
		mInterval = interval;
	}

	/** Makes page turns last this many times as long as the ViewPager's own. */
	public void setScrollDurationFactor(double factor) {
		if (mScroller != null) {
			mScroller.mFactor = factor;
		}
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		mHandler.removeMessages(MSG_SCROLL);
		mHandler.sendEmptyMessageDelayed(MSG_SCROLL, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeMessages(MSG_SCROLL);
	}

	private void scrollOnce() {
		int count = getAdapter() != null ? getAdapter().getCount() : 0;
		// With no adapter or only one page there is nothing to turn to, but the timer keeps
		// running.
		if (count > 1) {
			int next = getCurrentItem() + 1;
			// Wraps to the first page: with 3 pages, page 2 goes to 3, which is out of range, so
			// 0.
			setCurrentItem(next < count ? next : 0, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Only a touch that stopped auto scroll restarts it on release, so a pager stopped by the
		// caller stays stopped.
		if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
			mStoppedByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mStoppedByTouch) {
			mStoppedByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops queued turns so the handler stops turning a detached pager.
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	/** A Scroller whose scrolls take mFactor times their asked duration. */
	private static class DurationScroller extends Scroller {
		double mFactor = 1;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// For example, factor 2 makes a 600 ms scroll last 1200 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
		}
	}
}
