package com.zenlevio.ivd.component.photo.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view and lets the user zoom it: pinch to scale between
 * 1x and 4x, double tap to switch between 1x and 2x at the tapped point, drag to pan when zoomed.
 */
public class PhotoView extends ImageView {
	/**
	 * Pinch and double tap keep the zoom between 1x and 4x of the fitted size.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** The fit-center matrix of the current picture; the zoom is applied on top of it. */
	private Matrix mBaseMatrix = new Matrix();
	/**
	 * mZoomMatrix holds the user's zoom and pan in view coordinates. mDrawMatrix is mBaseMatrix
	 * followed by mZoomMatrix, and is what gets drawn.
	 */
	private Matrix mZoomMatrix = new Matrix();
	private Matrix mDrawMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// setImageMatrix has an effect only with ScaleType.MATRIX.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to deliver scrolls and double
				// taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances run from the new point to the old one, so they are negated to
				// move the picture with the finger. applyMatrix then keeps it over the view.
				mZoomMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 1.01 absorbs float drift. Above it a double tap returns to the fitted size;
				// otherwise it zooms to 2x at the tapped point.
				if (getScale() > 1.01f) {
					mZoomMatrix.reset();
					applyMatrix();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		// While a pinch is in progress, scrolls are not fed in, so panning does not fight the
		// scaling.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// While zoomed the view keeps the gesture from a scrolling parent.
		if (getParent() != null) {
			// Also while more than one finger is down, so a pinch that starts at 1x is not taken
			// by the parent.
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
		}
		return true;
	}

	private float getScale() {
		// Reading MSCALE_X gives the zoom because mZoomMatrix only ever gets scales and
		// translations.
		float[] values = new float[9];
		mZoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Example: at scale 3 a factor of 2 is clamped to 4, so the matrix is post-scaled by 4/3.
		// At scale 1 a factor of 0.5 gives target 1 and post-scale 1.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		mZoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	/** Fits the picture in the view (centred) and drops any zoom. */
	private void resetMatrix() {
		if (mZoomMatrix == null) {
			// called from ImageView's constructor, before the fields are set
			return;
		}
		Drawable d = getDrawable();
		mZoomMatrix.reset();
		mBaseMatrix.reset();
		// With no size yet, or a drawable without an intrinsic size, mBaseMatrix stays the
		// identity.
		if (d != null && getWidth() > 0 && getHeight() > 0
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Keeps the zoomed picture over the view (centred where it is smaller) and shows it. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mZoomMatrix);
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			// Per axis: a picture no larger than the view is centred; a larger one has any gap at
			// an edge closed. Example: view width 1000, picture width 600 at left 100 gives dx =
			// 200 - 100 = 100.
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			// The correction goes into mZoomMatrix too, so the next gesture starts from the
			// corrected position.
			mZoomMatrix.postTranslate(dx, dy);
			mDrawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mDrawMatrix);
	}
}
