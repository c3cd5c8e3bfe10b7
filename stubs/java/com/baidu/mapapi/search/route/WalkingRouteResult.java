// Stand-in for the Baidu Map SDK's WalkingRouteResult (com.baidu.mapapi.search.route): a walking search's answer.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {

	final List<WalkingRouteLine> routeLines = new ArrayList<WalkingRouteLine>();

	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}
}
