package com.zenlafen.guards.ui.activity;

import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zenlafen.guards.R;

/**
 * Listener that shows the received fix as the user's location on the activity's map.
 */
public class MapLocationListener implements BDLocationListener {
    final ShowMapActivity mapActivity;

    public MapLocationListener(ShowMapActivity activity) {
        this.mapActivity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Accuracy comes from the fix radius, while direction is fixed at 100 and ignores the
        // device heading.
        MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude
                (location.getLatitude()).longitude(location.getLongitude()).build();
        mapActivity.baiduMap.setMyLocationData(locData);
        LatLng cenpt = new LatLng(location.getLatitude(), location.getLongitude());
        Toast.makeText(mapActivity, R.string.suc_location, Toast.LENGTH_SHORT)
                .show();
        // Stopping the client after the first fix makes this a one-shot locate; a later fix needs
        // the client started again.
        mapActivity.locationClient.stop();
    }
}
