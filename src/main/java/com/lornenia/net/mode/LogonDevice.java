/*
 * String constants naming the kinds of device a client logs on from.
 */
package com.lornenia.net.mode;

/**登录设备
 */
public class LogonDevice {
	public static final String PAD = "PAD";// PAD
	public static final String IPAD = "IPAD";// IPAD
	public static final String IPHONE = "IPHONE";// IPHONE
	public static final String ANDROID = "ANDROID";// ANDROID
	public static final String COMPUTER = "COMPUTER";// 电脑
}
