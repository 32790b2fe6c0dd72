/*
 * Application subclass that sets up process-wide state and push messaging. onCreate publishes the
 * instance and the "locator" preferences through static accessors and creates a main-thread
 * Handler. It then registers for push under the stored login username, if one is stored. A
 * successful registration starts the push service and sets the default notification icon; in the
 * main process it also installs a callback that builds the app's own notifications, and a failed
 * registration retries every 30 seconds. running_foreground starts the network, cloud, Bluetooth,
 * map and connection helpers; onCreate does not call it, so some other code has to.
 */
package com.peldevo.locator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.android.tpush.XGPushNotificationBuilder;
import com.tencent.android.tpush.service.XGPushService;
import com.peldevo.locator.bluetooth.BluetoothCenter;
import com.peldevo.locator.network.MainHandler;
import com.peldevo.locator.ui.activity.MainActivity;
import com.peldevo.locator.utils.ConnectUtil;
import com.peldevo.locator.utils.Log;
import com.peldevo.locator.utils.PreferencesUtil;
import com.peldevo.locator.utils.PublicResource;

import java.util.List;

public class LocatorApp extends Application {

    /**
     * Set in onCreate, so sharedApp() returns null until the framework has created the
     * application.
     */
    private static LocatorApp sharedObject;
    /**
     * Assigned in onCreate; notificationUpdate reads it, so it must not run before onCreate.
     */
    private static SharedPreferences preference;
    /**
     * Created on the main thread in onCreate, so runnables posted to it run on the main thread.
     */
    public static Handler mainHandler;

    /**
     * Not assigned in this class; APNCheckCenter null-checks it and uses it to keep the screen on
     * during a check.
     */
    public Activity currentActivity;

    /**
     * Built during construction of the Application, which happens on the main thread, so the
     * 30-second push retry also runs there.
     */
    private Handler handler = new Handler();

    public static LocatorApp sharedApp() {
        return sharedObject;
    }

    public static SharedPreferences sharedPreferences() {
        return preference;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedObject = this;
        mainHandler = new Handler();
        preference = this.getSharedPreferences("locator", MODE_PRIVATE);
        // Reads every stored entry once; the returned map is discarded.
        preference.getAll();

        // Runs after preference is assigned, because notificationUpdate reads from it.
        notificationUpdate();
    }

    /**
     * Starts each helper in a fixed sequence; nothing here stops a second call, so calling it
     * again repeats every setup call.
     */
    public void running_foreground() {
        MainHandler.getInstance().setup();
        // start cloud service
        AVAnalytics.enableCrashReport(this, true);
        AVOSCloud.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY");

        //start bluetooth service
        BluetoothCenter.getInstance().setup();

        //start location service
        SDKInitializer.initialize(this);

        PublicResource.getInstance().setup();

        ConnectUtil.getInstance().setup();

    }

    public void notificationUpdate() {
        // A null username means no one is logged in, so no registration happens; otherwise the
        // username is used as the push account.
        String loginedUsername = preference.getString(PreferencesUtil.PREFERENCE_LOGIN_USERNAME, null);
        if (loginedUsername != null) {
            Log.d("Push Account", loginedUsername);

            setupXinGePush(loginedUsername);
        }
    }

    /**
     * Posted by onFail; it reads the stored username again, so a user who logged out during the 30
     * seconds is not re-registered, and a new login is registered under the new name.
     */
    Runnable resetupPushService = new Runnable() {
        @Override
        public void run() {
            notificationUpdate();
        }
    };

    /**
     * Skipped when isMainProcess() is false, so the custom callback is installed only in the
     * default process.
     */
    private void handleNotificationStyle() {
        if (isMainProcess()) {
            XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
                @Override
                public void handleNotify(XGNotifaction xGNotifaction) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(LocatorApp.this);
                    Intent resultIntent = new Intent(LocatorApp.this, MainActivity.class);
                    // Tapping opens MainActivity; request code 0 with FLAG_CANCEL_CURRENT makes
                    // each new notification cancel the earlier PendingIntent and replace it.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(LocatorApp.this, 0, resultIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);

                    Notification notification = builder.setPriority(Notification.PRIORITY_MAX)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setTicker(xGNotifaction.getTitle())
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setContentTitle(xGNotifaction.getTitle())
                            .setContentText(xGNotifaction.getTitle())
                            .setContentText(xGNotifaction.getContent())
                            .setContentIntent(resultPendingIntent).build();

                    NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                    // The push message's notify id is used as the notification id, so a later
                    // message with the same id replaces the one shown.
                    manager.notify(xGNotifaction.getNotifyId(), notification);
                }
            });
        }
    }

    @Override
    public void onTerminate() {
        ConnectUtil.getInstance().resign();
        super.onTerminate();
    }

    /**
     * Looks up this pid in the running-process list and compares its process name with the package
     * name, which is the default process name; a process running under any other name returns
     * false.
     */
    public boolean isMainProcess(){
        ActivityManager am = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void setupNotification() {
        XGPushNotificationBuilder builder = XGPushManager.getDefaultNotificationBuilder(this);
        builder.setSmallIcon(R.drawable.notification_icon);
        XGPushManager.setDefaultNotificationBuilder(this, builder);
        Log.d("Push Setup", "Notification setup");
    }

    private void setupXinGePush(String username) {
        XGPushManager.registerPush(this, username,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.e("Push", "Succeed");
                        // data holds the device token returned by the push registration.
                        Log.d("Push", "Token is " + data.toString());
                        Context applicationContext = getApplicationContext();
                        Intent service = new Intent(applicationContext, XGPushService.class);
                        applicationContext.startService(service);
                        setupNotification();
                        handleNotificationStyle();
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.e("Push", msg);
                        // Each failure schedules another notificationUpdate 30000 ms (30 s) later,
                        // with no limit on attempts.
                        handler.postDelayed(resetupPushService, 30000);
                    }
                });
    }
}
