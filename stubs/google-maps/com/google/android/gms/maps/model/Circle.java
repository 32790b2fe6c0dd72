// Stand-in for the Google Maps SDK's Circle (radius in metres).
package com.google.android.gms.maps.model;

public class Circle {
    private LatLng center;
    private double radius;
    /**
     * Stroke and fill are fixed at creation here; the SDK's Circle also has setters for them.
     */
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
