/* Stand-in for the Baidu map SDK's BaiduMap (not served to these machines): keeps the overlays, info window,
   device point and view centre/zoom that MapView draws, and reports taps to the map and marker listeners. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private static final float MAX_ZOOM = 21;

	private final MapView mView;
	final List<Overlay> mOverlays = new ArrayList<Overlay>();
	InfoWindow mInfoWindow;
	boolean mMyLocationEnabled;
	MyLocationData mMyLocationData;
	OnMapClickListener mMapClickListener;
	OnMarkerClickListener mMarkerClickListener;
	private LatLng mCenter = new LatLng(0, 0);
	private float mZoom = 12;

	BaiduMap(MapView view) {
		mView = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		mOverlays.add(overlay);
		mView.invalidate();
		return overlay;
	}

	/** Removes every overlay and the info window; the device point stays. */
	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
		mView.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mView.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		mView.invalidate();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		mView.invalidate();
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
		mView.invalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.mTarget != null) {
			mCenter = update.mTarget;
		}
		if (update.mZoom > 0) {
			mZoom = update.mZoom;
		}
		if (update.mBounds != null) {
			fit(update.mBounds);
		}
		mView.invalidate();
	}

	/** The stand-in does not animate: the change is applied at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/** Centres on the box and takes the largest zoom at which it fits the view with a margin. */
	private void fit(LatLngBounds bounds) {
		mCenter = bounds.getCenter();
		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
		double span = Math.max(lngSpan / Math.max(1, mView.getWidth()), latSpan / Math.max(1, mView.getHeight()));
		if (span <= 0 || mView.getWidth() == 0) {
			return;
		}
		// degrees per pixel at zoom z is 360 / (256 * 2^z); keep a 20% margin
		double zoom = Math.log(360 / (256 * span * 1.2)) / Math.log(2);
		mZoom = (float) Math.min(MAX_ZOOM, zoom);
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, mZoom) / 360;
	}

	/**
	 * Latitude and longitude scale alike here, with no Mercator stretch as on the SDK's map, so
	 * far-off points land differently.
	 */
	Point toScreen(LatLng point) {
		double scale = pixelsPerDegree();
		int x = (int) Math.round(mView.getWidth() / 2.0 + (point.longitude - mCenter.longitude) * scale);
		int y = (int) Math.round(mView.getHeight() / 2.0 - (point.latitude - mCenter.latitude) * scale);
		return new Point(x, y);
	}

	LatLng fromScreen(float x, float y) {
		double scale = pixelsPerDegree();
		return new LatLng(mCenter.latitude - (y - mView.getHeight() / 2.0) / scale,
				mCenter.longitude + (x - mView.getWidth() / 2.0) / scale);
	}
}
