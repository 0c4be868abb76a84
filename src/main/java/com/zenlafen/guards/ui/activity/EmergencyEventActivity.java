/*
 * Shows one emergency event: a horizontal list of its items and a map fragment for its location.
 * The "eventid", "la" and "lo" extras supply the id and a starting location. loadEvent then
 * fetches the event, may replace the location with the digest's coordinates, and adds the map
 * fragment after either a response or an error, so the location is settled by the time the
 * fragment is added. getLocation exposes that location. The route-plan listener methods do
 * nothing.
 */
package com.zenlafen.guards.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.EventRecyclerAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Digest;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.ui.fragment.MapEmergencyEventFragment;

import okhttp3.Call;

public class EmergencyEventActivity extends BaseActivity implements OnGetRoutePlanResultListener {
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private String eventId;
    private LatLng location;

    private ImageView sourceImage;
    private RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before the layout is inflated and before the map fragment is
        // added.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_emergency_event);
        initViews();
        // Must run before loadEvent, which sends the eventId read here.
        initSpotInfo();
        loadEvent();
    }

    /**
     * 加载事件的证据，地图显示事件自己的位置
     */
    private void loadEvent() {
        HttpRequests.postRequest("http://server.example/guards/api/getevent")
                .addParams("userName", GuardsAPP.getUserName(this))
                .addParams("eventId", eventId)
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        // Only a successful result fills the list; a failed one still leads to the
                        // map fragment below.
                        if (result.getIsSuccess() == 1) {
                            recyclerView.setAdapter(new EventRecyclerAdapter(EmergencyEventActivity.this, result.getEvents()));
                            Digest digest = result.getDigest();
                            if (digest != null) {
                                // The digest gives latitude and longitude as strings; they are
                                // parsed and replace the coordinates from the intent.
                                location = new LatLng(Double.parseDouble(digest.getLatitude()), Double.parseDouble(digest.getLongitude()));
                            }
                        }
                        // Added here instead of in onCreate so the fragment appears only after the
                        // location is final.
                        addMapFragment();
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {
                        addMapFragment();
                    }
                }));
    }


    /**
     * 添加显示事件位置的地图碎片
     */
    private void addMapFragment() {

        fragmentManager = getFragmentManager();
        transaction = fragmentManager.beginTransaction();
        MapEmergencyEventFragment locationFragment = new MapEmergencyEventFragment();
        transaction.add(R.id.frame_emergency_event_location, locationFragment);
        // Each call adds a new fragment to the same container.
        transaction.commit();
    }

    /**
     * 初始化车位信息
     */
    private void initSpotInfo() {
        setTitleText(getString(R.string.spot_info));
        eventId = getIntent().getStringExtra("eventid");
        // The coordinates arrive as strings, so "la" "31.2" becomes 31.2; this is the fallback
        // location if no digest arrives.
        double la = Double.parseDouble(getIntent().getStringExtra("la"));
        double lo =Double.parseDouble(getIntent().getStringExtra("lo"));
        location = new LatLng(la,lo);
    }

    /**
     * Returns the digest location after a successful load, otherwise the location from the intent.
     */
    public LatLng getLocation() {
        return location;
    }

    private void initViews() {
        recyclerView=findViewById(R.id.rv_ac_emergeny_event);
        sourceImage = (ImageView) findViewById(R.id.ima_ac_emergency_event_src);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Event items scroll sideways instead of stacking.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Required by OnGetRoutePlanResultListener; no route results are handled.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }
}
