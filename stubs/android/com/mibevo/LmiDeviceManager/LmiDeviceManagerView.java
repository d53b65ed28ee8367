/* Stand-in for the video SDK's LmiDeviceManagerView (not served to these machines): the conference's drawing surface, a plain View
   that tells its Callback its size, asks it to render on each draw while resumed, passes touches on, and releases on detach. */
package com.mibevo.LmiDeviceManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class LmiDeviceManagerView extends View {

	public interface Callback {
		void LmiDeviceManagerViewRender();

		void LmiDeviceManagerViewResize(int width, int height);

		void LmiDeviceManagerViewRenderRelease();

		void LmiDeviceManagerViewTouchEvent(int type, int id, int x, int y);
	}

	private final Callback mCallback;
	private boolean mPaused;

	public LmiDeviceManagerView(Context context, Callback callback) {
		super(context);
		mCallback = callback;
	}

	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCallback.LmiDeviceManagerViewResize(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		if (!mPaused) {
			mCallback.LmiDeviceManagerViewRender();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = event.getActionIndex();
		mCallback.LmiDeviceManagerViewTouchEvent(event.getActionMasked(), event.getPointerId(index),
				(int) event.getX(index), (int) event.getY(index));
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		mCallback.LmiDeviceManagerViewRenderRelease();
		super.onDetachedFromWindow();
	}
}
