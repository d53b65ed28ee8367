package com.zenlevio.ivd.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;

/**
 * Shows a driving route on the map (see RouteOverlay); the subclass gives the start and end markers.
 */
public abstract class DrivingRouteOverlay extends RouteOverlay {

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		// Opaque ARGB colour of the driving route line.
		super(baiduMap, 0xFF02B7EE);
	}

	public void setData(DrivingRouteLine line) {
		// Cleared so each call replaces the route. RouteOverlay puts the markers on the first
		// point (the start) and the last point (the end).
		mPoints.clear();
		mPoints.add(line.getStarting().getLocation());
		for (DrivingStep step : line.getAllStep()) {
			mPoints.addAll(step.getWayPoints());
		}
		mPoints.add(line.getTerminal().getLocation());
	}
}
