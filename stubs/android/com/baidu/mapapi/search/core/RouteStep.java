/* Stand-in for the Baidu search SDK's RouteStep (not served to these machines): one leg of a route, from entrance to exit, with its instruction. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteStep {

	private final RouteNode mEntrance;
	private final RouteNode mExit;
	private final String mInstructions;

	public RouteStep(RouteNode entrance, RouteNode exit, String instructions) {
		mEntrance = entrance;
		mExit = exit;
		mInstructions = instructions;
	}

	public RouteNode getEntrance() {
		return mEntrance;
	}

	public String getInstructions() {
		return mInstructions;
	}

	/** The points the step passes, for drawing it: here straight from entrance to exit. */
	public List<LatLng> getWayPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(mEntrance.getLocation());
		points.add(mExit.getLocation());
		return points;
	}
}
