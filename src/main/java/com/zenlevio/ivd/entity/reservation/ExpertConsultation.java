/*
 * Links one expert to a consultation request, with its start time. The request and the expert can
 * be set, but the start time can only be read.
 */
package com.zenlevio.ivd.entity.reservation;

import com.lornenia.entity.BaseEntity;
import com.zenlevio.ivd.entity.base.Person;

import java.util.Date;

/**
 * 会诊的专家安排
 */
public class ExpertConsultation extends BaseEntity {
	// 所属会诊申请
	private TeleConsultation application;
	/**
	 * Typed as the common Person parent rather than a subclass.
	 */
	private Person expert;
	// 会诊开始时间
	private Date startTime;

	public TeleConsultation getApplication() {
		return application;
	}

	public void setApplication(TeleConsultation application) {
		this.application = application;
	}

	public Person getExpert() {
		return expert;
	}

	public void setExpert(Person expert) {
		this.expert = expert;
	}

	public Date getStartTime() {
		return startTime;
	}
}
