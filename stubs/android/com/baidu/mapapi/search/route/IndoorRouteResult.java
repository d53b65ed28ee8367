/* Stand-in for the Baidu search SDK's IndoorRouteResult (not served to these machines): named by the listener interface; the app runs no such search. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
