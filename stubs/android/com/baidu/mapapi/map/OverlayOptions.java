/* Stand-in for the Baidu map SDK's OverlayOptions (not served to these machines): what BaiduMap.addOverlay turns into an overlay. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
