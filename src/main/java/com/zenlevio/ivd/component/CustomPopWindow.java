package com.zenlevio.ivd.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlevio.ivd.R;

/**
 * A popup menu of two groups of rows: group 1 (an optional line of text, then buttons) and, below
 * it, group 2 (e.g. a cancel button). While it shows, the activity's view bgViewId (if not 0)
 * is made visible as a dimming cover.
 */
public class CustomPopWindow {

	private static final int DEFAULT_TEXT_COLOR = 0xff333333;

	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private LinearLayout mGroup1;
	private LinearLayout mGroup2;
	private View mBgView;

	/**
	 * @param width the popup's width in pixels; 0 or less fills the screen's width
	 */
	public CustomPopWindow(Activity activity, int bgViewId, boolean outsideTouchable, int animationStyle, int width) {
		mActivity = activity;
		// dip rounds to the nearest pixel: at density 1.5, dip(7) = (int)(10.5 + 0.5) = 11.
		int margin = dip(8);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(margin, margin, margin, margin);
		mGroup1 = newGroup();
		content.addView(mGroup1);
		mGroup2 = newGroup();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = margin;
		content.addView(mGroup2, params);

		// 0 or less gives MATCH_PARENT. The last argument makes the popup focusable.
		mPopupWindow = new PopupWindow(content, width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// PopupWindow needs a background drawable to handle outside touches. A transparent one
		// keeps the groups' own backgrounds.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(outsideTouchable);
		mPopupWindow.setAnimationStyle(animationStyle);
		if (bgViewId != 0) {
			// Looked up once here. If the activity has no such view, mBgView stays null and no
			// cover is shown.
			mBgView = activity.findViewById(bgViewId);
		}
		// Hides the cover however the popup closes: a button, an outside touch or dismiss().
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mBgView != null) {
					mBgView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Adds a line of text to group 1.
	 */
	public void addText(String text, int color) {
		TextView view = newRow(text, color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		addRow(mGroup1, view);
	}

	/**
	 * Adds a button to group 1. A color of 0 keeps the default text color.
	 */
	public void addButtonForGroup1(String text, int color, View.OnClickListener listener) {
		addRow(mGroup1, newButton(text, color, listener));
	}

	/**
	 * Adds a button to group 2; a null listener just closes the popup.
	 */
	public void addButtonForGroup2(String text, int color, View.OnClickListener listener) {
		addRow(mGroup2, newButton(text, color, listener));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		showBg();
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Shows the popup below the anchor view.
	 */
	public void showPopupWindow(View anchor) {
		showBg();
		mPopupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	private void showBg() {
		// An empty group 2 is hidden, together with its top margin, so no empty box shows.
		mGroup2.setVisibility(mGroup2.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		if (mBgView != null) {
			mBgView.setVisibility(View.VISIBLE);
		}
	}

	private LinearLayout newGroup() {
		LinearLayout group = new LinearLayout(mActivity);
		group.setOrientation(LinearLayout.VERTICAL);
		group.setBackgroundResource(R.drawable.pop_group_bg);
		return group;
	}

	private TextView newRow(String text, int color) {
		TextView view = new TextView(mActivity);
		view.setText(text);
		// A color of 0 means none was given, so fully transparent black cannot be asked for.
		view.setTextColor(color != 0 ? color : DEFAULT_TEXT_COLOR);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setGravity(Gravity.CENTER);
		view.setMinHeight(dip(48));
		view.setPadding(dip(12), dip(6), dip(12), dip(6));
		return view;
	}

	/**
	 * In both groups a null listener closes the popup.
	 */
	private TextView newButton(String text, int color, final View.OnClickListener listener) {
		TextView view = newRow(text, color);
		view.setBackgroundResource(R.drawable.pop_item_bg);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		return view;
	}

	/** Adds a row, with a thin line between it and the row above. */
	private void addRow(LinearLayout group, View row) {
		// The first row of a group gets no line above it.
		if (group.getChildCount() > 0) {
			View line = new View(mActivity);
			line.setBackgroundColor(0xffdddddd);
			// The line is 1 pixel high and not scaled by density.
			group.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		group.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private int dip(int value) {
		return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
	}
}
