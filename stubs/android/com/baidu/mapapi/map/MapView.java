/* Stand-in for the Baidu map SDK's MapView (not served to these machines): draws its BaiduMap's overlays, info window and
   device point on a plain ground (no tiles), and turns a tap into a marker click or a map click. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		// the stand-in map has no zoom buttons
	}

	public void onPause() {
	}

	public void onResume() {
		invalidate();
	}

	public void onDestroy() {
		mMap.clear();
	}

	private List<Overlay> byZIndex() {
		List<Overlay> overlays = new ArrayList<Overlay>(mMap.mOverlays);
		Collections.sort(overlays, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.mZIndex - b.mZIndex;
			}
		});
		return overlays;
	}

	private Rect infoWindowBounds() {
		Bitmap bitmap = mMap.mInfoWindow.mBitmap.getBitmap(getContext());
		Point p = mMap.toScreen(mMap.mInfoWindow.mPosition);
		int bottom = p.y + mMap.mInfoWindow.mYOffset;
		return new Rect(p.x - bitmap.getWidth() / 2, bottom - bitmap.getHeight(), p.x + bitmap.getWidth() / 2, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xDE));
		for (Overlay overlay : byZIndex()) {
			overlay.draw(canvas, mMap, getContext());
		}
		MyLocationData data = mMap.mMyLocationData;
		if (mMap.mMyLocationEnabled && data != null) {
			Point p = mMap.toScreen(new LatLng(data.latitude, data.longitude));
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.rgb(0x33, 0x77, 0xEE));
			canvas.drawCircle(p.x, p.y, 12, mPaint);
		}
		if (mMap.mInfoWindow != null) {
			canvas.drawBitmap(mMap.mInfoWindow.mBitmap.getBitmap(getContext()), null, infoWindowBounds(), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift counts; dragging or pinching neither pans nor zooms, unlike the SDK's
		// MapView.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
			tap((int) event.getX(), (int) event.getY());
		}
		return true;
	}

	/** The topmost marker hit (a listener answering true ends it there), then the map itself. */
	private void tap(int x, int y) {
		List<Overlay> overlays = byZIndex();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker && ((Marker) overlay).bounds(mMap, getContext()).contains(x, y)) {
				if (mMap.mMarkerClickListener != null && mMap.mMarkerClickListener.onMarkerClick((Marker) overlay)) {
					return;
				}
				break;
			}
		}
		// Info window taps never reach its listener here, unlike in the SDK.
		if (mMap.mMapClickListener != null) {
			mMap.mMapClickListener.onMapClick(mMap.fromScreen(x, y));
		}
	}
}
