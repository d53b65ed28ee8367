/*
 * Sends the registration module's three calls: request an SMS code, register, and reset the
 * password with a code. Each public method sets the method name, one type name per argument and
 * the argument values on the inherited request state, calls sendRequest, and passes the reply text
 * to toResponse.
 */
package com.lornenia.rms.net.transitory.link.action.sys;

import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class RegisterAction extends ClientAction<Person> {

	public RegisterAction() {
		super(Person.class);
		// Set once here; each call below changes only the method, the types and the values.
		this.setModule(RegisterAction.class.getName());
	}

	// 发送短信验证码
	public Response sendAuthCode(String phone) throws InterruptedException,
			IOException, ExecutionException {
		this.setMethod("sendAuthCode");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { phone });
		return toResponse(this.sendRequest());
	}

	// 注册
	public Response register(String phone, String pwd, String code)
			throws InterruptedException, IOException, ExecutionException {
		this.setMethod("register");
		this.setParamType(new String[] { "java.lang.String",
				"java.lang.String", "java.lang.String" });
		// The order must match the three type names: phone, then password, then verification code.
		this.setParamValue(new Object[] { phone, pwd, code });
		return toResponse(this.sendRequest());
	}

	// 找回密码：以短信验证码重设登录密码
	public Response resetPwd(String phone, String pwd, String code)
			throws InterruptedException, IOException, ExecutionException {
		this.setMethod("resetPwd");
		this.setParamType(new String[] { "java.lang.String",
				"java.lang.String", "java.lang.String" });
		this.setParamValue(new Object[] { phone, pwd, code });
		return toResponse(this.sendRequest());
	}

	/**
	 * Returns null for a null, empty or "NONE" reply and otherwise parses the JSON with the
	 * inherited gson, so every caller must check for null.
	 */
	private Response toResponse(String result) {
		Response response = null;
		if (result != null && !"NONE".equals(result) && !"".equals(result)) {
			response = gson.fromJson(result, Response.class);
		}
		return response;
	}
}
