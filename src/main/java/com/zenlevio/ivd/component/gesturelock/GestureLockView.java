package com.zenlevio.ivd.component.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenlevio.ivd.android.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of points to draw a pattern through. The drawn key is the string of the touched
 * points' numbers (0 to 8, left to right, top to bottom). When the finger lifts, the listener is
 * told whether the draw succeeded: with a key set, when it equals the key; without one, when it
 * has at least the limit's number of points. The path is drawn only while the trajectory
 * setting (MyApplication.getGesturesTrajectory) is on; then a failed draw shows red for a moment.
 */
public class GestureLockView extends View {
	private static final int NORMAL_COLOR = 0xFFDDDDDD;
	private static final int SELECTED_COLOR = 0xFF02B7EE;
	private static final int ERROR_COLOR = 0xFFFF2525;

	private String key;
	private int limitNum = 4;
	private OnGestureFinishListener onGestureFinishListener;

	/**
	 * Point centres in pixels, set in onSizeChanged.
	 */
	private float[] centerX = new float[9];
	private float[] centerY = new float[9];
	private float radius;
	private List<Integer> selected = new ArrayList<Integer>();
	private float touchX;
	private float touchY;
	private boolean drawing;
	private boolean showPath;
	private boolean error;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			selected.clear();
			error = false;
			invalidate();
		}
	};

	public GestureLockView(Context context) {
		this(context, null);
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The key a draw must equal to succeed. */
	public void setKey(String key) {
		this.key = key;
	}

	/** The fewest points a draw must have when no key is set. */
	public void setLimitNum(int limitNum) {
		this.limitNum = limitNum;
	}

	public void setOnGestureFinishListener(OnGestureFinishListener listener) {
		this.onGestureFinishListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = Math.min(width, height);
		// Square of the smaller side; with an unbounded height (as in a scroll view) the width
		// alone sets the size.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = width;
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cells come from the smaller side and start at the top left: 300 px gives 100 px cells,
		// radius 25, centres at 50, 150 and 250.
		float cell = Math.min(w, h) / 3f;
		radius = cell / 4;
		for (int i = 0; i < 9; i++) {
			centerX[i] = cell * (i % 3) + cell / 2;
			centerY[i] = cell * (i / 3) + cell / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		int lineColor = error ? ERROR_COLOR : SELECTED_COLOR;
		if (showPath && selected.size() > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3 * density);
			paint.setColor(lineColor);
			for (int i = 1; i < selected.size(); i++) {
				int from = selected.get(i - 1);
				int to = selected.get(i);
				canvas.drawLine(centerX[from], centerY[from], centerX[to], centerY[to], paint);
			}
			if (drawing) {
				int last = selected.get(selected.size() - 1);
				canvas.drawLine(centerX[last], centerY[last], touchX, touchY, paint);
			}
		}
		for (int i = 0; i < 9; i++) {
			boolean on = showPath && selected.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			paint.setColor(on ? lineColor : NORMAL_COLOR);
			canvas.drawCircle(centerX[i], centerY[i], radius, paint);
			if (on) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX[i], centerY[i], radius / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A clear still pending from the last draw would otherwise wipe the new one.
			removeCallbacks(clearRunnable);
			selected.clear();
			error = false;
			drawing = true;
			// The trajectory setting is read anew at the start of each draw.
			showPath = MyApplication.getInstance().getGesturesTrajectory();
			addPointUnderFinger();
			break;
		case MotionEvent.ACTION_MOVE:
			addPointUnderFinger();
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			// A lift that touched no point reports nothing.
			if (selected.size() > 0) {
				finishGesture();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			// A cancelled draw is dropped without telling the listener.
			selected.clear();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void addPointUnderFinger() {
		for (int i = 0; i < 9; i++) {
			float dx = touchX - centerX[i];
			float dy = touchY - centerY[i];
			// A point counts only when the finger is inside its circle, and only once; points in
			// between are not added.
			if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
				selected.add(i);
			}
		}
	}

	private void finishGesture() {
		StringBuilder sb = new StringBuilder();
		for (int i : selected) {
			sb.append(i);
		}
		String drawn = sb.toString();
		boolean success;
		if (key == null || key.length() == 0) {
			// Every point is one digit, so the length is the number of points: limit 4 needs four
			// points.
			success = drawn.length() >= limitNum;
		} else {
			success = key.equals(drawn);
		}
		// Colors the path red until the clear runs.
		error = !success;
		// Clears after 200 ms on success and 800 ms on failure, so the red shows longer.
		postDelayed(clearRunnable, success ? 200 : 800);
		if (onGestureFinishListener != null) {
			// The listener gets the drawn string, in the parameter named key.
			onGestureFinishListener.OnGestureFinish(success, drawn);
		}
	}

	public interface OnGestureFinishListener {
		void OnGestureFinish(boolean success, String key);
	}
}
