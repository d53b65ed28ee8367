/*
 * Draws a progress bar in three parts along the vertical middle: a reached line from the left
 * padding, the percentage text after a small gap, then a grey unreached line from after the text
 * to the right padding. setProgress clamps the value and redraws, and onMeasure sizes the height
 * to the text.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar (0 to 100) with the percentage written where the reached part ends.
 */
public class NumberProgressBar extends View {
	private static final int REACHED_COLOR = 0xFF02B7EE;
	private static final int UNREACHED_COLOR = 0xFFCCCCCC;

	private int mProgress;
	private Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mBarHeight;
	private float mTextGap;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mBarHeight = 2 * density;
		mTextGap = 3 * density;
		mTextPaint.setColor(REACHED_COLOR);
		mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		// Values outside 0 to 100 are clamped, so 130 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		// Wrap-content height is one line of text plus vertical padding, and the 2dp bar fits
		// inside that.
		int height = resolveSize(textHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = mProgress + "%";
		float textWidth = mTextPaint.measureText(text);
		float left = getPaddingLeft();
		// The bar's full length leaves room for the text and a gap on each side. At 100% the text
		// ends one gap before the right padding, and the unreached line is skipped.
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * mTextGap;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float reachedEnd = left + width * mProgress / 100f;

		if (mProgress > 0) {
			mBarPaint.setColor(REACHED_COLOR);
			canvas.drawRect(left, centerY - mBarHeight / 2, reachedEnd, centerY + mBarHeight / 2, mBarPaint);
		}
		// At 0% no reached line is drawn, and the text starts at the left padding.
		float textStart = mProgress > 0 ? reachedEnd + mTextGap : left;
		canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		float unreachedStart = textStart + textWidth + mTextGap;
		float right = getWidth() - getPaddingRight();
		if (unreachedStart < right) {
			mBarPaint.setColor(UNREACHED_COLOR);
			canvas.drawRect(unreachedStart, centerY - mBarHeight / 2, right, centerY + mBarHeight / 2, mBarPaint);
		}
	}
}
