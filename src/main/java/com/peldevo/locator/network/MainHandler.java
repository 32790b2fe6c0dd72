package com.peldevo.locator.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work onto the main thread. setup() runs once from LocatorApp.running_foreground.
 */
public class MainHandler {

    private static MainHandler ourInstance = new MainHandler();

    private Handler handler;

    public static MainHandler getInstance() {
        return ourInstance;
    }

    private MainHandler() {
    }

    public void setup() {
        handler = new Handler(Looper.getMainLooper());
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
