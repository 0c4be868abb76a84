// Stand-in for Baidu Map SDK's RouteLine: a route from its starting node to its terminal node.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteLine {
    private final RouteNode starting, terminal;

    protected RouteLine(LatLng from, LatLng to) {
        starting = new RouteNode(from);
        terminal = new RouteNode(to);
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }
}
