/* Stand-in for the Baidu map SDK's MapStatusUpdate (not served to these machines): a change of the map's centre, zoom, or both to fit a box. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

	final LatLng mTarget;
	final float mZoom;
	final LatLngBounds mBounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
	}
}
