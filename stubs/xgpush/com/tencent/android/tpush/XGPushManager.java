// Stand-in for the Tencent XG push SDK's XGPushManager: keeps what it is given, answers registration on the main thread
// (a failure when the phone has no active network).
package com.tencent.android.tpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

    private static String account;
    private static XGPushNotificationBuilder builder;
    private static XGPushNotifactionCallback notifactionCallback;

    /**
     * Registers the account and answers onSuccess later on the main thread with a token made from it;
     * without a connected active network it registers nothing and answers onFail.
     */
    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        if (online) {
            XGPushManager.account = account;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    callback.onSuccess("token-" + account, 0);
                } else {
                    callback.onFail(null, -1, "no network");
                }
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
