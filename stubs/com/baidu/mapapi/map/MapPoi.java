// Stand-in for Baidu Map SDK's MapPoi: a tapped point of interest (none are shown here).
package com.baidu.mapapi.map;

public final class MapPoi {
}
