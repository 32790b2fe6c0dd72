/*
 * Formats millisecond timestamps or Dates as text, using one shared year-month-day formatter or a
 * new formatter built from a caller's pattern.
 */
package com.peldevo.locator.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    private TimeUtil() {
    }

    public static String format(long t) {
        return sDateFormatter.format(t);
    }

    public static String format(Date t) {
        return sDateFormatter.format(t);
    }

    /**
     * Builds a new formatter on each call, so any pattern can be used.
     */
    public static String format(String format, long t) {
        return new SimpleDateFormat(format).format(t);
    }

}
