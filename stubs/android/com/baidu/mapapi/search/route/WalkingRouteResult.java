/* Stand-in for the Baidu search SDK's WalkingRouteResult (not served to these machines): the routes a walking search found. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {

	List<WalkingRouteLine> mRouteLines;

	public List<WalkingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
