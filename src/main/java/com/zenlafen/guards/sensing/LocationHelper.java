/*
 * Starts and stops a shared Baidu LocationClient. The client reports fixes to a LocationReceiver,
 * which then notifies the callback passed to start.
 */
package com.zenlafen.guards.sensing;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenlafen.guards.tools.DebugLog;

public class LocationHelper {
    public static LocationClient locationClient = null;
    public BDLocationListener listener = new LocationReceiver(this);

    public int scanIntervalSec = 10;

    public LocationCallback callback;

    private static LocationHelper instance = null;

    public static LocationHelper getInstance() {
        if(instance == null) instance = new LocationHelper();
        return instance;
    }

    public void start(Context context, LocationCallback cb){
        DebugLog.logPair("BaiduLocationApiDem","start");
        callback = cb;
        // Each start creates a new client and stores it in the static field. stop sets it to null,
        // which isStarted treats as not started.
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(listener);
        applyOptions();
        locationClient.start();
    }

    public boolean isStarted(){
        return locationClient != null ? locationClient.isStarted() : false;
    }

    public void stop(){
        DebugLog.logPair("BaiduLocationApiDem","stop");
        if(locationClient != null){
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * Needs a client from start. After scanIntervalSec changes, calling this again applies the new
     * value; for example, 10 seconds becomes a 10000 ms scan span.
     */
    public void applyOptions(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates come back as Baidu bd09ll latitude and longitude.
        option.setCoorType("bd09ll");
        option.setScanSpan(scanIntervalSec*1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        locationClient.setLocOption(option);
    }
}
