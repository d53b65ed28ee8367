/*
 * Client for submitting and reading Bespeak records on the BespeakAction module. Each call sets
 * the method, the parameter types and the values, then sends the request. Replies that are null,
 * "NONE" or empty give null; any other reply is decoded by gson. The second constructor hands a
 * url and a date format to the parent, while the first passes only the entity class.
 */
package com.lornenia.rms.net.transitory.link.action.peak;

import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.PageBean;
import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.entity.peak.Bespeak;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

public class BespeakAction extends ClientAction<Bespeak> {

	public BespeakAction() {
		super(Bespeak.class);
		this.setModule(BespeakAction.class.getName());
	}

	public BespeakAction(String url, String dateFormat)
			throws UnknownHostException, IOException {
		super(Bespeak.class, url, dateFormat);
		this.setModule(BespeakAction.class.getName());
	}

	public Response submitBespeak(Bespeak obj) throws InterruptedException,
			ExecutionException, IOException {
		Response response = null;
		// The record itself travels as JSON through setAttached, while the single declared
		// parameter value is the literal "attached". Both must be set before sendRequest.
		String json = gson.toJson(obj);
		this.setMethod("submitBespeak");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { "attached" });
		this.setAttached(json);
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				response = gson.fromJson(result, Response.class);
			}
		}
		return response;
	}

	/**
	 * Pages the current user's records. The parameters are the user id, the requested page and a
	 * fixed 14, matching the three declared types String, Integer, Integer.
	 */
	public PageBean<Bespeak> getPageBean(int page) throws InterruptedException,
			ExecutionException, IOException {
		PageBean<Bespeak> pageBean = null;
		String expId = MyApplication.getInstance().getCurrentUserId();// 专家Id
		this.setMethod("getPageBean");
		this.setParamType(new String[] { "java.lang.String",
				"java.lang.Integer", "java.lang.Integer" });
		this.setParamValue(new Object[] { expId, page, 14 });
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				// The TypeToken keeps the generic PageBean<Bespeak> type so that gson builds
				// Bespeak elements.
				pageBean = gson.fromJson(result,
						new TypeToken<PageBean<Bespeak>>() {
						}.getType());
			}
		}
		return pageBean;
	}

	public Bespeak getDetail(String id) throws InterruptedException,
			ExecutionException, IOException {
		Bespeak bespeak = null;
		this.setMethod("getDetail");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { id });
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				bespeak = gson.fromJson(result, Bespeak.class);
			}
		}
		return bespeak;
	}

}
