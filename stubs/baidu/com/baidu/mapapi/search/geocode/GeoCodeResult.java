// Stand-in for the Baidu search SDK's GeoCodeResult: the app runs no forward geocoding, so it is empty.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
