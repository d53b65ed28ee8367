/* Stand-in for the Baidu search SDK's DrivingRouteLine (not served to these machines): a driving route made of DrivingSteps. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	public static class DrivingStep extends RouteStep {

		DrivingStep(RouteNode entrance, RouteNode exit, String instructions) {
			super(entrance, exit, instructions);
		}
	}

	DrivingRouteLine(RouteNode starting, RouteNode terminal, List<DrivingStep> steps, int distance, int duration) {
		super(starting, terminal, steps, distance, duration);
	}
}
