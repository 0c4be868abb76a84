/*
 * Shows nearby events on a Baidu map, plans a route to a tapped event, and lets the user
 * photograph and upload evidence for it. onCreate restores saved state, builds the map through
 * initMap and places markers through showDigests. Avatar loads, upload results and marker creation
 * all meet in messageHandler, which runs on the main thread. A marker tap sets dest, eventId and
 * selectedIndex, then planRoute asks RoutePlanSearch for a walking or driving route, and the
 * result arrives in the onGet*RouteResult callbacks. The photo flow depends on photoPath, eventId
 * and dest surviving between the camera launch and onActivityResult, which is why
 * onSaveInstanceState and onCreate carry them.
 */
package com.zenlafen.guards.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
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
import com.zenlafen.guards.model.Digest;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.DateFormatter;
import com.zenlafen.guards.tools.DebugLog;
import com.zenlafen.guards.tools.DensityUtil;
import com.zenlafen.guards.tools.ImageUtil;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.tools.ValueListener;
import com.zenlafen.guards.ui.view.CircularImage;

import java.io.File;
import java.util.List;

import map.overlay.DrivingRouteOverlay;
import map.overlay.WalkingRouteOverlay;
import okhttp3.Call;

/**
 * Registers itself as the RoutePlanSearch listener, so route answers come back through the
 * onGet*RouteResult methods below rather than through a separate callback object.
 */
