/* Stand-in for the Baidu search SDK's TransitRoutePlanOption (not served to these machines): a public-transport search's ends and city. */
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {

	PlanNode mFrom;
	PlanNode mTo;
	String mCity;

	public TransitRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}

	public TransitRoutePlanOption city(String city) {
		mCity = city;
		return this;
	}
}
