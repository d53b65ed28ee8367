/* Stand-in for the Baidu search SDK's WalkingRoutePlanOption (not served to these machines): a walking search's ends. */
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {

	PlanNode mFrom;
	PlanNode mTo;

	public WalkingRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}
}
