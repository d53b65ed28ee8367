/*
 * Serializable request naming a module and method, plus two parallel arrays: entry i of paramType
 * is the type name for entry i of paramValue, as the action classes fill them.
 */
package com.lornenia.net.mode;

import java.io.Serializable;

/**
 * 请求：模块（Action类名）、方法及参数类型和值
 */
public class Request implements Serializable {

	private String module;
	private String method;
	/**
	 * Fully qualified type names such as "java.lang.String", one per value in the same order.
	 */
	private String[] paramType;
	private Object[] paramValue;

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String[] getParamType() {
		return paramType;
	}

	public void setParamType(String[] paramType) {
		this.paramType = paramType;
	}

	public Object[] getParamValue() {
		return paramValue;
	}

	public void setParamValue(Object[] paramValue) {
		this.paramValue = paramValue;
	}

}
