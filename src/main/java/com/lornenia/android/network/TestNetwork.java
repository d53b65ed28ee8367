/*
 * Reports whether the device has a connected Wi-Fi or mobile data link, using a
 * ConnectivityManager and the active network info captured once when the object is built. Every
 * getInstance call builds a new object, so each answer reflects the network at the moment of that
 * call.
 */
package com.lornenia.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class TestNetwork {
	private static TestNetwork instance = null;
	private ConnectivityManager connManager = null;
	private NetworkInfo networkInfo = null;
	
	private TestNetwork(Context context) {
		connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connManager.getActiveNetworkInfo();
	}
	
	public static TestNetwork getInstance(Context context){
		instance = new TestNetwork(context);
		return instance;
	}
	
	public boolean isNetwork() {
		return isWifi() || isGprs();
	}
	
	/**
	 * Wi-Fi counts only when some active network exists and is available and the Wi-Fi type
	 * reports CONNECTED; the mobile check below follows the same gates for the mobile type.
	 */
	public boolean isWifi() {
		boolean isWifi = true;
		if (networkInfo == null) {
			isWifi = false;
		}else {
			if (networkInfo.isAvailable()) {
				State wifi = connManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
				if (State.CONNECTED != wifi) {
					isWifi = false;
				}
			}else {
				isWifi = false;
			}
		}
		return isWifi;
	}
	
	public boolean isGprs() {
		boolean isGprs = false;
		if (networkInfo != null) {
			if (networkInfo.isAvailable()) {
				State mobile = connManager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
				if (State.CONNECTED == mobile) {
					isGprs = true;
				}
			}
		}
		return isGprs;
	}

}
