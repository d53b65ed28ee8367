/*
 * Builds expert cards from a list. For each non-null Expert it inflates a row and fills in the
 * name, qualification, duty, allowance label, hospital, subject, consult count and skill text,
 * starts an asynchronous photo load, and appends the row. Rows are added to whatever children
 * already exist; nothing is removed first. Taps on the skill area go to a RotateImageViewListener
 * built from the skill text and arrow image, and a tap on the row opens the expert details screen.
 */
package com.zenlevio.ivd.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.consultation.ExpertsDetailsActivity;
import com.zenlevio.ivd.activity.my.RotateImageViewListener;
import com.zenlevio.ivd.entity.base.Expert;

import java.util.List;

@SuppressLint("NewApi")
public class ExpertInforLayout extends LinearLayout {

	private Context mContext;

	public ExpertInforLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public ExpertInforLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ExpertInforLayout(Context context) {
		super(context);
		mContext = context;
	}

	public void setExpertList(List<Expert> list) {

		// A null or empty list adds nothing, and null entries inside the list are skipped by the
		// check below.
		if (list != null && list.size() > 0){

			for (int i = 0; i < list.size(); i++) {

				LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
						R.layout.reservation_item_expert, null);
				final Expert expert = list.get(i);
				if (expert != null){
					((TextView) layout.findViewById(R.id.tv_reservation_item_name)).setText(expert.getName());
					((TextView) layout.findViewById(R.id.tv_reservation_item_position)).setText(expert.getQualification() ==
							null?"null":expert.getQualification().getName());
					((TextView) layout.findViewById(R.id.tv_reservation_item_rank)).setText(expert.getDuty() == null?"null"
							:expert.getDuty().getName());

					TextView allowance = ((TextView) layout.findViewById(R.id.tv_reservation_item_subsidy));
					// The label is shown only when allowance equals exactly "is"; any other value,
					// including null, hides it.
					if("is".equals(expert.getAllowance())){
						allowance.setVisibility(View.VISIBLE);
						allowance.setText("国务院津贴");
					}else{
						allowance.setVisibility(View.GONE);
					}

					// routeName is split on "/": the first segment is the hospital and the last is
					// the subject, so "H/Dept/Sub" gives "H" and "Sub". With no slash, both fields
					// show the whole string, and a missing organ shows the literal "null" in both.
					String routeName = expert.getOrgan() == null ? "null" : expert.getOrgan().getRouteName();
					String[] routeParts = routeName.split("/");
					String hospital = routeParts[0];
					String subject = routeParts[routeParts.length-1];

					((TextView) layout.findViewById(R.id.tv_reservation_item_hospital)).setText(hospital);
					((TextView) layout.findViewById(R.id.tv_reservation_item_subject)).setText(subject);
					((TextView) layout.findViewById(R.id.tv_reservation_item_number)).setText(expert.getConCount());
					final TextView mTextView = (TextView) layout.findViewById(R.id.tv_reservation_item_point);
					mTextView.setText("擅长:" + expert.getProfessionalSkill());
					final ImageView mImageView = (ImageView) layout.findViewById(R.id.iv_reservation_item_addPoint);
					RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.rl_reservation_item_ProfessionalSkill);
					RotateImageViewListener myRotateListener = new RotateImageViewListener(mTextView, mImageView);

					final ImageView imgPhoto = (ImageView) layout.findViewById(R.id.reservation_list_item_photo);
					// The photo is requested by expert id, and the callback writes into the
					// ImageView captured for this iteration, so each row gets its own image.
					ImageGet.getInstance().getImage(expert.getId(), "PersonAction", null,
							new ImageGet.OnImageGetListener() {
								@Override
								public void onImageGet(Bitmap bitmap, String imageId) {
									imgPhoto.setImageBitmap(bitmap);
								}
							});

					relativeLayout.setOnClickListener(myRotateListener);

					layout.setOnClickListener(new OnClickListener() {
						//点击专家简介，跳转到专家信息页面
						@Override
						public void onClick(View v) {
							// Passing the Expert object to putExtra requires Expert to be
							// Serializable or Parcelable; flag is sent as an empty string.
							Intent intent=new Intent(mContext, ExpertsDetailsActivity.class);
							intent.putExtra("flag","");
							intent.putExtra("expert", expert);
							mContext.startActivity(intent);
						}
					});

					addView(layout);
				}
			}
		}

	}
}
