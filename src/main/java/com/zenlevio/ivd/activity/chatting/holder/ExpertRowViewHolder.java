/*
 * Holds the views of an expert card row: after the base views are found, it finds the card's
 * photo, name, organisation, qualification and skill views.
 */
package com.zenlevio.ivd.activity.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.ivd.R;

/**
 * 专家名片行的 holder
 */
public class ExpertRowViewHolder extends BaseHolder {

	/**
	 * Fields are public so the row class can fill them directly.
	 */
	public View layout;
	public ImageView imageView;
	public TextView nameTv;
	public TextView organTv;
	public TextView qualificationTv;
	public TextView professionalSkillTv;

	public ExpertRowViewHolder(int type) {
		super(type);
	}

	@Override
	public BaseHolder initBaseHolder(View baseView, boolean hasTime) {
		// Called first so the time and send-state views are found the same way as for every row.
		super.initBaseHolder(baseView, hasTime);
		layout = baseView.findViewById(R.id.chatting_expert_layout);
		imageView = (ImageView) baseView.findViewById(R.id.chatting_expert_photo);
		nameTv = (TextView) baseView.findViewById(R.id.chatting_expert_name);
		organTv = (TextView) baseView.findViewById(R.id.chatting_expert_organ);
		qualificationTv = (TextView) baseView.findViewById(R.id.chatting_expert_qualification);
		professionalSkillTv = (TextView) baseView.findViewById(R.id.chatting_expert_skill);
		return this;
	}
}
