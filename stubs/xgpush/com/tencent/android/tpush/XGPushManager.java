// Stand-in for the Tencent XG push SDK's XGPushManager: keeps what it is given, answers registration on the main thread.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

    private static String account;
    private static XGPushNotificationBuilder builder;
    private static XGPushNotifactionCallback notifactionCallback;

    /**
     * Registers the account and answers onSuccess later on the main thread with a token made from it.
     */
    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        XGPushManager.account = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("token-" + account, 0);
            }
        });
    }

    public static void unregisterPush(Context context) {
        account = null;
    }

    /** The account last registered, null after unregisterPush. */
    public static String getRegisteredAccount() {
        return account;
    }

    public static XGPushNotificationBuilder getDefaultNotificationBuilder(Context context) {
        return builder != null ? builder : new XGPushNotificationBuilder();
    }

    public static void setDefaultNotificationBuilder(Context context, XGPushNotificationBuilder builder) {
        XGPushManager.builder = builder;
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    public static XGPushNotifactionCallback getNotifactionCallback() {
        return notifactionCallback;
    }
}
