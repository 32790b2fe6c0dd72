/*
 * Builds one display string from an Android Address. It joins admin area, locality, sub-locality,
 * thoroughfare and sub-thoroughfare in that order and skips any part that is null.
 */
package com.peldevo.locator.model;

import android.location.Address;

/**
 * Parse address information.
 */

public class AddressDetail {

    private String humanAddress;

    public AddressDetail(Address address) {
        // Starts empty, so an address with every part null gives "".
        humanAddress = "";
        String adminArea = address.getAdminArea();
        if (adminArea != null) {
            humanAddress += adminArea;
        }
        String locality = address.getLocality();
        if (locality != null) {
            humanAddress += locality;
        }
        String subLocality = address.getSubLocality();
        if (subLocality != null) {
            // The first two parts are joined with no separator; the later ones each end in a
            // space. For example, "A", "B", null, "C", null gives "ABC ".
            humanAddress += subLocality + " ";
        }
        String thoroughfare = address.getThoroughfare();
        if (thoroughfare != null) {
            humanAddress += thoroughfare + " ";
        }
        String subThoroughfare = address.getSubThoroughfare();
        if (subThoroughfare != null) {
            humanAddress += subThoroughfare + " ";
        }

    }

    public String readableAddress() {
        return humanAddress;
    }

}
