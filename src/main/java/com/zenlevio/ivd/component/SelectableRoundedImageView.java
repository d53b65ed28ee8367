/*
 * Draws the image clipped to a rounded rectangle covering the whole view, with a 6 dp corner
 * radius. onSizeChanged rebuilds the clip path for each new size, and onDraw applies it around the
 * ImageView's own drawing.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture with rounded corners (6 dp).
 */
public class SelectableRoundedImageView extends ImageView {
	private Path mClip = new Path();

	public SelectableRoundedImageView(Context context) {
		this(context, null);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float radius = 6 * getResources().getDisplayMetrics().density;
		// Reset first so the path holds only the rectangle for the current size.
		mClip.reset();
		mClip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving before the clip and restoring after keeps the clip from reaching anything drawn
		// after onDraw.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
