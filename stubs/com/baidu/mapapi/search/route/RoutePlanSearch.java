// Stand-in for Baidu Map SDK's RoutePlanSearch (Baidu's route server): answers on the main
// looper with NO_ERROR and one straight line from the start node to the end node; destroy() drops
// the answers not yet delivered.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(
                new WalkingRouteLine(option.from.location, option.to.location)));
        handler.post(() -> listener.onGetWalkingRouteResult(result));
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(
                new DrivingRouteLine(option.from.location, option.to.location)));
        handler.post(() -> listener.onGetDrivingRouteResult(result));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
