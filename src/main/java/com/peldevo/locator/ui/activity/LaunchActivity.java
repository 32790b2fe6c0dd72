package com.peldevo.locator.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.utils.PreferencesUtil;

/**
 * The launcher: sets the app's services up, then opens the main screen when a login is stored,
 * else the login screen.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocatorApp.sharedApp().running_foreground();
        boolean logined = PreferencesUtil.getBoolean(PreferencesUtil.PREFERENCE_LOGIN, false);
        startActivity(new Intent(this, logined ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