public class AroundMapListActivity extends BaseActivity implements
        OnGetRoutePlanResultListener {
    private boolean enabled = true;
    private MapView mapView = null;
    ProgressDialog progressDialog;
    BaiduMap baiduMap;
    /**
     * Null until the first run of refreshRunnable; marker taps are refused while it is still null.
     */
    LatLng myLocation = null;
    private LinearLayout siteInfoLayout, takePhotoLayout, shootVideoLayout;
    private WalkingRouteOverlay walkingOverlay;
    private DrivingRouteOverlay drivingOverlay;
    private RoutePlanSearch routePlanSearch;
    LinearLayout bottomLayout;
    /**
     * Coordinates of the tapped marker; it is the route end in planRoute, the watermark position
     * and the location passed to the event screen.
     */
    LatLng dest;
    /**
     * Index into digests of the tapped marker, taken from the marker's extra info; -1 until a
     * marker has been tapped.
     */
    int selectedIndex = -1;
    /**
     * Target file for the camera; it must stay set until onActivityResult reads it, so it is also
     * saved with the instance state.
     */
    String photoPath;
    String eventId;
    private ImageView siteInfoImage;
    List<Digest> digests;
    /**
     * One flag per digest, read from the "timeouts" extra; a true entry keeps addMarker from
     * drawing that digest.
     */
    private boolean[] duplicateFlags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values written by onSaveInstanceState, so a photo taken after the activity
        // was recreated still knows its file, event and coordinates.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            eventId = savedInstanceState.getString("eventId");
            double[] saved = savedInstanceState.getDoubleArray("dest");
            dest = saved == null ? null : new LatLng(saved[0], saved[1]);
        }
        // The map SDK has to be initialized before setContentView inflates the layout holding the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_around_map_list);
        mapView = (MapView) findViewById(R.id.map_around);
        siteInfoLayout = (LinearLayout) findViewById(R.id.ll_aroundmap_siteinfo);
        takePhotoLayout = (LinearLayout) findViewById(R.id.ll_aroundmap_takephone);
        siteInfoImage = (ImageView) findViewById(R.id.img_aroundmap_siteinfo);
        shootVideoLayout = (LinearLayout) findViewById(R.id.ll_aroundmap_shootvideo);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_aroundmap_bottom);
        siteInfoLayout.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        shootVideoLayout.setOnClickListener(this);
        findViewById(R.id.btn_location).setOnClickListener(this);
        // initMap must run before showDigests, because showDigests sets the zoom and centre on
        // baiduMap, which initMap assigns.
        initMap();
        showDigests();
    }

    /**
     * Dispatches the bottom-bar and locate-button clicks. The site-info case reads dest, which
     * only a marker tap has set.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_location:
                // GuardsAPP.coordX is used as the latitude and coordY as the longitude, the same
                // order startLocationRefresh uses.
                moveMapTo(new LatLng(Double.parseDouble(GuardsAPP.coordX), Double.parseDouble(GuardsAPP.coordY)));
                break;
            case R.id.ll_aroundmap_siteinfo:
                Intent intent = new Intent(this, EmergencyEventActivity.class);
                intent.putExtra("eventid", eventId);
                intent.putExtra("la", String.valueOf(dest.latitude));
                intent.putExtra("lo", String.valueOf(dest.longitude));
                startActivity(intent);
                break;
            case R.id.ll_aroundmap_takephone:
                Uri uri = null;
                File photoFile = null;
                try {
                    // Builds a file name from a timestamp in the picture directory; the path is
                    // kept in the field so onActivityResult can compress and upload the same file.
                    photoPath = StoragePaths.picDir + DateFormatter.fileTimestamp() + ".jpg";
                    photoFile = new File(photoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If building the path threw, photoFile is still null here.
                uri = Uri.fromFile(photoFile);
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra("orientation", 0);
                i.putExtra(MediaStore.EXTRA_OUTPUT,
                        uri);
                // Request code 1 is the value onActivityResult checks before starting the upload.
                startActivityForResult(i, 1);
                break;
            case R.id.ll_aroundmap_shootvideo:
                openActivity(VideoActivity.class);
                break;
        }
    }

    /**
     * Animates the map centre to the given point and keeps the current zoom level.
     */
    private void moveMapTo(LatLng dest) {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newLatLng(dest);
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * Frames all digests together with the user's own position, then starts loading the avatars
     * that become markers.
     */
    private void showDigests() {
        setTitleText(getString(R.string.near_event));
        // The "digests" extra is required, and so is "timeouts", because its flags are read per
        // index in addMarker.
        digests = (List<Digest>) getIntent().getSerializableExtra("digests");
        duplicateFlags = getIntent().getBooleanArrayExtra("timeouts");
        if (digests.size() > 0) {
            // The bounds start at the user's position, so the framed area always contains it.
            // Despite the names, maxX and minX track longitude and maxY and minY track latitude.
            double maxX = Double.parseDouble(GuardsAPP.coordY), minX = Double
                    .parseDouble(GuardsAPP.coordY);
            double maxY = Double.parseDouble(GuardsAPP.coordX), minY = Double
                    .parseDouble(GuardsAPP.coordX);
            // Each digest widens the bounding box. For example, with the user at latitude 30.00
            // and one event at 30.02, maxY becomes 30.02 and minY stays 30.00.
            for (int i = 0; i < digests.size(); i++) {
                double x = Double.parseDouble(digests.get(i).getLatitude());
                double y = Double.parseDouble(digests.get(i).getLongitude());
                if (y > maxX) {
                    maxX = y;
                }
                if (y < minX) {
                    minX = y;
                }
                if (x > maxY) {
                    maxY = x;
                }
                if (x < minY) {
                    minY = x;
                }
                // Avatar loading reports back through a ValueListener with the digest index. It
                // posts a message instead of adding the marker directly, so the marker is built on
                // the thread that created messageHandler.
                ImageUtil.loadAvatar(this, digests.get(i).getUserName(), i, new ValueListener() {
                    @Override
                    public void notify(String path, int pos) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("path", path);
                        bundle.putInt("i", pos);
                        message.setData(bundle);
                        message.what = msgLoadPhoto;
                        messageHandler.sendMessage(message);
                    }
                });
            }
            // The zoom comes from the diagonal of the bounding box, measured from its north-east
            // corner to its south-west corner.
            baiduMap.setMapStatus(MapStatusUpdateFactory
                    .newMapStatus(new MapStatus.Builder().zoom(
                            computeZoom(maxY, maxX,
                                    minY, minX)).build()));
            // Centres on the middle of the box, e.g. latitudes 30.00 and 30.02 give 30.01.
            moveMapTo(new LatLng((maxY + minY) / 2, (maxX + minX) / 2));
        }
    }

    /**
     * Picks a zoom from the distance in metres between two points. It uses the first bucket larger
     * than that distance and sets the zoom to 22 minus the bucket index. For example, 800 m first
     * falls under 1000 at index 5, which gives zoom 17. A distance of 20000 m or more matches no
     * bucket and keeps the default of 13.
     */
    private int computeZoom(double y1, double x1, double y2, double x2) {
        int zoom = 13;
        int[] distances = new int[]{20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000};
        double distance = DistanceUtil.getDistance(new LatLng(y1, x1), new LatLng(y2, x2));
        for (int i = 0; i < distances.length; i++) {
            // The comparison is strict, so a distance equal to a bucket value, such as exactly 500
            // m, moves on to the next bucket.
            if (distances[i] - distance > 0) {
                zoom = (19 - i) + 3;
                break;
            }
        }
        return zoom;
    }

    /**
     * Sets the start zoom, creates the two route overlays, starts the periodic location update and
     * wires the map and marker click listeners.
     */
    private void initMap() {
        // 获取地图控件引用
        baiduMap = mapView.getMap();
        // 开启定位
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapStatus(MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().zoom(16).build()));
        // Both overlays share the same map; each route callback clears both, so only the newest
        // route is shown.
        walkingOverlay = new WalkingRouteOverlay(baiduMap);
        drivingOverlay = new DrivingRouteOverlay(baiduMap);
        mapView.showZoomControls(false);
        // Starts refreshing myLocation, which the marker listener below needs before it will plan
        // a route.
        startLocationRefresh();
        BaiduMap.OnMapClickListener clickListener = new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideBottomBar();
            }

            // Returning true consumes POI taps, so tapping a map POI does nothing in this
            // activity.
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return true;
            }
        };
        BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Until the first location refresh has run there is no route start, so the tap
                // only shows an error toast and returns false.
                if (myLocation == null) {
                    Toast.makeText(AroundMapListActivity.this, R.string.aroundlist_position_error, Toast.LENGTH_SHORT).show();
                } else {
                    // The "i" value was stored by addMarker and matches the marker's index in
                    // digests.
                    selectedIndex = marker.getExtraInfo().getInt("i");
                    dest = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                    eventId = digests.get(selectedIndex).getEventId();
                    double distance = DistanceUtil.getDistance(myLocation, dest);
                    // Targets more than 3000 m away get a driving route, closer ones a walking
                    // route; for example 4200 m asks for driving and 1500 m for walking.
                    planRoute(myLocation, distance > 3000);
                    showBottomBar();
                    return true;
                }
                return false;
            }
        };
