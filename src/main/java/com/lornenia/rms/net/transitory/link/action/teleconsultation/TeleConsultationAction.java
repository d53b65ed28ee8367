/*
 * Requests the DICOM viewing address for a consultation by its id and returns the reply text as it
 * is; unlike the other actions it is typed on TeleConsultation.
 */
package com.lornenia.rms.net.transitory.link.action.teleconsultation;

import com.zenlevio.ivd.entity.reservation.TeleConsultation;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class TeleConsultationAction extends ClientAction<TeleConsultation> {

	public TeleConsultationAction() {
		super(TeleConsultation.class);
		this.setModule(TeleConsultationAction.class.getName());
	}

	// 会诊的DICOM阅片地址
	public String getDicomUrl(String id) throws InterruptedException,
			IOException, ExecutionException {
		this.setMethod("getDicomUrl");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { id });
		// The reply is not filtered here, so callers also receive null, empty or "NONE" replies.
		return this.sendRequest();
	}
}
