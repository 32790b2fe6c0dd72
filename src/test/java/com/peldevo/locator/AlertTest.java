/*
 * Robolectric tests for the current-alert screen on both map stacks. Each test opens the screen
 * from the main screen's locator view once PublicResource has a current device. It then checks the
 * fix label, time and address, the drawn trail, marker and accuracy circle, the route toggled by
 * tapping the address, and how polling brings in new fixes; the first test also stops the alert.
 * The Google tests reach the map through the SupportMapFragment's getMapAsync, and the Baidu tests
 * read overlays from LocatorMapFragment.
 */
package com.peldevo.locator;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.peldevo.locator.ui.activity.CurrentAlertActivity;
import com.peldevo.locator.ui.activity.MainActivity;
import com.peldevo.locator.ui.fragment.LocatorMapFragment;
import com.peldevo.locator.utils.PublicResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlertTest extends ScreenTest {

    /**
     * Waits until PublicResource has a current device, then opens the alert screen through the
     * iv_locator view.
     */
    private CurrentAlertActivity alertScreen(MainActivity main) throws Exception {
        await(() -> PublicResource.getInstance().getCurrentDevice() != null);
        return open(main, R.id.iv_locator);
    }

    @Test
    public void alertOnGoogleMap() throws Exception {
        // The geocoder stub answers only for this exact key, which is the marker position asserted
        // below, so the shown street proves the lookup used that point.
        PhoneGeocoder.streets.put("52.3741,4.9013", "Prins Hendrikkade");
        CurrentAlertActivity alert = alertScreen(start(RIDER, false));
        TextView type = alert.findViewById(R.id.tv_type), time = alert.findViewById(R.id.tv_time),
                place = alert.findViewById(R.id.tv_location);
        await(() -> "Prins Hendrikkade".equals(place.getText().toString()));
        assertEquals("GPS", type.getText().toString());
        // The expected text is 1700003780 seconds scaled to milliseconds and formatted in the
        // device's default time zone.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(1700003780000L)), time.getText().toString());
        later(200);
        // A one-element array lets the lambda hand the map out, since a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) alert.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getMapAsync(m -> map[0] = m);
        later(0);
        // Before any tap there is one three-point polyline, the trail, with the marker at 52.3741
        // and an accuracy circle of 20 metres.
        assertEquals(1, map[0].getPolylines().size());
        assertEquals(3, map[0].getPolylines().get(0).getPoints().size());
        assertEquals(52.3741, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(20.0, map[0].getCircles().get(0).getRadius(), 0);

        // The address starts the walking route from the trail's start (the phone has no fix) to the locator.
        tap(place);
        // The route is added as a second polyline at index 1 while the trail stays at index 0 and
        // is hidden; a second tap swaps visibility back.
        await(() -> map[0].getPolylines().size() == 2);
        Polyline trail = map[0].getPolylines().get(0), route = map[0].getPolylines().get(1);
        List<LatLng> way = route.getPoints();
        // The route's first point is 52.3702, 4.8951 and its last is the locator's 52.3741,
        // 4.9013.
        assertEquals(52.3702, way.get(0).latitude, 1e-5);
        assertEquals(4.8951, way.get(0).longitude, 1e-5);
        assertEquals(52.3741, way.get(way.size() - 1).latitude, 1e-5);
        assertEquals(4.9013, way.get(way.size() - 1).longitude, 1e-5);
        assertFalse(trail.isVisible());
        tap(place);
        assertTrue(trail.isVisible());
        assertFalse(route.isVisible());

        // Polled every 45 s: a new fix shows only then.
        server.locator(BIKE).getJSONArray("trail").add(JSON.parseObject(
                "{lat: 52.3750, lng: 4.9030, time: 1700003840, gps: 1, gnss_mode: 0, sleep: false}"));
        // The interval is split: after 40 s plus a real 300 ms pause for background threads, the
        // label still reads GPS, so nothing was fetched early; the remaining 5 s brings the new
        // fix in.
        later(40000);
        Thread.sleep(300);
        later(0);
        assertEquals("GPS", type.getText().toString());
        later(5000);
        await(() -> "Cell towers".equals(type.getText().toString()));
        later(200);
        // The new fix moves both marker and circle to 52.375, widens the circle to 200 metres and
        // lengthens the trail to four points.
        assertEquals(52.375, map[0].getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(52.375, map[0].getCircles().get(0).getCenter().latitude, 0);
        assertEquals(200.0, map[0].getCircles().get(0).getRadius(), 0);
        assertEquals(4, trail.getPoints().size());

        // Stop alert -> confirm -> the server's alert is cleared, success, the screen closes and the list is refreshed.
        ((Toolbar) alert.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_stop_alert, 0);
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        later(100);
        // The fake server's alert field dropping to 0 shows the stop request reached it; the
        // success dialog titled Done and the refreshed device in PublicResource follow.
        await(() -> server.locator(BIKE).getIntValue("alert") == 0);
        await(() -> dialog() instanceof MaterialDialog && "Done".equals(((MaterialDialog) dialog()).getTitleView().getText().toString()));
        await(() -> PublicResource.getInstance().getCurrentDevice().getAlert() == 0);
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        later(150);
        // isFinishing turns true once the screen has called finish after the success dialog is
        // confirmed.
        assertTrue(alert.isFinishing());
    }

    @Test
    public void alertOnBaiduMapInChaseMode() throws Exception {
        chinaUserWithBikes();
        // Sets tx_intr to -1, which puts the locator into chase mode for this test.
        server.locator(BIKE).put("tx_intr", -1);
        server.locator(BIKE).getJSONArray("trail").getJSONObject(3).put("gnss_mode", 0);
        // The phone knows its own position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(52.36);
        phone.setLongitude(4.88);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        CurrentAlertActivity alert = alertScreen(start(CHINA, true));
        TextView type = alert.findViewById(R.id.tv_type), place = alert.findViewById(R.id.tv_location);
        // For this user the address text is the coordinate pair formatted to five decimals,
        // 52.37410, 4.90130.
        await(() -> "52.37410, 4.90130".equals(place.getText().toString()));
        assertEquals("Cell towers", type.getText().toString());
        later(200);
        BaiduMap map = ((LocatorMapFragment) alert.getFragmentManager().findFragmentById(R.id.fragment_container)).getBaiduMap();
        List<Overlay> drawn = map.getOverlays();
        // Overlays are expected in this order: the trail polyline in #CB1313, the marker, then the
        // accuracy circle of 500.
        assertEquals(3, drawn.size());
        com.baidu.mapapi.map.Polyline trail = (com.baidu.mapapi.map.Polyline) drawn.get(0);
        assertEquals(3, trail.getPoints().size());
        assertEquals(Color.parseColor("#CB1313"), trail.getColor());
        assertEquals(52.3741, ((Marker) drawn.get(1)).getPosition().latitude, 0);
        assertEquals(500, ((Circle) drawn.get(2)).getRadius());
        assertEquals(52.36, map.getLocationData().latitude, 0);

        // The address starts the walking route (Baidu route search) from the phone to the locator; tapping again goes back.
        tap(place);
        // The route replaces the trail: there are still three overlays, but the trail polyline is
        // gone and the route sits at index 2, running from the phone to the locator.
        await(() -> map.getOverlays().size() == 3 && !map.getOverlays().contains(trail));
        List<com.baidu.mapapi.model.LatLng> way = ((com.baidu.mapapi.map.Polyline) map.getOverlays().get(2)).getPoints();
        assertEquals(52.36, way.get(0).latitude, 0);
        assertEquals(52.3741, way.get(1).latitude, 0);
        tap(place);
        // Tapping back puts a three-point polyline at index 2 again.
        assertTrue(map.getOverlays().get(2) instanceof com.baidu.mapapi.map.Polyline);
        assertEquals(3, ((com.baidu.mapapi.map.Polyline) map.getOverlays().get(2)).getPoints().size());

        // Chase mode polls every 5 s; a power-save fix moves the marker and shrinks the circle.
        server.locator(BIKE).getJSONArray("trail").add(JSON.parseObject(
                "{lat: 52.3750, lng: 4.9030, time: 1700003840, gps: 1, gnss_mode: 1, sleep: true}"));
        // Only 5 s are advanced here, against 45 s in the Google tests, and the circle radius
        // drops to 50.
        later(5000);
        await(() -> "省电模式".equals(type.getText().toString()));
        assertEquals(52.375, ((Marker) drawn.get(1)).getPosition().latitude, 0);
        assertEquals(50, ((Circle) drawn.get(2)).getRadius());
    }

    @Test
    public void googleAlertWithCarrierFixesOnly() throws Exception {
        JSONArray trail = server.locator(BIKE).getJSONArray("trail");
        // Setting gps to 0 on every stored fix leaves no GPS point to draw or to start a route
        // from.
        for (Object fix : trail) ((JSONObject) fix).put("gps", 0);
        PhoneGeocoder.streets.put("52.3741,4.9013", "Prins Hendrikkade");
        CurrentAlertActivity alert = alertScreen(start(RIDER, false));
        TextView type = alert.findViewById(R.id.tv_type), place = alert.findViewById(R.id.tv_location);
        // The address lookup waits for the network, so it runs away from the main thread.
        await(() -> "Prins Hendrikkade".equals(place.getText().toString()));
        assertFalse(PhoneGeocoder.onMainThread);
        later(200);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) alert.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getMapAsync(m -> map[0] = m);
        later(0);

        // No GPS point and no phone fix: the address has no start for a route and changes nothing.
        tap(place);
        // Zero polylines also shows that no trail is drawn from carrier-only fixes.
        assertEquals(0, map[0].getPolylines().size());

        // GPS fixes arrive with the next poll and are drawn at once.
        for (Object fix : trail) ((JSONObject) fix).put("gps", 1);
        trail.add(JSON.parseObject("{lat: 52.3750, lng: 4.9030, time: 1700003840, gps: 1, gnss_mode: 0, sleep: false}"));
        later(45000);
        await(() -> "Cell towers".equals(type.getText().toString()));
        assertEquals(52.375, map[0].getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(5, map[0].getPolylines().get(0).getPoints().size());
    }

    @Test
    public void googleRouteAndTrailFollowANewFix() throws Exception {
        PhoneGeocoder.streets.put("52.3741,4.9013", "Prins Hendrikkade");
        // The second key matches the new fix, so the address lookup after the poll also gets a
        // street.
        PhoneGeocoder.streets.put("52.375,4.903", "Prins Hendrikkade");
        CurrentAlertActivity alert = alertScreen(start(RIDER, false));
        TextView type = alert.findViewById(R.id.tv_type), place = alert.findViewById(R.id.tv_location);
        // Waits until the address view has its click listener before tapping it.
        await(place::hasOnClickListeners);
        later(200);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) alert.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getMapAsync(m -> map[0] = m);
        tap(place);
        await(() -> map[0].getPolylines().size() == 2);
        Polyline trail = map[0].getPolylines().get(0), route = map[0].getPolylines().get(1);

        // A fix comes in while the route shows: the trail view shows it, and the route then leads to it.
        server.locator(BIKE).getJSONArray("trail").add(JSON.parseObject(
                "{lat: 52.3750, lng: 4.9030, time: 1700003840, gps: 1, gnss_mode: 0, sleep: false}"));
        later(45000);
        await(() -> "Cell towers".equals(type.getText().toString()));
        later(200);
        // The first tap returns to the trail view, which already holds four points. The second
        // goes back to the route, which must then end at the new fix while there are still only
        // two polylines, so the route is replaced rather than added.
        tap(place);
        assertEquals(4, trail.getPoints().size());
        tap(place);
        await(() -> Math.abs(route.getPoints().get(route.getPoints().size() - 1).latitude - 52.375) < 1e-5);
        assertEquals(2, map[0].getPolylines().size());
    }

    @Test
    public void baiduRouteAnswerAfterTheScreenClosedIsDropped() throws Exception {
        chinaUserWithBikes();
        MainActivity main = start(CHINA, true);
        await(() -> PublicResource.getInstance().getCurrentDevice() != null);
        main.findViewById(R.id.iv_locator).performClick();
        // Under Robolectric the click only records the started Intent; building the activity from
        // getNextStartedActivity gives a controller through which the test drives its lifecycle.
        ActivityController<CurrentAlertActivity> screen = Robolectric.buildActivity(CurrentAlertActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TextView place = screen.get().findViewById(R.id.tv_location);
        await(place::hasOnClickListeners);
        later(200);
        // The tap starts the Baidu route search, and the screen is paused, stopped and destroyed
        // before later(0).
        place.performClick();
        screen.pause().stop().destroy();
        later(0);
        // No toast may appear, so the route answer that arrives after destroy shows nothing to the
        // user.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
