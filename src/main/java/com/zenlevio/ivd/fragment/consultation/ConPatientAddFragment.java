/*
 * Runs the patient step of the consultation form: it prefills the name, birthday, phone, card id
 * and sex from saved config, lets the user edit them, and on next stores a Patient in the
 * activity's shared `obj` before switching to the consultation-info fragment. A single Patient
 * instance is filled in stages: sex when the view is set up and on each radio change, birthday
 * only when the date picker returns, and name, mobile and card id only on the next click. initView
 * must run before listener because it builds the date picker that the birthday click opens.
 */
package com.zenlevio.ivd.fragment.consultation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.consultation.ConsultationAppActivity;
import com.zenlevio.ivd.android.ShareConfig;
import com.zenlevio.ivd.component.pickerview.TimePickerView;
import com.zenlevio.ivd.component.pickerview.TimePickerView.Type;
import com.zenlevio.ivd.entity.base.Patient;
import com.zenlevio.ivd.entity.sys.SysCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConPatientAddFragment extends Fragment {
	private View view;
	private ConsultationAppActivity activity;
	private TimePickerView pvTime;
	/**
	 * One instance is reused across clicks, so values set earlier (sex, birthday) stay on it when
	 * next is pressed again.
	 */
	private Patient patient = new Patient();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.con_app_patient_add, null);
		activity = (ConsultationAppActivity) getActivity();
		initView();
		// The sex radio is set in initView before its change listener is attached, so the starting
		// sex is written to patient directly there.
		listener(view);
		return view;
	}

	public void initView() {
		String userName = ShareConfig.getConfigString(getActivity(), "userName", "");
		String sex = ShareConfig.getConfigString(getActivity(), "userSex", "");
		String phone = ShareConfig.getConfigString(getActivity(), "userMobile", "");
		String cardId = ShareConfig.getConfigString(getActivity(), "userCardId", "");
		String birtyDay = ShareConfig.getConfigString(getActivity(), "userBirtyDay", "");

		setViewText(R.id.con_patient_name, userName);
		
		setViewText(R.id.con_patient_birthday, birtyDay);

		// A saved phone is filled in and locked; with no saved phone the field stays editable.
		if (!"".equals(phone)) {
			setViewText(R.id.con_patient_phone, phone);
			view.findViewById(R.id.con_patient_phone).setEnabled(false);
		} else {
			view.findViewById(R.id.con_patient_phone).setEnabled(true);
		}

		setViewText(R.id.con_patient_cardId, cardId);

		SysCode sexCode = new SysCode();
		// Only the first code id checks the man button; any other saved value, including an empty
		// one, checks the woman button and stores the second id.
		if ("5afd98a5-640f-4aa8-9006-c396a5c3f5ac".equals(sex)) {
			((RadioButton) view.findViewById(R.id.con_patient_sex_man))
					.setChecked(true);
			sexCode.setId("5afd98a5-640f-4aa8-9006-c396a5c3f5ac");
		} else {
			((RadioButton) view.findViewById(R.id.con_patient_sex_woman))
					.setChecked(true);
			sexCode.setId("7f134b6f-0e93-47c8-952b-6a283cb066d4");
		}
		patient.setSex(sexCode);

		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
	
		pvTime = new TimePickerView(getActivity(), Type.YEAR_MONTH_DAY);
		
		Calendar curCal = Calendar.getInstance();
		// The picker allows years from the current year minus 100 up to the current year.
		pvTime.setRange(curCal.get(Calendar.YEAR) - 100, curCal.get(Calendar.YEAR));

		try {
			// An empty or malformed saved birthday makes parse throw, so setTime is skipped and
			// the picker keeps its own starting time.
			pvTime.setTime(format.parse(birtyDay));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		pvTime.setCyclic(false); 													// 设置是否循环滚动
		pvTime.setCancelable(true); 												// 是否可以点击返回键
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
						setViewText(R.id.con_patient_birthday, format.format(date));
						patient.setBirthday(date);
					}
		});
	}

	public void listener(final View view) {
		// 选择男女
		((RadioGroup) view.findViewById(R.id.con_patient_sex_rg))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						SysCode sexCode = new SysCode();
						if (checkedId == R.id.con_patient_sex_man) {
							sexCode.setId("5afd98a5-640f-4aa8-9006-c396a5c3f5ac");
							((RadioButton) view
									.findViewById(R.id.con_patient_sex_man))
									.setChecked(true);
							((RadioButton) view
									.findViewById(R.id.con_patient_sex_woman))
									.setChecked(false);
						} else {
							sexCode.setId("7f134b6f-0e93-47c8-952b-6a283cb066d4");
							((RadioButton) view
									.findViewById(R.id.con_patient_sex_man))
									.setChecked(false);
							((RadioButton) view
									.findViewById(R.id.con_patient_sex_woman))
									.setChecked(true);
						}
						// A new SysCode replaces the previous sex each time the checked button
						// changes.
						patient.setSex(sexCode);
					}
				});

		// 选择出生日期
		view.findViewById(R.id.con_patient_birthday).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						pvTime.show();
					}
				});

		// 点击下一步
		view.findViewById(R.id.con_patient_next).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Name is checked first, then phone; the first empty one shows a toast and
						// stops. Card id is not checked and may be stored empty, and text made
						// only of spaces passes both checks.
						String name = getViewText(R.id.con_patient_name);
						if ("".equals(name)) {
							showToast("请填写姓名");
						} else {
							String phone = getViewText(R.id.con_patient_phone);
							if("".equals(phone)){
								showToast("请填写手机号码");
							} else {
								String cardId = getViewText(R.id.con_patient_cardId);

								patient.setName(name);
								patient.setMobile(phone);
								patient.setCardId(cardId);

								activity.obj.setPatient(patient);
								// The next fragment is created once and kept on the activity, so
								// returning to it reuses the same instance.
								if (activity.conConsultationInfoAddFragment == null) {
									activity.conConsultationInfoAddFragment = new ConConsultationInfoAddFragment();
								}
								activity.switchFragment(ConPatientAddFragment.this,
												activity.conConsultationInfoAddFragment,
												ConPatientAddFragment.class.getSimpleName());
							}
						}
					}
				});
	}

	public String getViewText(int ResId) {
		// Concatenating with "" turns the label's CharSequence into a String.
		return "" + ((TextView) view.findViewById(ResId)).getText();
	}

	public void setViewText(int ResId, String str) {
		((TextView) view.findViewById(ResId)).setText(str);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	// 后退返回此页面时播放进入动画
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		ConsultationAppActivity activity = ((ConsultationAppActivity) getActivity());

		if ("back".equals(activity.mBack)) {
			AnimationSet animatinoSet = new AnimationSet(true);
			// Slides the view in from 1.5 of its heights above (Y offset -1.5 to 0) over 500 ms;
			// hidden is not checked, so this runs on both hide and show when mBack is "back".
			TranslateAnimation useAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.5f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			useAnimation.setDuration(500);
			animatinoSet.addAnimation(useAnimation);
			getView().setAnimation(animatinoSet);
			getView().startAnimation(animatinoSet);
		}

	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
