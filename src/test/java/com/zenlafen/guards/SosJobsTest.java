package com.zenlafen.guards;

import android.app.*;
import android.content.*;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.db.DatabaseHelper;
import com.zenlafen.guards.sensing.LocationHelper;
import com.zenlafen.guards.server.GetEventServer;
import com.zenlafen.guards.ui.activity.*;
import com.zenlafen.guards.ui.view.ScaleImageView;
import com.zhy.http.okhttp.request.RequestCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import okhttp3.*;

import static com.zenlafen.guards.TestHost.await;
import static com.zenlafen.guards.TestHost.next;
import static com.zenlafen.guards.TestHost.server;
import static com.zenlafen.guards.TestHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SOS, alert, nearby-help and evidence jobs. phone(test, who) gives each test its own numbers on
 * the shared server.
 */
@RunWith(RobolectricTestRunner.class)
public class SosJobsTest {
    Application app;

    @Before
    public void setUp() {
        server();
        app = RuntimeEnvironment.getApplication();
        // LocationHelper is a singleton, so it is stopped before each test to keep an earlier fix
        // out of this one.
        LocationHelper.getInstance().stop();
        TestHost.media();
    }

    @After
    public void settle() throws Exception {
        TestHost.settle();
    }

    /**
     * For example, phone(3, 2) is "13700000302". test and who must stay below 100 to keep two
     * digits each.
     */
    static String phone(int test, int who) {
        return String.format("1370000%02d%02d", test, who);
    }

    /**
     * bind adds the contact, and setbind with type 1 enables it. Both run in a→b order only.
     */
    static void pair(String a, String b) {
        TestHost.call("/guards/api/bind", "userName", a, "contact", b);
        TestHost.call("/guards/api/setbind", "userName", a, "contact", b, "type", "1");
    }

    /**
     * Sends an SOS (eventType 0) as user. The longitude is always 114 and the address is "某地" +
     * lat, e.g. 24.5 gives "某地24.5". Any I/O or parse failure becomes an AssertionError.
     */
    static String sosOf(String user, double lat) {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userName", user)
                .addFormDataPart("x", "" + lat).addFormDataPart("y", "114").addFormDataPart("address", "某地" + lat)
                .addFormDataPart("eventType", "0").addFormDataPart("file", "sos.jpg", RequestBody.create(null, jpeg())).build();
        try {
            Response r = new OkHttpClient().newCall(new Request.Builder().url("http://upload.example/guards/api/upload").post(body).build()).execute();
            return JsonParser.parseString(r.body().string()).getAsJsonObject().get("eventId").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 1200×900 JPEG. help() expects the uploaded evidence copy to come back 600 wide.
        Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Longitude stays 114, matching sosOf, so distances differ only by latitude.
     */
    void fix(double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(114);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /**
     * The fix is set before the activity starts. The geocoder answer is set after it, and
     * idle(10000) lets both be used. The stored address drops the 广东省 prefix, and lat prints as a
     * double: 21 gives 深圳市21.0.
     */
    AppActivity home(double lat) {
        fix(lat);
        AppActivity home = start(AppActivity.class, null);
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, "广东省深圳市" + lat);
        shadowOf(LocationHelper.locationClient.getGeocoder()).setFromLocation(Collections.singletonList(a));
        idle(10000);
        return home;
    }

    static Activity nearHelp(AppActivity home) {
        find(home.getFragmentManager().findFragmentById(R.id.fragment_container).getView(), R.id.btn_fm_main_security_hot).performClick();
        return next(home);
    }

    /**
     * Registers camera 0 with the given facing and a 640×480 profile so camera and recorder setup
     * succeed.
     */
    static void camera(boolean front) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(30, 480, 2, 2, 1000000, 30, 640, 480, 3, 96000, 1, 44100));
    }

