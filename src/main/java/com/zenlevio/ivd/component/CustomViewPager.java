package com.zenlevio.ivd.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager whose swiping can be switched off (setNoScroll), and which tells page changes to any
 * number of listeners: the one set with setOnPageChangeListener (an indicator) and those added
 * with addOnPageChangeListener.
 */
public class CustomViewPager extends ViewPager {

	private boolean mNoScroll;
	private OnPageChangeListener mListener;
	private List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();

	public CustomViewPager(Context context) {
		this(context, null);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The superclass holds only one listener. This one passes every event to mListener first,
		// then to the added listeners in order.
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mListener != null) {
					mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
				for (OnPageChangeListener listener : mListeners) {
					listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (mListener != null) {
					mListener.onPageSelected(position);
				}
				for (OnPageChangeListener listener : mListeners) {
					listener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mListener != null) {
					mListener.onPageScrollStateChanged(state);
				}
				for (OnPageChangeListener listener : mListeners) {
					listener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/** true: the pages can no longer be swiped (setCurrentItem still turns them). */
	public void setNoScroll(boolean noScroll) {
		mNoScroll = noScroll;
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Replaces only the indicator's listener. The forwarding listener set on the superclass
		// stays in place.
		mListener = listener;
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		// Adding the same listener twice gets it called twice for each event.
		mListeners.add(listener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent stops swipes from turning the page, while
		// touches still reach the pages' children.
		return !mNoScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !mNoScroll && super.onTouchEvent(ev);
	}
}
