// Stand-in for Baidu Map SDK's BitmapDescriptor: remembers what the icon was made from.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
