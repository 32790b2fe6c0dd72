package com.peldevo.locator.utils;

import android.content.Context;

/**
 * Converts dip values to pixels for the current screen density.
 */
public class DipPixelUtil {

    private DipPixelUtil() {
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
