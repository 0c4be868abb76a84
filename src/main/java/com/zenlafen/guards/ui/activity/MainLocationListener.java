/*
 * Receives each location fix from the Baidu location SDK and logs its time and coordinates. It
 * stores latitude, longitude and a shortened address in the application state, then has the main
 * activity submit the location.
 */
package com.zenlafen.guards.ui.activity;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zenlafen.guards.app.GuardsAPP;

/**
 * 定位显示
 *
 */
public class MainLocationListener implements BDLocationListener {

    public MainLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        Log.i("BaiduLocationApiDem", "" + new StringBuffer(256)
                .append("time : ").append(location.getTime())
                .append("\nlatitude : ").append(location.getLatitude())
                .append("\nlontitude : ").append(location.getLongitude())
                .append(location.getAddrStr()).toString());

        String addr = location.getAddrStr();
        // A null address becomes an empty array, so it stays null. Otherwise, when there are at
        // least two parts, the text between the first and any second 省 is kept, so "X省Y市" becomes
        // "Y市".
        String[] address = addr == null ? new String[0] : addr.split("省");
        if (address.length > 1)
            addr = address[1];
        GuardsAPP.setCoordinates("" + location.getLatitude(),
                "" + location.getLongitude(), addr);
        activity.submitLocation();
    }
     final MainActivity activity;
}
