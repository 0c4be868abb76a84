/*
 * Shows a map around another user's help request and lets this user respond to it. The target
 * coordinates, event id and requester name come from intent extras. The device's own position is
 * read from GuardsAPP every 10 seconds and shown as the location layer. A route from that position
 * to the target is planned: driving when farther than 3000 m, walking otherwise. The requester's
 * avatar is drawn as a marker at the target. A photo taken here is compressed, watermarked,
 * recorded locally and uploaded on a background thread, with all outcomes reported back through
 * messageHandler.
 */
package com.zenlafen.guards.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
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
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.db.VideoListTable;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.DateFormatter;
import com.zenlafen.guards.tools.DebugLog;
import com.zenlafen.guards.tools.ImageUtil;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.tools.ValueListener;
import com.zenlafen.guards.ui.view.CircularImage;

import map.overlay.DrivingRouteOverlay;
import map.overlay.WalkingRouteOverlay;

import okhttp3.Call;

import java.io.File;

/**
 * 附近求助地图
 */
public class AroundMapActivity extends BaseActivity implements OnGetRoutePlanResultListener {
    private MapView mapView = null;
    private LinearLayout siteInfoLayout;
    private LinearLayout takePhotoLayout;
    private LinearLayout shootVideoLayout;
    private ImageView siteInfoImage;
    BaiduMap baiduMap;
    ProgressDialog uploadDialog;
    LatLng targetLatLng;
    String eventId;
    Handler refreshHandler;
    Runnable refreshTask;

    private WalkingRouteOverlay walkingOverlay;
    private DrivingRouteOverlay drivingOverlay;
    private RoutePlanSearch routePlanSearch;
    private String userName = null;
    /**
     * Message codes for messageHandler: upload succeeded, upload failed, and avatar ready for the
     * marker.
     */
    private final int statusOk = 1;
    private final int statusFail = 2;
    private final int showTipCode = 3;

