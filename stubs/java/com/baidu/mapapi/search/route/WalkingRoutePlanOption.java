// Stand-in for the Baidu Map SDK's WalkingRoutePlanOption (com.baidu.mapapi.search.route): a walking search's ends.
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {

	PlanNode from, to;

	public WalkingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
