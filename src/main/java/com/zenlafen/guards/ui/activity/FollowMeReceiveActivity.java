/*
 * Shows another user's movement on a Baidu map, either as a replayed recorded track or as a live
 * follow. onCreate sets up the map, and initFollow reads the intent and asks the server for follow
 * info. FollowMeReceiveActivity$6 then either ends the follow and fetches the whole track, or
 * preloads recent history. FollowMeReceiveActivity$7 passes that history to drawTrack, which in
 * live mode calls startFollowing to begin a 2-second polling loop whose entity replies reach
 * onLocationUpdate. The handler field is shared state: once stopPolling or onDestroy sets it to
 * null, live updates stop. On leaving, prepareResult returns the last point and whether the follow
 * ended.
 */
package com.zenlafen.guards.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnTrackListener;
import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.tools.DistanceChecker;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.model.EntitiesModel;
import com.zenlafen.guards.model.Follow;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;
import com.zenlafen.guards.ui.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class FollowMeReceiveActivity extends BaseActivity {
    private String TAG = "FollowMeReceiveActivity";
    /**
     * Identifies the follow session; it comes from the followid extra and is sent with every
     * addfollow, stopfollow and getfollow request.
     */
    private String followId = "";

    /**
     * Runs the polling loop; stopPolling and onDestroy set it to null, and onLocationUpdate takes
     * null as the signal to ignore further positions.
     */
    Handler handler;
    private BitmapDescriptor avatarIcon;
    private BitmapDescriptor startIcon;
    private BitmapDescriptor endIcon;
    private MapStatusUpdate mapStatusUpdate;
    private OverlayOptions avatarMarkerOptions;

    // 查询的起始时间
    int startTime;
    /**
     * Created in startFollowing and passed by each polling tick to queryEntityList; its callback
     * feeds onLocationUpdate.
     */
    OnEntityListener entityListener;

    String entityName = "";
    /**
     * Followed user's name from the intent, used as the entity in both trace queries and to load
     * the marker avatar.
     */
    String username;
    int activeTime = 0;
    // 分页大小
    int pageSize = 1000;
    // 分页索引
    int pageIndex = 1;
    LBSTraceClient traceClient = null;
    BaiduMap baiduMap = null;
    private MapView mapView = null;
    private PolylineOptions routeOptions = null;
    /**
     * Track in display order, filled by drawTrack and onLocationUpdate, read by the locate button
     * and prepareResult, and cleared when handleFollow switches to history mode.
     */
    List<LatLng> trackPoints = new ArrayList<>();
    /**
     * Set by schedulePolling and kept so that the same instance can be removed from handler.
     */
    Runnable locationTask;

    // 是否是历史轨迹模式
    boolean historyMode = false;
    // 跟随中是否已查询过历史轨迹
    boolean historyQueried = false;
    // 跟随是否结束
    boolean followEnded = false;
    // 是否第一次要转到定位点
    private boolean firstFix = true;
    //上一个定位点，初始化为null
    private LatLng lastLocation = null;
    // 当前头像标记
    private Marker currentMarker = null;
    // 轮询计数，超过20时上传位置
    int refreshCount = 20;

    private Button locateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before setContentView inflates the layout that holds the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_folow_me_receive);

        mapView = (MapView) findViewById(R.id.map_receive);
        baiduMap = mapView.getMap();
        locateButton = (Button) findViewById(R.id.btn_follow_me_location);
        locateButton.setOnClickListener(new FollowMeReceiveActivity$1(this));
        mapView.showZoomControls(false);
        // 限制范围
        baiduMap.setMaxAndMinZoomLevel(18, 3);
        initFollow();
        // handler must exist before schedulePolling runs, and that only happens through callbacks
        // of the request initFollow starts.
        handler = new Handler();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_ac_view_back:
                // The back view goes through prepareResult, just as onBackPressed does, so the
                // result is set before finishing.
                prepareResult();
                finish();
                break;
            default:
                break;
        }
    }

    private void initFollow() {
        setTitleText(getString(R.string.followme_accompany));

        traceClient = new LBSTraceClient(this);

        startIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_startlatlng);
        endIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_endlatlng);

        username = getIntent().getStringExtra("username");
        // Decides whether a recorded track is replayed or a live follow starts once the history is
        // drawn.
        historyMode = getIntent().getBooleanExtra("ishistorytrack", false);

        followId = getIntent().getStringExtra("followid");

        // Everything after this is driven by the getfollow reply in FollowMeReceiveActivity$6.
        requestFollowInfo();
    }

    private void startFollowing() {
        // 开始时间在当前时间一个小时之前
        startTime = (int) (System.currentTimeMillis() / 1000 - 60 * 60);
        // The listener must exist before polling starts, because every tick passes it to
        // queryEntityList.
        entityListener = new FollowMeReceiveActivity$2(this);
        requestFollow();
        //开始定时请求设置最新坐标
        schedulePolling();

    }

    private void requestFollow() {
        HttpRequests.postRequest("http://api.example/guards/api/addfollow").addParams("userName", GuardsAPP.getUserName(this)).addParams("followId", followId).build().execute(new ApiCallbacks().resultCallback(new FollowMeReceiveActivity$3(this)));
    }

    private void requestStopFollow() {
        HttpRequests.postRequest("http://api.example/guards/api/stopfollow").addParams("userName", GuardsAPP.getUserName(this)).addParams("followId", followId).build().execute(new ApiCallbacks().resultCallback(new FollowMeReceiveActivity$4(this)));
    }

    /**
     * Sends the stored device coordinates and then re-requests follow info; this is how an ongoing
     * live follow learns that the server has ended it.
     */
    final void uploadLocation() {
        HttpRequests.getRequest("http://api.example/guards/api/setlocation").addParams("userName", GuardsAPP.getUserName(this)).addParams("x", GuardsAPP.coordX).addParams("y", GuardsAPP.coordY).build().execute(new FollowMeReceiveActivity$5(this));
        requestFollowInfo();
    }

    private void requestFollowInfo() {
        HttpRequests.postRequest("http://api.example/guards/api/getfollow").addParams("userName", GuardsAPP.getUserName(this)).addParams("followId", followId).build().execute(new ApiCallbacks().resultCallback(new FollowMeReceiveActivity$6(this)));

    }

    /**
     * Removing the task and nulling handler both stop the loop and make onLocationUpdate drop late
     * entity replies; the null check makes a second call do nothing.
     */
    final void stopPolling() {
        if (handler != null) {
            handler.removeCallbacks(locationTask);
            handler = null;

        }
    }

    /**
     * Reached only when the server reports the follow ended. In live mode it switches to history
     * mode, so drawTrack will not restart following and onDestroy will not send stopfollow. It
     * resets historyQueried so that the end marker is drawn, and clears the live points before
     * fetching the whole track.
     */
    void handleFollow(Follow follow) {
        if (historyMode) {
            queryTrackForFollow(follow);
        } else {

            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage(R.string.is_save);
            confirmDialog.show();
            historyMode = true;
            historyQueried = false;
            trackPoints.clear();
            queryTrackForFollow(follow);
        }
    }

    private void queryTrackForFollow(Follow follow) {
        // 在跟随开始前和结束后各多取一分钟的定位点
        int startTime = (int)(Long.parseLong(follow.getStartTime())/1000-60);
        int endTime;
        if(follow.getEndTime() != null){
            endTime = (int)(Long.parseLong(follow.getEndTime())/1000+60);
        } else {
            endTime = startTime+60*60;
        }
        queryHistoryTrack(startTime, endTime);
    }


    /**
     * Centres the map on the GuardsAPP coordinates, with coordX as latitude, at zoom 16 while the
     * query runs; the answer arrives in FollowMeReceiveActivity$7.
     */
    void queryHistoryTrack(int startTime, int endTime) {
        LatLng center = new LatLng(Double.parseDouble(GuardsAPP.coordX), Double.parseDouble(GuardsAPP.coordY));
        MapStatus mMapStatus = new MapStatus.Builder().target(center).zoom(16f).build();
        mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);

        OnTrackListener trackListener = new FollowMeReceiveActivity$7(this);

        // Both times are in seconds, matching the divisions by 1000 in the callers.
        traceClient.queryProcessedHistoryTrack(118668L, username, 0, 1, startTime, endTime, pageSize, pageIndex, trackListener);
    }

    /**
     * Draws a fetched track and, in live mode, starts following afterwards whether or not any
     * points came back.
     */
    protected void drawTrack(ArrayList<EntitiesModel.Point> points) {
        if (points == null || points.size() <= 0) {
            if(!historyMode){
                startFollowing();
            }
            // The too-short toast shows only when fetching a finished follow (historyQueried
            // false); after the live preload an empty result draws nothing.
            if(!historyQueried){
                ToastUtil.showShortToast(this, getString(R.string.follow_time_to_short));
                return;
            }
        }else{
            // Each location array is [longitude, latitude]; the first point seeds the bounding box
            // that the loop then widens.
            double right = points.get(0).getLoaction()[0];
            double left = points.get(0).getLoaction()[0];
            double top = points.get(0).getLoaction()[1];
            double bottom = points.get(0).getLoaction()[1];
            // Walking from the end appends the points in reverse of the received order, so
            // trackPoints' first entry, which gets the start icon, is the last element of points.
            for (int m = points.size() - 1; m >= 0; m--) {
                double lag = points.get(m).getLoaction()[1];//获取纬度
                double lng = points.get(m).getLoaction()[0];//获取经度
                if (lng > right) right = lng;
                if (lng < left) left = lng;
                if (lag > top) top = lag;
                if (lag < bottom) bottom = lag;
                LatLng temp = new LatLng(lag, lng);//转换格式
                trackPoints.add(temp);
            }

            routeOptions = new PolylineOptions().width(10).color(Color.BLUE).points(trackPoints);
            if (routeOptions != null) {
                baiduMap.addOverlay(routeOptions);
            }

            baiduMap.addOverlay(new MarkerOptions().position(trackPoints.get(0)).icon(startIcon).zIndex(9).draggable(true));
            //非跟踪状态则显示终点
            if(!historyQueried){
                baiduMap.addOverlay(new MarkerOptions().position(trackPoints.get(trackPoints.size() - 1)).icon(this.endIcon).zIndex(9).draggable(true));
            }
            LatLng center = new LatLng((top + bottom) / 2, (left + right) / 2);//求取中心点
            // The box centre becomes the target, and calcZoom gets the top-right and bottom-left
            // corners, so the zoom follows the box diagonal.
            MapStatus mMapStatus = new MapStatus.Builder().target(center).zoom(calcZoom(top, right, bottom, left)).build();
            //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            baiduMap.setMapStatus(mapStatusUpdate);
            // Following starts after the preloaded path is in trackPoints, so live points extend
            // it.
            if(!historyMode){
                startFollowing();
            }
        }
    }

    /**
     * 根据距离计算缩放级别
     *
     * @param Lat_a 纬度A
     * @param Lng_a 经度A
     * @param Lat_b 纬度B
     * @param Lng_b 经度B
     * @return int 缩放级别
     */
    private int calcZoom(double Lat_a, double Lng_a, double Lat_b, double Lng_b) {
        int zoom = 17;
        int[] zoomLevel = new int[]{50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000};
        int count = zoomLevel.length;
        double distance = DistanceUtil.getDistance(new LatLng(Lat_a, Lng_a), new LatLng(Lat_b, Lng_b));

        // Takes the first threshold above the distance and returns 21 minus its index: 150 m
        // passes 50 and 100 but not 200 (i = 2), which gives 19; at 20000 m or more no threshold
        // matches and the initial 17 is returned.
        for (int i = 0; i < count; i++) {
            double differ = zoomLevel[i] - distance;
            if (differ > 0) {
                zoom = 18 - i + 3;
                break;
            }
        }
        return zoom;
    }

    /**
     * 收到实体的最新坐标后更新轨迹和标记
     */
    protected void onLocationUpdate(double latitude, double longitude) {
        //定时器已销毁则不再刷新
        if (handler == null){
            return;
        }
        // A position within 1e-6 degrees of (0, 0) counts as no fix and is ignored.
        if (Math.abs(latitude-0.000000) < 1E-6 && Math.abs(longitude-0.000000) < 1E-6 ){
            return;
        }
        com.baidu.mapapi.model.LatLng current = new com.baidu.mapapi.model.LatLng(latitude, longitude);
        //有上一个定位点再判度
        if (lastLocation != null) {
            // lastLocation moves to every non-zero fix, rejected ones included, so after a jump
            // the next fix is compared with the jumped position, not with the last accepted one.
            boolean isNear = DistanceChecker.isWithinRange(lastLocation, current);
            lastLocation = current;
            if (!isNear) {
                return;
            }
        } else {
            lastLocation = current;
        }


        // Only the first accepted fix pans the map; later fixes move the marker without
        // recentring.
        if (firstFix) {
            firstFix = false;
            animateTo(current);
        }
        //记录顶点
        trackPoints.add(current);
        updateRoute(current);
    }

    private void updateRoute(LatLng locationPoint) {
        // Only the newest segment is built, because earlier segments stay on the map as separate
        // overlays; with one point or more than 10000, routeOptions keeps its previous value.
        int pointCount = trackPoints.size();
        //避免第一点时无法显示轨迹
        if (pointCount >= 2 && pointCount <= 10000) {
            //构建轨迹,只保留前后两点线段
            List<LatLng> singlePoint = new ArrayList<>();
            singlePoint.add(trackPoints.get(pointCount - 1));
            singlePoint.add(trackPoints.get(pointCount - 2));
            //传入前后两点位置，绘制轨迹
            routeOptions = new PolylineOptions().width(10).color(Color.BLUE).points(singlePoint);
        }
        //实时标记当前位置
        showLocationMarker(locationPoint);
    }

    private void showLocationMarker(com.baidu.mapapi.model.LatLng locationPoint) {
        // When the first point is the only one, it gets the start icon and zoom 18.
        if (this.trackPoints.size() == 1) {
            baiduMap.addOverlay(new MarkerOptions().position(locationPoint).icon(this.startIcon).zIndex(9).draggable(true));
            MapStatus mMapStatus = new MapStatus.Builder().target(locationPoint).zoom(18f).build();
            mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            baiduMap.setMapStatus(mapStatusUpdate);
        }
        // Adds a new polyline on each call instead of replacing one, which is how the live track
        // builds up on the map.
        if (this.routeOptions != null) {
            this.baiduMap.addOverlay(routeOptions);
        }

        //刷新标记
        if (currentMarker == null){
            View tipView = View.inflate(this, R.layout.tip_around, null);
            View v = tipView.findViewById(R.id.view_tip_around);
            v.setBackgroundResource(R.drawable.ic_location_icon_other);
            CircularImage frientImage = (CircularImage) tipView.findViewById(R.id.cir_avatar);
            AvatarLoader.getInstance().showAvatar(frientImage, username);
            this.avatarIcon = BitmapDescriptorFactory.fromView(tipView);
            this.avatarMarkerOptions = new MarkerOptions().position(locationPoint).icon(this.avatarIcon).zIndex(9).draggable(true);
            this.currentMarker = (Marker) this.baiduMap.addOverlay(this.avatarMarkerOptions);
        }else{
            currentMarker.setPosition(locationPoint);
        }


    }

    final void animateTo(com.baidu.mapapi.model.LatLng locationPoint) {
        // Animates the centre only and leaves the zoom unchanged.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(locationPoint));
    }


    @Override
    public void onBackPressed() {
        prepareResult();
        finish();
    }

    /**
     * Puts the last track point into the launching intent as x (latitude) and y (longitude);
     * RESULT_OK means the server reported the end of the follow, otherwise RESULT_CANCELED.
     */
    private void prepareResult() {
        Intent intent = this.getIntent();


        //把返回数据存入Intent
        if(trackPoints.size()>0){
            intent.putExtra("x", trackPoints.get(trackPoints.size() - 1).latitude);
            intent.putExtra("y", trackPoints.get(trackPoints.size() - 1).longitude);
        }
        if(followEnded){
            //设置返回码和返回数据
            this.setResult(RESULT_OK, intent);
        }else{
            //设置返回码和返回数据
            this.setResult(RESULT_CANCELED, intent);
        }

    }

    private void schedulePolling() {
        locationTask = new FollowMeReceiveActivity$8(this);

        // post runs the first tick at once; after that the task reposts itself.
        handler.post(locationTask);
    }

    @Override
    protected void onDestroy() {
        // Releases the trace client, polling and map before stopfollow is sent; a follow that
        // ended already set historyMode in handleFollow, so in that case no stop is sent.
        if (traceClient != null) {
            traceClient.onDestroy();
        }
        if (handler != null) {
            handler.removeCallbacks(locationTask);
            handler = null;
        }
        if(baiduMap!=null){
            baiduMap.clear();
        }

        if (mapView != null) {
            mapView.onDestroy();
        }
        if (!historyMode) {
            requestStopFollow();
        }

        super.onDestroy();

    }
}
