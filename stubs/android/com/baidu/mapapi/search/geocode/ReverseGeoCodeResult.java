/* Stand-in for the Baidu search SDK's ReverseGeoCodeResult (not served to these machines): the places at a point and its city. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	List<PoiInfo> mPoiList;
	AddressComponent mAddressDetail;

	public List<PoiInfo> getPoiList() {
		return mPoiList;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}
}
