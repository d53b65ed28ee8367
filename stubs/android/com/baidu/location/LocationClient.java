/* Stand-in for the Baidu location SDK's LocationClient (not served to these machines): reports, on the main thread, the location
   this machine is set to: system property baidu.location = "latitude,longitude,city,address" (default below). */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String SETTING = "baidu.location";
	private static final String DEFAULT_SETTING = "25.0389,102.7183,昆明市,云南省昆明市五华区东风西路";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	/** The fix of this machine's setting; the geocoder stand-in reads its city from it too. */
	public static BDLocation getSetLocation() {
		String[] parts = System.getProperty(SETTING, DEFAULT_SETTING).split(",", 4);
		return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), 30,
				parts[2].trim(), parts[3].trim());
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	/**
	 * The option is kept but never read, so a scan span gives no repeated fixes here.
	 */
	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		report();
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		report();
	}

	/** One fix per start or request, delivered later on the main thread while the client is started. */
	private void report() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = getSetLocation();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
