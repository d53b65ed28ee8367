/* Stand-in for Xiaomi's push SDK client (not served to these machines): accepts the registration, account and alias calls and logs them. */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

	private static final String TAG = "MiPushClient";

	public static void registerPush(Context context, String appId, String appKey) {
		Log.i(TAG, "registerPush " + context.getPackageName() + " appId=" + appId);
	}

	public static void setUserAccount(Context context, String userAccount, String category) {
		Log.i(TAG, "setUserAccount " + userAccount);
	}

	public static void setAlias(Context context, String alias, String category) {
		Log.i(TAG, "setAlias " + alias);
	}
}
