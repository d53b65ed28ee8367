package com.zenlevio.ivd.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine.WalkingStep;

/**
 * Shows a walking route on the map (see RouteOverlay); the subclass gives the start and end markers.
 */
public abstract class WalkingRouteOverlay extends RouteOverlay {

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xFFFF8C00);
	}

	/**
	 * Replaces any earlier points, so the overlay can be reused for a new route: the start, then
	 * each step's way points in order, then the terminal.
	 */
	public void setData(WalkingRouteLine line) {
		mPoints.clear();
		mPoints.add(line.getStarting().getLocation());
		for (WalkingStep step : line.getAllStep()) {
			mPoints.addAll(step.getWayPoints());
		}
		mPoints.add(line.getTerminal().getLocation());
	}
}
