// Stand-in for Baidu Location SDK's LocationClient (a device): start() delivers the GPS fix of
// Android's LocationManager on the main looper, once (scan span < 1000 ms) or every scan span
// until stop(), with the address of this client's Geocoder (getGeocoder(), for a test to set)
// when the option asks for it. No fix, no callback.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        geocoder = new Geocoder(context);
    }

    public Geocoder getGeocoder() {
        return geocoder;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(task);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(task);
    }

    public boolean isStarted() {
        return started;
    }

    private void deliver() {
        Location fix = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            return;
        }
        String address = null;
        if (option.isNeedAddress) {
            try {
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
                        sb.append(found.get(0).getAddressLine(i));
                    }
                    address = sb.toString();
                }
            } catch (IOException e) {
                address = null;
            }
        }
        // The GPS fix goes out unconverted; the real client converts it to the type set by
        // setCoorType.
        BDLocation location = new BDLocation(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(fix.getTime())), fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), address);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
