// Stand-in for the Baidu map SDK's MapStatusUpdate: a change applied to the map's current MapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /**
     * Bounds give their centre as target and the zoom (3 to 21) whose span, 360 / 2^zoom degrees, covers them;
     * empty bounds change nothing.
     */
    MapStatus apply(MapStatus current) {
        if (bounds != null) {
            if (bounds.southwest == null) {
                return current;
            }
            LatLng sw = bounds.southwest;
            LatLng ne = bounds.northeast;
            double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
            float zoom = (float) Math.max(3, Math.min(21, Math.floor(Math.log(360 / span) / Math.log(2))));
            LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            return new MapStatus(center, zoom, bounds);
        }
        return new MapStatus(status.target != null ? status.target : current.target,
                Float.isNaN(status.zoom) ? current.zoom : status.zoom, null);
    }
}
