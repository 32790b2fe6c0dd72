/*
 * Tracks whether the device has a usable network by combining the system's active-network state
 * with a reachability probe to a fixed host. It posts a NetworkStatusEvent on the default EventBus
 * whenever that combined result changes. setup registers a connectivity-change receiver and starts
 * a looper thread. That thread's handler runs the probe one second after start and one second
 * after each connectivity broadcast. resign unregisters the receiver, so it needs setup to have
 * run first. The result is kept in a volatile static flag, which checkHasNetworkConnection reads
 * from any thread.
 */
package com.peldevo.locator.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.event.NetworkStatusEvent;

import java.io.IOException;
import java.net.InetAddress;

import org.greenrobot.eventbus.EventBus;

public class ConnectUtil {


    /**
     * The instance is created eagerly at class load, so the connectivity-service field initializer
     * needs LocatorApp.sharedApp() to be ready by then.
     */
    private static ConnectUtil shareObject = new ConnectUtil();

    public static ConnectUtil getInstance() {
        return ConnectUtil.shareObject;
    }

    private Thread thread;
    private Handler network_handler;
    /**
     * Starts as true, so a first probe that finds no network posts an event, while a first probe
     * that succeeds posts nothing.
     */
    private static volatile boolean NetworkAvailable = true;
    boolean reachable = false;

    final ConnectivityManager connectivityManager = (ConnectivityManager) LocatorApp.sharedApp().getSystemService(Context.CONNECTIVITY_SERVICE);

    private ConnectUtil() {

    }

    public void setup() {
        IntentFilter intent_filter = new IntentFilter();
        intent_filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        LocatorApp.sharedApp().registerReceiver(network_status_receiver, intent_filter);
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Giving this thread its own looper makes the posted probes run here, which keeps
                // the blocking isReachable call off the main thread.
                Looper.prepare();
                network_handler = new Handler();
                network_handler.postDelayed(refresh_network_status, 1000);
                Looper.loop();
            }
        });
        thread.start();
    }

    public void resign() {
        LocatorApp.sharedApp().unregisterReceiver(network_status_receiver);
        if (network_handler != null) {
            // Quitting the looper ends the loop so the probe thread can finish, and any delayed
            // probe still queued is dropped.
            network_handler.getLooper().quit();
        }
    }

    public boolean checkHasNetworkConnection() {
        return this.NetworkAvailable;
    }

    private BroadcastReceiver network_status_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast can come before the thread has its handler; the thread probes
            // once it starts anyway.
            if (network_handler != null) {
                network_handler.postDelayed(refresh_network_status, 1000);
            }
        }
    };

    private Runnable refresh_network_status = new Runnable() {
        @Override
        public void run() {
            boolean wasAvailable = NetworkAvailable;
            try {
                // isReachable waits up to 1000 ms. Any IOException, including a failed name
                // lookup, counts as unreachable.
                reachable = InetAddress.getByName("status.example").isReachable(1000);
            } catch (IOException e) {
                e.printStackTrace();
                reachable = false;
            }

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            NetworkAvailable = info != null && info.isAvailable() && reachable;

            // Posting only when the status changes, for example from true to false, keeps repeated
            // broadcasts from sending subscribers the same status again.
            if (wasAvailable != NetworkAvailable) {
                NetworkStatusEvent event = new NetworkStatusEvent();
                event.current_status = NetworkAvailable;

                EventBus.getDefault().post(event);
            }
        }
    };
}
