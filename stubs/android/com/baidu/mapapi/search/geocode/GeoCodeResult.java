/* Stand-in for the Baidu search SDK's GeoCodeResult (not served to these machines): named by the listener interface; the app runs no forward geocode. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
