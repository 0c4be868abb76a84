// Stand-in for Baidu Map SDK's PolylineOptions: describes a Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;

    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    @Override
    Overlay create() {
        Polyline line = new Polyline();
        // Any point count is taken here; the real SDK needs at least two points.
        line.points = new ArrayList<>(points);
        return line;
    }
}
