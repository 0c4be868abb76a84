// Stand-in for Baidu Trace SDK's TraceLocation: an entity's latest point.
package com.baidu.trace;

public class TraceLocation {
    private final double latitude, longitude;

    TraceLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
