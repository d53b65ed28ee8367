/*
 * The constructor lays out the dialog at the bottom, fixes the month wheel to 1–12, and sets the
 * year range to 100 years either side of the current year. It then turns the wheels to today. Year
 * and month changes call updateDays so the day wheel always has as many items as the chosen month.
 * The wheel indices are offsets: year = mStartYear + index, month = the Calendar month index
 * starting at 0, and day = index + 1. Confirm turns these into a Date at midnight, local time.
 */
package com.zenlevio.ivd.component.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.component.cascade.wheel.widget.OnWheelChangedListener;
import com.zenlevio.ivd.component.cascade.wheel.widget.WheelAdapter;
import com.zenlevio.ivd.component.cascade.wheel.widget.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker at the bottom of the screen: year, month and day wheels with cancel
 * and confirm; confirm hands the chosen day to the OnTimeSelectListener.
 */
public class TimePickerView extends Dialog {

	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private WheelView mYearWheel;
	private WheelView mMonthWheel;
	private WheelView mDayWheel;
	private int mStartYear;
	private int mEndYear;
	private OnTimeSelectListener mListener;

	public TimePickerView(Context context, Type type) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.pickerview_time);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mYearWheel = (WheelView) findViewById(R.id.picker_year);
		mMonthWheel = (WheelView) findViewById(R.id.picker_month);
		mDayWheel = (WheelView) findViewById(R.id.picker_day);
		// Index 0 is January, labelled "01月", matching Calendar.MONTH.
		mMonthWheel.setAdapter(new NumericAdapter(1, 12, "%02d月"));
		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheelView, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Only year and month changes affect the number of days, so the day wheel needs no
		// listener.
		mYearWheel.addChangingListener(dayUpdater);
		mMonthWheel.addChangingListener(dayUpdater);
		Calendar now = Calendar.getInstance();
		// With the current year Y, the year wheel offers Y-100 to Y+100, which is 201 items. The
		// year carried over inside setRange is replaced straight away by setTime.
		setRange(now.get(Calendar.YEAR) - 100, now.get(Calendar.YEAR) + 100);
		setTime(now.getTime());

		findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.picker_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// With no listener set, confirm only closes the dialog.
				if (mListener != null) {
					Calendar calendar = Calendar.getInstance();
					// clear drops the time fields, so the Date falls at midnight. For example,
					// with start year S, year index 5, month index 1 and day index 27, the result
					// is February 28 of year S+5.
					calendar.clear();
					calendar.set(mStartYear + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(),
							mDayWheel.getCurrentItem() + 1);
					mListener.onTimeSelect(calendar.getTime());
				}
			}
		});
	}

	/** Sets the first and last year the year wheel offers. */
	public void setRange(int startYear, int endYear) {
		// The shown year is read before mStartYear changes, so it is kept across the change. If
		// the wheel shows S+90 and the new start is S+50, the new index is 40.
		int year = mStartYear + mYearWheel.getCurrentItem();
		mStartYear = startYear;
		mEndYear = endYear;
		mYearWheel.setAdapter(new NumericAdapter(startYear, endYear, "%d年"));
		mYearWheel.setCurrentItem(year - startYear);
		updateDays();
	}

	/** Turns the wheels to the given day; null stands for today. */
	public void setTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		// The day wheel is resized for the new month before the day is set. For example, a day 31
		// needs the 31-day adapter in place first.
		mYearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - mStartYear);
		mMonthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
		updateDays();
		mDayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}

	public void setCyclic(boolean cyclic) {
		mYearWheel.setCyclic(cyclic);
		mMonthWheel.setCyclic(cyclic);
		mDayWheel.setCyclic(cyclic);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		mListener = listener;
	}

	/** Gives the day wheel as many days as the chosen month has. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Day 1 is used so that a day outside the month cannot roll into the next one.
		// getActualMaximum then gives, for example, 29 for February in a leap year.
		calendar.set(mStartYear + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		WheelAdapter adapter = mDayWheel.getAdapter();
		// The adapter is replaced only when the day count differs, so moving between two 31-day
		// months keeps the existing one.
		if (adapter == null || adapter.getItemsCount() != days) {
			mDayWheel.setAdapter(new NumericAdapter(1, days, "%02d日"));
		}
	}

	/** The numbers from min to max, each written with the given format. */
	private static class NumericAdapter implements WheelAdapter {
		private int mMin;
		private int mMax;
		private String mFormat;

		NumericAdapter(int min, int max, String format) {
			mMin = min;
			mMax = max;
			mFormat = format;
		}

		@Override
		public int getItemsCount() {
			// Both ends are included, so min 1 and max 12 give 12 items.
			return mMax - mMin + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format(mFormat, mMin + index);
		}

		@Override
		public int getMaximumLength() {
			// Uses the length of the last item's text, for example "31日" for the day wheel.
			return getItem(getItemsCount() - 1).length();
		}
	}
}
