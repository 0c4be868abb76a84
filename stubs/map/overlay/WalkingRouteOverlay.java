// Stand-in for Baidu's WalkingRouteOverlay helper: draws a walking route on a BaiduMap.
package map.overlay;

import com.baidu.mapapi.map.BaiduMap;

public class WalkingRouteOverlay extends RouteOverlay {
    public WalkingRouteOverlay(BaiduMap map) {
        super(map);
    }
}
