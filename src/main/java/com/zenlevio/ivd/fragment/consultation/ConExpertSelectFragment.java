/*
 * Runs the expert step of the consultation form: the user adds one expert, picks a morning or
 * afternoon slot and an expected date, then moves on to the done fragment. Every choice is written
 * into the host activity's shared `obj` and `expertList`, and the next step reads them from there.
 * onCreateView sets today as the default date, then calls showExpert, listener and initCalendar in
 * that order, because initCalendar reads `date` to pick the month it opens on. The expert is
 * chosen in another activity, and onActivityResult stores it and redraws the card. The date picker
 * is a calendar panel that slides in over an overlay view in the activity.
 */
package com.zenlevio.ivd.fragment.consultation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.consultation.ConsultationAppActivity;
import com.zenlevio.ivd.activity.consultation.ExpertselectActivity;
import com.zenlevio.ivd.component.ImageGet;
import com.zenlevio.ivd.component.ImageGet.OnImageGetListener;
import com.zenlevio.ivd.component.KCalendar;
import com.zenlevio.ivd.component.KCalendar.OnCalendarClickListener;
import com.zenlevio.ivd.component.KCalendar.OnCalendarDateChangedListener;
import com.zenlevio.ivd.component.UtilsAssist;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.base.Person;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ConExpertSelectFragment extends Fragment {
	private View view;
	/**
	 * Expected date as a yyyy-MM-dd string; a calendar click replaces it only with today or a
	 * later day, and setCalendarViewGone copies it back into the date label.
	 */
	private String date = null;
	/**
	 * Request code that onActivityResult matches to tell the expert-selection result apart.
	 */
	private static final int REQUST_SELECT_EXPERT = 1000;
	private ConsultationAppActivity activity;
	/**
	 * Today's date in yyyy-MM-dd, the earliest day a calendar click may pick; the click handler
	 * parses it and the clicked date with the same pattern to compare them.
	 */
	private String newDate = "";
	private int showYear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.con_app_expert, null);
		activity = (ConsultationAppActivity) getActivity();
		// The radio listener writes the hope time only when the checked button changes, so the
		// morning default is set here for users who never touch it.
		activity.obj.setHopeTime("上午");
		activity.setState("expert");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.CHINA);
		newDate = simpleDateFormat.format(new Date());
		// Today is shown as the expected date, and it is the date taken until a day is picked.
		date = newDate;
		((TextView)view.findViewById(R.id.con_expert_expect_date)).setText(newDate);
		
		// Draws an expert already held in activity.expertList, since that list lives on the
		// activity and outlives this view.
		showExpert();
		listener();
		// Must follow the assignment of date, which initCalendar parses to choose the month shown
		// and the cell highlighted.
		initCalendar();
		return view;
	}

	public void listener() {
		// Opens the expert picker for a result; the reply comes back to onActivityResult under
		// REQUST_SELECT_EXPERT.
		view.findViewById(R.id.con_app_expert_add_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ExpertselectActivity.class);
				intent.putExtra("intentId", R.id.con_app_expert_add_layout);
				startActivityForResult(intent, REQUST_SELECT_EXPERT);
			}
		});

		view.findViewById(R.id.con_expert_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// date starts as today, the date shown, and the calendar click changes it; the
				// toast shows only if date is the empty string.
				if("".equals(date)){
					showToast("请选择期望会诊日期");
				}else{
					// The expected date reaches the shared form object only here, so calendar
					// picks that are not followed by this click are not saved.
					activity.obj.setExpectDate(date);
					// The done fragment is created once and kept on the activity, so going back
					// and forward again reuses the same instance.
					if (activity.conAddDoneFragment == null) {
						activity.conAddDoneFragment = new ConAddDoneFragment();
					}
					((ConsultationAppActivity) getActivity()).switchFragment(
							ConExpertSelectFragment.this, activity.conAddDoneFragment,
							ConAddDoneFragment.class.getSimpleName());
				}
			}
		});

		// Any checked id other than the morning button counts as afternoon.
		RadioGroup rg = (RadioGroup)view.findViewById(R.id.con_expert_expectTime_rg);
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.con_expert_expectTime_morning){
					activity.obj.setHopeTime("上午");
				}else{
					activity.obj.setHopeTime("下午");
				}
			}
		});
		
		view.findViewById(R.id.con_expert_expect_date).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCalendarViewShow();
			}
		});
		
		// The overlay is looked up in the activity's layout, not the fragment's view; a tap on it
		// closes the calendar without changing date.
		getActivity().findViewById(R.id.can_expert_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCalendarViewGone();
			}
		});
	}
	
	public void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the overlay and the calendar, hides the soft keyboard, and slides the panel up from
	 * one of its own heights below (Y offset 1.0 to 0) over 300 ms.
	 */
	private void setCalendarViewShow(){
		getActivity().findViewById(R.id.can_expert_view).setVisibility(View.VISIBLE);
		view.findViewById(R.id.calendar_layout).setVisibility(View.VISIBLE);
		UtilsAssist.hideSoftInput(getActivity());
		AnimationSet animatinoSet = new AnimationSet(true);
		TranslateAnimation useAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		useAnimation.setDuration(300);
		animatinoSet.addAnimation(useAnimation);
		
		view.findViewById(R.id.calendar_layout).setAnimation(animatinoSet);
	}
	
	/**
	 * Rewrites the label from date, hides the panel and attaches a downward slide (Y offset 0 to
	 * 1.0) over 300 ms.
	 */
	private void setCalendarViewGone(){
		UtilsAssist.hideSoftInput(getActivity());
		((TextView)view.findViewById(R.id.con_expert_expect_date)).setText(date);
		view.findViewById(R.id.calendar_layout).setVisibility(View.GONE);
		AnimationSet animatinoSet = new AnimationSet(true);
		TranslateAnimation useAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		useAnimation.setDuration(300);
		animatinoSet.addAnimation(useAnimation);
		view.findViewById(R.id.calendar_layout).setAnimation(animatinoSet);
		// The overlay is hidden from the animation's end callback rather than at once with the
		// panel.
		animatinoSet.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {	
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				getActivity().findViewById(R.id.can_expert_view).setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {			
			}
			
		});
	}
	
	public void initCalendar(){
		final TextView popupwindow_calendar_month = (TextView)view.findViewById(R.id.popupwindow_calendar_month);
		final KCalendar calendar = (KCalendar)view.findViewById(R.id.popupwindow_calendar);
		// The header first shows the calendar's own year and month and is then overwritten below
		// whenever date is set.
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		
		if(date!=null){
			// For a yyyy-MM-dd string the year is the text before the first dash and the month the
			// text between the first and last dash, so a month written 04 parses to 4.
			int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years + "年" + month + "月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date,R.drawable.calendar_date_focused);
		}		
		List<String> list = new ArrayList<String>();
		list.add("2014-04-01");
		list.add("2014-04-02");
		calendar.addMarks(list,0);
		
		//监听所选中的日期
		calendar.setOnCalendarClickListener(new OnCalendarClickListener(){
			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// A clicked cell can carry a date from the month before or after the one on show;
				// those clicks only page the calendar. Shown month 1 with clicked month 12 gives 1
				// - 12 = -11 and pages forward in the first test's else-branch pair? No: it gives
				// shown - clicked = -11, so lastMonth runs; shown 12 with clicked 1 gives clicked
				// - shown = -11, so nextMonth runs.
				int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-")+1, dateFormat.lastIndexOf("-")));
				if(calendar.getCalendarMonth() - month == 1//跨一个月
						|| calendar.getCalendarMonth() - month == -11){//跨年
					calendar.lastMonth();
				} else if(month - calendar.getCalendarMonth() == 1 //跨一个月
						|| month - calendar.getCalendarMonth() == -11){//跨年
					calendar.nextMonth();
				} else {
					// Both strings are parsed with the same pattern, so each is midnight and a
					// click on today compares equal; any earlier day is ignored without a message.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date dateFormats = format.parse(dateFormat);
						Date newDates = format.parse(newDate);
						if(dateFormats.getTime()>newDates.getTime() || dateFormats.getTime() == newDates.getTime()){
							// Clears the old highlight before marking the new day, so at most one
							// day stays marked; closing the panel then shows the new date in the
							// label.
							calendar.removeAllBgColor();
							calendar.setCalendarDayBgColor(dateFormat,R.drawable.calendar_date_focused);
							date = dateFormat;	
							setCalendarViewGone();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
		//监听当前月份
		calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener(){
			@Override
			public void onCalendarDateChanged(int year, int month) {
				popupwindow_calendar_month.setText(year + "年" + month + "月");
			}});
		RelativeLayout popupwindow_calendar_last_month = (RelativeLayout)view.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_last_month.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					calendar.lastMonth();
				}
		});
		
		RelativeLayout popupwindow_calendar_next_month = (RelativeLayout)view.findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_next_month.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					calendar.nextMonth();
				}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUST_SELECT_EXPERT
				&& resultCode == Activity.RESULT_OK) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 2);
			activity.obj.setAppTime(cal.getTime());

			Expert expert = (Expert) data.getSerializableExtra("expert");
			// Adding an Expert to a Set<Person> compiles because Expert is a Person type; a new
			// set and a new list are built, so a new pick replaces the previous expert rather than
			// adding to it.
			Set<Person> personList = new HashSet<Person>();
			personList.add(expert);
			activity.obj.setExpertSet(personList);
			
			activity.expertList = new ArrayList<Expert>();
			activity.expertList.add(expert);
			
			showExpert();
		}
	}

	/**
	 * Does nothing while activity.expertList is null or empty, leaving the add prompt in view;
	 * otherwise it shows the first expert's card and hides the add image and text.
	 */
	public void showExpert() {
		if (activity.expertList == null || activity.expertList.size() == 0) {
			
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);

			// The appointment date is shown only once onActivityResult or an earlier step has set
			// it.
			if (activity.obj.getAppTime() != null)
				((TextView) view.findViewById(R.id.con_expert_appointDate))
						.setText(format.format(activity.obj.getAppTime()));

			Expert obj = activity.expertList.get(0);

			view.findViewById(R.id.con_app_expert_layout).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.con_app_expert_add_imageView).setVisibility(
					View.GONE);
			view.findViewById(R.id.con_app_expert_add_textView).setVisibility(
					View.GONE);

			// An empty name leaves the label's existing text in place.
			if (!"".equals(obj.getName()))
				((TextView) view.findViewById(R.id.expert_list_item_name))
						.setText(obj.getName());

			((TextView) view
					.findViewById(R.id.expert_list_item_qualification))
					.setText((obj.getQualification() == null) ? ""
							: obj.getQualification().getName());

			((TextView) view.findViewById(R.id.expert_list_item_duty))
					.setText((obj.getDuty() == null) ? "" : obj.getDuty()
							.getName());

			String organstr = "";
			if (obj.getOrgan() != null)
				organstr = obj.getOrgan().getRouteName();
			((TextView) view.findViewById(R.id.expert_list_item_organ))
					.setText(organstr);

			((TextView) view
					.findViewById(R.id.expert_list_item_professionalSkill))
					.setText(obj.getProfessionalSkill());

			final ImageView iv = (ImageView) view
					.findViewById(R.id.expert_list_item_photo);
			// When getImage returns a bitmap it is shown at once; the listener also sets the photo
			// whenever it delivers one.
			Bitmap bitmap = ImageGet.getInstance().getImage("" + obj.getId(),
					"PersonAction", new Point(100, 100),
					new OnImageGetListener() {
						@Override
						public void onImageGet(Bitmap bmp, String defultInfo) {
							iv.setImageBitmap(bmp);
						}
					});
			if (bitmap != null)
				iv.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		ConsultationAppActivity activity = ((ConsultationAppActivity) getActivity());
		if ("back".equals(activity.mBack)) {
			AnimationSet animatinoSet = new AnimationSet(true);
			TranslateAnimation useAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, -1.5f, Animation.RELATIVE_TO_SELF,
					0.0f);
			useAnimation.setDuration(500);
			animatinoSet.addAnimation(useAnimation);
			getView().setAnimation(animatinoSet);
			getView().startAnimation(animatinoSet);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnimationSet animatinoSet = new AnimationSet(true);
		TranslateAnimation useAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		useAnimation.setDuration(500);
		animatinoSet.addAnimation(useAnimation);
		getView().setAnimation(animatinoSet);
		getView().startAnimation(animatinoSet);
	}
}
