/*
 * Read-only holder of a server version's integer code and display name.
 */
package com.lornenia.config;

/**
 * 服务器端版本信息（updateVerJson的内容）
 */
public class Ver {

	private int verCode;
	private String verName;

	public int getVerCode() {
		return verCode;
	}

	public String getVerName() {
		return verName;
	}

}
