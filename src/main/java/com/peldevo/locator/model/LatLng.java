package com.peldevo.locator.model;

/**
 * Map-independent coordinate; MapModelUtils turns it into a Baidu or Google one.
 */
public class LatLng {
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
