package com.zenlafen.guards.ui.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.db.VideoListTable;
import com.zenlafen.guards.model.AblumModel;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.sensing.LocationCallback;
import com.zenlafen.guards.sensing.LocationHelper;
import com.zenlafen.guards.tools.ActivityUtil;
import com.zenlafen.guards.tools.DebugLog;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.ui.activity.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class BaseActivityNoTitle extends FragmentActivity {
    /**
     * Starts the pending upload on mobile or Wi-Fi. With no connection it clears the
     * "reconnection" flag so the next connect uploads again.
     */
    public static class ConnectionChangeReceiver extends BroadcastReceiver {
        final BaseActivityNoTitle activity;

        public ConnectionChangeReceiver(BaseActivityNoTitle activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mobNetInfo != null && mobNetInfo.isConnected()) {
                syncAlbums(activity);
                DebugLog.logMessage(BaseActivity.class, "手机网络");
            } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                syncAlbums(activity);
                DebugLog.logMessage(BaseActivity.class, "Wifi网络");
            } else {
                PrefsUtil.putBoolean(activity, "reconnection", false);
            }
        }
    }
    
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any activity built on this base finishes when the "lock_close_app_bd" broadcast
            // arrives.
            if (intent.getAction().equals("lock_close_app_bd")) {
                BaseActivityNoTitle.this.finish();
            }
        }
    };
    /**
     * Only the first location fix per activity instance is uploaded; later fixes are ignored.
     */
    private boolean locationPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceivers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are unregistered here so the activity is not
        // leaked.
        unregisterReceiver(closeReceiver);
        unregisterReceiver(connectionReceiver);
    }

    /**
     * The "reconnection" flag keeps repeated connectivity broadcasts from starting more than one
     * upload thread until the connection drops.
     */
    private static void syncAlbums(final Context context) {
        if (!PrefsUtil.getBoolean(context, "reconnection", false)) {
            PrefsUtil.putBoolean(context, "reconnection", true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Videos are read and uploaded on a worker thread so the database and file
                    // work stay off the main thread.
                    List<AblumModel> models = VideoListTable.queryVideos(context, GuardsAPP.getUserName(context), 2);
                    DebugLog.logMessage(BaseActivityNoTitle.class, models.size() + "");
                    for (AblumModel model : models) {
                        HttpRequests.uploadFile(context, new File(model.getPath()), model.getType(), model.getTime());
                    }
                }
            }).start();
        }

    }

    private void registerReceivers() {
        IntentFilter closeIntentFilter = new IntentFilter();
        closeIntentFilter.addAction("lock_close_app_bd");
        registerReceiver(closeReceiver, closeIntentFilter);
        IntentFilter connectionIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new ConnectionChangeReceiver(this);
        registerReceiver(connectionReceiver, connectionIntentFilter);
    }

    public void openActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The 500 ms delay lets the next activity resume first, so location stops only when the
        // whole app is in the background.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (ActivityUtil.isInBackground(BaseActivityNoTitle.this)) {
                    locationHelper.stop();
                }
            }
        };
        handler.postDelayed(runnable, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is fetched lazily and restarted only if stopped, so resuming does not start a
        // second location session.
        if (locationHelper == null)
            locationHelper = LocationHelper.getInstance();
        if (!locationHelper.isStarted())
            locationHelper.start(getApplicationContext(), new LocationCallback() {
                @Override
                public void onLocationReceived() {
                    uploadLocation();
                }
            });
    }

    /**
     * Coordinates are taken from GuardsAPP.coordX and coordY as they stand when the callback
     * fires; errors and responses are ignored.
     */
    private void uploadLocation() {
        if (locationPending) {
            locationPending = false;
            String url = "http://api.example/guards/api/setlocation";
            HttpRequests.getRequest(url).addParams("userName", GuardsAPP.getUserName(this))
                    .addParams("x", GuardsAPP.coordX).addParams("y", GuardsAPP.coordY).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {

                }
            });
        }

    }

    public BaseActivityNoTitle() {
    }

    LocationHelper locationHelper;
    private ConnectionChangeReceiver connectionReceiver;
}
