/*
 * Maps a relative URL path to a local file path under a PhoneClient folder and creates that folder
 * when needed. The folder sits in the app's external files directory when external storage is
 * mounted and in the cache directory otherwise. The constructor picks both roots once.
 * getStorageFile sets folderName, which getStorageDirectory returns, so that getter yields null
 * before the first getStorageFile call.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class Storage {

	/** 存储的文件夹名称 */
	private String folderName;
	/** 存储的文件名称 */
	private String fileName;
	/** SD卡的根目录 */
	private String sdRootPath = null;
	/** 应用的cache根目录 */
	private String dataRootPath = null;

	/**
	 * 获取当前类的实例对象
	 * @param context 当前应用的上下文对象
	 */
	public Storage(Context context) {
		// 判断当前SD卡状态是否可用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			this.sdRootPath = context.getExternalFilesDir("").getPath();
		} else {
			// An empty root is the value getStorageFile checks to fall back to the cache
			// directory.
			this.sdRootPath = "";
		}
		this.dataRootPath = context.getCacheDir().getPath();
	}

	/**
	 * 获取当前文件的顶层目录
	 * @return 文件路径
	 */
	public String getStorageDirectory() {
		return folderName;
	}
	
	/**
	 * Example: img/a/b.png gives the folder root/PhoneClient/img/a and returns that folder plus
	 * /b.png. A path without a slash makes lastIndexOf return -1, and substring then throws.
	 */
	public String getStorageFile(String urlPath, long length) throws IOException {
		int pos = urlPath.lastIndexOf("/");
		String urlFolder = urlPath.substring(0, pos);
		folderName = "".equals(sdRootPath) ? dataRootPath + "/PhoneClient/" + urlFolder : sdRootPath + "/PhoneClient/" + urlFolder;
		fileName = urlPath.substring(pos + 1);
		/* 目录不存在时创建 */
		File file = new File(folderName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return folderName + File.separator + fileName;
	}

}
