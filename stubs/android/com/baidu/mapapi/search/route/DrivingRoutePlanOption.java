/* Stand-in for the Baidu search SDK's DrivingRoutePlanOption (not served to these machines): a driving search's ends and policy. */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

	public enum DrivingPolicy {
		ECAR_AVOID_JAM, ECAR_DIS_FIRST, ECAR_TIME_FIRST
	}

	PlanNode mFrom;
	PlanNode mTo;
	DrivingPolicy mPolicy = DrivingPolicy.ECAR_TIME_FIRST;

	public DrivingRoutePlanOption policy(DrivingPolicy policy) {
		mPolicy = policy;
		return this;
	}

	public DrivingRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}
}
