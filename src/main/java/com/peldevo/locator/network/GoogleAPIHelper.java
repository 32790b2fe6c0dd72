/*
 * Builds a walking-mode directions GET URL from the directions_url resource plus origin and
 * destination as "lat,lng" pairs, such as origin=52.3702,4.8951, and hands it to NetworkUtils.get
 * with the caller's callbacks.
 */
package com.peldevo.locator.network;

import com.google.android.gms.maps.model.LatLng;
import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.R;

import okhttp3.Call;

/**
 * Directions requests; the answer is Google's directions JSON.
 */
public class GoogleAPIHelper {

    public static Call mFetch_Route(LatLng origin, LatLng destination, NetworkUtils.NetworkCallbacks callbacks) {
        String url = LocatorApp.sharedApp().getString(R.string.directions_url)
                + "?mode=walking&origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude;
        return NetworkUtils.get(url, callbacks);
    }
}
