/*
 * Connects the app to the ECDevice IM SDK: init routes incoming chat messages to the
 * IMChattingHelper singleton, initClientUserInfo logs in with the account stored in preferences,
 * and logout ends the session. Login and person-info results are only written to the debug log, so
 * callers learn nothing about a failure.
 */
package com.zenlevio.ivd.activity.chatting.ui;

import android.content.Context;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.PersonInfo;
import com.zenlevio.ivd.activity.chatting.IMChattingHelper;
import com.zenlevio.ivd.activity.chatting.common.utils.LogUtil;
import com.zenlevio.ivd.android.Constants;
import com.zenlevio.ivd.android.ShareConfig;

/**
 * IM 的登录与个人信息
 */
public class SDKCoreHelper {

	/**
	 * 收到的消息交给 IMChattingHelper
	 */
	public static void init(Context context) {
		ECDevice.setOnChatReceiveListener(IMChattingHelper.getInstance());
	}

	/**
	 * 以偏好中的当前用户（userId）、IM token（getChatInfo 所得，"token"）和姓名（昵称）登录 IM
	 */
	public static void initClientUserInfo(Context context) {
		// Each missing preference falls back to an empty string, so login is still attempted when
		// no user is stored.
		String userId = ShareConfig.getConfigString(context, Constants.USERID, "");
		String token = ShareConfig.getConfigString(context, "token", "");
		String nickName = ShareConfig.getConfigString(context, Constants.USER_REAL_NAME, "");
		ECDevice.login(userId, token, nickName, new ECDevice.OnLoginListener() {
			@Override
			public void onLogin(ECError error) {
				LogUtil.d("[SDKCoreHelper] IM login: " + error.errorCode + " " + error.errorMsg);
			}
		});
	}

	public static void setPersonInfo(PersonInfo info) {
		ECDevice.setPersonInfo(info, new ECDevice.OnSetPersonInfoListener() {
			@Override
			public void onSetPersonInfoComplete(ECError error) {
				LogUtil.d("[SDKCoreHelper] set person info: " + error.errorCode);
			}
		});
	}

	/**
	 * 退出 IM（用户退出登录时）
	 */
	public static void logout() {
		ECDevice.logout();
	}
}
