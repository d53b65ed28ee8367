/*
 * Small static helpers over the app's default SharedPreferences. They store pattern strings under
 * keys the caller gives, and a login flag under loginKey. Writes use commit, so they finish before
 * the method returns.
 */
package com.zenlevio.ivd.component.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LockPatternUtils {
	
	/**
	 * The preference key read and written by setLogin and isLogin.
	 */
	public static String loginKey = "login_key"; 
	
	/**
	 * 保存手势密码
	 * @param context
	 * @param key
	 * @param lock
	 */
	public static void saveLockPattern(Context context,String key,String lock){
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = defaultSharedPreferences.edit();

		edit.putString(key, lock);
		edit.commit();
	}

    /**
     * 获取手势密码
     */
	public static String getLockPattern(Context context,String key){
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Returns null when nothing is stored. Callers test with TextUtils.isEmpty, so null and ""
		// both mean no pattern.
		return defaultSharedPreferences.getString(key, null);
	}

	/**
	 * 设置登陆状态
	 */
	public static void setLogin(Context context,boolean isLogin){
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = defaultSharedPreferences.edit();

		edit.putBoolean(loginKey, isLogin);
		edit.commit();
	}

	/**
	 * 获取登陆状态
	 */
	public static boolean isLogin(Context context){
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults to false when the flag was never written.
		return defaultSharedPreferences.getBoolean(loginKey,false);
	}
}
