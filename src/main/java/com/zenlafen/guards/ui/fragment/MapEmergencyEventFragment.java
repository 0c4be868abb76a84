/*
 * Shows an emergency event's location on a map and plans a route from the user's position to it.
 * The event position comes from the host EmergencyEventActivity and is marked on the map, while a
 * location client reports the user's position about every 10 seconds through MapLocationListener,
 * which writes startLatLng. The first fix triggers searchRoute automatically, and searchRoute
 * clears firstLocate so later fixes only move the location dot; the route button plans again from
 * the latest fix. Route results draw the first route line, replacing whichever overlay was shown
 * before. onDestroy stops the location client and releases the search and map resources.
 */
package com.zenlafen.guards.ui.fragment;

import map.overlay.DrivingRouteOverlay;
import map.overlay.WalkingRouteOverlay;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenlafen.guards.R;
import com.zenlafen.guards.tools.ImageUtil;
import com.zenlafen.guards.tools.DebugLog;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.ui.activity.EmergencyEventActivity;

public class MapEmergencyEventFragment extends Fragment implements OnGetRoutePlanResultListener {

    private MapView mapView = null;
    BaiduMap baiduMap;
    /**
     * Written by MapLocationListener on every fix; null until the first fix arrives.
     */
    LatLng startLatLng;
    LatLng endLatLng;
    /**
     * Stays true until the first searchRoute call; the location listener reads it to decide
     * whether to plan a route by itself.
     */
    boolean firstLocate = true;
    public LocationClient locationClient = null;
    /**
     * Holds this fragment so location fixes can write its fields and call its methods.
     */
    public BDLocationListener locationListener = new MapLocationListener(this);

    private WalkingRouteOverlay walkingOverlay;
    private DrivingRouteOverlay drivingOverlay;
    private Button routeButton;
    /**
     * Created on the first searchRoute call, with this fragment as the result listener.
     */
    private RoutePlanSearch routePlanSearch;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_emergency_event, container,
                false);
        mapView = (MapView) view.findViewById(R.id.map_emergency_event_location);
        routeButton = (Button) view.findViewById(R.id.btn_route);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fix there is no start point, so only a toast is shown.
                if (startLatLng == null) {
                    ToastUtil.showShortToast(getActivity(), R.string.aroundlist_position_error);
                    return;
                }
                // The distance is in meters and the comparison is strict: 2500 m or exactly 3000 m
                // walks, and 3500 m drives.
                double distance = DistanceUtil.getDistance(startLatLng, endLatLng);
                DebugLog.logPair("MapEmergencyEventFragment", "x = " + distance);
                // Drive when farther than 3 km, otherwise walk.
                searchRoute(startLatLng, distance > 3000);
            }
        });
        // Must run after mapView is looked up, because initMap reads it.
        initEndLatLng();

        return view;
    }

    private void initEndLatLng() {
        // The cast requires the host to be an EmergencyEventActivity; its location becomes the
        // fixed route end and the marker position.
        endLatLng = ((EmergencyEventActivity)getActivity()).getLocation();
        DebugLog.logPair("MapEmergencyEventFragment", "endLatlng = " + endLatLng);
        initMap();
    }

    final void moveCamera(LatLng latLng) {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

	private void initMap() {
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // The zoom is set at once; the animation below then centers the map on the event.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16)
                .build()));
        // Both overlays are created once and reused for every route result.
        walkingOverlay = new WalkingRouteOverlay(baiduMap);
        drivingOverlay = new DrivingRouteOverlay(baiduMap);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(endLatLng);
        baiduMap.animateMapStatus(mapStatusUpdate);
        View descriptorView = View.inflate(getActivity(), R.layout.tip_around, null);
        // The inflated layout is turned into a bitmap for the marker, with a drawable resource
        // used when inflation returns null.
        BitmapDescriptor bitmapDescriptor = (descriptorView == null) ?
                BitmapDescriptorFactory.fromResource(R.drawable.map_descriptor) :
                BitmapDescriptorFactory.fromBitmap(ImageUtil.toBitmap(descriptorView));
        MarkerOptions overlayOptions = new MarkerOptions()
                .position(endLatLng).icon(bitmapDescriptor);
        baiduMap.addOverlay(overlayOptions);

        mapView.showZoomControls(false);
        // The location client is given the application context.
        locationClient = new LocationClient(getActivity().getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
	    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
	    // bd09ll coordinates are requested so the fixes line up with the map's own coordinates.
	    option.setCoorType("bd09ll");
	    // A 10000 ms scan span means a fix roughly every 10 seconds, and each one updates
	    // startLatLng.
	    option.setScanSpan(10000);
	    option.setIsNeedAddress(true);
	    option.setOpenGps(true);
	    option.setLocationNotify(true);
	    option.setIsNeedLocationDescribe(true);
	    locationClient.setLocOption(option);
	    locationClient.start();
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        DebugLog.logPair("MapEmergencyEventFragment", "onGetWalkingRouteResult");
        // A null or failed result only logs a message and leaves any route already drawn.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            DebugLog.logNamed("MapEmergencyEventFragment", "没有找到步行路线");
            return;
        }
        // Only the first returned route line is drawn.
        WalkingRouteLine routeLine =  walkingRouteResult.getRouteLines().get(0);
        // Both overlays are cleared so that a walking route replaces a driving one and not just an
        // earlier walking one.
        drivingOverlay.removeFromMap();
        walkingOverlay.removeFromMap();
        walkingOverlay.setData(routeLine);
        walkingOverlay.addToMap();
        walkingOverlay.zoomToSpan();
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        DebugLog.logPair("MapEmergencyEventFragment", "onGetTransitRouteResult");
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        DebugLog.logPair("MapEmergencyEventFragment", "onGetDrivingRouteResult");
        DrivingRouteLine routeLine;
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            DebugLog.logNamed("MapEmergencyEventFragment", "没有找到行车路线");
            return;
        }
        // Same flow as the walking case: take the first line, clear both overlays, then draw and
        // fit the driving route.
        routeLine = drivingRouteResult.getRouteLines().get(0);
        walkingOverlay.removeFromMap();
        drivingOverlay.removeFromMap();
        drivingOverlay.setData(routeLine);
        drivingOverlay.addToMap();
        drivingOverlay.zoomToSpan();
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        DebugLog.logPair("MapEmergencyEventFragment", "onGetBikingRouteResult");
    }

    /**
     * latLng is the start point; the end is always endLatLng, and drive chooses which search runs.
     */
    final void searchRoute(LatLng latLng, boolean drive) {
        if (routePlanSearch == null) {
            routePlanSearch = RoutePlanSearch.newInstance();
            routePlanSearch.setOnGetRoutePlanResultListener(this);
        }
        PlanNode startNode = PlanNode.withLocation(latLng);
        PlanNode endNode = PlanNode.withLocation(endLatLng);
        if (drive) {
            routePlanSearch.drivingSearch((new DrivingRoutePlanOption()).from(startNode).to(endNode));
        } else {
            routePlanSearch.walkingSearch((new WalkingRoutePlanOption()).from(startNode).to(endNode));
        }
        // Set on every call, so once any search has been requested the listener stops planning
        // routes on its own.
        firstLocate = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is stopped and dropped so no more fixes reach the listener after destruction.
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
        if (routePlanSearch != null) {
            // The route search is destroyed but the field is not reset.
            routePlanSearch.destroy();
        }
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
