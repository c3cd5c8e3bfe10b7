// Stand-in for the Baidu Map SDK's TransitRouteResult (com.baidu.mapapi.search.route): a transit search's answer
// (the app makes no transit search).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Carries no route lines in this stub, unlike the SDK's, which lists the transit routes found.
 */
public class TransitRouteResult extends SearchResult {
}
