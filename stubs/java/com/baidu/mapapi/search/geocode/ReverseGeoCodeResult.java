// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode): whether a point has an
// address (the app's listener reads nothing of it).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Carries only the error code in this stub, unlike the SDK's, which also gives the address and its
 * parts.
 */
public class ReverseGeoCodeResult extends SearchResult {
}
