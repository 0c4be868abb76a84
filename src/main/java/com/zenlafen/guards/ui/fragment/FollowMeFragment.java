/*
 * Runs a live outing screen: it starts a trace service for the current user, polls that user's
 * real-time fix every 2000 ms, and draws each accepted fix as a blue segment from the previous
 * point, with a start icon on the first. Every fifteenth poll after the first load, it posts to
 * the server for the followed users' locations. It places, moves or removes one titled marker per
 * user and shows them in a one-row grid that centers the map on tap. Control runs initViews,
 * initTrace, startTrace, then the start callback begins polling, and each poll's entity listener
 * feeds onLocationReceived. Ending runs quit dialog, stopTrace, stop listener, handleTraceStatus
 * with 8000, the end request and then cleanup.
 */
package com.zenlafen.guards.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.LocationMode;
import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.Trace;
import com.baidu.trace.TraceLocation;
import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.FollowMeAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.db.DbInitializer;
import com.zenlafen.guards.model.Location;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.DistanceChecker;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.ui.activity.AppActivity;
import com.zenlafen.guards.ui.comm.BaseFragment;
import com.zenlafen.guards.ui.comm.CompletionCallback;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;
import com.zenlafen.guards.ui.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FollowMeFragment extends BaseFragment implements View.OnClickListener {
    private static String TAG = "FollowMeFragment";
    /**
     * Read from the arguments in initViews, sent with the follower query, and used as the key when
     * cleanup records the outing as done.
     */
    private String followId = null;

    /**
     * 百度鹰眼轨迹服务ID
     */
    private static final long SERVICE_ID = 118668L;


    /**
     * baiduMap实例
     */
    private BaiduMap baiduMap = null;

    /**
     * mapView实例
     */
    private MapView mapView = null;

    private boolean tracing;

    /**
     * 轨迹点集合
     */
    private List<LatLng> points = new ArrayList<>();

    private boolean firstFix = true;

    /**
     * 轨迹点样式
     */
    private PolylineOptions polylineOptions = null;

    /**
     * 开启轨迹服务回调接口
     */
    private OnStartTraceListener startListener = null;

    /**
     * 停止轨迹服务回调接口
     */
    private OnStopTraceListener stopListener = null;

    /**
     * 轨迹服务实例
     */
    private Trace trace = null;

    /**
     * 轨迹服务的entity标识
     */
    private String entityName = null;

    /**
     * entity监听器
     */
    private OnEntityListener entityListener = null;

    public static PowerManager powerManager = null;
    public static PowerManager.WakeLock wakeLock = null;
    /**
     * Passed unchanged as the last argument of the Trace constructor in initTrace.
     */
    private int processType = 2;
    /**
     * Created in initTrace and null before it, which is why cleanup, onDestroy and the quit dialog
     * check it for null.
     */
    LBSTraceClient traceClient = null;

    /**
     * Previous raw fix, overwritten on every non-zero fix even when the distance check rejects it,
     * so each check compares consecutive fixes rather than the last drawn point.
     */
    private LatLng lastLatLng = null;

    /**
     * Replaced wholesale by each successful follower response; it backs both the grid adapter and
     * the marker reconciliation in updateLocations.
     */
    List<Location> locations = new ArrayList<Location>();

    private TextView quitView;
    /**
     * Shown when the user confirms quitting and dismissed only in cleanup, so it stays up until
     * the end request answers.
     */
    ProgressDialog progressDialog;
    private OverlayOptions markerOptions;
    private BitmapDescriptor markerIcon;
    private BitmapDescriptor startIcon;
    private RelativeLayout backView;
    private TextView titleView;
    /**
     * Avatar view inflated in showSelfMarker and reused by updateMarker when no self marker
     * exists, so showSelfMarker must run before any fix arrives.
     */
    private View tipView;
    private GridView gridView;

    /**
     * The id travels in the arguments bundle, which the framework restores on recreation, and
     * initViews reads it back under the same key.
     */
    public static FollowMeFragment newInstance(String fId) {
        FollowMeFragment followMeFragment = new FollowMeFragment();
        Bundle args = new Bundle();
        args.putString("followId", fId);
        followMeFragment.setArguments(args);
        return followMeFragment;
    }

    /**
     * Initializes the map SDK here so that it runs before the layout holding the MapView is
     * inflated.
     */
    @Override
    protected int getLayoutId() {
        SDKInitializer.initialize(getActivity().getApplicationContext());
        return R.layout.fragment_followme;
    }

    private Button locationButton;

    /**
     * Turns off the host's go-out and message controls on every resume, not only on first
     * creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppActivity) getActivity()).setGoOutEnabled(false);
        ((AppActivity) getActivity()).setMsgEnabled(false);
    }

    /**
     * The order matters here. The map must exist before showSelfMarker, and initTrace must create
     * the client, trace and listeners before startTrace uses them.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        followId = getArguments().getString("followId");

        ((AppActivity) getActivity()).setMsgEnabled(false);
        quitView = (TextView) view.findViewById(R.id.txt_fg_follome_security_quit);
        gridView = (GridView) view.findViewById(R.id.gv_ac_follow_me);
        backView = (RelativeLayout) view.findViewById(R.id.rel_ac_view_back);
        titleView = (TextView) view.findViewById(R.id.txt_ac_view_title);
        locationButton = (Button) view.findViewById(R.id.btn_follow_me_location);
        titleView.setText("出行");
        backView.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        quitView.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no adapter until the first follower response, so a tap can only
                // reach this after adapter is set.
                moveToLocation(adapter.getLatLng(position));
            }
        });
        mapView = (MapView) view.findViewById(R.id.map_folow_me);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);

        baiduMap.setMyLocationEnabled(true);
        // Starts at zoom 18, which is also the maximum allowed by the zoom limits set below.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18.0f).build()));

        //隐藏缩放控件
        mapView.showZoomControls(false);
        baiduMap.setMaxAndMinZoomLevel(18.0f, 3.0f);
        mapView.setLogoPosition(LogoPosition.logoPostionleftTop);

        // coordX is read as latitude and coordY as longitude; parseDouble throws if either string
        // is null or not numeric, which would abort view setup.
        double lat = Double.parseDouble(GuardsAPP.coordX);
        double lng = Double.parseDouble(GuardsAPP.coordY);
        showSelfMarker(new LatLng(lat, lng));

        initTrace();

        startTrace();

        ((AppActivity) getActivity()).setCompletionCallback(new CompletionCallback() {
            @Override
            public void onComplete() {
                showQuitDialog();
            }
        });
    }

    /**
     * Centers the camera on the given point and builds the avatar view. The self marker is created
     * once from that view's snapshot and only moved afterwards.
     */
    private void showSelfMarker(LatLng latLng) {

        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(latLng);
        baiduMap.animateMapStatus(u);

        tipView = View.inflate(getActivity(), R.layout.tip_around, null);
        CircularImage imageView = (CircularImage) tipView
                .findViewById(R.id.cir_avatar);
        AvatarLoader.getInstance().showAvatar(imageView, GuardsAPP.getUserName(getActivity()));

        if (selfMarker == null) {
            markerIcon = BitmapDescriptorFactory.fromView(tipView);
            markerOptions = new MarkerOptions().position(latLng).icon(markerIcon)
                    .zIndex(9).draggable(true);
            selfMarker = (Marker) baiduMap.addOverlay(markerOptions);
        } else {
            selfMarker.setPosition(latLng);
        }
    }

    /**
     * The entity name is the current user name, so the service tracks this user. All listeners are
     * assigned here, before startTrace passes startListener to the client.
     */
    private void initTrace() {
        startIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_startlatlng);
        // 初始化轨迹服务客户端
        traceClient = new LBSTraceClient(getActivity());
        traceClient.setLocationMode(LocationMode.High_Accuracy);
        // 初始化entity标识
        entityName = GuardsAPP.getUserName(getActivity());
        // 初始化轨迹服务
        trace = new Trace(getActivity(), SERVICE_ID, entityName,
                processType);

        // 初始化轨迹服务监听器
        initTraceListeners();
        // 设置定位和打包周期
        configureInterval();
        // 设置http的协议类型
        configureProtocol();
        // 初始化entity监听器
        initEntityListener();
    }

    /**
     * 开启轨迹服务
     */
    private void startTrace() {
        // Starting is asynchronous; whether polling begins is decided later in startListener.
        Toast.makeText(getActivity(), "正在开启轨迹服务，请稍候", Toast.LENGTH_LONG)
                .show();
        // 通过轨迹服务客户端开启轨迹服务

        traceClient.startTrace(trace, startListener);
    }

    /**
     * 停止轨迹服务
     */
    final void stopTrace() {
        Toast.makeText(getActivity(), "正在停止轨迹服务，请稍候",
                Toast.LENGTH_SHORT).show();
        // The outcome arrives in stopListener, which is what leads to the end request and cleanup.
        traceClient.stopTrace(trace, stopListener);
    }

    /**
     * 设置定位和打包周期
     */
    private void configureInterval() {
        // Both the location and packing periods are set to 2; the poll loop also queries every
        // 2000 ms.
        traceClient.setInterval(2, 2);
    }

    /**
     * 设置http的协议类型
     */
    private void configureProtocol() {
        traceClient.setProtocolType(0);
    }

    /**
     * 查询实时位置
     */
    final void queryRealtimeLocation() {
        // The answer comes back through entityListener.onReceiveLocation, not as a return value.
        traceClient.queryRealtimeLoc(SERVICE_ID, entityListener);
    }

    /**
     * 初始化轨迹服务监听器
     */
    private void initTraceListeners() {
        // 初始化开启轨迹服务监听器
        initStartListener();
        // 初始化停止轨迹服务监听器
        initStopListener();
    }

    /**
     * 初始化开启轨迹服务监听器
     */
    private void initStartListener() {
        startListener = new OnStartTraceListener() {
            @Override
            public void onTraceCallback(int code, String message) {
                // Only these three codes start polling. Any other code leaves the map without live
                // updates, and nothing else reacts.
                if (0 == code || 10006 == code || 10008 == code) {
                    startPolling();
                }
            }

            @Override
            public void onTracePushCallback(byte b, String s) {

            }
        };
    }

    private void initStopListener() {
        // Success and failure both pass 8000, so the end request and cleanup run whatever the stop
        // result; the message itself is not used by handleTraceStatus.
        stopListener = new OnStopTraceListener() {
            @Override
            public void onStopTraceSuccess() {
                handleTraceStatus("停止轨迹服务成功", 8000);
            }

            @Override
            public void onStopTraceFailed(int code, String message) {
                handleTraceStatus(message, 8000);
            }
        };
    }

    /**
     * Tears down after the end request. It dismisses the progress dialog, releases the trace
     * client, and removes the pending poll. Nulling the handler also stops the runnable from
     * re-posting itself, since it checks handler. It then saves the last drawn point as done and
     * notifies the host.
     */
    final void cleanup() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (traceClient != null) {
            traceClient.onDestroy();
        }
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
            handler = null;
        }
        // With no accepted points, no state is written, but the host is still notified.
        if (points.size() > 0) {
            DbInitializer.updateSafeAccompanyState(getActivity(), followId, points.get(points.size() - 1), DbInitializer.STATE_DONE);
        }
        notifyHost();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_ac_view_back:
                showQuitDialog();
                break;
            case R.id.btn_follow_me_location:
                // points is created with the field and never set to null, so in practice only the
                // size check matters; with no fixes yet the button does nothing.
                if (points != null && points.size() > 0) {
                    moveToLocation(points.get(points.size() - 1));
                }
                break;
            case R.id.txt_fg_follome_security_quit:
                ((AppActivity) getActivity()).setLocked(true);
                showQuitDialog();
                break;
        }
    }

    /**
     * Posts the user name and follow id. On success with a non-null list it replaces locations and
     * refreshes the grid and markers; otherwise it shows the server's error. Network errors are
     * ignored, and the next attempt comes from the poll loop.
     */
    public void loadFollowers() {
        HttpRequests.postRequest("http://api.example/guards/api/getfollow")
                .addParams("userName", GuardsAPP.getUserName(getActivity()))
                .addParams("followId", followId)
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        if (result != null && result.getIsSuccess() == 1) {
                            locations = result.getLocations();
                            if (locations != null) {
                                updateLocations();
                            }
                        } else {
                            ToastUtil.showShortToast(getActivity(), result.getError());
                        }
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {

                    }
                }));
    }

    /**
     * Releases the trace client, stops polling, clears all overlays and destroys the map view.
     * Unlike cleanup, it saves no state and does not notify the host.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (traceClient != null) {
            traceClient.onDestroy();
        }
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
            handler = null;
        }
        if (baiduMap != null) {
            baiduMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    FollowMeAdapter adapter;

    /**
     * One column per follower keeps all of them on one row. The adapter is built once and then
     * refilled, and markers are matched to users by their title.
     */
    final void updateLocations() {
        gridView.setNumColumns(locations.size());
        if (adapter == null) {
            adapter = new FollowMeAdapter(getActivity(), locations);
            gridView.setAdapter(adapter);
        } else {
            adapter.setLocations(locations);
        }
        userNames.clear();

        for (int i = 0; i < locations.size(); i++) {
            String userName = locations.get(i).getUserName();
            userNames.add(userName);
            int index = -1;
            boolean found = false;
            // Scans every marker, so if two shared a title the later one would be the one moved.
            for (int j = 0; j < markers.size(); j++) {
                if (markers.get(j).getTitle().equals(userName)) {
                    found = true;
                    index = j;
                }
            }
            // Latitude and longitude arrive as strings; a malformed value throws here and stops
            // the refresh partway through.
            LatLng latLng = new LatLng(Double.parseDouble(locations.get(i).getLatitude()), Double.parseDouble(locations.get(i).getLongitude()));
            if (found) {
                markers.get(index).setPosition(latLng);
            } else {
                addMarker(userName, latLng);
            }
        }


        // Removes markers whose user is absent from the latest response; j-- re-checks the slot
        // that shifted down. With markers A, B, C and users A, C, B is removed at j=1, j returns
        // to 0, and then C is checked at 1.
        for (int j = 0; j < markers.size(); j++) {
            if (userNames.indexOf(markers.get(j).getTitle()) < 0) {
                markers.get(j).remove();
                markers.remove(j);
                j--;
            }
        }

    }

    /**
     * One marker per followed user, each titled with the user name, which is the only key used to
     * match markers to users.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * Rebuilt from scratch on every refresh and used only for the removal pass.
     */
    private ArrayList<String> userNames = new ArrayList<String>();

    /**
     * Follower markers use a different background from the self marker and carry the user name as
     * title for later matching.
     */
    private void addMarker(String userName, LatLng latLng) {
        View viewTip = View.inflate(getActivity(), R.layout.tip_around, null);
        viewTip.findViewById(R.id.view_tip_around).setBackgroundResource(
                R.drawable.ic_location_icon_other);
        CircularImage imageView = (CircularImage) viewTip
                .findViewById(R.id.cir_avatar);
        AvatarLoader.getInstance().showAvatar(imageView, userName);
        BitmapDescriptor ic = BitmapDescriptorFactory.fromView(viewTip);
        OverlayOptions ooMarker = new MarkerOptions().position(latLng).title(userName).icon(ic)
                .zIndex(9).draggable(true);
        Marker overlay = (Marker) baiduMap.addOverlay(ooMarker);
        markers.add(overlay);
    }

    /**
     * Created in startPolling and set to null in cleanup and onDestroy, which ends the loop.
     */
    Handler handler;
    Runnable pollRunnable;
    /**
     * Starts at 20 and rises by 2 per tick; above 30 it resets to 1 and loads followers. Ticks
     * give 22, 24, 26, 28, 30, 32, so the first load comes on the sixth tick, 10 s in. From 1 it
     * takes 15 ticks to pass 30, so later loads come every 30 s.
     */
    int pollCount = 20;

    /**
     * 轮询任务
     */
    final void startPolling() {
        // Each tick queries the fix, advances the counter, and re-posts itself after 2000 ms while
        // both the handler and runnable are still set.
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                queryRealtimeLocation();
                pollCount = pollCount + 2;
                if (pollCount > 30) {
                    pollCount = 1;
                    loadFollowers();
                }
                if (handler != null && pollRunnable != null) {
                    handler.postDelayed(pollRunnable, 2000);
                }
            }
        };
        // The handler binds to the looper of the thread calling startPolling; the first tick runs
        // at once via post.
        handler = new Handler();
        handler.post(pollRunnable);
    }

    /**
     * 初始化entity监听器
     */
    private void initEntityListener() {
        // Only onReceiveLocation acts; failure and entity-list callbacks are ignored.
        entityListener = new OnEntityListener() {
            @Override
            public void onRequestFailedCallback(String s) {
            }

            @Override
            public void onAddEntityCallback(String s) {

            }

            @Override
            public void onQueryEntityListCallback(String s) {

            }

            @Override
            public void onReceiveLocation(TraceLocation location) {
                onLocationReceived(location);
            }
        };
    }

    private Marker selfMarker = null;

    protected void onLocationReceived(TraceLocation location) {

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // A fix within 0.000001 of (0, 0) on both axes counts as no point. handleTraceStatus gets
        // a null status, so nothing visible happens.
        if (Math.abs(latitude - 0.0) < 0.000001
                && Math.abs(longitude - 0.0) < 0.000001) {
            handleTraceStatus("当前查询无轨迹点", null);
        } else {

            LatLng latLng = new LatLng(latitude, longitude);
            boolean withinDistance = false;
            // The first fix has nothing to compare against and is always accepted.
            if (lastLatLng != null) {
                withinDistance = DistanceChecker.isWithinRange(lastLatLng, latLng);
            } else {
                withinDistance = true;
            }
            lastLatLng = latLng;
            if (withinDistance) {
                points.add(latLng);
                updatePolyline(latLng);
            }
        }
    }

    /**
     * 更新轨迹点绘制
     *
     * @param latLng 路径点
     */
    private void updatePolyline(LatLng latLng) {

        // Builds options for only the newest two points, so each call adds one new segment overlay
        // instead of redrawing the whole line. With points P0, P1 and P2 the segment is P2 to P1.
        // Above 10000 points the options are not rebuilt and the last segment is added again.
        int size = points.size();

        // 当轨迹点为两个到一万个之间时，用最后两个点生成轨迹线
        if (size >= 2 && size <= 10000) {
            List<LatLng> lastPoints = new ArrayList<>();
            lastPoints.add(points.get(size - 1));
            lastPoints.add(points.get(size - 2));
            polylineOptions = new PolylineOptions().width(10).color(Color.BLUE)
                    .points(lastPoints);
        }

        updateMarker(latLng);
    }

    /**
     * 更新地图坐标点
     *
     * @param latLng 路径点
     */
    private void updateMarker(LatLng latLng) {
        // Only the first accepted point gets the start icon and a camera move; later points leave
        // the camera where it is.
        if (points.size() == 1) {
            // 绘制第一个点时，画出该点
            baiduMap.addOverlay(new MarkerOptions().position(latLng).icon(startIcon)
                    .zIndex(9).draggable(true));
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLng(latLng);
            baiduMap.animateMapStatus(u);
        }
        // Still null after the first point, so a lone point draws no line.
        if (polylineOptions != null) {
            // 绘制轨迹
            baiduMap.addOverlay(polylineOptions);
        }
        // showSelfMarker normally created the marker already, so this usually just moves it.
        if (selfMarker == null) {
            markerIcon = BitmapDescriptorFactory.fromView(tipView);
            markerOptions = new MarkerOptions().position(latLng).icon(markerIcon)
                    .zIndex(9).draggable(true);
            selfMarker = (Marker) baiduMap.addOverlay(markerOptions);
        } else {
            selfMarker.setPosition(latLng);
        }
    }

    /**
     * Pans to the point and keeps the current zoom.
     */
    final void moveToLocation(LatLng latLng) {
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(latLng);
        baiduMap.animateMapStatus(u);
    }

    /**
     * 在主线程中处理轨迹服务状态，状态为8000时请求结束出行
     *
     * @param message 状态消息
     * @param status  状态码
     */

    private void handleTraceStatus(final String message, final Integer status) {

        // 切换到主线程执行
        Handler mainThread = new Handler(getActivity().getMainLooper());
        // Work is posted to the main looper, so the request and the later cleanup start on the
        // main thread. Only status 8000 does anything.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (status != null) {
                    switch (status) {
                        case 8000:
                            // Sends only the user name. cleanup runs on success, on a server error
                            // and on a network error, so the screen always tears down once the
                            // stop is answered.
                            HttpRequests.postRequest("http://api.example/guards/api/endfollow")
                                    .addParams("userName", GuardsAPP.getUserName(getActivity()))
                                    .build()
                                    .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                                        @Override
                                        public void onResult(Result result) {
                                            if (result != null && result.getIsSuccess() == 1) {
                                                ToastUtil.showShortToast(getActivity(), "结束出行");
                                            } else {
                                                ToastUtil.showShortToast(getActivity(), result.getError());
                                            }
                                            cleanup();
                                        }

                                        @Override
                                        public void onRequestError(Call call, Exception e) {
                                            cleanup();
                                        }
                                    }));
                            break;
                    }
                }
            }
        });
    }


    /**
     * Confirming shows a progress dialog and stops the trace, which leads on to the end request;
     * cancelling only closes the dialog.
     */
    public void showQuitDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitle("是否结束出行");
        confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a trace client, confirming does nothing and no progress dialog appears.
                if (traceClient != null) {
                    progressDialog = ProgressDialog.show(getActivity(), "", "loading...");
                    stopTrace();
                }
            }
        });
        confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        confirmDialog.show();
    }
}
