/*
 * ListView that stretches past its top or bottom edge by half the finger travel and then springs
 * back, plus two static adapters that colour one selected row. onTouchEvent records the down
 * position and moves the whole view with scrollTo while the list is pinned at an edge. On release
 * it posts this Runnable, whose run method walks mDistance back to zero with a step that grows by
 * one each frame. The fields are state shared by the touch handler and run, and mDistance and
 * mLastDownY return to zero once the rebound ends.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.ivd.R;

import java.util.List;

public class MyListView extends ListView implements Runnable {
	/**
	 * Zero means no gesture is recorded, so a press landing exactly at y 0 stays unrecorded.
	 */
	private float mLastDownY = 0;// float类型的  
	/**
	 * Offset in pixels passed to scrollTo: negative shifts the content down at the top, positive
	 * shifts it up at the bottom.
	 */
	private int mDistance = 0;  
	private int mStep = 10;  
	private boolean mPositive = false;  

	public MyListView(Context context) {  
		super(context);  
	}  

	public MyListView(Context context, AttributeSet attrs) {  
		super(context, attrs);  
	}  

	public MyListView(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle);  
	}  

	@Override  
	public boolean onTouchEvent(MotionEvent ev) {  
		switch (ev.getAction()) {  
		case MotionEvent.ACTION_DOWN:  
		{  
			// A down event while a rebound is still running, when either field is nonzero, is not
			// consumed here and goes to the normal ListView handling.
			if ((mLastDownY == 0) && (mDistance == 0)) {  //ACTION_DONW的时候，如果mLastDownY == 0，则记录  
				mLastDownY = ev.getY();//记录下滑动的坐标y  
				return true;  
			}  
		}  
		break;  
		case MotionEvent.ACTION_MOVE:  
		{  
			if (mLastDownY != 0) {  
				// Measured from the original down point, not the previous move, so the stretch
				// follows the whole drag.
				mDistance = (int)(mLastDownY - ev.getY());

				// Stretch only when dragging down with the first row flush at the top, or dragging
				// up while the last item is visible; any other move scrolls the list normally.
				if (((mDistance < 0) && (getFirstVisiblePosition() == 0) && (getChildAt(0) != null) && (getChildAt(0).getTop() == 0))//顶部下滑，如果item该滑动了，则listview的滑动  
						|| ((mDistance > 0) && (getLastVisiblePosition() == (getCount() - 1))))  //listview的滑动  
				{  
					// Example: down at y 300 and moved to y 400 at the top gives -100, which is
					// halved to -50, so the content shifts 50 pixels down.
					mDistance /= 2;  //滑动距离减半  
					scrollTo(0, mDistance);  
					return true;  
				}  
			}  
			// Clearing this lets the up event fall through to a normal release when the last move
			// was an ordinary scroll.
			mDistance = 0;//如果出现item滑动的情况，mDistance = 0；  
		}  
		break;  
		case MotionEvent.ACTION_UP:  
		{  
			if (mDistance != 0) {  //Y轴有移动的时候，并且up，这个时候mDistance一定不是0  

				// Example continued: from -50 the steps 1, 2, 3 and so on give -49, -47, -44 and
				// reach 5 after ten frames, where run snaps back to 0.
				mStep = 1;  
				mPositive = (mDistance >= 0);//记录回弹方向，mDistance>=0时为true  
				post(this);  
				return true;  
			} else {  
				mLastDownY = 0;  
				mDistance = 0;  
			}  
		}  
		break;  
		}  

		return super.onTouchEvent(ev);  
	}  

	public void run() {  
		// Moves toward zero by the current step; an overshoot past zero is caught by the direction
		// check below.
		mDistance += (mDistance > 0) ? -mStep : mStep;  
		scrollTo(0, mDistance);  
		// mPositive keeps the starting sign, so the loop stops on the first frame that reaches or
		// crosses zero; otherwise it reschedules itself 10 ms later with a step one larger.
		if ((mPositive && (mDistance <= 0)) || (!mPositive && (mDistance >= 0))) {  
			scrollTo(0, 0);  
			mDistance = 0;  
			mLastDownY = 0;  
		} else {  
			mStep ++;  
			postDelayed(this, 10);  
		}  
	}   
	
	
	/**
	 * Adapter over a list of strings that inflates a fresh row on every call, without reusing
	 * convertView, and colours the row whose index equals the stored selection.
	 */
	public static class SubAdapter extends BaseAdapter {
		private List<String> cities;
		private LayoutInflater layoutInflater;
		private Context context;
		private int selectPoittion;
		
		public SubAdapter(Context context, List<String> items, int position) {
			super();
			this.context = context;
			this.cities = items;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return cities.size();
		}
		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = layoutInflater.inflate(R.layout.sublist_item, null);
			TextView tv = (TextView) view.findViewById(R.id.textview1);
			
			// A selection of 0 matches no row, so the first row is never highlighted and a fresh
			// adapter shows every row in black.
			if(selectPoittion != 0 && selectPoittion == position) {
				tv.setTextColor(Color.rgb(142, 194, 31));
				view.setBackgroundColor(Color.WHITE);
			} else {
				tv.setTextColor(Color.BLACK);
			}

			tv.setText(cities.get(position));
			return view;
		}
		public void setDate(List<String> items) {
			this.cities = items;
			// Swaps the backing list and invalidates the data set, so the ListView drops its
			// current views.
			this.notifyDataSetInvalidated();
		}
		public void setSelectedPosition(int position) {
			selectPoittion = position;
		}

	}
	
	/**
	 * Shows an icon and a label per row when images is set, or only a label when it is null; the
	 * selected row gets its selectImages icon, green text and a white background. images and
	 * selectImages need an entry for each item index.
	 */
	public static class MyAdapter extends BaseAdapter {
		
		/**
		 * Static, so all MyAdapter instances share one selection: setting it on one list changes
		 * what the others highlight on their next getView.
		 */
		private static int selectedPosition = 0;
		int[] images;
		int[] selectImages;
		int last_item;
		List<String> items ;
		LayoutInflater inflater;
		Context context;

		public MyAdapter(Context context, List<String> items, int[] images, int[] selectImages) {
			this.context = context;
			this.items = items;
			this.images = images;
			this.selectImages = selectImages;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the index itself rather than the string at that index.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (images != null) {
				view = inflater.inflate(R.layout.mylist_item, null);
				
				TextView tv = (TextView) view.findViewById(R.id.textview);
				ImageView image = (ImageView) view.findViewById(R.id.imageview);
				LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.colorlayout);
				
				// set ImageView bitmap
				if(images != null){
					image.setBackgroundResource(images[position]);
				}else{
					image.setVisibility(View.GONE);
				}
				
				tv.setTextColor(Color.BLACK);
				// set TextView text
				tv.setText(items.get(position));
				
				if(selectedPosition == position) {
					tv.setTextColor(Color.rgb(142, 194, 31));
					linearLayout.setBackgroundColor(Color.WHITE);
					// set ImageView bitmap
					if(images != null){
						image.setBackgroundResource(selectImages[position]);
					}else{
						image.setVisibility(View.GONE);
					}
				}

			} else {
				view = inflater.inflate(R.layout.sublist_item, null);
				TextView tv = (TextView) view.findViewById(R.id.textview1);
				tv.setTextColor(Color.BLACK);
				
				if(selectedPosition == position) {
					tv.setTextColor(Color.rgb(142, 194, 31));
					view.setBackgroundColor(Color.WHITE);
				}
				tv.setText(items.get(position));
			}
			return view;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
	}

}
