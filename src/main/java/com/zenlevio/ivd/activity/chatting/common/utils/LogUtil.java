/*
 * Thin wrappers over android.util.Log that put every chat log line under one tag.
 */
package com.zenlevio.ivd.activity.chatting.common.utils;

import android.util.Log;

/**
 * 聊天模块日志
 */
public class LogUtil {

	/**
	 * Filter logcat by this tag to see the chat module's output.
	 */
	private static final String TAG = "ECChatting";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
