/*
 * Crops the drawn picture to a circle: onSizeChanged rebuilds a circular clip path on each size
 * change, and onDraw draws the normal ImageView content inside it.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cropped to the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {
	private Path mClip = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Center crop fills the whole view, so the circle never shows empty corners.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClip.reset();
		// For example, 200 by 100 gives a circle centered at (100, 50) with radius 50.
		mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