    /**
     * Target file of the camera capture. It is saved in onSaveInstanceState and restored in
     * onCreate, so the path survives if this activity is recreated while the camera app is in
     * front.
     */
    String photoPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        // Runs before setContentView, which inflates the layout holding the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_around_map);
        mapView = (MapView) findViewById(R.id.map_around);
        siteInfoLayout = (LinearLayout) findViewById(R.id.ll_aroundmap_siteinfo);
        takePhotoLayout = (LinearLayout) findViewById(R.id.ll_aroundmap_takephone);
        siteInfoImage = (ImageView) findViewById(R.id.img_aroundmap_siteinfo);
        shootVideoLayout = (LinearLayout) findViewById(R.id.ll_aroundmap_shootvideo);
        siteInfoLayout.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        shootVideoLayout.setOnClickListener(this);
        findViewById(R.id.btn_location).setOnClickListener(this);
        // readExtras must run before initMap, because the route search and avatar marker use
        // targetLatLng and userName.
        readExtras();
        initMap();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_location:
                // coordX is read as latitude and coordY as longitude, as everywhere in this class.
                // Both must hold parseable numbers or parseDouble throws.
                LatLng location = new LatLng(Double.parseDouble(GuardsAPP.coordX), Double.parseDouble(GuardsAPP.coordY));
                moveCamera(location);
                break;
            case R.id.ll_aroundmap_siteinfo:
                // Passes the event id and the target coordinates on as strings, in the same la/lo
                // form this activity received them.
                Intent intent = new Intent(this, EmergencyEventActivity.class);
                intent.putExtra("eventid", eventId);
                intent.putExtra("la", String.valueOf(targetLatLng.latitude));
                intent.putExtra("lo", String.valueOf(targetLatLng.longitude));
                startActivity(intent);
                AnalyticsAgent.onEvent(AroundMapActivity.this,"nearhelp_msg");
                break;
            case R.id.ll_aroundmap_takephone:
                Uri uri = null;
                File photoFile = null;
                try {
                    // Stored in the field rather than a local so onActivityResult can compress and
                    // upload the same file.
                    photoPath = StoragePaths.picDir + DateFormatter.fileTimestamp()
                            + ".jpg";
                    photoFile = new File(photoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uri = Uri.fromFile(photoFile);
                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent2.putExtra("orientation", 0);
                // With EXTRA_OUTPUT the camera writes the full image to photoPath. Request code 1
                // is the value onActivityResult checks for.
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent2, 1);
                AnalyticsAgent.onEvent(AroundMapActivity.this,"nearhelp_takephone");
                break;
            case R.id.ll_aroundmap_shootvideo:
                openActivity(VideoActivity.class);
                AnalyticsAgent.onEvent(AroundMapActivity.this,"nearhelp_video");
                break;
        }
    }

    /**
     * 移动镜头
     */
    private void moveCamera(LatLng latLng) {
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(msu);
    }

    private void readExtras() {
        setTitleText(getString(R.string.aroundmap_seek_help));
        // The la and lo extras are required numeric strings; a missing or malformed one throws
        // here and aborts onCreate.
        double  lat =  Double.parseDouble(getIntent().getStringExtra("la"));
        double  lon = Double.parseDouble(getIntent().getStringExtra("lo"));
        targetLatLng = new LatLng(lat, lon);
        eventId = getIntent().getStringExtra("eventid");
        userName = getIntent().getStringExtra("username");
    }


    private void initMap() {
        baiduMap = mapView.getMap();
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        //设置地图放缩
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));
        //隐藏放缩控件
        mapView.showZoomControls(false);
        walkingOverlay = new WalkingRouteOverlay(baiduMap);
        drivingOverlay = new DrivingRouteOverlay(baiduMap);

        // Starts the repeating location update, then asks for a route from the current coordinates
        // to the target.
        startLocationRefresh();

        searchRoute();
        // The avatar path is forwarded as a showTipCode message, so the marker is built by
        // messageHandler on the main thread, whichever thread calls notify.
        ImageUtil.loadImage(this, userName, 0, new ValueListener() {
            @Override
            public void notify(String path ,int index) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("path", path);
                message.setData(bundle);
                message.what = showTipCode;
                messageHandler.sendMessage(message);
            }
        });
    }

    private void startLocationRefresh() {
        refreshTask = new Runnable() {
            @Override
            public void run() {
                DebugLog.logPair("AroundMapActivity", "refreshLocation");
                // Reads the shared coordinates fresh on every run, so each tick shows the latest
                // position GuardsAPP holds.
                String currLatitudeStr = GuardsAPP.coordX;
                String currLongtitudeStr = GuardsAPP.coordY;
                Double currLatitude = Double.parseDouble(currLatitudeStr);
                Double currLongtitude = Double.parseDouble(currLongtitudeStr);
                MyLocationData.Builder builder = null;
                LatLng currLatLng = new LatLng(currLatitude, currLongtitude);
                builder = new MyLocationData.Builder()
                        .direction(100)
                        .latitude(currLatLng.latitude)
                        .longitude(currLatLng.longitude);
                //地图绑定data
                baiduMap.setMyLocationData(builder.build());
                // Reschedules itself every 10000 ms. The loop stops only when onDestroy removes
                // refreshTask from the handler.
                refreshHandler.postDelayed(refreshTask, 10000);
            }
        };
        refreshHandler = new Handler();
        // The handler must exist before this first post; the runnable reads both fields on each
        // run to repost itself.
        refreshHandler.post(refreshTask);
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // A null result or any error code shows a toast and leaves the map unchanged.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.showShortToast(this, R.string.cant_w);
            return;
        }

        // Only the first route line is drawn. Removing the previous overlay first keeps repeated
        // results from stacking, and zoomToSpan fits the view to the route.
        final WalkingRouteLine walkingRouteLine = walkingRouteResult.getRouteLines().get(0);
        walkingOverlay.removeFromMap();
        walkingOverlay.setData(walkingRouteLine);
        walkingOverlay.addToMap();
        walkingOverlay.zoomToSpan();
    }


    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // Mirrors the walking handler: errors only toast, otherwise the first driving line
        // replaces any earlier overlay.
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.showShortToast(this, R.string.cant_d);
            return;
        }

        final DrivingRouteLine drivingRouteLine = drivingRouteResult.getRouteLines().get(0);
        drivingOverlay.removeFromMap();
        drivingOverlay.setData(drivingRouteLine);
        drivingOverlay.addToMap();
        drivingOverlay.zoomToSpan();
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
    }

    private void searchRoute() {

        LatLng startLatLng = new LatLng(Double.parseDouble(GuardsAPP.coordX), Double.parseDouble(GuardsAPP.coordY));
        // Straight-line distance in metres picks the mode. For example, 2500 m gives a walking
        // search and 4200 m a driving search; exactly 3000 m still walks.
        double distance = DistanceUtil.getDistance(startLatLng, targetLatLng);

        // The search object is created and bound to this activity once, then reused for later
        // searches.
        if (routePlanSearch == null) {
            routePlanSearch = RoutePlanSearch.newInstance();
            routePlanSearch.setOnGetRoutePlanResultListener(this);
        }
        PlanNode startPlanNode = PlanNode.withLocation(startLatLng);
        PlanNode endPlanNode = PlanNode.withLocation(targetLatLng);

        if (distance > 3000) {
            routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(startPlanNode).to(endPlanNode));
        } else {
            routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(startPlanNode).to(endPlanNode));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears overlays, releases the MapView, stops the location loop and destroys the route
        // search. refreshHandler is nulled only after its callbacks are removed.
        if (baiduMap != null) {
            baiduMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler = null;
        }
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the pending capture path so it can be restored in onCreate.
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a capture started with request code 1 and confirmed with RESULT_OK starts the
        // upload.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                //上传到服务器
                uploadDialog = ProgressDialog.show(AroundMapActivity.this, "", "uploading。。。");
                // Compression, watermarking and the upload request run off the main thread;
                // results return through messageHandler, which dismisses uploadDialog.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Compresses in place, overwriting the captured file. It then stamps the
                        // current time and the event's target coordinates, not the device's, onto
                        // the image.
                        ImageUtil.compressImage(photoPath, photoPath);
                        //加水印
                        ImageUtil.addWatermark(photoPath, AroundMapActivity.this,
                                "时间："+DateFormatter.now() +"\n" + "坐标:"
                                        + targetLatLng.latitude + ", "
                                        + targetLatLng.longitude);
                        final File file = new File(photoPath);
                        boolean isExists = file.exists();
                        // If the file isn't there after processing, failure is reported and
                        // nothing is recorded or sent.
                        if (!isExists) {
                            messageHandler.sendEmptyMessage(statusFail);
                            return;
                        }

                        // The local record is written before the upload starts, so it exists
                        // whether or not the upload succeeds.
                        VideoListTable.addVideo(AroundMapActivity.this, photoPath, GuardsAPP.getUserName(AroundMapActivity.this), 4, 1);

                        String url = "http://upload.example/guards/api/upload";
                        // Multipart request carrying the event id, the photo under a
                        // millisecond-timestamp file name, the user name, the device's current
                        // coordinates and address, event type 10 and the send time.
                        HttpRequests.postRequest(url)
                                .addParams("eventId", eventId)
                                .addFile("file", System.currentTimeMillis() + ".jpg",
                                        file)
                                .addParams("userName",
                                        GuardsAPP.getUserName(AroundMapActivity.this))
                                .addParams("x", GuardsAPP.coordX)
                                .addParams("y", GuardsAPP.coordY)
                                .addParams("address", GuardsAPP.address)
                                .addParams("eventType", "10")
                                .addParams("time", System.currentTimeMillis() + "")
                                .build()
                                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                                    @Override
                                    public void onResult(Result result) {
                                        if (result != null) {
                                            try {
                                                // An isSuccess of 1 reports success; any other value
                                                // on a non-null result reports failure.
                                                if (result.getIsSuccess() == 1) {
                                                    Message message = new Message();
                                                    message.what = statusOk;
                                                    messageHandler.sendMessage(message);
                                                } else {
                                                    Message message = new Message();
                                                    message.what = statusFail;
                                                    messageHandler.sendMessage(message);
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    }

                                    @Override
                                    public void onRequestError(Call call, Exception e) {
                                        // Network or request errors are reported as a failed
                                        // upload, which also closes the progress dialog.
                                        Message message = new Message();
                                        message.what = statusFail;
                                        messageHandler.sendMessage(message);
                                    }
                                }));

                    }
                }).start();

            }
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so it runs there. Both
     * the upload thread and the avatar callback post to it before touching views.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case statusOk:
                    // statusOk and statusFail are sent only from the upload path, after
                    // onActivityResult has shown uploadDialog.
                    uploadDialog.dismiss();

                    Toast.makeText(AroundMapActivity.this, R.string.aroundmap_pic_send_success, Toast.LENGTH_SHORT).show();
                    break;
                case statusFail:
                    uploadDialog.dismiss();
                    Toast.makeText(AroundMapActivity.this, R.string.aroundmap_send_error, Toast.LENGTH_SHORT).show();
                    break;
                case showTipCode:
                    Bundle bundle = msg.getData();
                    String path = bundle.getString("path");
                    showPhotoMarker(path);
                    break;
            }
        }
    };

    /**
     * Centres the map on the target, then renders the tip_around layout with the decoded avatar
     * into a bitmap and places it as a marker at the target. Each call adds one more overlay.
     */
    final void showPhotoMarker(String path) {
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(targetLatLng);
        baiduMap.animateMapStatus(msu);
        View poiTip =
                View.inflate(AroundMapActivity.this,
                        R.layout.tip_around, null);

        CircularImage image = (CircularImage) poiTip.findViewById(R.id.cir_avatar);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(ImageUtil.viewToBitmap(poiTip));
        OverlayOptions options = new MarkerOptions().position(targetLatLng).icon(bitmapDescriptor);
        baiduMap.addOverlay(options);
    }
 }
