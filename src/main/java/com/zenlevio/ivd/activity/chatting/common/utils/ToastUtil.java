/*
 * Shows short or custom-length toasts without needing a Context from the caller.
 */
package com.zenlevio.ivd.activity.chatting.common.utils;

import android.widget.Toast;

import com.zenlevio.ivd.activity.chatting.comm.CCPAppManager;

/**
 * 以应用 Context 显示提示，须在主线程调用
 */
public class ToastUtil {

	public static void showMessage(String msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(String msg, int duration) {
		// getContext must already be set before this runs.
		Toast.makeText(CCPAppManager.getContext(), msg, duration).show();
	}
}