// 设置地图 Marker 覆盖物点击事件监听者
        baiduMap.setOnMarkerClickListener(markerClickListener);
        baiduMap.setOnMapClickListener(clickListener);
    }

    /***
     * 显示地图下方操作条
     */
    final void showBottomBar() {
        // The guard keeps the bar from replaying its slide-in on every marker tap while it is
        // already shown.
        if (bottomLayout.getVisibility() != View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            // The bar becomes visible first and then slides up from 120 dp below its resting place
            // to offset 0 over 250 ms.
            ObjectAnimator movein = ObjectAnimator.ofFloat(bottomLayout,
                    "translationY", DensityUtil.dpToPx(this, 120), 0);
            animatorSet.playTogether(movein);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.setDuration(250);
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
            animatorSet.start();
        }
    }

    /***
     * 隐藏地图下方操作条
     */
    final void hideBottomBar() {
        // Runs on every map tap, whether or not the bar is showing, and slides the bar down by its
        // own height.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator moveout = ObjectAnimator.ofFloat(bottomLayout,
                "translationY", 0, bottomLayout.getHeight());
        animatorSet.playTogether(moveout);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(250);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The bar is hidden only after the slide ends, so the animation stays visible
                // until then; showBottomBar checks this visibility on its next call.
                bottomLayout.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    /**
     * Called by RoutePlanSearch after a walking search. On a null result or any error code it
     * shows a toast and leaves the current route in place.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.showShortToast(this, R.string.cant_w);
            return;
        }
        // Only the first suggested route line is drawn.
        WalkingRouteLine walkingRouteLine = result.getRouteLines().get(0);
        // Clearing both overlays removes any earlier driving or walking route before the new one
        // is added and the map zooms to fit it.
        drivingOverlay.clear();
        walkingOverlay.clear();
        walkingOverlay.addRoute(walkingRouteLine);
        walkingOverlay.addToMap();
        walkingOverlay.zoomToSpan();
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    /**
     * The driving counterpart of the walking callback, with the same rules: on an error it shows a
     * toast, otherwise it draws only the first route line, in place of any earlier route.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.showShortToast(this, R.string.cant_d);
            return;
        }
        DrivingRouteLine drivingRouteLine = result.getRouteLines().get(0);
        walkingOverlay.clear();
        drivingOverlay.clear();
        drivingOverlay.addRoute(drivingRouteLine);
        drivingOverlay.addToMap();
        drivingOverlay.zoomToSpan();
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * Plans from loc to the field dest, so dest must be set before this call, as the marker
     * listener does.
     */
    private void planRoute(LatLng loc, boolean drive) {
        // The search object is created once and reused; later calls only issue new requests, and
        // onDestroy releases it.
        if (routePlanSearch == null) {
            routePlanSearch = RoutePlanSearch.newInstance();
            routePlanSearch.setOnGetRoutePlanResultListener(this);
        }
        PlanNode startPoint = PlanNode.withLocation(loc);
        PlanNode endPoint = PlanNode.withLocation(dest);
        if (drive) {
            routePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(startPoint).to(endPoint));
        } else {
            routePlanSearch.walkingSearch((new WalkingRoutePlanOption()).from(startPoint)
                    .to(endPoint));
        }
    }

    /**
     * Stops the location refresh loop and releases the map and route search along with the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (baiduMap != null) {
            baiduMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Removing the pending runnable ends the self-reposting loop started by
        // startLocationRefresh.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
    }

    /**
     * Keeps the state the photo upload needs. dest is split into a two-element array of latitude
     * and longitude because LatLng is written here as plain doubles.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putString("eventId", eventId);
        if (dest != null) {
            outState.putDoubleArray("dest", new double[]{dest.latitude, dest.longitude});
        }
    }

    /**
     * These are constant variables with initializers, which lets messageHandler use them as case
     * labels.
     */
    private final int msgSendSuccess = 1;
    private final int msgSendError = 2;
    private final int msgLoadPhoto = 3;

    /**
     * Handles only the camera result launched with request code 1. Compressing, watermarking and
     * uploading run on a new thread, and every outcome is reported back through messageHandler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // This dialog stays up until messageHandler gets a send success or send error message.
            progressDialog = ProgressDialog.show(this, "",
                    "uploading。。。");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Compresses the photo in place, then stamps it with the current time and the
                    // tapped marker's coordinates.
                    ImageUtil.compressImage(photoPath, photoPath);
                    ImageUtil.addWatermark(photoPath,
                            AroundMapListActivity.this,
                            "时间：" + DateFormatter.now() + "\n" + "坐标:" + dest.latitude + ", " + dest.longitude);
                    // A missing file after processing skips the upload and reports a send error.
                    final File image = new File(photoPath);
                    if (!image.exists()) {
                        messageHandler.sendEmptyMessage(msgSendError);
                    } else {
                        VideoListTable.addVideo(AroundMapListActivity.this, photoPath, GuardsAPP.getUserName(AroundMapListActivity.this),
                                4, 1);
                        // The multipart upload sends the tapped event's id and the user's current
                        // coordinates and address, not the marker's position.
                        HttpRequests
                                .postRequest("http://upload.example/guards/api/upload")
                                .addParams("eventId", eventId)
                                .addFile("file", System.currentTimeMillis() + ".jpg", image)
                                .addParams("userName", GuardsAPP.getUserName(AroundMapListActivity.this))
                                .addParams("x", GuardsAPP.coordX)
                                .addParams("y", GuardsAPP.coordY)
                                .addParams("address", GuardsAPP.address)
                                .addParams("eventType", "10")
                                .addParams(
                                        "time",
                                        ""
                                                + System.currentTimeMillis()).build()
                                .execute(new ApiCallbacks()
                                        .resultCallback(new ResultListener() {

                                            @Override
                                            public void onResult(Result result) {
                                                // A null result sends no message, so the progress
                                                // dialog is not dismissed in that case.
                                                if (result != null) {
                                                    try {
                                                        if (result
                                                                .getIsSuccess() == 1) {
                                                            // 提示成功
                                                            Message message = new Message();
                                                            message.what = msgSendSuccess;
                                                            messageHandler
                                                                    .sendMessage(message);
                                                        } else {
                                                            Message message = new Message();
                                                            message.what = msgSendError;
                                                            messageHandler
                                                                    .sendMessage(message);
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }

                                            // Network or request failures end in the same
                                            // send-error message as a rejected upload.
                                            @Override
                                            public void onRequestError(final Call call, final Exception e) {
                                                Message message = new Message();
                                                message.what = msgSendError;
                                                messageHandler
                                                        .sendMessage(message);
                                            }
                                        }));
                    }
                }
            }).start();
        }
    }

    /**
     * Handler bound to the thread that builds the activity. It lets the upload thread and the
     * avatar callbacks touch the dialog and the map from that thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgSendSuccess:
                    // Both send outcomes dismiss the dialog opened in onActivityResult.
                    progressDialog.dismiss();
                    Toast.makeText(AroundMapListActivity.this, R.string.aroundmap_pic_send_success, Toast.LENGTH_SHORT).show();
                    break;
                case msgSendError:
                    progressDialog.dismiss();
                    Toast.makeText(AroundMapListActivity.this, R.string.aroundmap_send_error, Toast.LENGTH_SHORT).show();
                    break;
                // Avatar paths arrive here together with the digest index and become markers.
                case msgLoadPhoto:
                    Bundle bundle = msg.getData();
                    addMarker(bundle.getString("path"), bundle.getInt("i"));
                    break;
            }
        }
    };

    /**
     * Builds a map marker for digest pos from a layout holding its avatar bitmap. It adds nothing
     * if that digest is flagged in duplicateFlags or its isEnd value is 1.
     */
    private void addMarker(String path, int pos) {
        if (duplicateFlags[pos]) {
            return;
        }
        if (digests.get(pos).getIsEnd() == 1) {
            return;
        }
        LatLng ll = new LatLng(Double.parseDouble(digests.get(pos).getLatitude()),
                Double.parseDouble(digests.get(pos).getLongitude()));
        // The layout is inflated without a parent and turned into a bitmap, because a marker icon
        // is a bitmap and not a live view.
        View view = View.inflate(this, R.layout.tip_around, null);
        CircularImage avatar = ((CircularImage) view.findViewById(R.id.cir_avatar));
        avatar.setImageBitmap(BitmapFactory.decodeFile(path));
        BitmapDescriptor marker = BitmapDescriptorFactory
                .fromBitmap(ImageUtil.viewToBitmap(view));
        Bundle extraInfo = new Bundle();
        // Stores the digest index so the marker click listener can find the digest again.
        extraInfo.putInt("i", pos);
        OverlayOptions option = new MarkerOptions()
                .position(ll)
                .extraInfo(extraInfo)
                .icon(marker);
        baiduMap.addOverlay(option);
    }

    /**
     * Created in startLocationRefresh; onDestroy removes the runnable and sets this back to null.
     */
    Handler refreshHandler;
    Runnable refreshRunnable;

    /**
     * Reads the app's current coordinates into myLocation and the map's my-location layer, right
     * away and then every 10 seconds.
     */
    private void startLocationRefresh() {
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                DebugLog.logPair("AroundMapListActivity", "refreshLocation");
                // The first run is what makes myLocation non-null, which marker taps require.
                myLocation = new LatLng(Double.parseDouble(GuardsAPP.coordX), Double.parseDouble(GuardsAPP.coordY));
                MyLocationData locationData = new MyLocationData.Builder().direction(100)
                        .latitude(myLocation.latitude)
                        .longitude(myLocation.longitude).build();
                baiduMap.setMyLocationData(locationData);
                // Each run schedules the next one 10000 ms later, so the loop continues until
                // onDestroy removes the callback.
                refreshHandler.postDelayed(refreshRunnable, 10000L);
            }
        };
        // The first run is posted, not called directly, so it runs on a later pass of the main
        // looper, after initMap returns.
        refreshHandler = new Handler();
        refreshHandler.post(refreshRunnable);
    }
}
