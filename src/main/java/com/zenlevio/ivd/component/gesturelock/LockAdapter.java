package com.zenlevio.ivd.component.gesturelock;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * The nine cells of a small preview of a gesture key, for a 3-column GridView: the cells of the
 * key's points are filled.
 */
public class LockAdapter extends BaseAdapter {
	private static final int NORMAL_COLOR = 0xFFDDDDDD;
	private static final int SELECTED_COLOR = 0xFF02B7EE;

	private Context context;
	/**
	 * Empty until setKey, so no cell is filled.
	 */
	private String key = "";

	public LockAdapter(Context context) {
		this.context = context;
	}

	/** Shows the key's points (the digits 0 to 8 of a GestureLockView key). */
	public void setKey(String key) {
		this.key = key;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Always nine cells, one per point of the 3x3 grid.
		return 9;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		float density = context.getResources().getDisplayMetrics().density;
		FrameLayout cell = new FrameLayout(context);
		// Each cell is 16 dp square; the 10 dp dot is centred in it.
		cell.setLayoutParams(new AbsListView.LayoutParams((int) (16 * density), (int) (16 * density)));
		View dot = new View(context);
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		// Filled when the position's digit appears anywhere in the key; order and repeats do not
		// matter.
		if (key.indexOf(String.valueOf(position)) >= 0) {
			shape.setColor(SELECTED_COLOR);
		} else {
			// Points not in the key show a 1 dp outline.
			shape.setStroke((int) density, NORMAL_COLOR);
		}
		dot.setBackground(shape);
		int size = (int) (10 * density);
		cell.addView(dot, new FrameLayout.LayoutParams(size, size, android.view.Gravity.CENTER));
		return cell;
	}
}
