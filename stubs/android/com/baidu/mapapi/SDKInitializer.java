/* Stand-in for the Baidu map SDK's SDKInitializer (not served to these machines): the map needs no start-up here, so it only logs the call. */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {

	public static void initialize(Context context) {
		Log.i("SDKInitializer", "map SDK initialized for " + context.getPackageName());
	}
}
