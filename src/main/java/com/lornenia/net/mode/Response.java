/*
 * Serializable reply with a type, code, message and payload object; it has only getters, and the
 * action classes build it from reply JSON with Gson.
 */
package com.lornenia.net.mode;

import java.io.Serializable;

/**
 * 响应：类型（长连接上"Response"为请求的应答）、编码、消息及附带对象
 */
public class Response implements Serializable {

	private String type;
	private String code;
	private String message;
	private Object object;

	public String getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getObject() {
		return object;
	}

}
