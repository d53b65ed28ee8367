/* Stand-in for the Baidu map SDK's BitmapDescriptor (not served to these machines): a marker or info-window image, from a drawable or a drawn view. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {

	private final int mResId;
	private Bitmap mBitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		mResId = resId;
		mBitmap = bitmap;
	}

	Bitmap getBitmap(Context context) {
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(context.getResources(), mResId);
		}
		return mBitmap;
	}
}
