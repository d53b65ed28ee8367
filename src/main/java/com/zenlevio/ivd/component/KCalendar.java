package com.zenlevio.ivd.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A month calendar: a row of week day names over six weeks of days (Sunday first), with the end
 * of the month before and the start of the month after in grey. Days can carry a mark and a
 * background drawable; a tap on a day reports its row, column and "yyyy-MM-dd" date.
 * Months are counted from 1.
 */
public class KCalendar extends View {
	private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
	private static final int ROWS = 6;
	private static final int COLS = 7;

	private int calendarYear;
	private int calendarMonth;
	/** The dates of the cells, row by row, as "yyyy-MM-dd". */
	private String[][] dates = new String[ROWS][COLS];
	/** The marked dates and the drawable of each mark (0: a dot). */
	private Map<String, Integer> marks = new HashMap<String, Integer>();
	/** The day backgrounds, by date. */
	private Map<String, Integer> dayBgColors = new HashMap<String, Integer>();
	/**
	 * Set once in the constructor, so it does not follow the clock afterwards.
	 */
	private String today;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public KCalendar(Context context) {
		this(context, null);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		markPaint.setColor(0xFFFF2525);
		Calendar now = Calendar.getInstance();
		today = format.format(now.getTime());
		// Calendar counts months from 0; this view counts them from 1.
		showCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
	}

	/** Shows the given month (1 to 12) of the given year. */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		Calendar cal = Calendar.getInstance();
		// Clearing drops the time of day, so each step below moves exactly one day.
		cal.clear();
		cal.set(year, month - 1, 1);
		// back to the Sunday on or before the first of the month
		cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		// 42 cells always cover a month: at most 6 leading days plus 31 days is 37.
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				dates[row][col] = format.format(cal.getTime());
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		invalidate();
		// Not called for the constructor's call, because no listener can be set before it.
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	public void lastMonth() {
		// January goes back to December of the year before.
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
	}

	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/** Marks the given "yyyy-MM-dd" dates with the drawable id (0 draws a dot). */
	public void addMarks(List<String> dateList, int id) {
		for (String date : dateList) {
			// A later mark on the same date replaces the earlier one. Nothing in this class
			// removes marks.
			marks.put(date, id);
		}
		invalidate();
	}

	/** Gives the "yyyy-MM-dd" date the drawable as its background. */
	public void setCalendarDayBgColor(String date, int bgResId) {
		dayBgColors.put(date, bgResId);
		invalidate();
	}

	public void removeAllBgColor() {
		dayBgColors.clear();
		invalidate();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		this.onCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		this.onCalendarDateChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// square-ish cells when the height is left to the view
		int height = resolveSize(width * (ROWS + 1) / COLS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private float cellWidth() {
		return getWidth() / (float) COLS;
	}

	private float cellHeight() {
		return getHeight() / (float) (ROWS + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = cellWidth();
		float ch = cellHeight();
		// Moves the baseline so that the text is centred on y instead of sitting on it.
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
		textPaint.setColor(0xFF888888);
		for (int col = 0; col < COLS; col++) {
			canvas.drawText(WEEK_NAMES[col], cw * col + cw / 2, ch / 2 + textOffset, textPaint);
		}
		// Cells whose date does not start with this year and month belong to the months around it
		// and are drawn grey.
		String monthPrefix = String.format(Locale.CHINA, "%04d-%02d-", calendarYear, calendarMonth);
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				String date = dates[row][col];
				float left = cw * col;
				float top = ch * (row + 1);
				Integer bg = dayBgColors.get(date);
				// 0 means no background.
				if (bg != null && bg != 0) {
					Drawable d = getResources().getDrawable(bg);
					d.setBounds((int) left, (int) top, (int) (left + cw), (int) (top + ch));
					d.draw(canvas);
				}
				if (!date.startsWith(monthPrefix)) {
					textPaint.setColor(0xFFBBBBBB);
				} else if (date.equals(today)) {
					textPaint.setColor(0xFF02B7EE);
				} else {
					textPaint.setColor(Color.BLACK);
				}
				// Drops the leading zero of the day: "05" draws as 5.
				String day = String.valueOf(Integer.parseInt(date.substring(8)));
				canvas.drawText(day, left + cw / 2, top + ch / 2 + textOffset, textPaint);
				Integer mark = marks.get(date);
				if (mark != null) {
					// The dot has radius ch/12 and sits 2r above the cell bottom. A drawable mark
					// gets a 4r square centred at the bottom.
					float r = ch / 12;
					if (mark == 0) {
						canvas.drawCircle(left + cw / 2, top + ch - 2 * r, r, markPaint);
					} else {
						Drawable d = getResources().getDrawable(mark);
						d.setBounds((int) (left + cw / 2 - 2 * r), (int) (top + ch - 4 * r),
								(int) (left + cw / 2 + 2 * r), (int) (top + ch));
						d.draw(canvas);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The DOWN is consumed so that the UP reaches this view.
			return true;
		case MotionEvent.ACTION_UP:
			int col = (int) (event.getX() / cellWidth());
			// Minus one for the week-name row. A tap there gives -1 and is ignored, as is a tap
			// below the sixth row.
			int row = (int) (event.getY() / cellHeight()) - 1;
			if (row >= 0 && row < ROWS && col >= 0 && col < COLS) {
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
				if (onCalendarClickListener != null) {
					onCalendarClickListener.onCalendarClick(row, col, dates[row][col]);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
