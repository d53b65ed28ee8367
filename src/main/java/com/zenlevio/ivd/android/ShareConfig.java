package com.zenlevio.ivd.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preferences file Constants.SHARED_PREFERENCE_NAME, the same file
 * MyApplication and the screens read directly.
 */
public class ShareConfig {

	private static SharedPreferences getPreferences(Context context) {
		// The same private file holds both the String and boolean entries written below.
		return context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void setConfig(Context context, String key, String value) {
		// commit writes synchronously and blocks the calling thread; its success flag is ignored.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setConfig(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static String getConfigString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}
}
