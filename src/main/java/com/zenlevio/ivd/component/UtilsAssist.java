package com.zenlevio.ivd.component;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenlevio.ivd.android.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Small helpers shared by the screens: units, the soft keyboard, pictures, dates and the
 * plug-in APKs bundled in the assets.
 */
public class UtilsAssist {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds non-negative values to nearest: 11 dp at density 1.5
		// is 16.5, giving 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font-size setting.
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/** Hides the soft keyboard of the activity's focused view, if it shows. */
	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Focuses the view and shows the soft keyboard for it a moment later (once it is laid out). */
	public static void showSoftInputWithDelayed(final Context context, final View view) {
		// Waits 300 ms before focusing and showing.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/** The bitmap as PNG bytes. */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless; the quality value is ignored for it.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * A thumbnail of the picture file, cropped to width x height; null if the file is no picture.
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Largest power of two that still leaves both sides at least the requested size: 4000x3000
		// for 200x200 gives sample 8, decoding 500x375.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		// Scales and centre-crops to exactly width x height; the decoded bitmap is recycled and
		// must not be used after.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Whether a course that begins at beginDate and lasts duration minutes has not ended yet
	 * (it is coming or running now).
	 */
	public static boolean judgeDate(Date beginDate, int duration) {
		if (beginDate == null) {
			return false;
		}
		// Strictly after the end: a 90-minute course from 10:00 counts until just before 11:30.
		// duration * 60 is still int math before the long multiply.
		return beginDate.getTime() + duration * 60 * 1000L > new Date().getTime();
	}

	public static String[] getStringArray(int resId) {
		return MyApplication.getInstance().getResources().getStringArray(resId);
	}

	/**
	 * Copies the APK from the assets to filePath. Without overwrite an APK already there is kept.
	 * @return whether the APK is at filePath
	 */
	public static boolean getApkFromAssets(Context context, String apkName, String filePath, boolean overwrite) {
		File file = new File(filePath);
		// An existing file is kept as is, without checking its contents.
		if (!overwrite && file.exists()) {
			return true;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(apkName);
			// FileOutputStream truncates any file already there.
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy is removed so a later call without overwrite does not take it as
			// complete.
			file.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Opens the system installer for the APK file. */
	public static void installApk(Context context, String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** The version code of an APK file that is not installed; 0 if it cannot be read. */
	public static int getUninstallAPKInfo(Context context, String filePath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		return info == null ? 0 : info.versionCode;
	}

	/** The device's total memory in MB. */
	public static long getTotalMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// totalMem is in bytes; 3,221,225,472 gives 3072.
		return info.totalMem / (1024 * 1024);
	}
}
