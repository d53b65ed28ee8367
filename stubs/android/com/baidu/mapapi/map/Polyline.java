/* Stand-in for the Baidu map SDK's Polyline (not served to these machines): a line through points, drawn on the map. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {

	private final List<LatLng> mPoints;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	Polyline(PolylineOptions options) {
		mPoints = options.mPoints;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(options.mColor);
		mPaint.setStrokeWidth(options.mWidth);
	}

	@Override
	void draw(Canvas canvas, BaiduMap map, Context context) {
		Path path = new Path();
		for (int i = 0; i < mPoints.size(); i++) {
			Point p = map.toScreen(mPoints.get(i));
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, mPaint);
	}
}
