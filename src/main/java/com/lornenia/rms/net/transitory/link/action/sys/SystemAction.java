/*
 * Sends the system module's login and IM-token requests and returns the reply text unparsed, so
 * callers must handle null, empty or "NONE" themselves.
 */
package com.lornenia.rms.net.transitory.link.action.sys;

import com.lornenia.net.mode.LogonDevice;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Login and the IM token; both return the raw reply text.
 */
public class SystemAction extends ClientAction<Person> {

	public SystemAction() {
		super(Person.class);
		this.setModule(SystemAction.class.getName());
	}

	// 登录，返回Response的JSON
	public String login(String phone, String pwd) throws InterruptedException,
			IOException, ExecutionException {
		this.setMethod("login");
		this.setParamType(new String[] { "java.lang.String",
				"java.lang.String", "java.lang.String" });
		// The device constant is sent as a third String argument, so login takes two parameters
		// but declares three types.
		this.setParamValue(new Object[] { phone, pwd, LogonDevice.ANDROID });
		return this.sendRequest();
	}

	// 获取即时通讯的token
	public String getChatInfo(String userId, String time)
			throws InterruptedException, IOException, ExecutionException {
		this.setMethod("getChatInfo");
		this.setParamType(new String[] { "java.lang.String", "java.lang.String" });
		this.setParamValue(new Object[] { userId, time });
		return this.sendRequest();
	}
}
