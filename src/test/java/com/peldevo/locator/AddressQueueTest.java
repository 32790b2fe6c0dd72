package com.peldevo.locator;

import com.alibaba.fastjson.JSON;
import com.peldevo.locator.model.LocatorPath;
import com.peldevo.locator.utils.PublicResource;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** PublicResource's queue filling in journeys' place names: one lookup at a time, start before end. */
public class AddressQueueTest extends ScreenTest {

    private static LocatorPath path(long id, double start, double end, String startPlace) {
        return JSON.parseObject("{id: " + id + ", start_location: {lat: " + start + ", lng: 1}, end_location: {lat: "
                + end + ", lng: 1}, start_place: " + JSON.toJSONString(startPlace) + "}", LocatorPath.class);
    }

    @Test
    public void placeNamesAreLookedUpOneAtATime() throws Exception {
        launch();
        PublicResource queue = PublicResource.getInstance();
        // Baidu (China users) answers later; each answer goes to the path and end it was asked for.
        LocatorPath a = path(1, 10, 11, null), b = path(2, 20, 21, "");
        queue.wantToUpdateAddress(a);
        queue.wantToUpdateAddress(b);
        later(300);
        await(() -> queue.didUpdated(2));
        assertEquals("10.00000, 1.00000", a.getStartPlace());
        assertEquals("11.00000, 1.00000", a.getEndPlace());
        assertEquals("20.00000, 1.00000", b.getStartPlace());
        assertEquals("21.00000, 1.00000", b.getEndPlace());

        // The phone's geocoder (other users): a failed lookup is retried; a point without address drops its path.
        LocatorApp.sharedPreferences().edit().putBoolean("chinaUser", false).commit();
        PhoneGeocoder.streets.put("30.0,1.0", "Start street");
        PhoneGeocoder.streets.put("31.0,1.0", "End street");
        PhoneGeocoder.streets.put("40.0,1.0", "Known street");
        PhoneGeocoder.failures = 1;
        LocatorPath c = path(3, 30, 31, null), d = path(4, 40, 41, null), e = path(5, 50, 51, "Known");
        queue.wantToUpdateAddress(c);
        queue.wantToUpdateAddress(c);
        queue.wantToUpdateAddress(d);
        queue.wantToUpdateAddress(e);
        queue.wantToUpdateAddress(a);
        later(0);
        assertEquals(Arrays.asList("30.0,1.0"), PhoneGeocoder.asked);
        later(1000);
        assertEquals(Arrays.asList("30.0,1.0", "30.0,1.0", "31.0,1.0", "40.0,1.0", "41.0,1.0", "51.0,1.0"), PhoneGeocoder.asked);
        assertEquals("Start street", c.getStartPlace());
        assertEquals("End street", c.getEndPlace());
        assertTrue(queue.didUpdated(3));
        assertEquals("Known street", d.getStartPlace());
        assertNull(d.getEndPlace());
        assertFalse(queue.didUpdated(4));
        assertFalse(queue.didUpdated(5));

        // The dropped path left the queue empty; a later journey is still looked up.
        LocatorPath f = path(6, 30, 31, null);
        queue.wantToUpdateAddress(f);
        later(1000);
        assertEquals("End street", f.getEndPlace());
        assertTrue(queue.didUpdated(6));
    }
}
