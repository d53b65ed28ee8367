package com.zenlevio.ivd.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;

/**
 * Shows a transit route on the map (see RouteOverlay); the subclass gives the start and end markers.
 */
public abstract class TransitRouteOverlay extends RouteOverlay {

	public TransitRouteOverlay(BaiduMap baiduMap) {
		// Opaque ARGB colour of the transit route line.
		super(baiduMap, 0xFF3FA34D);
	}

	public void setData(TransitRouteLine line) {
		// Cleared so each call replaces the route. The start comes first and the end last, where
		// RouteOverlay puts the markers.
		mPoints.clear();
		mPoints.add(line.getStarting().getLocation());
		for (TransitStep step : line.getAllStep()) {
			mPoints.addAll(step.getWayPoints());
		}
		mPoints.add(line.getTerminal().getLocation());
	}
}
