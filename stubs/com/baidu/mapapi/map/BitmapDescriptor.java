// Stand-in for Baidu Map SDK's BitmapDescriptor: a marker's icon (the stand-in map draws none).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
