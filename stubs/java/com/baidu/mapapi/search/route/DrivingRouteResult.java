// Stand-in for the Baidu Map SDK's DrivingRouteResult (com.baidu.mapapi.search.route): a driving search's answer
// (the app makes no driving search).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Carries no route lines in this stub, unlike the SDK's, which lists the driving routes found.
 */
public class DrivingRouteResult extends SearchResult {
}
