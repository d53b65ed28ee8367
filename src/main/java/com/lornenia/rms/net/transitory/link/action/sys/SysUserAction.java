/*
 * Queries the customer-service module for the list of service staff and for the assignment of one
 * service person. Both methods set the method, type and value arrays, send the request, and
 * deserialize the reply with a Gson generic TypeToken. A null, empty or "NONE" reply yields null
 * instead of a value.
 */
package com.lornenia.rms.net.transitory.link.action.sys;

import com.google.gson.reflect.TypeToken;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * The customer-service accounts.
 */
public class SysUserAction extends ClientAction<Person> {

	public SysUserAction() {
		super(Person.class);
		this.setModule(SysUserAction.class.getName());
	}

	// 客服列表
	public List<Person> getServiceList() throws InterruptedException,
			IOException, ExecutionException {
		List<Person> list = null;
		this.setMethod("getServiceList");
		// For a call with no arguments both arrays are empty rather than null, so their lengths
		// still match at zero.
		this.setParamType(new String[] {});
		this.setParamValue(new Object[] {});
		String result = this.sendRequest();
		if (result != null && !"NONE".equals(result) && !"".equals(result)) {
			list = gson.fromJson(result, new TypeToken<List<Person>>() {
			}.getType());
		}
		return list;
	}

	/**
	 * 分配客服：serviceId为上次的客服（可为空），返回"person"（id、name）和"online"
	 */
	public Map<String, Object> getCustomService(String serviceId)
			throws InterruptedException, IOException, ExecutionException {
		Map<String, Object> map = null;
		this.setMethod("getCustomService");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { serviceId });
		String result = this.sendRequest();
		if (result != null && !"NONE".equals(result) && !"".equals(result)) {
			// With Map<String, Object> Gson decodes generically, so a nested object such as
			// "person" comes back as a map and numbers come back as Double.
			map = gson.fromJson(result, new TypeToken<Map<String, Object>>() {
			}.getType());
		}
		return map;
	}
}
