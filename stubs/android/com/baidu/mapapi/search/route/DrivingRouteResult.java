/* Stand-in for the Baidu search SDK's DrivingRouteResult (not served to these machines): the routes a driving search found. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {

	List<DrivingRouteLine> mRouteLines;

	public List<DrivingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
