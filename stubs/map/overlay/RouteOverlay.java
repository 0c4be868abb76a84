// Stand-in for the shared part of Baidu's route overlay helpers: draws a route as one polyline.
package map.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.Arrays;

public class RouteOverlay {
    private final BaiduMap map;
    private RouteLine line;
    private Overlay polyline;

    RouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(RouteLine line) {
        this.line = line;
    }

    public void addRoute(RouteLine line) {
        this.line = line;
    }

    public void addToMap() {
        removeFromMap();
        if (line != null) {
            // Draws start-to-terminal only; Baidu's overlays draw each route step.
            polyline = map.addOverlay(new PolylineOptions().points(Arrays.asList(
                    line.getStarting().getLocation(), line.getTerminal().getLocation())));
        }
    }

    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    public void clear() {
        removeFromMap();
        line = null;
    }

    public void zoomToSpan() {
        if (line != null) {
            LatLng a = line.getStarting().getLocation(), b = line.getTerminal().getLocation();
            // Recentres without zooming, unlike Baidu's.
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(
                    new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)));
        }
    }
}
