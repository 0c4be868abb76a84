// Stand-in for Baidu Map SDK's BaiduMap: draws nothing, keeps the overlays, map status,
// my-location data, click listeners and info window so they can be read back.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(null, 12);
    private float maxZoom = 21, minZoom = 3;
    private MyLocationData locationData;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindow infoWindow;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus s = update.status;
        mapStatus = new MapStatus(s.target != null ? s.target : mapStatus.target,
                s.zoom < 0 ? mapStatus.zoom : Math.max(minZoom, Math.min(maxZoom, s.zoom)));
    }

    /**
     * The change applies at once here; the real map animates to it.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    /**
     * Ignored here; the real map shows location data only while this is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return mapClickListener;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }
}
