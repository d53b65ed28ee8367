/*
 * Each constant pairs a preference key with a default value; the class of that default also fixes
 * which value type savePreference accepts.
 */
package com.zenlevio.ivd.activity.chatting.common.utils;

/**
 * 聊天偏好设置项：键名与默认值
 */
public enum ECPreferenceSettings {

	/**
	 * 当前正在聊天的联系人ID（聊天界面在前台时）
	 */
	SETTING_CHATTING_CONTACTID("com.zenlevio.ivd.chatting_contactid", "");

	private final String mId;
	private final Object mDefaultValue;

	ECPreferenceSettings(String id, Object defaultValue) {
		mId = id;
		mDefaultValue = defaultValue;
	}

	public String getId() {
		return mId;
	}

	public Object getDefaultValue() {
		return mDefaultValue;
	}
}
