// Stand-in for the Baidu search SDK's GeoCoder (a server). A reverse geocode answers later on the main thread; the
// address text is the coordinates themselves ("lat, lng" with 5 decimals).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng p = option.location;
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(
                String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude), p);
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetReverseGeoCodeResult(result));
    }
}
