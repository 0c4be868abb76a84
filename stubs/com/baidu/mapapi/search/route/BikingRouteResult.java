// Stand-in for Baidu Map SDK's BikingRouteResult (type only: no biking search is made).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