    /**
     * Drives the surface callbacks a real surface would fire, created then changed to 480×640. The
     * camera preview starts only after these.
     */
    static Activity surface(Activity a, int id) {
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) find(a, id)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : h.getCallbacks()) {
            c.surfaceCreated(h);
            c.surfaceChanged(h, 0, 480, 640);
        }
        return a;
    }

    /**
     * Returns the first column of the first row. The helper is closed each time, so every query
     * reads what is committed.
     */
    String q(String sql, String... args) {
        DatabaseHelper h = new DatabaseHelper(app);
        try {
            return DatabaseUtils.stringForQuery(h.getReadableDatabase(), sql, args);
        } finally {
            h.close();
        }
    }

    static <T extends View> T find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    /**
     * -1 while no adapter is set, so waits on a count can start early. Header and footer views are
     * excluded here, but row() takes outer adapter positions.
     */
    static int rows(ListView l) {
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    static View row(ListView l, int pos) {
        return l.getAdapter().getView(pos, null, l);
    }

    static String texts(Object root, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // Joined with single spaces. An empty text leaves a trailing space, as in "丁 某地26.001
            // ".
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) find(root, id)).getText());
        }
        return sb.toString();
    }

    static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    static BaiduMap map(View v) {
        return ((MapView) v).getMap();
    }

    /**
     * Exact double comparison works because each latitude is passed unchanged from sosOf or the
     * fix.
     */
    static Marker marker(BaiduMap m, double lat) {
        for (Overlay o : m.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getPosition().latitude == lat) {
                return (Marker) o;
            }
        }
        return null;
    }

    /**
     * Reads the activity's overlay field, then its polyline field, by reflection. Renaming either
     * field breaks these checks.
     */
    static boolean routed(Activity a, String overlay) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(a, overlay), "polyline") != null;
    }

    /**
     * a registers and pairs with b. Each SOS ends a's previous event first, so only the last
     * latitude stays open: (24, 24.5) leaves 24 ended and 24.5 open. b then signs in and opens
     * home.
     */
    static AppActivity friendOf(String a, String b, double... sos) {
        TestHost.register(a, "甲");
        pair(a, b);
        for (double lat : sos) {
            server().endEvent(a);
            sosOf(a, lat);
        }
        signIn(b, "乙");
        return start(AppActivity.class, null);
    }

    /**
     * ago is in milliseconds. day(0) is today, formatted yyyy-MM-dd in the default time zone.
     */
    static String day(long ago) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - ago));
    }

    static BaiduMap siteMap(Activity site) {
        await(() -> site.getFragmentManager().findFragmentById(R.id.frame_emergency_event_location) != null);
        return map(find(site.getFragmentManager().findFragmentById(R.id.frame_emergency_event_location).getView(),
                R.id.map_emergency_event_location));
    }

    /** Job 1: SOS takes the front camera's picture and opens an event at the user's place, listed in 我的求救事件 with its site; a later size change restarts its preview. */
    @Test
    public void sos() {
        String a = phone(1, 1);
        signIn(a, "甲");
        pair(a, phone(1, 2));
        camera(true);
        AppActivity home = home(21);
        find(home, R.id.btn_ac_app_sos).performClick();
        Activity sos = surface(next(home), R.id.surface_ac_sos);
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(sos, "camera")).isPreviewing());
        assertEquals("求救信息已发出", ShadowToast.getTextOfLatestToast());
        assertTrue(sos.isFinishing());
        // Type 0 marks the SOS picture, and status 1 means it reached the server (sosFailures
        // shows 2 while unreachable).
        await(() -> q("select group_concat(type || status || address) from videolist").equals("01深圳市21.0"));
        Map<String, Object> ev = server().events(a).get(0);
        assertEquals("21.0 114.0 深圳市21.0 1", ev.get("latitude") + " " + ev.get("longitude") + " " + ev.get("address")
                + " " + ((List<?>) ev.get("pictures")).size());
        ((ListView) find(home, R.id.lv_ac_app_my_setting)).performItemClick(null, 5, 5);
        // Position 5 of the drawer menu, counting the profile header as 0, opens 我的求救事件.
        Activity mine = next(home);
        ListView list = find(mine, R.id.lv_ac_my_emergency);
        assertEquals(2, rows(list));
        assertEquals(day(0) + " 深圳市21.0", texts(row(list, 2), R.id.txt_item_my_emerg_time, R.id.txt_item_my_emerg_address));
        GuardsAPP.coordX = "30";
        find(row(list, 2), R.id.ll_item_my_emerg_siteinfo).performClick();
        assertNotNull(marker(siteMap(next(mine)), 21.0));
        // The near-help name on MainActivity also starts SosActivity.
        MainActivity old = start(MainActivity.class, null);
        find(old, R.id.tv_ac_near_help_name).performClick();
        assertEquals(SosActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
        // A later size change must restart the preview on the existing camera.
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) find(sos, R.id.surface_ac_sos)).getFakeSurfaceHolder();
        h.getCallbacks().iterator().next().surfaceChanged(h, 0, 640, 480);
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(sos, "camera")).isPreviewing());
    }

    /** Job 1 failures: no front camera; server unreachable: the row stays at 2 until a connectivity change resends it. */
    @Test
    public void sosFailures() throws Exception {
        String a = phone(2, 1);
        signIn(a, "甲");
        // No camera is registered yet in this test, so the first SOS finds no front camera.
        AppActivity home = home(22);
        find(home, R.id.btn_ac_app_sos).performClick();
        assertTrue(surface(next(home), R.id.surface_ac_sos).isFinishing());
        assertEquals("没有前置摄像头，求救发送失败", ShadowToast.getTextOfLatestToast());
        camera(true);
        // Binding port 0 yields a free port. Once the socket closes, nothing listens there, and
        // requests sent through it as proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        // Pooled connections to the working proxy are evicted, or the shared client would reuse
        // one and the send would succeed.
        try {
            ((OkHttpClient) ReflectionHelpers.getStaticField(RequestCall.class, "client")).connectionPool().evictAll();
            find(home, R.id.btn_ac_app_sos).performClick();
            surface(next(home), R.id.surface_ac_sos);
            await(() -> q("select group_concat(status) from videolist").equals("2"));
        } finally {
            // Restored even when the wait fails, since the server is reached as http.proxyPort.
            System.setProperty("http.proxyPort", "" + server().getPort());
        }
        // A failed send creates no local myEvents row and no server event.
        assertEquals("0 0", q("select count(*) from myEvents") + " " + server().events(a).size());
        // A connectivity change resends the status 2 row. It turns 1, and the event then appears
        // locally and on the server.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> q("select group_concat(status) from videolist").equals("1"));
        await(() -> "深圳市22.0".equals(q("select group_concat(address) from myEvents")));
        assertEquals(1, server().events(a).size());
    }

    /** Job 2: B's poll (started again, still polling once) sees A's event: one notification, the toast and the has-event icon until the event ends. */
    @Test
    public void alert() throws Exception {
        String a = phone(3, 1);
        AppActivity home = friendOf(a, phone(3, 2), 23);
        // The poll is started from the intent recorded when B's home started the service.
        ServiceController<GetEventServer> poll = Robolectric.buildService(GetEventServer.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idle(100);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("紧急事件 你的好友甲正在危险中，需要你的帮助", shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
        assertEquals(EmergencyCallActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        await(() -> "甲遇到危险了，需要您的帮助!!!".equals(ShadowToast.getTextOfLatestToast()));
        View msg = find(home, R.id.btn_ac_app_msg);
        assertEquals(R.drawable.selector_main_msg_has_event, shadowOf(msg.getBackground()).getCreatedFromResId());
        // A second start with startId 2, then one interval, must give exactly one more toast. The
        // loop lets both replies finish, and the count still being 2 shows the second start did
        // not add a second poll.
        poll.startCommand(0, 2);
        idle(StoragePaths.pollInterval);
        await(() -> ShadowToast.shownToastCount() == 2);
        for (int hop = 0; hop < 2; hop++) { // the poll's reply, then loadhelp's
            TestHost.settle();
            idle(0);
        }
        assertEquals(2, ShadowToast.shownToastCount());
        // After the event ends, the icon resets and no further notification is posted.
        server().endEvent(a);
        idle(StoragePaths.pollInterval);
        await(() -> shadowOf(msg.getBackground()).getCreatedFromResId() == R.drawable.selector_main_msg);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /** Job 2 with 接收求救消息 switched off: the poll still shows the event, with no notification. */
    @Test
    public void alertSwitchedOff() {
        AppActivity home = friendOf(phone(11, 1), phone(11, 2), 23);
        Activity help = start(HelpMsgActivity.class, null);
        // The first switch on the 接收求救消息 screen turns notifications off. The toast and the icon
        // still appear.
        AccountJobsTest.box(help, 0).performClick();
        Robolectric.buildService(GetEventServer.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle(100);
        await(() -> "甲遇到危险了，需要您的帮助!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertEquals(R.drawable.selector_main_msg_has_event, shadowOf(find(home, R.id.btn_ac_app_msg).getBackground()).getCreatedFromResId());
    }

    /** Job 3: B sees A's open event with its SOS picture, dials A and lists all of A's events. */
    @Test
    public void friendInDanger() {
        String a = phone(4, 1);
        AppActivity home = friendOf(a, phone(4, 2), 24, 24.5);
        find(home, R.id.btn_ac_app_msg).performClick();
        Activity msg = next(home);
        find(msg, R.id.rel_ac_msg_emergency).performClick();
        Activity call = next(msg);
        await(() -> find(call, R.id.ima_item_energency_info_image) != null
                && ((ImageView) find(call, R.id.ima_item_energency_info_image)).getDrawable() instanceof TransitionDrawable);
        // Only the open event at 24.5 is shown. The audio count is 0 because sosOf sends no clip.
        assertEquals(1, ((ViewGroup) find(call, R.id.rv_ac_emergeny_call)).getChildCount());
        assertEquals(View.VISIBLE, find(call, R.id.ll_ac_emergency_call_main_friend).getVisibility());
        assertEquals("甲 " + a + " 某地24.5 0", texts(call, R.id.txt_ac_ermergency_call_name, R.id.txt_ac_ermergency_call_phone,
                R.id.txt_ac_emergency_call_location, R.id.txt_ac_emergency_call_audio_num));
        assertTrue(texts(call, R.id.txt_ac_emergency_call_time).startsWith("今天 "));
        find(call, R.id.btn_ac_emergency_call).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:" + a, dial.getAction() + " " + dial.getData());
        find(call, R.id.rel_ac_view_title_menu).performClick();
        ListView list = find(next(call), R.id.lv_ac_emergency_call);
        // The history lists both events: the open 24.5 first, then the ended 24.0.
        await(() -> rows(list) == 2);
        assertEquals("甲 某地24.5 危险中", texts(row(list, 1), R.id.tv_item_near_help_name, R.id.tv_item_near_help_address,
                R.id.tv_item_near_help_state));
        assertEquals("某地24.0 已结束", texts(row(list, 2), R.id.tv_item_near_help_address, R.id.tv_item_near_help_state));
    }

    /** Jobs 3 and 4 with no event: the empty views of 紧急呼叫, its history and 周边求救; a friend's later event, back from the history, replaces the empty view. */
    @Test
    public void noEvent() {
        signIn(phone(5, 1), "丙");
        AppActivity home = home(25);
        Activity call = start(EmergencyCallActivity.class, null);
        await(() -> find(call, R.id.rel_ac_emergency_call_status_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find(call, R.id.ll_ac_emergency_call_main_friend).getVisibility());
        Activity history = start(HistroyEventActivity.class, null);
        await(() -> find(history, R.id.rel_ac_histroyevent_status_null).getVisibility() == View.VISIBLE);
        Activity near = nearHelp(home);
        await(() -> find(near, R.id.rel_ac_near_help_state_null).getVisibility() == View.VISIBLE);
        TestHost.register(phone(5, 2), "甲");
        pair(phone(5, 2), phone(5, 1));
        sosOf(phone(5, 2), 25);
        find(call, R.id.rel_ac_view_title_menu).performClick();
        // Returning RESULT_OK from the history makes the screen reload and find the new event.
        shadowOf(call).receiveResult(shadowOf(call).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        await(() -> find(call, R.id.ll_ac_emergency_call_main_friend).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find(call, R.id.rel_ac_emergency_call_status_null).getVisibility());
    }

    /** Job 4: events within reach, a user's second one marked, ended ones greyed; their markers and routes. */
    @Test
    public void nearby() {
        // The user stands at 26. 0.1° of latitude is about 11 km, and 26.1 falls outside reach,
        // leaving 4 rows. d's event at 26.002 is their second, hence 二次事件. The ended 26.001 is
        // grey and has no go button.
        String d = phone(6, 2);
        TestHost.register(d, "丁");
        TestHost.register(phone(6, 3), "戊");
        sosOf(d, 26.001);
        server().endEvent(d);
        sosOf(d, 26.002);
        sosOf(phone(6, 3), 26.01);
        sosOf(phone(6, 4), 26.04);
        sosOf(phone(6, 5), 26.1);
        signIn(phone(6, 1), "丙");
        Activity near = nearHelp(home(26));
        ListView list = find(near, R.id.lv_ac_near_help_list);
        await(() -> rows(list) == 4);
        View ended = row(list, 1);
        assertEquals("丁 某地26.001 ", texts(ended, R.id.tv_item_near_help_name, R.id.tv_item_near_help_address, R.id.tv_item_near_help_state));
        assertEquals(app.getResources().getColor(R.color.bg_gray), ((ColorDrawable) ended.getBackground()).getColor());
        assertEquals(View.GONE, find(ended, R.id.tv_item_near_help_go).getVisibility());
        assertEquals("二次事件", texts(row(list, 2), R.id.tv_item_near_help_state));
        assertEquals("戊 危险中", texts(row(list, 3), R.id.tv_item_near_help_name, R.id.tv_item_near_help_state));
        find(near, R.id.rel_ac_view_title_menu).performClick();
        Activity around = next(near);
        BaiduMap m = map(find(around, R.id.map_around));
        await(() -> m.getOverlays().size() == 2);
        // 26.01 is about 1.1 km away and gets a walking route. 26.04, about 4.4 km, gets driving.
        // helpFailures checks driving at 28.04 from 28 the same way.
        m.getOnMarkerClickListener().onMarkerClick(marker(m, 26.01));
        idle(0);
        assertTrue(routed(around, "walkingOverlay"));
        assertFalse(routed(around, "drivingOverlay"));
        View bar = find(around, R.id.ll_aroundmap_bottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
        m.getOnMarkerClickListener().onMarkerClick(marker(m, 26.04));
        idle(0);
        assertTrue(routed(around, "drivingOverlay"));
        m.getOnMapClickListener().onMapClick(null);
        // The bottom bar hides after its 300 ms of looper time.
        idle(300);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** Job 5: from an event's go: the route, a compressed evidence photo uploaded to it (the screen recreated meanwhile), a video clip, the site info. */
    @Test
    public void help() throws Exception {
        String id = sosOf(phone(7, 3), 27.01);
        signIn(phone(7, 1), "丙");
        Activity near = nearHelp(home(27));
        ListView list = find(near, R.id.lv_ac_near_help_list);
        await(() -> rows(list) == 1);
        find(row(list, 1), R.id.tv_item_near_help_go).performClick();
        // Built through a controller so the activity can be recreated below while the camera
        // result is pending.
        ActivityController<AroundMapActivity> c = Robolectric.buildActivity(AroundMapActivity.class, shadowOf(near).getNextStartedActivity()).setup();
        Activity around = c.get();
        BaiduMap m = map(find(around, R.id.map_around));
        await(() -> marker(m, 27.01) != null);
        assertTrue(routed(around, "walkingOverlay"));
        find(around, R.id.ll_aroundmap_takephone).performClick();
        Intent cam = shadowOf(around).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg());
        // The result reaches the new instance, which must still know the photo path. The upload
        // halves 1200 to 600 wide, is stored as type 4 and is sent as eventType 10.
        around = c.recreate().get();
        shadowOf(around).receiveResult(cam, Activity.RESULT_OK, null);
        await(() -> "图片发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(600, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        assertEquals("4", q("select type from videolist where path = ?", photo.getPath()));
        JsonArray pics = TestHost.call("/guards/api/getevent", "eventId", id).getAsJsonArray("events");
        assertEquals("2 10", pics.size() + " " + pics.get(1).getAsJsonObject().get("eventType"));
        // Video uses the back camera. A 1100 ms hold is long enough to keep the clip, stored as
        // type 5.
        camera(false);
        find(around, R.id.ll_aroundmap_shootvideo).performClick();
        Activity video = surface(next(around), R.id.sv);
        touch(find(video, R.id.paly_ib), MotionEvent.ACTION_DOWN, 500);
        Thread.sleep(1100);
        touch(find(video, R.id.paly_ib), MotionEvent.ACTION_UP, 500);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertEquals("5", q("select type from videolist where path = ?", shadowOf(video).getResultIntent().getStringExtra("path")));
        find(around, R.id.ll_aroundmap_siteinfo).performClick();
        Activity site = next(around);
        BaiduMap s = siteMap(site);
        assertEquals(2, ((ViewGroup) find(site, R.id.rv_ac_emergeny_event)).getChildCount());
        assertNotNull(marker(s, 27.01));
        assertEquals(27.0, ((Polyline) s.getOverlays().get(1)).getPoints().get(0).latitude, 0);
    }

    /** Job 5 rules and failures: driving when far, no photo taken, a photo for an unknown event, a too short or cancelled clip. */
    @Test
    public void helpFailures() throws Exception {
        signIn(phone(8, 1), "丙");
        home(28);
        // eventid "0" names no event, so the photo send fails. 28.04 from 28 is far enough for
        // driving.
        AroundMapActivity around = start(AroundMapActivity.class, new Intent().putExtra("la", "28.04").putExtra("lo", "114")
                .putExtra("eventid", "0").putExtra("username", phone(8, 3)));
        idle(0);
        assertTrue(routed(around, "drivingOverlay"));
        find(around, R.id.ll_aroundmap_takephone).performClick();
        Intent cam = shadowOf(around).getNextStartedActivityForResult().intent;
        shadowOf(around).receiveResult(cam, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        shadowOf(around).receiveResult(cam, Activity.RESULT_OK, null);
        await(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        camera(false);
        find(around, R.id.ll_aroundmap_shootvideo).performClick();
        Activity video = surface(next(around), R.id.sv);
        View rec = find(video, R.id.paly_ib);
        touch(rec, MotionEvent.ACTION_DOWN, 500);
        touch(rec, MotionEvent.ACTION_UP, 500);
        // A press and release with no time between counts as too short, and the recorder is
        // released within 500 ms.
        assertEquals("录制时间太短", texts(video, R.id.txt_ac_video));
        idle(500);
        assertNull(ReflectionHelpers.getField(video, "recorder"));
        touch(rec, MotionEvent.ACTION_DOWN, 500);
        // Sliding up 200 px before release cancels the clip: no new row, and the screen stays
        // open. The only row is the failed photo's type 4.
        touch(rec, MotionEvent.ACTION_MOVE, 300);
        Thread.sleep(1100);
        touch(rec, MotionEvent.ACTION_UP, 300);
        assertNull(ReflectionHelpers.getField(video, "recorder"));
        assertFalse(video.isFinishing());
        assertEquals("4", q("select group_concat(type) from videolist"));
    }

    /** Job 6: the week's photos and videos by day with their address; a photo opens the viewer, which shrinks a tall one; a video plays and pauses on taps. */
    @Test
    public void evidence() throws Exception {
        String u = phone(9, 1);
        signIn(u, "丙");
        long d = 86400000L, now = System.currentTimeMillis();
        // Rows: p (4) and v (5) today, s (0) today, y yesterday, o 8 days old. o falls outside the
        // week and type 0 is not listed, giving 2 days and 2 items today.
        Object[][] data = {{u, "/p.jpg", 4, now, "今处"}, {u, "/v.mp4", 5, now - 1, "今处"}, {u, "/s.jpg", 0, now, "今处"},
                {u, "/y.jpg", 4, now - d, "昨处"}, {u, "/o.jpg", 4, now - 8 * d, "旧处"}};
        DatabaseHelper h = new DatabaseHelper(app);
        for (Object[] r : data) {
            h.getWritableDatabase().execSQL("insert into videolist (myAccount, path, type, time, address) values (?, ?, ?, ?, ?)", r);
        }
        h.close();
        AppActivity home = start(AppActivity.class, null);
        ((ListView) find(home, R.id.lv_ac_app_my_setting)).performItemClick(null, 4, 4);
        // Position 4 of the drawer menu, counting the profile header as 0, opens the album.
        Activity album = next(home);
        ListView list = find(album, R.id.list_ac_album_history);
        assertEquals(2, rows(list));
        assertEquals(day(0) + " 今处", texts(row(list, 0), R.id.txt_item_ablum_histroy_time, R.id.txt_item_ablum_histroy_address));
        assertEquals(day(d) + " 昨处", texts(row(list, 1), R.id.txt_item_ablum_histroy_time, R.id.txt_item_ablum_histroy_address));
        GridView grid = find(row(list, 0), R.id.grid_item_ablum_histroy_time);
        assertEquals(2, grid.getAdapter().getCount());
        View photo = grid.getAdapter().getView(0, null, grid), clip = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.GONE, find(photo, R.id.ima_grid_item_test_grid_play).getVisibility());
        assertEquals(View.VISIBLE, find(clip, R.id.ima_grid_item_test_grid_play).getVisibility());
        find(photo, R.id.ima_grid_item_test_grid_ablum).performClick();
        Intent pic = shadowOf(album).getNextStartedActivity();
        assertEquals(PicViewActivity.class.getName() + " /p.jpg", pic.getComponent().getClassName() + " " + pic.getStringExtra("path"));
        File tall = new File(app.getCacheDir(), "tall.jpg");
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(1040, 4160, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 50, jpg);
        Files.write(tall.toPath(), jpg.toByteArray());
        ImageView shown = find(start(PicViewActivity.class, new Intent().putExtra("path", tall.getPath())), R.id.ima_ac_pic_view);
        await(() -> shown.getDrawable() != null);
        // A 1040×4160 image is shown at a quarter scale: 4160 / 4 = 1040 high, 260 wide.
        assertEquals(1040, shown.getDrawable().getIntrinsicHeight());
        find(clip, R.id.ima_grid_item_test_grid_ablum).performClick();
        VideoView player = find(next(album), R.id.video_ac_video_play);
        assertEquals("/v.mp4", shadowOf(player).getVideoPath());
        assertTrue(player.isPlaying());
        // A full tap pauses. After 200 ms, a down alone resumes play.
        touch(player, MotionEvent.ACTION_DOWN, 10);
        touch(player, MotionEvent.ACTION_UP, 10);
        assertFalse(player.isPlaying());
        idle(200);
        touch(player, MotionEvent.ACTION_DOWN, 10);
        assertTrue(player.isPlaying());
    }

    /** Job 7: MyLocationActivity and ShowMapActivity centre on the given point, an event site's route waits for the first fix; the photo preview zooms centred on a double tap and its tick returns OK. */
    @Test
    public void maps() {
        signIn(phone(10, 1), "丙");
        Activity site = start(EmergencyEventActivity.class, new Intent().putExtra("eventid", "0").putExtra("la", "29.3").putExtra("lo", "114"));
        BaiduMap e = siteMap(site);
        // With no fix yet, the route cannot start. The fix at 29.5 later draws it as the last
        // overlay.
        find(site.getFragmentManager().findFragmentById(R.id.frame_emergency_event_location).getView(), R.id.btn_route).performClick();
        assertEquals("无法获取您的位置", ShadowToast.getTextOfLatestToast());
        fix(29.5);
        idle(10000);
        assertTrue(e.getOverlays().get(e.getOverlays().size() - 1) instanceof Polyline);
        // MyLocationActivity takes la/lo as strings, while ShowMapActivity takes doubles.
        BaiduMap m = map(find(start(MyLocationActivity.class, new Intent().putExtra("la", "29.1").putExtra("lo", "114.1")), R.id.map_mylocation));
        assertEquals(29.1, m.getMapStatus().target.latitude, 0);
        assertEquals(114.1, m.getInfoWindow().getPosition().longitude, 0);
        assertNotNull(find(m.getInfoWindow().getView(), R.id.cir_avatar));
        BaiduMap s = map(find(start(ShowMapActivity.class, new Intent().putExtra("la", 29.2).putExtra("lo", 114.2)), R.id.map_view));
        assertEquals(29.2, s.getMapStatus().target.latitude, 0);
        assertNotNull(marker(s, 29.2));
        // ShowMapActivity shows the last fix, 29.5, as the user's location.
        assertEquals(29.5, s.getLocationData().latitude, 0);
        assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
        Activity preview = start(TakePhotoPreViewActivity.class, new Intent().putExtra("path", "/p.jpg"));
        ScaleImageView photo = find(preview, R.id.img_takephoto_preview);
        photo.setImageBitmap(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888));
        photo.setCanDoubleClick(true);
        // Down, up, down, up at the same point is a double tap. The 100 px high bitmap ends up 250
        // px high, centred vertically in the view.
        for (int i = 0; i < 4; i++) {
            touch(photo, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 60);
        }
        RectF shown = new RectF(0, 0, 300, 100);
        photo.getImageMatrix().mapRect(shown);
        assertEquals(250, shown.height(), 1);
        assertEquals(photo.getHeight() / 2f, shown.centerY(), 1);
        find(preview, R.id.rel_ac_view_title_menu).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }
}
