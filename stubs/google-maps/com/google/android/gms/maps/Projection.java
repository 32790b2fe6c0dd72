// Stand-in for the Google Maps SDK's Projection: only the visible region, derived from the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /** A square of 360 / 2^zoom degrees around the target (latitudes capped at the poles, no wrap-around). */
    public VisibleRegion getVisibleRegion() {
        double half = 180 / Math.pow(2, camera.zoom);
        LatLng t = camera.target;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(Math.max(-90, t.latitude - half), t.longitude - half),
                new LatLng(Math.min(90, t.latitude + half), t.longitude + half)));
    }
}
