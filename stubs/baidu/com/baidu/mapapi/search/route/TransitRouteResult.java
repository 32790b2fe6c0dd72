// Stand-in for the Baidu search SDK's TransitRouteResult: the app starts no such search, so it is empty.
package com.baidu.mapapi.search.route;

public class TransitRouteResult {
}
