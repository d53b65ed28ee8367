/*
 * Resolves the image cache directory once at startup and builds a fresh file path for each photo,
 * both under the app's external files directory.
 */
package com.zenlevio.ivd.activity.chatting.common.utils;

import android.os.Environment;

import com.zenlevio.ivd.activity.chatting.comm.CCPAppManager;

import java.io.File;

/**
 * 聊天与图片文件的存放目录（应用在外部存储上的私有目录）
 */
public class FileAccessor {

	/** 图片缓存目录，initFileAccess 后可用 */
	public static String IMESSAGE_IMAGE;

	public static void initFileAccess() {
		File root = CCPAppManager.getContext().getExternalFilesDir(null);
		IMESSAGE_IMAGE = new File(root, "image").getAbsolutePath();
		// Creates the directory and any missing parents; the result is not checked.
		new File(IMESSAGE_IMAGE).mkdirs();
	}

	/**
	 * 拍照保存的文件，以当前时间命名
	 */
	public static File getTackPicFilePath() {
		File dir = CCPAppManager.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Named by the current milliseconds, so two calls in the same millisecond return the same
		// file.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}
}
