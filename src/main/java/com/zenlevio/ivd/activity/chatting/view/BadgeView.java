/*
 * A small rounded text label drawn over a corner of another view. The constructor swaps the target
 * out of its parent for a FrameLayout that holds the target and the badge, so the target must
 * already be attached to a ViewGroup. The position and margin setters each rebuild the badge's
 * layout params.
 */
package com.zenlevio.ivd.activity.chatting.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 目标控件角上的数字角标：构造时把目标放进一个 FrameLayout，角标叠在它上面，初始隐藏
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH;
	private int badgeMarginV;
	private final GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		// Sizes are in dp: at density 2 the side padding is 10 px, the minimum width 32 px and the
		// corner radius 16 px.
		float density = getResources().getDisplayMetrics().density;
		int padH = (int) (5 * density);
		setPadding(padH, 0, padH, 0);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * density));
		background.setCornerRadius(8 * density);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// The container takes the target's index and layout params, so it sits where the target
		// was.
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
		applyLayoutParams();
	}

	/**
	 * 角标的位置：POSITION_TOP_RIGHT 右上角
	 */
	public void setBadgePosition(int position) {
		badgePosition = position;
		applyLayoutParams();
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
		invalidate();
	}

	/**
	 * 角标离目标边缘的距离（像素）
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		badgeMarginH = horizontal;
		badgeMarginV = vertical;
		applyLayoutParams();
	}

	/**
	 * 显示或隐藏角标
	 */
	public void toggle() {
		// INVISIBLE counts as hidden, so it becomes VISIBLE.
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void applyLayoutParams() {
		// Any position other than POSITION_TOP_RIGHT falls back to top-left.
		int gravity = badgePosition == POSITION_TOP_RIGHT ? Gravity.TOP | Gravity.RIGHT : Gravity.TOP | Gravity.LEFT;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		// The horizontal margin goes on both sides and the vertical one only on top.
		params.setMargins(badgeMarginH, badgeMarginV, badgeMarginH, 0);
		setLayoutParams(params);
	}
}
