// Stand-in for Baidu Map SDK's Overlay: an item on a BaiduMap's overlay list.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }
}
