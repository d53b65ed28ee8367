/* Stand-in for the video SDK's LmiVideoCapturer (not served to these machines): there is no camera here, so pause and resume are only logged. */
package com.mibevo.LmiDeviceManager;

import android.util.Log;

public class LmiVideoCapturer {

	public static void onActivityPause() {
		Log.i("LmiVideoCapturer", "camera capture paused");
	}

	public static void onActivityResume() {
		Log.i("LmiVideoCapturer", "camera capture resumed");
	}
}
