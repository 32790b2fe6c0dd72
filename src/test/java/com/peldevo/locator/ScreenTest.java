package com.peldevo.locator;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.peldevo.locator.ui.activity.MainActivity;

import org.junit.Before;
import org.robolectric.annotation.Config;


import static org.robolectric.Shadows.shadowOf;

/** Helpers for the tests that walk the app's screens: the phone's geocoder, the clock, toolbars and dialogs. */
@Config(shadows = PhoneGeocoder.class)
public abstract class ScreenTest extends AppTest {

    protected static final String BIKE = "860000000000001", CHINA = "china@locator.example", RIDER = "rider@locator.example";

    @Before
    public void phoneGeocoder() {
        PhoneGeocoder.reset();
    }

    /** The China user, given the rider's two locators. */
    protected void chinaUserWithBikes() {
        JSONArray mine = server.account(CHINA).getJSONArray("locators");
        mine.add(BIKE);
        mine.add("860000000000002");
    }

    /** Logs in, starts the app and waits for the main screen to show its devices. */
    protected MainActivity start(String email, boolean inChina) throws Exception {
        storeLogin(email, inChina);
        MainActivity main = launch();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return main;
    }

    /** Taps the main screen's settings item and returns the settings screen. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T settings(MainActivity main) throws Exception {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        return (T) follow();
    }

    /** Taps a view and returns the screen it opens. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return (T) follow();
    }

    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
