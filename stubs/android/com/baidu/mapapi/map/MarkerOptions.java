/* Stand-in for the Baidu map SDK's MarkerOptions (not served to these machines): a marker's point, icon and order. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	public enum MarkerAnimateType {
		grow
	}

	LatLng mPosition;
	BitmapDescriptor mIcon;
	int mZIndex;
	boolean mDraggable;
	int mPeriod;
	MarkerAnimateType mAnimateType;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	/**
	 * Stored but never read by Marker: unlike the Baidu SDK's marker, this one can't be dragged or
	 * animated.
	 */
	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	public MarkerOptions period(int period) {
		mPeriod = period;
		return this;
	}

	public MarkerOptions animateType(MarkerAnimateType type) {
		mAnimateType = type;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(this);
	}
}
