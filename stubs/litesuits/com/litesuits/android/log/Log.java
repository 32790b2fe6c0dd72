// Stand-in for the litesuits Log: passes messages on to android.util.Log.
package com.litesuits.android.log;

public class Log {

    public static void e(Object tag, String msg) {
        android.util.Log.e(String.valueOf(tag), msg);
    }

    public static void d(Object tag, String msg) {
        android.util.Log.d(String.valueOf(tag), msg);
    }
}
