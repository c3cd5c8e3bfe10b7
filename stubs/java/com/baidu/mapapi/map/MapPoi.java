// Stand-in for the Baidu Map SDK's MapPoi (com.baidu.mapapi.map): a tapped point of interest (the stand-in map
// has none; the type is what OnMapClickListener.onMapPoiClick takes).
package com.baidu.mapapi.map;

public class MapPoi {
}
