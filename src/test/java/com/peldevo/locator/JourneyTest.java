/*
 * Tests the journey list and the journey screen on both map back ends. journeys() turns the middle
 * segment of journey 102 into a carrier fix and opens the list once a current device exists. Rows
 * are read by adapter position, and date rows hold positions too. Missing place names are looked
 * up and uploaded, and each journey is drawn as one polyline that loses its carrier point in
 * GPS-only view. Two tests leave a screen while a request is still out and check that no new
 * dialog appears once the answer arrives.
 */
package com.peldevo.locator;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Polyline;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.peldevo.locator.network.NetworkUtils;
import com.peldevo.locator.ui.activity.JourneyManageActivity;
import com.peldevo.locator.ui.activity.MainActivity;
import com.peldevo.locator.ui.activity.SeeJourneyActivity;
import com.peldevo.locator.ui.fragment.LocatorMapFragment;
import com.peldevo.locator.utils.PublicResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JourneyTest extends ScreenTest {

    /** Settings -> journeys, with the list shown. Journey 102 starts and ends on GPS fixes, with a carrier fix between. */
    private RecyclerView journeys(MainActivity main) throws Exception {
        // Setting gps to 0 on segment 1 makes the middle point a carrier fix. This is why the
        // GPS-only view drops from 3 points to 2.
        server.journey(102).getJSONArray("segments").getJSONObject(1).put("gps", 0);
        await(() -> PublicResource.getInstance().getCurrentDevice() != null);
        JourneyManageActivity journeys = open(settings(main), R.id.btn_track_manager);
        RecyclerView list = journeys.findViewById(R.id.journey_list);
        // The list counts as ready at four items, date rows included. Position 3 is journey 102
        // until a delete runs.
        await(() -> list.getAdapter().getItemCount() == 4);
        later(0);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers run later after the adapter changes.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Taps a journey row and returns the journey's screen. */
    private SeeJourneyActivity see(RecyclerView list, int row) throws Exception {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.content_container).performClick();
        return (SeeJourneyActivity) follow();
    }

    @Test
    public void journeysOnGoogleMap() throws Exception {
        PhoneGeocoder.streets.put("52.379,4.9", "Prins Hendrikkade");
        PhoneGeocoder.streets.put("52.3702,4.8951", "Nieuwezijds");
        RecyclerView list = journeys(start(RIDER, false));
        // The expected day is formatted in the JVM's default time zone from the instant
        // 1699900000000 ms, so the check matches however the zone shifts the date.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1699900000000L));
        assertEquals(day, text(list, 0, R.id.tv_date));
        // The second child of the list's grandparent is a header outside the list. It must show
        // the same day as the first date row.
        assertEquals(day, ((TextView) ((ViewGroup) list.getParent().getParent()).getChildAt(1)).getText().toString());
        assertEquals("Dam Square", text(list, 1, R.id.tv_start_location));
        assertEquals("Vondelpark", text(list, 1, R.id.tv_end_location));

        // Journey 102 has no place names: its start, then its end, are looked up, uploaded and shown.
        later(50);
        await(() -> "Nieuwezijds".equals(server.journey(102).getString("end_place")));
        assertEquals("Prins Hendrikkade", server.journey(102).getString("start_place"));
        // The lookup keys are latitude and longitude joined by a comma, in the order the geocoder
        // was asked.
        assertEquals(Arrays.asList("52.379,4.9", "52.3702,4.8951"), PhoneGeocoder.asked);
        later(0);
        assertEquals("Prins Hendrikkade", text(list, 3, R.id.tv_start_location));
        assertEquals("Nieuwezijds", text(list, 3, R.id.tv_end_location));

        // Delete removes the journey and its date.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_delete).performClick();
        // Deleting the journey at position 1 removes journey 101 and a date row with it, so four
        // items become two.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertNull(server.journey(101));
        later(0);
        assertEquals("Prins Hendrikkade", text(list, 1, R.id.tv_start_location));

        SeeJourneyActivity journey = see(list, 1);
        // The map arrives through a callback, so it is kept in a one-element array that the lambda
        // can assign.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) journey.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null && map[0].getPolylines().size() == 1);
        // All three points of journey 102 are drawn, and the camera's visible region includes its
        // start at 52.379, 4.9.
        assertEquals(3, map[0].getPolylines().get(0).getPoints().size());
        assertTrue(map[0].getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(52.379, 4.9)));
        TextView points = journey.findViewById(R.id.tv_point_type);
        // Each tap on the point-type label toggles between GPS points and all points, and the
        // label and the polyline change together.
        tap(points);
        assertEquals("GPS points", points.getText().toString());
        assertEquals(2, map[0].getPolylines().get(0).getPoints().size());
        tap(points);
        assertEquals("All points", points.getText().toString());
        assertEquals(3, map[0].getPolylines().get(0).getPoints().size());
    }

    /** Waits until the app's requests have ended and their answers are handled, then checks no dialog came up. */
    private static void noNewDialogOnceAnswered(Dialog before) throws Exception {
        // The app's OkHttp client is a private static field, so it is read by reflection with a
        // null target to reach its dispatcher.
        Field client = NetworkUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        // Zero running calls means every answer has come back. later(0) then runs what the
        // callbacks posted to the main thread.
        await(() -> calls.runningCallsCount() == 0);
        later(0);
        // Any dialog shown by a late answer would replace the latest dialog, so sameness with the
        // captured one proves that none appeared.
        assertSame(before, dialog());
    }

    @Test
    public void aJourneyLeftBeforeItsPathArrivesShowsNoError() throws Exception {
        RecyclerView list = journeys(start(RIDER, false));
        Dialog before = dialog();
        synchronized (server) { // the server answers once the screen is gone
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content_container).performClick();
            // The tap only records the intent. The journey screen is built from that intent and
            // driven to destroy while the block still holds the server's monitor.
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(SeeJourneyActivity.class, open).setup().pause().stop().destroy();
        }
        noNewDialogOnceAnswered(before);
    }

    @Test
    public void journeysLeftWhileADeleteIsOutShowNoError() throws Exception {
        RecyclerView list = journeys(start(RIDER, false));
        Dialog before = dialog();
        synchronized (server) { // the screen closes and cancels the delete before the server answers
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_delete).performClick();
            // The list's context is its activity, and it is destroyed directly, inside the block,
            // before the delete is answered.
            new Instrumentation().callActivityOnDestroy((Activity) list.getContext());
        }
        noNewDialogOnceAnswered(before);
    }

    @Test
    public void journeysOnBaiduMap() throws Exception {
        // The China account with bikes, started with the region flag set, sends place lookups and
        // the journey map through Baidu.
        chinaUserWithBikes();
        RecyclerView list = journeys(start(CHINA, true));
        // Place names come from the Baidu geocoder (its stand-in names a point by its coordinates).
        later(50);
        // Place names here are coordinates printed to five decimals, so the end at 52.3702, 4.8951
        // reads "52.37020, 4.89510".
        await(() -> "52.37020, 4.89510".equals(server.journey(102).getString("end_place")));
        assertEquals("52.37900, 4.90000", server.journey(102).getString("start_place"));
        later(0);
        assertEquals("52.37900, 4.90000", text(list, 3, R.id.tv_start_location));

        // Journey 102 is still at position 3 because this test deletes nothing.
        SeeJourneyActivity journey = see(list, 3);
        // This map fragment is a framework fragment, so it is reached through getFragmentManager,
        // not the support manager used for the Google map.
        BaiduMap map = ((LocatorMapFragment) journey.getFragmentManager().findFragmentById(R.id.fragment_container)).getBaiduMap();
        await(() -> map.getOverlays().size() == 1);
        assertEquals(3, ((Polyline) map.getOverlays().get(0)).getPoints().size());
        // The map status is fitted to the path, so its northeast latitude is exactly the start's
        // 52.379.
        assertEquals(52.379, map.getMapStatus().bound.northeast.latitude, 0);
        TextView points = journey.findViewById(R.id.tv_point_type);
        tap(points);
        assertEquals("GPS points", points.getText().toString());
        assertEquals(2, ((Polyline) map.getOverlays().get(0)).getPoints().size());
        tap(points);
        assertEquals(3, ((Polyline) map.getOverlays().get(0)).getPoints().size());
    }

    @Test
    public void swipedJourneyIsHeldOpenOnItsDeleteButton() throws Exception {
        RecyclerView list = journeys(start(RIDER, false));
        View row = list.findViewHolderForAdapterPosition(1).itemView, delete = row.findViewById(R.id.btn_delete);
        long t = SystemClock.uptimeMillis();
        // The swipe runs along the row's vertical middle. It goes down at x 300, makes seven moves
        // of 30 px, 20 ms apart, to x 90, and lifts at x 90, a 210 px drag to the left.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 270; x >= 90; x -= 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, y, 0));
        // The list is redrawn frame by frame while the row settles, and afterwards.
        Canvas screen = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            later(16);
            list.draw(screen);
        }
        // Held open means the content is shifted left by exactly the delete button's width, while
        // the button can still be clicked.
        assertEquals(-delete.getWidth(), row.findViewById(R.id.content_container).getLeft());
        assertTrue(delete.isClickable());
    }
}
