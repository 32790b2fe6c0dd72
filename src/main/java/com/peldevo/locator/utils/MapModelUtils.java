/*
 * Converts coordinates from the app's own LatLng model into the Google Maps and Baidu map LatLng
 * types, builds a display string from an android.location.Address, and declares the operations a
 * map fragment exposes. The converters copy latitude and longitude unchanged, with no
 * coordinate-system shift between the two map libraries.
 */
package com.peldevo.locator.utils;

import android.location.Address;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.peldevo.locator.model.DetailPathSegment;

import java.util.List;

public class MapModelUtils {

    public static LatLng googleLatLng(double latitude, double longitude) {
        return new LatLng(latitude, longitude);
    }

    public static LatLng googleLatLng(com.peldevo.locator.model.LatLng latLng) {
        return googleLatLng(latLng.latitude, latLng.longitude);
    }

    public static com.baidu.mapapi.model.LatLng baiduLatLng(com.peldevo.locator.model.LatLng latLng) {
        return baiduLatLng(latLng.latitude, latLng.longitude);
    }

    public static com.baidu.mapapi.model.LatLng baiduLatLng(double latitude, double longitude) {
        return new com.baidu.mapapi.model.LatLng(latitude, longitude);
    }

    /**
     * Parts are appended from coarsest to finest with no separator, so country, admin area and
     * locality come out with their names run together. Any null part is skipped.
     */
    public static String getHumanAddress(Address address) {
        StringBuilder builder = new StringBuilder("");
        if (address.getCountryName() != null) {
            builder.append(address.getCountryName());
        }
        if (address.getAdminArea() != null) {
            builder.append(address.getAdminArea());
        }
        if (address.getLocality() != null) {
            builder.append(address.getLocality());
        }
        if (address.getSubLocality() != null) {
            builder.append(address.getSubLocality());
        }
        if (address.getThoroughfare() != null) {
            builder.append(address.getThoroughfare());
        }
        // An Address whose five fields are all null gives the fixed text Address Unknown rather
        // than an empty string.
        if (builder.length() > 0) {
            return builder.toString();
        } else {
            return "Address Unknown";
        }

    }

    /**
     * Callers drive a map fragment through these methods without depending on its concrete class.
     */
    public interface MapFragmentInterface {
        void setCenterCoordinate(double latitude, double longitude);

        /**
         * setup current locating coordinate
         *
         * @param location locating coordinate
         */
        void setLocatingCoordinate(Location location);

        void processRoute(double latitude, double longitude, double pLatitude,
                          double pLongitude);

        void naviMode();

        void normalMode();

        void viewToFit();

        void drawPath(List<DetailPathSegment> pathCoordinates, int color);

        void setLatested(double latitude, double longitude, int gnssMode);
    }
}
