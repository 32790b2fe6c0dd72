package com.peldevo.locator;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polyline;
import com.peldevo.locator.model.DetailPathResponse;
import com.peldevo.locator.model.DetailPathSegment;
import com.peldevo.locator.ui.fragment.LocatorGoogleMapFragment;
import com.peldevo.locator.ui.fragment.LocatorMapFragment;
import com.peldevo.locator.utils.ActivityUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the alert and journey maps rest on: which fixes make the GPS path, and when the maps redraw and refit. */
public class PathRulesTest extends AppTest {

    /** Segments at the given latitude/longitude pairs. */
    private static List<DetailPathSegment> path(double... latLng) {
        List<DetailPathSegment> path = new ArrayList<>();
        for (int i = 0; i < latLng.length; i += 2) {
            DetailPathSegment s = new DetailPathSegment();
            s.setLat(latLng[i]);
            s.setLng(latLng[i + 1]);
            path.add(s);
        }
        return path;
    }

    @Test
    public void onlyGpsFixesMakeTheGpsPath() throws Exception {
        launch();
        DetailPathResponse response = JSON.parseObject("{status: 0, data: [{lat: 1, gps: 1}, {lat: 2, gps: 0}, "
                + "{lat: 3, gps: 2}, {lat: 4, gps: 1, lati_ns: 'N'}]}", DetailPathResponse.class);
        assertEquals(4, response.getAllPathSegments().size());
        assertEquals(2, response.getAllGpsPathSegments().size());
        assertEquals(1, response.getAllGpsPathSegments().get(0).getLat(), 0);
        assertEquals(4, response.getAllGpsPathSegments().get(1).getLat(), 0);
        assertEquals('N', response.getAllGpsPathSegments().get(1).getLatiNs());
    }

    @Test
    public void googleMapRedrawsOnNewPointsAndRefitsWhenTheViewIsOff() throws Exception {
        launch();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocatorGoogleMapFragment fragment = new LocatorGoogleMapFragment();
        ActivityUtil.addFragmentToActivity(host.getSupportFragmentManager(), fragment, android.R.id.content);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        ScreenTest.later(0);

        fragment.drawPath(path(10, 10), 0);
        assertTrue(map[0].getPolylines().isEmpty());
        // A world view (zoom < 4) is fitted to the trail.
        fragment.drawPath(path(10, 10, 10.5, 10.5, 11, 11), 0);
        Polyline trail = map[0].getPolylines().get(0);
        assertEquals(10.5, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(8, map[0].getCameraPosition().zoom, 0);
        // Same ends, another point between: redrawn.
        fragment.drawPath(path(10, 10, 10.2, 10.9, 11, 11), 0);
        assertEquals(10.2, trail.getPoints().get(1).latitude, 0);
        // A GPS fix gets a 20 m circle; a coarse one 200 m, on the same circle.
        fragment.setLatested(10.6, 10.6, 1);
        assertEquals(20, map[0].getCircles().get(0).getRadius(), 0);
        // New end: the same line is redrawn; the view and the new bounds only partly overlap, so the camera stays.
        CameraPosition fitted = map[0].getCameraPosition();
        fragment.drawPath(path(10, 10, 10.5, 10.5, 11.5, 11.5), 0);
        assertEquals(1, map[0].getPolylines().size());
        assertEquals(11.5, trail.getPoints().get(2).latitude, 0);
        assertSame(fitted, map[0].getCameraPosition());
        // The locator outside the view moves the camera.
        fragment.setLatested(12, 12, 0);
        assertEquals(11, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(1, map[0].getCircles().size());
        assertEquals(200, map[0].getCircles().get(0).getRadius(), 0);
        assertEquals(12, map[0].getMarkers().get(0).getPosition().latitude, 0);
        // The route view hides the trail, and a new trail is not shown there.
        fragment.naviMode();
        fragment.drawPath(path(10, 10, 13, 13), 0);
        assertFalse(trail.isVisible());
        fragment.normalMode();
        assertTrue(trail.isVisible());
    }

    @Test
    public void baiduMapRedrawsOnNewPointsAndFitsWhatIsShown() throws Exception {
        launch();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LocatorMapFragment fragment = new LocatorMapFragment();
        ActivityUtil.addFragmentToActivity(host.getFragmentManager(), fragment, android.R.id.content);
        host.getFragmentManager().executePendingTransactions();
        BaiduMap map = fragment.getBaiduMap();

        // A coarse first fix gets a 500 m circle; the same point again changes nothing; a GPS move shrinks it to 50 m.
        fragment.setLatested(10, 10, 0);
        Marker marker = (Marker) map.getOverlays().get(0);
        Circle circle = (Circle) map.getOverlays().get(1);
        assertEquals(500, circle.getRadius());
        fragment.setLatested(10, 10, 1);
        assertEquals(500, circle.getRadius());
        fragment.setLatested(10.5, 10.5, 1);
        assertEquals(10.5, marker.getPosition().latitude, 0);
        assertEquals(10.5, circle.getCenter().latitude, 0);
        assertEquals(50, circle.getRadius());

        fragment.drawPath(path(10, 10), 0);
        assertEquals(2, map.getOverlays().size());
        fragment.drawPath(path(10, 10, 10.5, 10.5, 11, 11), 0);
        Overlay trail = map.getOverlays().get(2);
        // The same points: not redrawn.
        fragment.drawPath(path(10, 10, 10.5, 10.5, 11, 11), 0);
        assertSame(trail, map.getOverlays().get(2));
        fragment.drawPath(path(10, 10, 10.5, 10.5, 11.5, 11.5), 0);
        assertEquals(3, map.getOverlays().size());
        assertNotSame(trail, map.getOverlays().get(2));
        assertEquals(11.5, map.getMapStatus().bound.northeast.latitude, 0);
        // The route view drops the trail; a trail drawn there is kept for the normal view, which refits to it.
        fragment.naviMode();
        fragment.drawPath(path(9, 9, 10.5, 10.5), 0);
        assertEquals(2, map.getOverlays().size());
        fragment.normalMode();
        assertEquals(2, ((com.baidu.mapapi.map.Polyline) map.getOverlays().get(2)).getPoints().size());
        assertEquals(9, map.getMapStatus().bound.southwest.latitude, 0);
        assertEquals(10.5, map.getMapStatus().bound.northeast.latitude, 0);
    }
}
