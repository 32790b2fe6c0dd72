// Stand-in for the Google Maps SDK's Marker.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    /**
     * No icon setter here, unlike the SDK's Marker.
     */
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
