// Stand-in for the Baidu Map SDK's Overlay (com.baidu.mapapi.map): what addOverlay puts on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap map;
	int zIndex;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}
}
