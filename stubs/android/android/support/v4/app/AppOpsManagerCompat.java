/* Stand-in for the support library's AppOpsManagerCompat (newer than the served r7): the two members AndPermission calls, done by the framework's AppOpsManager. */
package android.support.v4.app;

import android.app.AppOpsManager;
import android.content.Context;

public class AppOpsManagerCompat {

	/**
	 * There is no API-level check here; below API 23 the support library returns null.
	 */
	public static String permissionToOp(String permission) {
		return AppOpsManager.permissionToOp(permission);
	}

	public static int noteProxyOp(Context context, String op, String proxiedPackageName) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return appOps.noteProxyOp(op, proxiedPackageName);
	}
}
