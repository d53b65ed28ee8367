/* Stand-in for the Baidu map SDK's Overlay (not served to these machines): something drawn on a BaiduMap, in zIndex order. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;

public abstract class Overlay {

	int mZIndex;

	abstract void draw(Canvas canvas, BaiduMap map, Context context);
}
