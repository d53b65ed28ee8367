/*
 * Reads and writes the ECPreferenceSettings values in one private SharedPreferences file, reached
 * through CCPAppManager's Context.
 */
package com.zenlevio.ivd.activity.chatting.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlevio.ivd.activity.chatting.comm.CCPAppManager;

import java.io.InvalidClassException;

/**
 * 聊天偏好设置的读写
 */
public class ECPreferences {

	private static final String PREFERENCE_NAME = "com.zenlevio.ivd_chatting";

	public static SharedPreferences getSharedPreferences() {
		return CCPAppManager.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The value must be of the setting's default type, otherwise InvalidClassException.
	 */
	public static void savePreference(ECPreferenceSettings type, Object value, boolean commit) throws InvalidClassException {
		Object defaultValue = type.getDefaultValue();
		// Checks against the class of the default value; null is rejected, and String is the only
		// type the single setting accepts.
		if (value == null || !defaultValue.getClass().isInstance(value)) {
			throw new InvalidClassException(type.getId(), "value is not a " + defaultValue.getClass().getName());
		}
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// The cast holds because the check above lets only a String through for the current
		// settings.
		editor.putString(type.getId(), (String) value);
		if (commit) {
			// commit blocks until the write is done; apply returns at once and writes in the
			// background.
			editor.commit();
		} else {
			editor.apply();
		}
	}

	public static String getString(ECPreferenceSettings type) {
		return getSharedPreferences().getString(type.getId(), (String) type.getDefaultValue());
	}
}
