/*
 * Shows a map centred on a target point taken from the la and lo extras, using fixed default
 * coordinates when they are missing. It places a marker there and enables the user's own location
 * layer. onCreate registers the listener on one LocationClient, then initMapAndLocation replaces
 * it with a second client, configures and starts it. Back in onCreate, start is called again on
 * the client now in the field, and the map animates to the target. onDestroy stops the client held
 * in the field and drops both references.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenlafen.guards.R;

/**
 * 地图界面
 */
public class ShowMapActivity extends BaseActivity {
    /**
     * 地图
     */
    BaiduMap baiduMap;
    /**
     * 定位客户端
     */
    public LocationClient locationClient = null;
    /**
     * 定位监听
     */
    public BDLocationListener locationListener = new MapLocationListener(this);
    /**
     * MapView：显示地图
     */
    private MapView mapView = null;
    /**
     * 目标点
     */
    private LatLng targetLatLng = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized with the application context before setContentView, since the
        // layout inflates the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_show_map);
        setTitleText(getString(R.string.location_info));
        mapView = (MapView) findViewById(R.id.map_view);
        //初始化定位客户端
        locationClient = new LocationClient(getApplicationContext());
        //注册定位监听器
        locationClient.registerLocationListener(locationListener);
        //获取传过来的目标点
        targetLatLng = new LatLng(getIntent().getDoubleExtra("la", 26.044901702697256), getIntent().getDoubleExtra("lo", 119.2158758886299));
        //初始化地图和定位
        initMapAndLocation();
        //开始定位
        locationClient.start();
        //移动到目标点
        moveTo(targetLatLng);
    }

    /**
     * 界面销毁后的操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭和清销监听器
        if (locationClient != null) {
            // Only the client currently held in the field is stopped; both fields are then set to
            // null.
            locationClient.stop();
            locationClient = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
    }

    //初始化地图和定位
    private void initMapAndLocation() {
        // Zoom is set to 16 first and then the centre is animated to targetLatLng, so targetLatLng
        // must be assigned before this method runs.
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16.0F).build()));
        //定义地图状态
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(targetLatLng);
        //改变地图状态
        baiduMap.animateMapStatus(mMapStatusUpdate);
        //定义标点
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_descriptor);
        // The marker is drawn at the target point using the map_descriptor drawable.
        MarkerOptions option = new MarkerOptions()
                .position(targetLatLng)
                .icon(bitmap);
        //在地图上添加标点
        baiduMap.addOverlay(option);
        //定位
        locationClient = new LocationClient(getApplicationContext());
        // The client created above overwrites the one assigned in onCreate, and the same listener
        // is registered on it.
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option1 = new LocationClientOption();
        //设置定位模式
        option1.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll requests results in the map SDK's own latitude/longitude system.
        option1.setCoorType("bd09ll");
        //设置定位间隔，为0表示单次定位
        option1.setScanSpan(0);
        //设置位置数据是否包含详细信息
        option1.setIsNeedAddress(true);
        //设置是否要打开GPS
        option1.setOpenGps(true);
        // Location notifications, a location description and a POI list are requested in addition
        // to the address set above.
        option1.setLocationNotify(true);
        //可选，设置是否需要位置语义化结果
        option1.setIsNeedLocationDescribe(true);
        //可选，设置是否需要POI结果
        option1.setIsNeedLocationPoiList(true);
        option1.setIgnoreKillProcess(false);

        option1.SetIgnoreCacheException(false);

        option1.setEnableSimulateGps(false);
        // The options are applied before start so this client uses them from its first fix.
        locationClient.setLocOption(option1);
        locationClient.start();
        // Hides the map's built-in zoom buttons.
        mapView.showZoomControls(false);
    }

    //将地图中心移动到指定位置
    private void moveTo(LatLng point) {
        // Animates rather than jumps; onCreate calls this right after initMapAndLocation has
        // already animated to the same point.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

}
