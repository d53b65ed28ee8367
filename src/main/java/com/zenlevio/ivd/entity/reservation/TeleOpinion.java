/*
 * Holds only the consultation this opinion belongs to, which can be set but not read here.
 */
package com.zenlevio.ivd.entity.reservation;

import com.lornenia.entity.BaseEntity;

/**
 * 会诊意见
 */
public class TeleOpinion extends BaseEntity {
	private TeleConsultation consultation;

	public void setConsultation(TeleConsultation consultation) {
		this.consultation = consultation;
	}
}
