// Stand-in for the Google Maps SDK's MarkerOptions.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    /**
     * Unset, this stays null; the SDK's addMarker rejects that.
     */
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
