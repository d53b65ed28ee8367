package com.zenlevio.ivd.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * A route on the map: a line from the start along each step's way points to the end, with the
 * start and end markers the subclass gives. setData of the subclass fills the points.
 */
abstract class RouteOverlay implements BaiduMap.OnMarkerClickListener {
	private BaiduMap mBaiduMap;
	private int mColor;
	/** The start, the steps' way points and the end, in order. */
	protected List<LatLng> mPoints = new ArrayList<LatLng>();

	RouteOverlay(BaiduMap baiduMap, int color) {
		mBaiduMap = baiduMap;
		mColor = color;
	}

	public abstract BitmapDescriptor getStartMarker();

	public abstract BitmapDescriptor getTerminalMarker();

	/** Draws the route line and the start and end markers. */
	public void addToMap() {
		// A line needs two points. With fewer, nothing is drawn, not even the markers.
		if (mPoints.size() < 2) {
			return;
		}
		// Each call adds new overlays. Earlier ones are not removed here, so a second call draws
		// the route twice.
		mBaiduMap.addOverlay(new PolylineOptions().points(mPoints).width(10).color(mColor));
		// zIndex 10 on both markers.
		mBaiduMap.addOverlay(new MarkerOptions().position(mPoints.get(0)).icon(getStartMarker()).zIndex(10));
		mBaiduMap.addOverlay(new MarkerOptions().position(mPoints.get(mPoints.size() - 1))
				.icon(getTerminalMarker()).zIndex(10));
	}

	/** Moves and zooms the map so that the whole route shows. */
	public void zoomToSpan() {
		// With no points there are no bounds to fit, so the map is left as it is.
		if (mPoints.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : mPoints) {
			builder.include(point);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	/** The route's markers do nothing on a click; other handling goes on. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
