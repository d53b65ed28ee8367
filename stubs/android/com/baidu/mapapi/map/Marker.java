/* Stand-in for the Baidu map SDK's Marker (not served to these machines): an icon standing on a point, reported when tapped. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;

	Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mIcon = options.mIcon;
		mZIndex = options.mZIndex;
	}

	/** The icon's box on screen: centred on the point horizontally, standing on it. */
	Rect bounds(BaiduMap map, Context context) {
		Point p = map.toScreen(mPosition);
		Bitmap bitmap = mIcon == null ? null : mIcon.getBitmap(context);
		int w = bitmap == null ? 24 : bitmap.getWidth();
		int h = bitmap == null ? 24 : bitmap.getHeight();
		return new Rect(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
	}

	@Override
	void draw(Canvas canvas, BaiduMap map, Context context) {
		Bitmap bitmap = mIcon == null ? null : mIcon.getBitmap(context);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, bounds(map, context), null);
		}
	}
}
