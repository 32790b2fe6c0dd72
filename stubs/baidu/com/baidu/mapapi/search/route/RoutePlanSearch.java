// Stand-in for the Baidu search SDK's RoutePlanSearch (a server). A walking search answers later on the main thread
// with one route line whose single step runs straight from the start to the end; after destroy() nothing answers.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(
                Arrays.asList(option.from.getLocation(), option.to.getLocation()));
        WalkingRouteResult result = new WalkingRouteResult(
                Collections.singletonList(new WalkingRouteLine(Collections.singletonList(step))));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetWalkingRouteResult(result);
        });
    }

    public void destroy() {
        listener = null;
    }
}
