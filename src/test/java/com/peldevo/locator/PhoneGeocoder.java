package com.peldevo.locator;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Test shadow for the phone's geocoder (Robolectric's keeps its answer per instance, and the app makes a new one per
 * lookup): the street a test gave for "lat,lng", no address for other points, an IOException while failures last.
 * Every lookup is recorded, and whether one ran on the main thread (on a phone it waits for the network).
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    public static final Map<String, String> streets = new HashMap<>();
    public static final List<String> asked = new ArrayList<>();
    public static int failures;
    public static volatile boolean onMainThread;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        String point = latitude + "," + longitude;
        asked.add(point);
        onMainThread |= Looper.myLooper() == Looper.getMainLooper();
        if (failures > 0) {
            failures--;
            throw new IOException("no network");
        }
        if (!streets.containsKey(point)) return Collections.emptyList();
        Address address = new Address(Locale.US);
        address.setThoroughfare(streets.get(point));
        return Collections.singletonList(address);
    }

    public static void reset() {
        streets.clear();
        asked.clear();
        failures = 0;
        onMainThread = false;
    }
}
