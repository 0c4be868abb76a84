/*
 * Home screen of the emergency feature. onCreate starts a Baidu LocationClient whose fixes reach
 * MainLocationListener, requests the emergency contacts once, starts GetEventServer and probes the
 * camera on first launch. Each onResume reloads the loadbecontact list and the help state.
 * ApiCallbacks hand the replies to ContactsCallback, RequestCountCallback and NearHelpCallback,
 * which read package fields such as mapLayout. submitLocation posts GuardsAPP's coordinates under
 * the canSubmit guard, and the buttons open the SOS, emergency call, nearby help, notice and chat
 * screens.
 */
package com.zenlafen.guards.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.server.GetEventServer;
import com.zenlafen.guards.tools.ActivityUtil;
import com.zenlafen.guards.tools.DebugLog;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.ui.comm.BaseActivityNoTitle;

public class MainActivity extends BaseActivityNoTitle implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    private Button sosButton;
    private Button nearHelpStateButton;
    private TextView helpListText;
    /**
     * Package-visible so RequestCountCallback can show or hide it depending on whether the
     * loadbecontact list is empty.
     */
    RelativeLayout mapLayout;
    private Camera camera;

    public LocationClient locationClient = null;
    public BDLocationListener locationListener = new MainLocationListener(this);
    MainActivity$SDKReceiver sdkReceiver;
    /**
     * Cleared before the first upload so that repeat calls to submitLocation start no further
     * requests.
     */
    private boolean canSubmit = true;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_emergency);
        // The listener is registered and the options are set before start, so the first request
        // already uses them.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        configureLocation();
        locationClient.start();
        findViews();
        bindClicks();
        loadContacts();
        PrefsUtil.putValue(this, "reconnection", true);
        startEventService();
        probeCameraOnFirstOpen();
    }

    /**
     * Runs only while "is_open_first" is still true. Camera 0 is opened and released at once. The
     * flag is cleared only if that succeeds, so a RuntimeException from Camera.open (for example,
     * a camera in use) leaves it true and the probe runs again on the next onCreate.
     */
    private void probeCameraOnFirstOpen() {
        if (PrefsUtil.getBoolean(this, "is_open_first", true)) {
            try {
                MediaRecorder mMediaRecorder = new MediaRecorder();
                camera = null;

                camera = Camera.open(0);
                camera.release();
                mMediaRecorder.release();
                camera = null;
                PrefsUtil.putValue(this, "is_open_first", false);
            } catch (RuntimeException e) {
            }
        }
    }

    private void startEventService() {
        startService(new Intent(this, GetEventServer.class));
    }

    /**
     * Stopping the client halts fixes, so the listener is not called for a destroyed activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
    }

    private void findViews() {
        helpListText = (TextView) findViewById(R.id.lv_ac_near_help_list);
        mapLayout = (RelativeLayout) findViewById(R.id.map_mylocation);
        sosButton = (Button) findViewById(R.id.tv_ac_near_help_name);
        nearHelpStateButton = (Button) findViewById(R.id.rel_ac_near_help_state_null);
    }

    /**
     * Called once from onCreate, unlike the two loads below, which onResume repeats each time the
     * screen returns.
     */
    private void loadContacts() {
        HttpRequests.postRequest("http://203.0.113.10:8080/guards/api/loadcontacts")
                .addParams("userName", GuardsAPP.getUserName(this))
                .build().execute(new ApiCallbacks()
                .resultCallback(new ContactsCallback(this)));
    }

    private void loadBeContacts() {
        HttpRequests.postRequest("http://203.0.113.10:8080/guards/api/loadbecontact")
                .addParams("userName", GuardsAPP.getUserName(this))
                .build().execute(new ApiCallbacks()
                .resultCallback(new RequestCountCallback(this)));
    }

    private void loadHelp() {
        HttpRequests.postRequest("http://203.0.113.10:8080/guards/api/loadhelp")
                .addParams("userName", GuardsAPP.getUserName(this))
                .build().execute(new ApiCallbacks()
                .resultCallback(new NearHelpCallback(this)));
    }

    private void bindClicks() {
        sosButton.setOnClickListener(this);
        helpListText.setOnClickListener(this);
        nearHelpStateButton.setOnClickListener(this);
        findViewById(R.id.surface).setOnClickListener(this);
        findViewById(R.id.tv_ac_near_help_msg).setOnClickListener(this);
        findViewById(R.id.ll_login_icon).setOnClickListener(this);
    }

    /**
     * Only the SOS entry also calls ActivityUtil.finishDelayed, with 200 ms; the other entries
     * leave this screen in place.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_ac_near_help_list:
                startActivity(new Intent(this, SysNoticeActivity.class));
                break;
            case R.id.tv_ac_near_help_name:
                startActivity(new Intent(this, SosActivity.class));
                Analytics.onEvent(this, "sos");
                ActivityUtil.finishDelayed(this, 200L);
                break;
            case R.id.tv_ac_near_help_msg:
                startActivity(new Intent(this, EmergencyCallActivity.class));
                Analytics.onEvent(this, "emergencycall");
                break;
            case R.id.surface:
                startActivity(new Intent(this, NearHelpActivity.class));
                Analytics.onEvent(this, "nearhelp");
                break;
            case R.id.ll_login_icon:
                Analytics.onEvent(this, "around");
                startActivity(new Intent(this, RecentChatListActivity.class));
                break;
        }
    }

    /**
     * Back calls ActivityUtil.exitApp instead of the default finish.
     */
    @Override public void onBackPressed() {
        ActivityUtil.exitApp(this);
    }

    /**
     * The reloads run before super.onResume, both after onCreate and on every return to this
     * screen.
     */
    @Override protected void onResume() {
        loadBeContacts();
        loadHelp();
        super.onResume();
    }

    /**
     * Releases the camera only if the probe left one open; after a successful probe, camera is
     * already null.
     */
    @Override protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Asks for high accuracy with GPS, the address, a location description and a POI list, in
     * Baidu's bd09ll latitude/longitude coordinates. A scan span of 0 requests a single fix rather
     * than periodic ones.
     */
    private void configureLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");

        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        locationClient.setLocOption(option);
    }

    /**
     * Sends GuardsAPP.coordX and coordY for the current user; SubmitLocationCallback only logs the
     * reply.
     */
    final void submitLocation() {
        DebugLog.logPair(TAG, "submitLocation");
        if (canSubmit) {
            canSubmit = false;
            HttpRequests.postRequest("http://203.0.113.10:8080/guards/api/setlocation")
                    .addParams("userName", GuardsAPP.getUserName(this))
                    .addParams("x", GuardsAPP.coordX)
                    .addParams("y", GuardsAPP.coordY)
                    .build().execute(new SubmitLocationCallback(this));
        }
    }
}
