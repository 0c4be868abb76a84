// Stand-in for Baidu's DrivingRouteOverlay helper: draws a driving route on a BaiduMap.
package map.overlay;

import com.baidu.mapapi.map.BaiduMap;

public class DrivingRouteOverlay extends RouteOverlay {
    public DrivingRouteOverlay(BaiduMap map) {
        super(map);
    }
}
