// Stand-in for the Baidu map SDK's LatLngBounds: the box around the included points (both corners null when none).
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class Builder {
        private LatLng sw;
        private LatLng ne;

        public Builder include(LatLng p) {
            if (sw == null) {
                sw = p;
                ne = p;
            } else {
                sw = new LatLng(Math.min(sw.latitude, p.latitude), Math.min(sw.longitude, p.longitude));
                ne = new LatLng(Math.max(ne.latitude, p.latitude), Math.max(ne.longitude, p.longitude));
            }
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(sw, ne);
        }
    }
}
