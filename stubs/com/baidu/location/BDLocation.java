// Stand-in for Baidu Location SDK's BDLocation: one fix, with its address if asked for.
package com.baidu.location;

public class BDLocation {
    private final String time;
    private final double latitude, longitude;
    private final float radius;
    private final String addrStr;

    BDLocation(String time, double latitude, double longitude, float radius, String addrStr) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.addrStr = addrStr;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
