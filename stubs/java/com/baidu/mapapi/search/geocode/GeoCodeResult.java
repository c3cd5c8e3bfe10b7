// Stand-in for the Baidu Map SDK's GeoCodeResult (com.baidu.mapapi.search.geocode): where an address is (BD-09).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
