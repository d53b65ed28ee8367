/* Stand-in for the Baidu search SDK's GeoCoder (not served to these machines): names a point from the point itself (one place
   called by its coordinates) in the city this machine's location is set to (LocationClient's setting), on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Locale;

public class GeoCoder {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** Drops the listener: a result still on its way is not delivered. */
	public void destroy() {
		mListener = null;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		if (option.mLocation == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			PoiInfo poi = new PoiInfo();
			poi.name = String.format(Locale.ROOT, "%.5f,%.5f", option.mLocation.latitude, option.mLocation.longitude);
			result.mPoiList = new ArrayList<PoiInfo>();
			result.mPoiList.add(poi);
			result.mAddressDetail = new ReverseGeoCodeResult.AddressComponent();
			result.mAddressDetail.city = LocationClient.getSetLocation().getCity();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}
}
