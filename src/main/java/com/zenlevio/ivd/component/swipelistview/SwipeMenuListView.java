package com.zenlevio.ivd.component.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * A ListView whose rows slide left under the finger to uncover a menu (made by the
 * SwipeMenuCreator) at their right end. Let go past half the menu's width and it stays open; a tap
 * on a menu item calls the OnMenuItemClickListener with the row's adapter position. Touching
 * another row closes the open one.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * @return true to keep the menu open, false to close it
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int STATE_NONE = 0;
	private static final int STATE_SWIPE = 1;
	private static final int STATE_SCROLL = 2;

	private SwipeMenuCreator mMenuCreator;
	private Interpolator mCloseInterpolator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	private int mTouchSlop;
	private int mState;
	private float mDownX;
	private float mDownY;
	private int mStartOffset;
	private MenuLayout mTouchView;
	private MenuLayout mOpenView;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenView = null;
		super.setAdapter(adapter != null ? new MenuAdapter(adapter) : null);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	/** The interpolator of a menu's closing slide. */
	public void setCloseInterpolator(Interpolator interpolator) {
		mCloseInterpolator = interpolator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mState = STATE_NONE;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View row = position != INVALID_POSITION ? getChildAt(position - getFirstVisiblePosition()) : null;
			mTouchView = row instanceof MenuLayout ? (MenuLayout) row : null;
			if (mOpenView != null && mOpenView != mTouchView) {
				mOpenView.smoothTo(0, mCloseInterpolator);
				mOpenView = null;
			}
			if (mTouchView != null) {
				mStartOffset = mTouchView.mOffset;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (mState == STATE_NONE && action == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (mState != STATE_SWIPE) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			mTouchView.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mState = STATE_NONE;
			if (mTouchView.mOffset > mTouchView.getMenuWidth() / 2) {
				mTouchView.smoothTo(mTouchView.getMenuWidth(), null);
				mOpenView = mTouchView;
			} else {
				mTouchView.smoothTo(0, mCloseInterpolator);
				mOpenView = null;
			}
		}
		return true;
	}

	/** Decides once per touch whether it swipes a row (sideways) or scrolls the list. */
	private boolean startsSwipe(MotionEvent ev) {
		if (mState != STATE_NONE) {
			return mState == STATE_SWIPE;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx <= mTouchSlop && dy <= mTouchSlop) {
			return false;
		}
		if (dx > dy && mTouchView != null && mTouchView.getMenuWidth() > 0) {
			mState = STATE_SWIPE;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		mState = STATE_SCROLL;
		return false;
	}

	/** Puts each row of the app's adapter in a MenuLayout. */
	private class MenuAdapter extends BaseAdapter {

		private ListAdapter mDelegate;

		MenuAdapter(ListAdapter delegate) {
			mDelegate = delegate;
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mDelegate.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mDelegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mDelegate.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuLayout layout;
			if (convertView instanceof MenuLayout) {
				layout = (MenuLayout) convertView;
			} else {
				SwipeMenu menu = new SwipeMenu();
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new MenuLayout(getContext(), menu);
			}
			if (mOpenView == layout) {
				mOpenView = null;
			}
			layout.mPosition = position;
			layout.setContent(mDelegate.getView(position, layout.mContent, layout));
			layout.setOffset(0);
			return layout;
		}
	}

	/** One row: the item view, and the menu lying to its right, uncovered as the item slides left. */
	private class MenuLayout extends ViewGroup {

		View mContent;
		int mPosition;
		int mOffset;
		private SwipeMenu mMenu;
		private LinearLayout mMenuView;
		private Scroller mScroller;

		MenuLayout(Context context, final SwipeMenu menu) {
			super(context);
			mMenu = menu;
			mMenuView = new LinearLayout(context);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(context);
				button.setBackgroundDrawable(item.getBackground());
				if (item.getIcon() != 0) {
					button.setImageResource(item.getIcon());
				}
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = mOnMenuItemClickListener != null
								&& mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						if (!keepOpen) {
							smoothTo(0, mCloseInterpolator);
							if (mOpenView == MenuLayout.this) {
								mOpenView = null;
							}
						}
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView);
		}

		void setContent(View content) {
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				mContent = content;
				addView(content, 0);
			}
		}

		int getMenuWidth() {
			int width = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		void setOffset(int offset) {
			mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
			placeChildren();
		}

		void smoothTo(int offset, Interpolator interpolator) {
			mScroller = new Scroller(getContext(), interpolator);
			mScroller.startScroll(mOffset, 0, offset - mOffset, 0, 250);
			invalidate();
		}

		@Override
		public void computeScroll() {
			if (mScroller != null && mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
				invalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = mContent.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = mContent.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			placeChildren();
		}

		private void placeChildren() {
			int width = getWidth();
			int height = mContent.getMeasuredHeight();
			mContent.layout(-mOffset, 0, width - mOffset, height);
			mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuView.getMeasuredWidth(), height);
		}
	}
}
