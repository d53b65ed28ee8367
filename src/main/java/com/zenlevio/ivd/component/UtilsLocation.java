package com.zenlevio.ivd.component;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Starts the location client for one listener; the listener calls unregister once it has its
 * fix. One request at a time: a new getLocation stops the one before.
 */
public class UtilsLocation {
	private static LocationClient mLocClient;

	public static void getLocation(Context context, BDLocationListener listener) {
		// Stops the client before, so its listener gets no further fixes.
		unregister();
		// The application context keeps the static field from holding an activity.
		mLocClient = new LocationClient(context.getApplicationContext());
		mLocClient.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms; fixes keep coming until unregister.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/** Stops the location client. */
	public static void unregister() {
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient = null;
		}
	}
}
