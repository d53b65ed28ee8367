package com.zenlevio.ivd.component.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A ListView that puts a section header above the first row of each section (see
 * StickyListHeadersAdapter) and keeps the header of the top section pinned to the top while its
 * rows scroll by; the next section's header pushes it away. Item clicks give ListView positions
 * (counting the list's own header views); header clicks give the adapter position.
 */
public class StickyListHeadersListView extends ListView {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, String headerId,
				boolean currentlySticky);
	}

	public interface OnStickyHeaderChangedListener {
		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, String headerId);
	}

	private StickyListHeadersAdapter mAdapter;
	private OnHeaderClickListener mOnHeaderClickListener;
	private boolean mAreHeadersSticky = true;
	private boolean mDrawingListUnderStickyHeader = true;
	private int mStickyHeaderTopOffset;

	private View mStickyHeader;
	private String mStickyHeaderId;
	private int mStickyPosition;
	private int mStickyTop;
	private boolean mStickyShown;
	private boolean mStickyPressed;
	private float mDownY;
	private int mTouchSlop;

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		mAdapter = adapter;
		mStickyHeaderId = null;
		super.setAdapter(adapter != null ? new WrapperAdapter(adapter) : null);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mOnHeaderClickListener = listener;
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		mAreHeadersSticky = areHeadersSticky;
		invalidate();
	}

	/** false: the rows are cut off below the sticky header instead of passing under it. */
	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
		invalidate();
	}

	/** Pixels between the list's top and the sticky header (negative: partly above the top). */
	public void setStickyHeaderTopOffset(int stickyHeaderTopOffset) {
		mStickyHeaderTopOffset = stickyHeaderTopOffset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		updateStickyHeader();
		if (mStickyShown && !mDrawingListUnderStickyHeader) {
			canvas.save();
			canvas.clipRect(0, mStickyTop + mStickyHeader.getHeight(), getWidth(), getHeight());
			super.dispatchDraw(canvas);
			canvas.restore();
		} else {
			super.dispatchDraw(canvas);
		}
		if (mStickyShown) {
			canvas.save();
			canvas.translate(getPaddingLeft(), mStickyTop);
			mStickyHeader.draw(canvas);
			canvas.restore();
		}
	}

	/** Finds the section at the top of the list and where its pinned header goes. */
	private void updateStickyHeader() {
		mStickyShown = false;
		if (!mAreHeadersSticky || mAdapter == null) {
			return;
		}
		int lineTop = getPaddingTop() + mStickyHeaderTopOffset;
		int first = 0;
		while (first < getChildCount() && getChildAt(first).getBottom() <= getPaddingTop()) {
			first++;
		}
		if (first == getChildCount() || !(getChildAt(first) instanceof WrapperView)) {
			return;
		}
		WrapperView row = (WrapperView) getChildAt(first);
		if (row.mHasHeader && row.getTop() >= lineTop) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		String id = mAdapter.getHeaderId(row.mPosition);
		if (mStickyHeader == null || !id.equals(mStickyHeaderId) || mStickyHeader.getWidth() != width) {
			mStickyHeader = mAdapter.getHeaderView(row.mPosition, mStickyHeader, this);
			mStickyHeaderId = id;
			measureHeader(mStickyHeader, width);
			mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());
		}
		mStickyPosition = row.mPosition;
		mStickyTop = lineTop;
		int height = mStickyHeader.getHeight();
		for (int i = first + 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof WrapperView && ((WrapperView) child).mHasHeader) {
				mStickyTop = Math.min(mStickyTop, child.getTop() - height);
				break;
			}
		}
		mStickyShown = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mStickyPressed = mStickyShown && ev.getY() >= mStickyTop && ev.getY() < mStickyTop + mStickyHeader.getHeight();
		} else if (mStickyPressed) {
			if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mStickyPressed = false;
			} else if (action == MotionEvent.ACTION_UP) {
				mStickyPressed = false;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				if (mOnHeaderClickListener != null) {
					mOnHeaderClickListener.onHeaderClick(this, mStickyHeader, mStickyPosition, mStickyHeaderId, true);
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private static void measureHeader(View header, int width) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	/** Gives each row of the app's adapter a WrapperView, with the header where a section starts. */
	private class WrapperAdapter extends BaseAdapter {

		private StickyListHeadersAdapter mDelegate;

		WrapperAdapter(StickyListHeadersAdapter delegate) {
			mDelegate = delegate;
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					mStickyHeaderId = null;
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					mStickyHeaderId = null;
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
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(getContext());
			View item = mDelegate.getView(position, wrapper.mItem, wrapper);
			boolean hasHeader = position == 0
					|| !mDelegate.getHeaderId(position).equals(mDelegate.getHeaderId(position - 1));
			View header = hasHeader ? mDelegate.getHeaderView(position, wrapper.mHeader, wrapper) : null;
			wrapper.update(item, header, position);
			return wrapper;
		}
	}

	/** One row: the section header (when the row starts a section) above the adapter's item view. */
	private class WrapperView extends ViewGroup {

		View mItem;
		View mHeader;
		boolean mHasHeader;
		int mPosition;

		WrapperView(Context context) {
			super(context);
		}

		void update(View item, View header, int position) {
			mPosition = position;
			if (item != mItem) {
				if (mItem != null) {
					removeView(mItem);
				}
				mItem = item;
				addView(item);
			}
			mHasHeader = header != null;
			if (header != null && header != mHeader && mHeader != null && mHeader.getParent() == this) {
				removeView(mHeader);
			}
			if (header != null) {
				mHeader = header;
				if (header.getParent() != this) {
					addView(header);
				}
				header.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnHeaderClickListener != null) {
							mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v, mPosition,
									mAdapter.getHeaderId(mPosition), false);
						}
					}
				});
			} else if (mHeader != null && mHeader.getParent() == this) {
				removeView(mHeader);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (mHasHeader) {
				measureHeader(mHeader, width);
				height += mHeader.getMeasuredHeight();
			}
			measureHeader(mItem, width);
			height += mItem.getMeasuredHeight();
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int top = 0;
			if (mHasHeader) {
				top = mHeader.getMeasuredHeight();
				mHeader.layout(0, 0, getWidth(), top);
			}
			mItem.layout(0, top, getWidth(), top + mItem.getMeasuredHeight());
		}
	}
}
