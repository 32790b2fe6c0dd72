// Stand-in for the AVOSCloud SDK's AVAnalytics: keeps the crash report switch.
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {

    private static boolean crashReportEnabled;

    public static void enableCrashReport(Context context, boolean enabled) {
        crashReportEnabled = enabled;
    }

    public static boolean isCrashReportEnabled() {
        return crashReportEnabled;
    }
}
