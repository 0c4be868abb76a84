// Stand-in for Baidu Map SDK's OverlayOptions: makes the Overlay that BaiduMap.addOverlay adds.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
