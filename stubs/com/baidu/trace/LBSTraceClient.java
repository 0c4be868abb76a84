// Stand-in for Baidu Trace SDK's LBSTraceClient (Baidu's trace server): one in-memory store per
// process, keyed by service id and entity name. A started trace samples the GPS fix of Android's
// LocationManager every gather interval on the main looper; queries answer on the main looper
// in the server's JSON shape, built from the stored points ([lng, lat], newest first).
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LBSTraceClient {
    private static final Map<String, List<double[]>> STORE = new HashMap<>();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int gatherInterval = 5;
    private Trace trace;
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            Location fix = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix != null) {
                points(trace.serviceId, trace.entityName).add(new double[]{fix.getLongitude(),
                        fix.getLatitude(), System.currentTimeMillis() / 1000});
            }
            handler.postDelayed(this, gatherInterval * 1000L);
        }
    };

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    private static List<double[]> points(long serviceId, String entityName) {
        String key = serviceId + "/" + entityName;
        if (!STORE.containsKey(key)) {
            STORE.put(key, new ArrayList<double[]>());
        }
        return STORE.get(key);
    }

    private static String point(double[] p) {
        return "{\"location\":[" + p[0] + "," + p[1] + "],\"loc_time\":" + (long) p[2] + "}";
    }

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * packInterval is ignored: points are stored as soon as they are sampled, where the real
     * client uploads them in packs every packInterval.
     */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
    }

    public void setProtocolType(int type) {
    }

    public void startTrace(Trace trace, final OnStartTraceListener listener) {
        handler.removeCallbacks(sampler);
        this.trace = trace;
        handler.post(sampler);
        handler.post(() -> listener.onTraceCallback(0, "success"));
    }

    public void stopTrace(Trace trace, final OnStopTraceListener listener) {
        handler.removeCallbacks(sampler);
        handler.post(() -> listener.onStopTraceSuccess());
    }

    public void queryRealtimeLoc(long serviceId, final OnEntityListener listener) {
        List<double[]> list = trace == null ? new ArrayList<double[]>() : points(serviceId, trace.entityName);
        double[] p = list.isEmpty() ? new double[2] : list.get(list.size() - 1);
        final TraceLocation location = new TraceLocation(p[1], p[0]);
        handler.post(() -> listener.onReceiveLocation(location));
    }

    public void queryEntityList(long serviceId, String entityNames, String columnKey, int returnType,
                                int activeTime, int pageSize, int pageIndex, final OnEntityListener listener) {
        StringBuilder sb = new StringBuilder();
        for (String name : entityNames.split(",")) {
            List<double[]> list = points(serviceId, name);
            if (!list.isEmpty() && list.get(list.size() - 1)[2] >= activeTime) {
                sb.append(sb.length() > 0 ? "," : "").append("{\"entity_name\":").append(JSONObject.quote(name))
                        .append(",\"realtime_point\":").append(point(list.get(list.size() - 1))).append("}");
            }
        }
        final String json = sb.length() > 0 ? "{\"status\":0,\"entities\":[" + sb + "]}"
                : "{\"status\":1,\"message\":\"no entity\"}";
        handler.post(() -> listener.onQueryEntityListCallback(json));
    }

    public void queryProcessedHistoryTrack(long serviceId, String entityName, int simpleReturn, int isProcessed,
                                           int startTime, int endTime, int pageSize, int pageIndex,
                                           final OnTrackListener listener) {
        // Processing and paging arguments are ignored: every stored point in range comes back,
        // where the real server corrects and pages them.
        StringBuilder sb = new StringBuilder();
        List<double[]> list = points(serviceId, entityName);
        for (int i = list.size() - 1; i >= 0; i--) {
            double[] p = list.get(i);
            if (p[2] >= startTime && p[2] <= endTime) {
                sb.append(sb.length() > 0 ? "," : "").append(point(p));
            }
        }
        final String json = "{\"status\":0,\"points\":[" + sb + "]}";
        handler.post(() -> listener.onQueryHistoryTrackCallback(json));
    }

    public void onDestroy() {
        handler.removeCallbacks(sampler);
    }
}
