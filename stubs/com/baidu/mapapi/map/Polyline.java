// Stand-in for Baidu Map SDK's Polyline: a line overlay through its points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    List<LatLng> points;

    public List<LatLng> getPoints() {
        return points;
    }
}
