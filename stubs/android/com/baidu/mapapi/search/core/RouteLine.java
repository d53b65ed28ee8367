/* Stand-in for the Baidu search SDK's RouteLine (not served to these machines): a whole route, its steps, length in metres and time in seconds. */
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {

	private final RouteNode mStarting;
	private final RouteNode mTerminal;
	private final List<T> mSteps;
	private final int mDistance;
	private final int mDuration;

	public RouteLine(RouteNode starting, RouteNode terminal, List<T> steps, int distance, int duration) {
		mStarting = starting;
		mTerminal = terminal;
		mSteps = steps;
		mDistance = distance;
		mDuration = duration;
	}

	public RouteNode getStarting() {
		return mStarting;
	}

	public RouteNode getTerminal() {
		return mTerminal;
	}

	public List<T> getAllStep() {
		return mSteps;
	}

	public int getDistance() {
		return mDistance;
	}

	public int getDuration() {
		return mDuration;
	}
}
