// Stand-in for the Baidu Map SDK's Polyline (com.baidu.mapapi.map): a line on the map (a route's line).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {

	List<LatLng> points;
}
