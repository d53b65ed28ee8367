/*
 * Remote calls for inquiry records: saving one, paging a person's inquiries, and requesting
 * payment for one. Each method sets the remote method name, the parameter type names and the
 * values on this inherited action, sends, and parses the text reply with gson. A null, empty or
 * "NONE" reply yields null.
 */
package com.lornenia.rms.net.transitory.link.action.chat;

import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.PageBean;
import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.entity.chat.Inquiry;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class InquiryAction extends ClientAction<Inquiry> {
	
	public InquiryAction() {
		super(Inquiry.class);
		setModule(InquiryAction.class.getName());
	}

	public InquiryAction(String ipUrl, String path) throws IOException {
		super(Inquiry.class, ipUrl, path);
		setModule(InquiryAction.class.getName());
	}
	
	public Response saveOrUpdate(Inquiry inquiry) throws InterruptedException, IOException, ExecutionException{
		Response response = null;
		String json = gson.toJson(inquiry);
		setMethod("clientSaveOrUpdate");
		setParamType(new String[] { "java.lang.String" });
		// The inquiry goes through setAttached as JSON, and the only parameter value is the
		// literal "attached".
		setParamValue(new Object[] { "attached" });
		setAttached(json);
		String result = sendRequest();
		if (result != null && !"NONE".equals(result) && !"".equals(result)) {
			response = gson.fromJson(result, Response.class);
		}
		return response;
	}
	
	public PageBean<Inquiry> getPageBean(String personId, int currentPage) throws IOException, InterruptedException, ExecutionException{
		PageBean<Inquiry> p = null;
		setMethod("getPageBean");
		// Only the person id and page number are sent, with no page size, unlike the person paging
		// calls, which send a filter object and a size.
		setParamType(new String[]{"java.lang.String", "java.lang.Integer"});
		setParamValue(new Object[]{personId, currentPage});
		String result = sendRequest();
		if(result != null && !"NONE".equals(result) && !"".equals(result)){
			p = gson.fromJson(result, new TypeToken<PageBean<Inquiry>>(){}.getType());
		}
		return p;
	}
	
	/**
	 * 问诊单支付宝支付
	 * @param id
	 * @return Response
	 */
	public Response alliPay(String id) throws InterruptedException, IOException, ExecutionException{
		Response response = null;
		setMethod("alliPay");
		setParamType(new String[]{"java.lang.String"});
		// The id is the sole argument, and the reply is parsed into a Response, as in
		// saveOrUpdate.
		setParamValue(new Object[]{id});
		String result = sendRequest();
		if (result != null && !"NONE".equals(result) && !"".equals(result)) {
			response = gson.fromJson(result, Response.class);
		}
		return response;
	}
}
