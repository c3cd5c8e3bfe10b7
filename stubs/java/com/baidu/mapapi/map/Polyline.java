// Stand-in for the Baidu Map SDK's Polyline (com.baidu.mapapi.map): a line on the map (a route's line); the
// stand-in map draws nothing, so it keeps no points.
package com.baidu.mapapi.map;

/**
 * Holds no points or style in this stub, unlike the SDK's Polyline.
 */
public class Polyline extends Overlay {
}
