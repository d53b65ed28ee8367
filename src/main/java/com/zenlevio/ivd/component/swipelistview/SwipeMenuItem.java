package com.zenlevio.ivd.component.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, icon and width in pixels.
 */
public class SwipeMenuItem {

	private Drawable mBackground;
	private int mIcon;
	private int mWidth;

	public SwipeMenuItem(Context context) {
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public int getIcon() {
		return mIcon;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}
}
