/*
 * Path-detail response. fastjson maps the JSON "data" array to a list of segments, and setting
 * that list also rebuilds a GPS-only sublist. The nested Latest block holds the most recent
 * timestamp, gnss mode, sleep flag and a SimpleLocation with latitude and longitude.
 */
package com.peldevo.locator.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class DetailPathResponse extends CommonResponse {
    private Latest latest;

    public Latest getLatest() {
        return latest;
    }

    public void setLatest(Latest latest) {
        this.latest = latest;
    }

    public static class SimpleLocation {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    public static class Latest {
        private double timestamp;
        private int gnss_mode;
        private boolean sleep;
        private SimpleLocation location;

        public double getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(double timestamp) {
            this.timestamp = timestamp;
        }

        public int getGnssMode() {
            return gnss_mode;
        }

        /**
         * Two setters write gnss_mode: one in camel case, and setGnss_mode, which matches the
         * snake-case field name.
         */
        public void setGnssMode(int gnss_mode) {
            this.gnss_mode = gnss_mode;
        }

        public void setGnss_mode(int gnss_mode) {
            this.gnss_mode = gnss_mode;
        }

        public boolean getSleep() {
            return sleep;
        }

        public void setSleep(boolean sleep) {
            this.sleep = sleep;
        }

        public SimpleLocation getLocation() {
            return location;
        }

        public void setLocation(SimpleLocation location) {
            this.location = location;
        }
    }

    @JSONField(name = "data")
    private List<DetailPathSegment> allPathSegments;

    /**
     * Filled only by setAllPathSegments, so getAllGpsPathSegments returns null until that has run.
     */
    private List<DetailPathSegment> gpsPath;

    public List<DetailPathSegment> getAllPathSegments() {
        return allPathSegments;
    }

    public List<DetailPathSegment> getAllGpsPathSegments() {
        return gpsPath;
    }

    /**
     * The argument must not be null, or the loop throws. The existing gps list is cleared and
     * reused, so a list obtained earlier changes too. Example: segments with gps 1, 0, 1 leave the
     * first and third in gpsPath.
     */
    public void setAllPathSegments(List<DetailPathSegment> allPathSegments) {
        this.allPathSegments = allPathSegments;
        if (gpsPath == null) {
            gpsPath = new ArrayList<DetailPathSegment>();
        } else {
            gpsPath.clear();
        }
        for (DetailPathSegment one : allPathSegments) {
            if (one.getGps() == 1) gpsPath.add(one);
        }
    }
}
