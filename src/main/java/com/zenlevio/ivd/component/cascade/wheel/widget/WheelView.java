/*
 * Shows a window of five rows around mCurrentItem, shifted vertically by mOffset. Drags from the
 * GestureDetector and Scroller frames (fling or settle) both pass through turn. turn adds pixels
 * to mOffset and steps the current item each time the offset passes half a row, notifying the
 * changing listeners. When a touch ends without a fling, or a fling finishes, justify animates the
 * remaining offset back to zero so an item rests between the two lines.
 */
package com.zenlevio.ivd.component.cascade.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the current item sits between two lines in the middle, a drag
 * or fling turns the wheel and it settles on the nearest item.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	/** Pixels the wheel is turned away from the current item (down is positive). */
	private int mOffset;
	private int mItemHeight;
	private Paint mTextPaint;
	private Paint mLinePaint;
	private Scroller mScroller;
	/**
	 * The scroller's last y seen by computeScroll; fling and justify both start the scroller at 0,
	 * so each resets this to 0.
	 */
	private int mLastScrollY;
	private GestureDetector mDetector;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		mLinePaint = new Paint();
		mLinePaint.setColor(0xffcccccc);
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		// Example: 18 sp at density 2 is 36 px text, giving a 79 px row.
		mItemHeight = (int) (mTextPaint.getTextSize() * 2.2f);
		mScroller = new Scroller(context);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling or settle at once and keeps the parent from
				// taking over the gesture.
				mScroller.forceFinished(true);
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is previous minus current y, so dragging down gives a positive dy,
				// which turns toward earlier items.
				turn(Math.round(-distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollY = 0;
				// Bounds of 1000 rows either way let the fling end by its velocity rather than by
				// a bound.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -mItemHeight * 1000, mItemHeight * 1000);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		int count = adapter != null ? adapter.getItemsCount() : 0;
		// Keeps the current item inside the new adapter's range; an empty adapter gives item 0.
		if (mCurrentItem >= count) {
			setCurrentItem(Math.max(count - 1, 0));
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = mAdapter != null ? mAdapter.getItemsCount() : 0;
		if (count > 0) {
			// Clamped only when the adapter has items. The offset and scroller are reset so the
			// item lands exactly in the middle.
			index = Math.max(0, Math.min(index, count - 1));
		}
		mScroller.forceFinished(true);
		mOffset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private void changeItem(int index) {
		int old = mCurrentItem;
		mCurrentItem = index;
		// Listeners hear only real changes of the item.
		if (old != index) {
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/** Turns the wheel by dy pixels, moving the current item as the middle passes its neighbours. */
	private void turn(int dy) {
		int count = mAdapter != null ? mAdapter.getItemsCount() : 0;
		if (count == 0) {
			return;
		}
		int item = mCurrentItem;
		mOffset += dy;
		// Example: row 79 (half 39), offset 0, dy 50 gives offset 50 > 39, so the item steps back
		// one and the offset becomes -29. Without cyclic, the first item stops the wheel: the
		// offset is zeroed and any fling ends.
		while (mOffset > mItemHeight / 2) {
			if (!mCyclic && item == 0) {
				mOffset = 0;
				mScroller.forceFinished(true);
				break;
			}
			// Adding count before the modulo keeps the index non-negative when wrapping from 0 to
			// the last item.
			item = (item - 1 + count) % count;
			mOffset -= mItemHeight;
		}
		while (mOffset < -mItemHeight / 2) {
			if (!mCyclic && item == count - 1) {
				mOffset = 0;
				mScroller.forceFinished(true);
				break;
			}
			item = (item + 1) % count;
			mOffset += mItemHeight;
		}
		changeItem(item);
		invalidate();
	}

	/** Scrolls the wheel back so that the current item stands in the middle. */
	private void justify() {
		if (mOffset != 0) {
			mLastScrollY = 0;
			// Scrolls by -mOffset over 200 ms. computeScroll feeds each step to turn until the
			// offset is 0, after which justify does nothing and the loop ends.
			mScroller.startScroll(0, 0, 0, -mOffset, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (!mScroller.computeScrollOffset()) {
			return;
		}
		int y = mScroller.getCurrY();
		// Only the change since the last frame is applied, since turn adds to mOffset.
		turn(y - mLastScrollY);
		mLastScrollY = y;
		if (mScroller.isFinished()) {
			justify();
		} else {
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null) {
			return false;
		}
		mDetector.onTouchEvent(event);
		int action = event.getAction();
		// The detector runs first, so a fling started on ACTION_UP has already started the
		// scroller; justify is then skipped, and computeScroll settles the wheel when the fling
		// ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getItemsCount(); i++) {
				width = Math.max(width, (int) mTextPaint.measureText(mAdapter.getItem(i)));
			}
		}
		// One row height is added as extra width beyond the widest item text.
		width += getPaddingLeft() + getPaddingRight() + mItemHeight;
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
		int count = mAdapter != null ? mAdapter.getItemsCount() : 0;
		if (count == 0) {
			return;
		}
		// ascent is negative and descent positive, so subtracting their mean centres the glyphs
		// vertically on y.
		float textMiddle = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		// half is 3, so rows -3 to 3 are drawn: one beyond each edge of the five, so rows sliding
		// in while the offset is nonzero appear.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				// The double modulo wraps negatives; for example, -1 with 10 items gives 9.
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			int y = centerY + i * mItemHeight + mOffset;
			// Alpha falls linearly from 255 at the centre to 76 at three rows or more away.
			float distance = Math.min(1f, Math.abs(y - centerY) / (float) (mItemHeight * half));
			int alpha = (int) (255 * (1f - 0.7f * distance));
			// setColor also sets the alpha, so setAlpha must come after it.
			mTextPaint.setColor(Math.abs(y - centerY) < mItemHeight / 2 ? 0xff333333 : 0xff999999);
			mTextPaint.setAlpha(alpha);
			canvas.drawText(text, centerX, y - textMiddle, mTextPaint);
		}
	}
}
