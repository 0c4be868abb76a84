package com.zenlafen.guards;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.Trace;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.db.DbInitializer;
import com.zenlafen.guards.model.SafeAccompanyModel;
import com.zenlafen.guards.sensing.LocationHelper;
import com.zenlafen.guards.server.GetEventServer;
import com.zenlafen.guards.ui.activity.AppActivity;
import com.zenlafen.guards.ui.activity.FollowMeReceiveActivity;
import com.zenlafen.guards.ui.activity.SafeAccomPanyActivity;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;
import com.zenlafen.guards.ui.dialog.FollowDialog;
import com.zenlafen.guards.ui.fragment.FollowMeFragment;
import com.zenlafen.guards.ui.fragment.InviteFriendFragment;
import com.zenlafen.guards.ui.fragment.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {
    private Application app;
    private ActivityController<AppActivity> homeScreen;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // LocationHelper is a singleton, so a client left running by an earlier test would keep
        // delivering fixes.
        LocationHelper.getInstance().stop();
        // Reset so that the check in home() for "26.08" proves a fresh fix was read in this test.
        GuardsAPP.coordX = "0";
    }

    @After
    public void settle() throws Exception {
        TestHost.settle();
    }

    /**
     * Pads n to four digits, so phone(101) gives "13600000101", eleven digits. Each test takes its
     * own hundred, so accounts never overlap.
     */
    private static String phone(int n) {
        return String.format("1360000%04d", n);
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Only the last known fix changes. Callers idle afterwards so the app has time to read it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private AppActivity home(String user, String nick) {
        TestHost.signIn(user, nick);
        // Set before the activity is built, so its first location read finds this fix.
        fix(26.08, 119.3);
        homeScreen = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity home = homeScreen.get();
        // The stored trip address drops the province from this line and keeps "福州市鼓楼区", as goOut
        // asserts.
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "福建省福州市鼓楼区");
        shadowOf(LocationHelper.locationClient.getGeocoder()).setFromLocation(Collections.singletonList(address));
        // Gives the location read and reverse geocoding time to finish before coordX is checked.
        idle(10);
        assertEquals("26.08", GuardsAPP.coordX);
        return home;
    }

    private static Fragment shown(AppActivity home) {
        // Runs pending fragment transactions first, so the lookup sees the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void tap(AdapterView<?> list, int position) {
        // Builds a fresh row view and uses the position as the item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Job 1: going out from home with 1 to 3 accepted contacts. */
    @Test
    public void goOut() {
        String a = phone(101);
        // friends[0] is bound but never given type 1. The grid's first entry is "友1", not "友0".
        String[] friends = {phone(102), phone(103), phone(104), phone(105), phone(106)};
        for (int i = 0; i < friends.length; i++) {
            TestHost.register(friends[i], "友" + i);
            TestHost.call("/guards/api/bind", "userName", a, "contact", friends[i]);
            if (i > 0) {
                TestHost.call("/guards/api/setbind", "userName", a, "contact", friends[i], "type", "1");
            }
        }
        AppActivity home = home(a, "阿明");
        home.findViewById(R.id.btn_fm_main_setting).performClick();
        assertTrue(home.findViewById(R.id.ll_ac_app_drawer_left).isShown());
        home.findViewById(R.id.btn_ac_app_goout).performClick();
        Fragment invite = shown(home);
        assertTrue(invite instanceof InviteFriendFragment);
        // While the invite screen is shown, go-out is disabled and the drawer is closed.
        assertFalse(home.findViewById(R.id.btn_ac_app_goout).isEnabled());
        assertFalse(home.findViewById(R.id.ll_ac_app_drawer_left).isShown());
        AdapterView<?> grid = invite.getView().findViewById(R.id.gv_ac_protect);
        TestHost.await(() -> grid.getAdapter() != null);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("友1", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.tv_item_add_henchman)).getText().toString());
        View protect = invite.getView().findViewById(R.id.btn_ac_protect);
        protect.performClick();
        // Protecting with nothing selected is refused with a toast.
        assertEquals("至少选择一个联系人", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) {
            tap(grid, i);
        }
        View selected = grid.getAdapter().getView(0, null, grid);
        // Row 0 is passed in as the view to reuse for position 4. The hidden tick checks that a
        // reused row does not carry over row 0's selection.
        assertEquals(View.GONE, grid.getAdapter().getView(4, selected, grid).findViewById(R.id.img_item_add_henchaman_click).getVisibility());
        protect.performClick();
        assertEquals("最多选择三个联系人", ShadowToast.getTextOfLatestToast());
        // Tapping position 3 again unselects it, leaving positions 0 to 2 selected. Since position
        // 0 is "友1", those are friends[1] to friends[3]. That is why friends[3] gets an invite
        // below and friends[4] does not.
        tap(grid, 3);
        protect.performClick();
        TestHost.await(() -> shown(home) instanceof FollowMeFragment);
        String followId = TestHost.call("/guards/api/getinvite", "userName", friends[3])
                .getAsJsonObject("follow").get("followId").getAsString();
        assertTrue(TestHost.call("/guards/api/getinvite", "userName", friends[4]).get("follow") == null);
        List<SafeAccompanyModel> trips = DbInitializer.getAccompanyList(home, a);
        assertEquals(1, trips.size());
        assertEquals(followId, trips.get(0).getEventId());
        assertEquals("福州市鼓楼区", trips.get(0).getAddress());
        assertEquals(DbInitializer.STATE_PENDING, trips.get(0).getState());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static BaiduMap map(View screen, int id) {
        return ((MapView) screen.findViewById(id)).getMap();
    }

    private static <T> List<T> overlays(BaiduMap map, Class<T> type) {
        List<T> l = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (type.isInstance(o)) {
                l.add(type.cast(o));
            }
        }
        return l;
    }

    private static boolean markerAt(BaiduMap map, double lat) {
        for (Marker m : overlays(map, Marker.class)) {
            if (m.getPosition().latitude == lat) {
                return true;
            }
        }
        return false;
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static FollowMeFragment follow(AppActivity home) {
        Fragment invite = shown(home);
        AdapterView<?> grid = invite.getView().findViewById(R.id.gv_ac_protect);
        TestHost.await(() -> grid.getAdapter() != null);
        tap(grid, 0);
        invite.getView().findViewById(R.id.btn_ac_protect).performClick();
        TestHost.await(() -> shown(home) instanceof FollowMeFragment);
        return (FollowMeFragment) shown(home);
    }

    private static void befriend(String a, String b) {
        TestHost.call("/guards/api/bind", "userName", a, "contact", b);
        TestHost.call("/guards/api/setbind", "userName", a, "contact", b, "type", "1");
    }

    private AppActivity friendHome(String a, String b) {
        TestHost.register(a, "阿明");
        befriend(a, b);
        return home(b, "小红");
    }

    /** Job 2: the trip, its members on the map, a fix after a far jump, and ending it back to the grid or home; a trip's screen destroyed. */
    @Test
    public void trip() {
        String a = phone(201), b = phone(202);
        TestHost.register(b, "小红");
        befriend(a, b);
        AppActivity home = home(a, "阿明");
        home.findViewById(R.id.btn_ac_app_goout).performClick();
        FollowMeFragment trip = follow(home);
        assertEquals("正在开启轨迹服务，请稍候", ShadowToast.getTextOfLatestToast());
        String followId = TestHost.call("/guards/api/getinvite", "userName", b)
                .getAsJsonObject("follow").get("followId").getAsString();
        TestHost.call("/guards/api/addfollow", "userName", b, "followId", followId);
        TestHost.call("/guards/api/setlocation", "userName", b, "x", "26.09", "y", "119.31");
        BaiduMap map = map(trip.getView(), R.id.map_folow_me);
        idle(1);
        // Baseline taken before a's own moves. Each later check is relative to it.
        int markers = overlays(map, Marker.class).size();
        fix(26.081, 119.301);
        idle(4);
        List<Polyline> lines = overlays(map, Polyline.class);
        assertEquals(26.081, lines.get(lines.size() - 1).getPoints().get(0).latitude, 1e-9);
        // A short move repositions a's marker instead of adding one. The count stays at the
        // baseline taken before the move.
        assertEquals(markers, overlays(map, Marker.class).size());
        assertTrue(markerAt(map, 26.081));
        // A jump of about 0.92° of latitude from 26.081, roughly 100 km. The marker must still
        // follow the next fix, 27.001.
        fix(27.0, 119.301);
        idle(4);
        fix(27.001, 119.301);
        idle(4);
        assertTrue(markerAt(map, 27.001));
        AdapterView<?> avatars = trip.getView().findViewById(R.id.gv_ac_follow_me);
        idle(8);
        TestHost.await(() -> avatars.getAdapter() != null);
        assertEquals(2, avatars.getAdapter().getCount());
        // Two more markers appear once the member list loads, one of them b's at 26.09 from
        // setlocation.
        assertEquals(markers + 2, overlays(map, Marker.class).size());
        assertTrue(markerAt(map, 26.09));
        // Position 1 is b. Tapping it centres the map on b.
        tap(avatars, 1);
        assertEquals(26.09, map.getMapStatus().target.latitude, 1e-9);

        home.onBackPressed();
        assertEquals("是否结束出行", ((TextView) dialogView(R.id.txt_title)).getText().toString());
        dialogView(R.id.btn_cancel).performClick();
        // Cancelling the end prompt keeps the trip screen.
        assertTrue(shown(home) instanceof FollowMeFragment);
        trip.getView().findViewById(R.id.rel_ac_view_back).performClick();
        dialogView(R.id.btn_sure).performClick();
        TestHost.await(() -> shown(home) instanceof InviteFriendFragment);
        assertEquals("结束出行", ShadowToast.getTextOfLatestToast());
        assertTrue(TestHost.call("/guards/api/getinvite", "userName", b).get("follow") == null);
        SafeAccompanyModel ended = DbInitializer.getAccompanyList(home, a).get(0);
        assertEquals(DbInitializer.STATE_DONE, ended.getState());
        // The ended trip keeps the last fix, not the start point.
        assertEquals("27.001", ended.getLatitude());

        trip = follow(home);
        idle(1);
        trip.getView().findViewById(R.id.txt_fg_follome_security_quit).performClick();
        dialogView(R.id.btn_sure).performClick();
        TestHost.await(() -> shown(home) instanceof MainFragment);
        // Quitting from the trip returns home and enables go-out again.
        assertTrue(home.findViewById(R.id.btn_ac_app_goout).isEnabled());
        assertEquals(DbInitializer.STATE_DONE, DbInitializer.getAccompanyList(home, a).get(0).getState());

        home.findViewById(R.id.btn_ac_app_goout).performClick();
        follow(home);
        // The third trip is left open while the screen is destroyed. The idle lets pending
        // callbacks run against it, and the test only fails if something throws.
        homeScreen.pause().stop().destroy();
        idle(12);
    }

    private void poll() {
        // Reuses the service intent the home screen already started, so invitations are fetched
        // the way the app fetches them. It must run before invite().
        Robolectric.buildService(GetEventServer.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private FollowDialog invite(String a, String b) {
        TestHost.call("/api/startfollow", "userName", a, "contact", b, "x", "26.08", "y", "119.3", "address", "福州市鼓楼区");
        idle(5);
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof FollowDialog && ShadowDialog.getLatestDialog().isShowing());
        return (FollowDialog) ShadowDialog.getLatestDialog();
    }

    private LBSTraceClient tracer(String a) {
        LBSTraceClient t = new LBSTraceClient(app);
        // Gather and pack every 2 seconds, so a's fixes reach the track within the idles that
        // follow.
        t.setInterval(2, 2);
        // The entity name is a's phone number, so this trace stands in for a's phone during the
        // trip.
        t.startTrace(new Trace(app, 118668L, a, 2), new OnStartTraceListener() {
            @Override
            public void onTraceCallback(int code, String message) {
            }

            @Override
            public void onTracePushCallback(byte type, String message) {
            }
        });
        return t;
    }

    private String text(int id) {
        return app.getString(id);
    }

    private void awaitToast(int id) {
        TestHost.await(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void endTrip(String a, LBSTraceClient phoneA) {
        TestHost.call("/guards/api/endfollow", "userName", a);
        phoneA.onDestroy();
        // Gives the end of the trip time to reach b's side before waiting for the save prompt.
        idle(20);
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    /** Job 3: the invitation dialog on b's home, accepted and closed. */
    @Test
    public void invitation() {
        String a = phone(301), b = phone(302);
        AppActivity home = friendHome(a, b);
        poll();
        FollowDialog dialog = invite(a, b);
        assertEquals(app.getString(R.string.goout_tips, "阿明"),
                ((TextView) dialog.findViewById(R.id.txt_dialog_goout_invite_content)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_goout_invite_sure).performClick();
        TestHost.await(() -> !dialog.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FollowMeReceiveActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(a, open.getStringExtra("username"));
        // The fallback is true, so this only passes if the extra is actually set to false.
        assertFalse(open.getBooleanExtra("ishistorytrack", true));
        List<SafeAccompanyModel> trips = DbInitializer.getAccompanyList(home, b);
        assertEquals(open.getStringExtra("followid"), trips.get(0).getEventId());
        assertEquals("阿明", trips.get(0).getFromName());
        // Accepting consumes the server-side invite.
        assertTrue(TestHost.call("/guards/api/getinvite", "userName", b).get("follow") == null);

        FollowDialog second = invite(a, b);
        second.findViewById(R.id.btn_dialog_goout_invite_close).performClick();
        // Closing shows the follow tip. It still stores a second row, consumes the invite and
        // opens nothing.
        assertEquals(text(R.string.follow_tip), ShadowToast.getTextOfLatestToast());
        TestHost.await(() -> DbInitializer.getAccompanyList(home, b).size() == 2);
        assertTrue(TestHost.call("/guards/api/getinvite", "userName", b).get("follow") == null);
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
    }

    /** Job 4: accompanying a's trip live, past a far jump, until a ends it. */
    @Test
    public void accompany() {
        String a = phone(401), b = phone(402);
        AppActivity home = friendHome(a, b);
        poll();
        LBSTraceClient phoneA = tracer(a);
        // Fixes sent before the invite is accepted. The track drawn on opening must still start at
        // the invite point 26.08 and end at 26.082.
        idle(1);
        fix(26.081, 119.301);
        idle(2);
        fix(26.082, 119.302);
        invite(a, b).findViewById(R.id.btn_dialog_goout_invite_sure).performClick();
        TestHost.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity live = TestHost.next(home);
        awaitToast(R.string.followme_add_follow);
        BaiduMap map = map(live.getWindow().getDecorView(), R.id.map_receive);
        List<LatLng> track = overlays(map, Polyline.class).get(0).getPoints();
        assertEquals(26.08, track.get(0).latitude, 1e-9);
        assertEquals(26.082, track.get(track.size() - 1).latitude, 1e-9);
        // The first marker is the start point from startfollow, not a later fix.
        assertEquals(26.08, overlays(map, Marker.class).get(0).getPosition().latitude, 1e-9);
        idle(2);
        int markers = overlays(map, Marker.class).size();
        fix(26.083, 119.303);
        idle(4);
        List<Marker> now = overlays(map, Marker.class);
        assertEquals(markers, now.size());
        assertEquals(26.083, now.get(now.size() - 1).getPosition().latitude, 1e-9);
        fix(27.0, 119.303);
        idle(4);
        fix(27.001, 119.303);
        idle(4);
        now = overlays(map, Marker.class);
        assertEquals(27.001, now.get(now.size() - 1).getPosition().latitude, 1e-9);

        endTrip(a, phoneA);
        assertEquals(text(R.string.is_save), ((TextView) dialogView(R.id.txt_msg)).getText().toString());
        // The overlay count is taken once the save prompt is up. It must not change afterwards, so
        // nothing is drawn after the trip ends.
        int overlays = map.getOverlays().size();
        idle(4);
        assertEquals(overlays, map.getOverlays().size());
        track = overlays(map, Polyline.class).get(0).getPoints();
        assertEquals(26.08, track.get(0).latitude, 1e-9);
        assertEquals(27.001, track.get(track.size() - 1).latitude, 1e-9);
        // At that point the map holds exactly three overlays.
        assertEquals(3, overlays);
        live.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        // The result hands back the last latitude seen, 27.001.
        assertEquals(27.001, shadowOf(live).getResultIntent().getDoubleExtra("x", 0), 1e-9);
    }

    private ActivityController<FollowMeReceiveActivity> open(Activity list, Intent[] request) {
        tap((AdapterView<?>) list.findViewById(R.id.lv_ac_safe_accompany), 0);
        // Passed out through the array because the method already returns the controller. leave()
        // needs this intent to deliver the result.
        request[0] = shadowOf(list).getNextStartedActivityForResult().intent;
        ActivityController<FollowMeReceiveActivity> c =
                Robolectric.buildActivity(FollowMeReceiveActivity.class, request[0]).setup();
        TestHost.await(() -> !overlays(map(c.get().getWindow().getDecorView(), R.id.map_receive), Polyline.class).isEmpty());
        return c;
    }

    private static void leave(Activity list, Intent request, ActivityController<FollowMeReceiveActivity> c) {
        c.get().onBackPressed();
        // Delivers the result to the list so it can refresh row 0's state.
        shadowOf(list).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        c.pause().stop().destroy();
    }

    private static String row(Activity list, int id) {
        AdapterView<?> rows = list.findViewById(R.id.lv_ac_safe_accompany);
        // Always reads row 0, the only row b has in these tests.
        return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(id)).getText().toString();
    }

    /** Job 5 (with job 4's leaving while live): the accompany list, its live, ended and history trips. */
    @Test
    public void accompanyList() {
        String a = phone(501), b = phone(502);
        AppActivity home = friendHome(a, b);
        home.findViewById(R.id.btn_ac_app_goout).performClick();
        shown(home).getView().findViewById(R.id.rel_ac_view_title_menu).performClick();
        assertEquals(SafeAccomPanyActivity.class.getName(), TestHost.next(home).getClass().getName());
        assertEquals(text(R.string.no_thing), ShadowToast.getTextOfLatestToast());

        poll();
        LBSTraceClient phoneA = tracer(a);
        idle(1);
        fix(26.081, 119.301);
        FollowDialog dialog = invite(a, b);
        // The server's start time feeds the row's "今天 HH:mm" text. A start at 14:05 today shows
        // "今天 14:05" in the default time zone.
        long start = Long.parseLong(TestHost.call("/guards/api/getinvite", "userName", b)
                .getAsJsonObject("follow").get("startTime").getAsString());
        // Closing the invitation still records a row for b.
        dialog.findViewById(R.id.btn_dialog_goout_invite_close).performClick();
        TestHost.await(() -> DbInitializer.getAccompanyList(home, b).size() == 1);
        home.findViewById(R.id.btn_ac_app_msg).performClick();
        Activity msg = TestHost.next(home);
        msg.findViewById(R.id.rel_ac_msg_safe).performClick();
        Activity list = TestHost.next(msg);
        assertEquals("阿明", row(list, R.id.tv_item_safeaccompany_name));
        assertEquals("福州市鼓楼区", row(list, R.id.tv_item_safeaccompany_address));
        assertEquals("今天 " + new SimpleDateFormat("HH:mm").format(new Date(start)),
                row(list, R.id.txt_item_safea_address_time));
        assertEquals(text(R.string.accompaning), row(list, R.id.tv_item_safeaccompany_state));

        Intent[] request = new Intent[1];
        ActivityController<FollowMeReceiveActivity> live = open(list, request);
        assertFalse(request[0].getBooleanExtra("ishistorytrack", true));
        awaitToast(R.string.followme_add_follow);
        idle(2);
        leave(list, request[0], live);
        // Leaving a live trip keeps it in the accompanying state.
        awaitToast(R.string.followme_exit_follow);
        assertEquals(text(R.string.accompaning), row(list, R.id.tv_item_safeaccompany_state));

        live = open(list, request);
        fix(26.082, 119.302);
        idle(3);
        // a ends the trip while b's view is open. The row then shows safed and keeps 26.082 as its
        // last latitude.
        endTrip(a, phoneA);
        leave(list, request[0], live);
        assertEquals(text(R.string.safed), row(list, R.id.tv_item_safeaccompany_state));
        SafeAccompanyModel trip = DbInitializer.getAccompanyList(list, b).get(0);
        assertEquals(DbInitializer.STATE_DONE, trip.getState());
        assertEquals("26.082", trip.getLatitude());

        ActivityController<FollowMeReceiveActivity> history = open(list, request);
        // The fallback is false here, so a history open must set the extra to true.
        assertTrue(request[0].getBooleanExtra("ishistorytrack", false));
        BaiduMap map = map(history.get().getWindow().getDecorView(), R.id.map_receive);
        List<LatLng> track = overlays(map, Polyline.class).get(0).getPoints();
        assertEquals(26.08, track.get(0).latitude, 1e-9);
        assertEquals(26.082, track.get(track.size() - 1).latitude, 1e-9);
        List<Marker> ends = overlays(map, Marker.class);
        // A history view shows two markers: the start and the last fix.
        assertEquals(2, ends.size());
        assertEquals(26.082, ends.get(1).getPosition().latitude, 1e-9);
    }
}
