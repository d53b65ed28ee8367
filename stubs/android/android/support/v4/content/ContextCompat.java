/* Stand-in for the support library's ContextCompat (newer than the served r7): the two members the app and AndPermission call, done by the framework. */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}

	/**
	 * There is no fallback below API 23, where the support library reads the colour from
	 * Resources.
	 */
	public static int getColor(Context context, int id) {
		return context.getColor(id);
	}
}
