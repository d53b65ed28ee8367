package com.mibevo.utils;

import android.os.Environment;

/**
 * Storage paths for the video engine.
 */
public class StorageUtils {

	/** The external storage directory's path, where the engine keeps its work files and logs. */
	public static String getSDCardMemDir() {
		// The path is returned even when the storage is not mounted.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
