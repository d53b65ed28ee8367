/* Stand-in for the Baidu map SDK's MapPoi (not served to these machines): a named place on the map (the stand-in map shows none of its own). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

	private final String mName;
	private final LatLng mPosition;

	MapPoi(String name, LatLng position) {
		mName = name;
		mPosition = position;
	}

	public String getName() {
		return mName;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
