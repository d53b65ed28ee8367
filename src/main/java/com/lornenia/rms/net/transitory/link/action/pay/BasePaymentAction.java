/*
 * Shared payment client: both public calls go through one private helper that names a remote
 * method, sends the id as its single String parameter and decodes the reply. A null, "NONE" or
 * empty reply gives null; subclasses only set the module name.
 */
package com.lornenia.rms.net.transitory.link.action.pay;

import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public abstract class BasePaymentAction extends ClientAction<Object> {

	public BasePaymentAction() {
		super(Object.class);
	}

	private Response pay(String method, String id) throws InterruptedException,
			ExecutionException, IOException {
		Response response = null;
		this.setMethod(method);
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new String[] { id });
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				response = gson.fromJson(result, Response.class);
			}
		}
		return response;
	}

	public Response graphicPay(String id) throws InterruptedException,
			ExecutionException, IOException {
		return this.pay("graphicPay", id);
	}

	/**
	 * The remote method called here is reserPay, not guahaoPay.
	 */
	public Response guahaoPay(String id) throws InterruptedException,
			ExecutionException, IOException {
		return this.pay("reserPay", id);
	}

}
