/*
 * Shows a map centred on a location passed in the starting Intent, with an info window holding the
 * current user's avatar at that point. onCreate initialises the map SDK, sets up the map and then
 * calls showLocation. onDestroy releases the map view.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.ui.view.CircularImage;

/**
 * 我的位置
 */

public class MyLocationActivity extends BaseActivity {

    MapView mapView;
    BaiduMap map;

    private LatLng location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialisation runs before setContentView so the SDK is ready when the layout's MapView
        // is created.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_my_location);

        setTitleText(getString(R.string.myloca_title));

        mapView = (MapView) findViewById(R.id.map_mylocation);
        map = mapView.getMap();
        map.setMyLocationEnabled(true);

        // 设置默认比例
        MapStatus mapStatus = new MapStatus.Builder().zoom(16.0F).build();
        // Zoom level 16 is applied first. showLocation later moves only the centre, so this zoom
        // stays.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

        mapView.showZoomControls(false);

        showLocation();
    }

    private void showLocation() {
        // The Intent must carry "la" and "lo" as decimal strings. A missing extra, or text
        // Double.parseDouble cannot read, throws and stops onCreate.
        double latitude = Double.parseDouble(getIntent().getStringExtra("la"));
        double longitude = Double.parseDouble(getIntent().getStringExtra("lo"));

        location = new LatLng(latitude, longitude);
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(location);
        map.animateMapStatus(update);

        View view = View.inflate(MyLocationActivity.this, R.layout.tip_around, null);
        CircularImage avatar = (CircularImage) view.findViewById(R.id.cir_avatar);

        AvatarLoader.getInstance().showAvatar(avatar, GuardsAPP.getUserName(this));

        InfoWindow info = new InfoWindow(view, location, 0);
        map.showInfoWindow(info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mapView.onDestroy releases the map's resources together with the activity.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
