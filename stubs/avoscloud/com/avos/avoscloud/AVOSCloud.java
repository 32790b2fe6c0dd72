// Stand-in for the AVOSCloud SDK's AVOSCloud: keeps the app id and key it is initialized with.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    private static String applicationId, clientKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        AVOSCloud.applicationId = applicationId;
        AVOSCloud.clientKey = clientKey;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static String getClientKey() {
        return clientKey;
    }
}
