/* Stand-in for the Baidu map SDK's PolylineOptions (not served to these machines): a line's points, colour and width, for the route overlays. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {

	List<LatLng> mPoints;
	int mColor = 0xAA0000FF;
	int mWidth = 5;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline(this);
	}
}
