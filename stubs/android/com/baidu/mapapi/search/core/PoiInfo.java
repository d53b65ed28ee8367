/* Stand-in for the Baidu search SDK's PoiInfo (not served to these machines): a named place in a geocoder answer. */
package com.baidu.mapapi.search.core;

public class PoiInfo {

	public String name;
}
