/*
 * Receives location fixes for MapEmergencyEventFragment, shows each one as the map's location dot
 * and stores it as the fragment's startLatLng. On the first fix only, it centers the map there and
 * plans a route to the event, driving above 3000 m and walking otherwise, using the same rule as
 * the route button.
 */
package com.zenlafen.guards.ui.fragment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenlafen.guards.tools.DebugLog;

public class MapLocationListener implements BDLocationListener {

    final MapEmergencyEventFragment fragment;
    public MapLocationListener(MapEmergencyEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Accuracy comes from the fix radius, and the direction is a fixed 100.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        fragment.baiduMap.setMyLocationData(locData);
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        fragment.startLatLng = latLng;
        // Only the first fix centers the map and plans a route automatically.
        if (fragment.firstLocate) {
            // Distance in meters to the event; a strict comparison, so exactly 3000 m walks.
            double distance = DistanceUtil.getDistance(latLng, fragment.endLatLng);
            DebugLog.logPair("MapEmergencyEventFragment", "x = " + distance);
            fragment.moveCamera(latLng);
            fragment.searchRoute(latLng, distance > 3000);
        }
    }
}
