/*
 * One point of a path, read from JSON: latitude and longitude, hemisphere characters from lati_ns
 * and longi_ew, a time value and a gps flag. DetailPathResponse keeps the segments whose gps
 * equals 1 as its GPS-only list.
 */
package com.peldevo.locator.model;

import com.alibaba.fastjson.annotation.JSONField;

public class DetailPathSegment {
    private double lat;
    private double lng;
    @JSONField(name = "lati_ns")
    private char latiNs;
    @JSONField(name = "longi_ew")
    private char longiEw;
    private long time;
    /**
     * The value 1 puts this segment in DetailPathResponse's GPS list; any other value leaves it
     * out.
     */
    private int gps;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public char getLatiNs() {
        return latiNs;
    }

    public void setLatiNs(char latiNs) {
        this.latiNs = latiNs;
    }

    public char getLongiEw() {
        return longiEw;
    }

    public void setLongiEw(char longiEw) {
        this.longiEw = longiEw;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }
}
