/*
 * Keeps LocatorApp's currentActivity pointing at the resumed activity of this type.
 */
package com.peldevo.locator.ui.base;

import android.support.v7.app.AppCompatActivity;

import com.peldevo.locator.LocatorApp;

public class VKBaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        LocatorApp.sharedApp().currentActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared only while this activity is still the recorded one, so another activity's entry
        // is never erased.
        if (LocatorApp.sharedApp().currentActivity == this) {
            LocatorApp.sharedApp().currentActivity = null;
        }
    }
}
