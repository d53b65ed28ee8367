/* Stand-in for the Baidu search SDK's TransitRouteResult (not served to these machines): the routes a transit search found. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {

	List<TransitRouteLine> mRouteLines;

	public List<TransitRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
