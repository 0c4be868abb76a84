package com.zenlafen.guards;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenlafen.guards.adapter.EventAdapter;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.model.Event;
import com.zenlafen.guards.sensing.AudioRecorder;
import com.zenlafen.guards.sensing.LocationHelper;
import com.zenlafen.guards.sensing.PcmConverter;
import com.zenlafen.guards.server.UpdateService;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.ui.activity.AppActivity;
import com.zenlafen.guards.ui.activity.NewsActivity;
import com.zenlafen.guards.ui.activity.SplashActivity;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests for the home screen jobs. Each test signs in or registers its own 1340000xxyy
 * number, so server-side data from one test does not collide with another's.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this after every test, including failed ones.
     */
    @After
    public void settle() throws Exception {
        TestHost.settle();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * not under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks that fall due. idle(0) runs
     * only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * params are name/value pairs. ("userName", me) adds one form field. An odd count throws
     * ArrayIndexOutOfBoundsException at params[i + 1]. The call is synchronous, and the reply must
     * be a JSON object, or getAsJsonObject throws.
     */
    private static JsonObject upload(String path, String name, byte[] bytes, String... params) throws Exception {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.get("application/octet-stream"), bytes));
        for (int i = 0; i < params.length; i += 2) {
            form.addFormDataPart(params[i], params[i + 1]);
        }
        return JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder().url("http://api.example" + path)
                .post(form.build()).build()).execute().body().string()).getAsJsonObject();
    }

    /**
     * replied must turn true once the splash's server reply has been handled. Only after that does
     * idle(2000) let the splash delay pass, so next() sees the screen it leads to.
     */
    private static void launch(BooleanSupplier replied) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.await(replied);
        idle(2000);
        TestHost.next(splash);
    }

    /**
     * Reads the notification posted with id 0. Callers dereference it, so it must already exist.
     */
    private static Notification notification(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String notificationText(Context context) {
        return String.valueOf(notification(context).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Job 1: home news (newest first, older page on pull-up, news page), the drawer with the server's request and contact counts. */
    @Test
    public void homeNewsAndDrawer() throws Exception {
        String me = "13400000101";
        TestHost.signIn(me, "HomeA");
        TestHost.register("13400000102", "HomeB");
        TestHost.call("/guards/api/bind", "userName", me, "contact", "13400000102");
        TestHost.call("/guards/api/bind", "userName", "13400000102", "contact", me);
        // Timestamps are one minute apart, so news12 is the newest and comes first. The fourth
        // argument is i % 2: news12 passes 0 and shows the flag, and news11 passes 1 and hides it.
        for (int i = 1; i <= 12; i++) {
            TestHost.server().addNews(1500000000000L + i * 60000L, "http://files.example/n.jpg", "news" + i, i % 2,
                    "http://news.example/" + i);
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity home = controller.get();
        ListView list = home.findViewById(R.id.lv_fm_main_notice);
        // The outer count includes header and footer views, so 12 here is not all 12 news. Row 9
        // of the wrapped adapter is news3, and news1 only appears after the pull-up.
        TestHost.await(() -> list.getAdapter().getCount() == 12);
        ListAdapter news = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View first = news.getView(0, null, list);
        assertEquals("news12", text(first, R.id.txt_fm_main_msg_content));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ima_fm_main_msg_flag).getVisibility());
        assertEquals(View.GONE, news.getView(1, null, list).findViewById(R.id.ima_fm_main_msg_flag).getVisibility());
        assertEquals("news3", text(news.getView(9, null, list), R.id.txt_fm_main_msg_content));

        // Scrolls well past the end so the list sits at its last item before the pull-up gesture.
        for (int i = 0; i < 5; i++) {
            list.scrollListBy(list.getHeight());
        }
        idle(100);
        // Down at y=400, move to 100, up at 100: a 300 px upward drag, which loads the older page.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        TestHost.await(() -> news.getCount() == 12);
        assertEquals("news1", text(news.getView(11, null, list), R.id.txt_fm_main_msg_content));

        first.findViewById(R.id.rel_fm_main_msg_main_layout).performClick();
        Activity page = TestHost.next(home);
        assertTrue(page instanceof NewsActivity);
        WebView web = page.findViewById(R.id.webView_ac_news);
        assertEquals("http://news.example/12", shadowOf(web).getLastLoadedUrl());
        // Progress below 100 shows the 加载中…N% bar. 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals("加载中…40%", text(page.getWindow().getDecorView(), R.id.txt_ac_news_load));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rel_ac_news_load).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, page.findViewById(R.id.rel_ac_news_load).getVisibility());

        View drawer = home.findViewById(R.id.ll_ac_app_drawer_left);
        View setting = home.findViewById(R.id.btn_fm_main_setting);
        setting.performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        ListView menu = home.findViewById(R.id.lv_ac_app_my_setting);
        // Position 0 is the profile header. Positions 1 and 2 carry the counts the server reports.
        View header = menu.getAdapter().getView(0, null, menu);
        assertEquals("HomeA", text(header, R.id.tv_item_name));
        assertEquals(me, text(header, R.id.tv_item_phone));
        // Both binds above are mutual, so each count is 1. The counts arrive from the server,
        // hence the wait.
        TestHost.await(() -> "1 1".equals(text(menu.getAdapter().getView(1, null, menu), R.id.tv_item_contact_num) + " "
                + text(menu.getAdapter().getView(2, null, menu), R.id.tv_item_contact_num)));
        // The same button toggles the drawer shut.
        setting.performClick();
        assertEquals(View.GONE, drawer.getVisibility());
    }

    /** Job 2: update check at launch, the update dialog, the download service and its failure. */
    @Test
    public void updateCheckAndDownload() throws Exception {
        TestHost.signIn("13400000201", "HomeU");
        // The download writes to StoragePaths.apkPath, which needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No release exists yet, so the check ends with update_log stored and no dialog shown.
        launch(() -> PrefsUtil.getString(app, "update_log", null) != null);
        assertNull(ShadowDialog.getLatestDialog());

        byte[] apk = new byte[50000];
        Arrays.fill(apk, (byte) 7);
        TestHost.server().addRelease("guards-2.0.apk", "修复若干问题", "2.0", apk);
        // Zeroing update_time lets this second launch run the check again after the first one.
        PrefsUtil.putLong(app, "update_time", 0L);
        launch(() -> !PrefsUtil.getString(app, "is_update", "").isEmpty());
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复若干问题", text(dialog.getWindow().getDecorView(), R.id.txt_msg));
        // With the cancel button gone, the dialog can only be accepted.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // Cleared so getNextStartedService returns the service started by the click, not an
        // earlier one.
        shadowOf(app).clearStartedServices();
        dialog.findViewById(R.id.btn_sure).performClick();
        assertEquals("已切换至后台下载", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        // Waits up to 10 s, in 20 ms steps, for the notification to switch to the download layout.
        // The assertion fails the test once the deadline passes.
        for (long end = System.currentTimeMillis() + 10000;
             notification(service).contentView.getLayoutId() != R.layout.update_notification_item; Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        TestHost.await(() -> "下载完成,请点击安装".equals(notificationText(service)));
        File file = new File(StoragePaths.apkPath);
        // The 50,000 bytes of 7 must arrive unchanged.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(notification(service).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A finished download stops the service itself.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The same intent with an unknown file must end in the 下载失败 notification. startId 2 keeps
        // it apart from the first start.
        start.putExtra("downLoadPath", "http://release-server.example/release/missing.apk");
        UpdateService failing = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 2).get();
        TestHost.await(() -> "下载失败".equals(notificationText(failing)));
    }

    /** Job 3: the first fix after a screen resumes goes to setlocation; location stops in the background. */
    @Test
    public void locationUpload() throws Exception {
        String me = "13400000301";
        TestHost.signIn(me, "HomeL");
        // LocationHelper is a singleton, so it is stopped here to keep an earlier test's run out
        // of this one.
        LocationHelper.getInstance().stop();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市黄浦区人民大道200号");
        shadowOf(LocationHelper.locationClient.getGeocoder()).setFromLocation(Collections.singletonList(address));
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // idle(10000) gives the location requests time to pick up this fix and geocode it.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        idle(10000);
        TestHost.await(() -> TestHost.server().location(me) != null);
        assertArrayEquals(new String[]{"31.2304", "121.4737"}, TestHost.server().location(me));
        // Only the first fix after a resume is uploaded. The moved fix at 30.5 must leave the
        // stored 31.2304 in place.
        fix.setLatitude(30.5);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        idle(10000);
        // Real time for a background upload to reach the server, had one been sent.
        Thread.sleep(300);
        assertEquals("31.2304", TestHost.server().location(me)[0]);

        // Pausing while the process is still in the foreground keeps location running.
        controller.pause();
        idle(1000);
        assertTrue(LocationHelper.getInstance().isStarted());
        controller.resume();
        // Marking the process cached makes the next pause count as going to the background, which
        // stops location.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        controller.pause();
        idle(1000);
        assertFalse(LocationHelper.getInstance().isStarted());
    }

    /** Job 4: an avatar is downloaded once into the head folder and shown; a voice clip is downloaded, played and stopped. */
    @Test
    public void avatarAndVoice() throws Exception {
        String me = "13400000401";
        TestHost.register(me, "HomeV");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 4×4 JPEG keeps the upload small. Its exact bytes are compared with the cached file
        // below.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        upload("/guards/api/setavatar", "a.jpg", jpeg.toByteArray(), "userName", me);
        ImageView avatar = new ImageView(app);
        AvatarLoader.getInstance().showAvatar(avatar, me);
        TestHost.await(() -> avatar.getDrawable() != null);
        File cached = new File(StoragePaths.headDir + me + ".jpg");
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(cached.toPath()));
        // The new avatar {1, 2, 3} is ignored: the second call shows a drawable at once, without
        // waiting, so it comes from the head folder file.
        upload("/guards/api/setavatar", "b.jpg", new byte[]{1, 2, 3}, "userName", me);
        ImageView again = new ImageView(app);
        AvatarLoader.getInstance().showAvatar(again, me);
        assertTrue(again.getDrawable() != null);
        ImageView none = new ImageView(app);
        AvatarLoader.getInstance().showAvatar(none, "13400000499");
        // Idle, real sleep, then idle again gives a background request and the reply it posts both
        // a chance to run before asserting that nothing was shown or saved.
        idle(0);
        Thread.sleep(300);
        idle(0);
        assertNull(none.getDrawable());
        assertFalse(new File(StoragePaths.headDir + "13400000499.jpg").exists());

        byte[] clip = "#!AMR\nclip".getBytes("UTF-8");
        String eventId = upload("/guards/api/upload", "v" + me + ".amr", clip, "userName", me, "x", "31.2", "y", "121.4",
                "address", "A", "eventType", "1").get("eventId").getAsString();
        File local = new File(StoragePaths.audioDir + "v" + me + ".amr");
        // Registers a 3000 ms clip for the local path so ShadowMediaPlayer can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // In Java "\\\\" becomes "\\" in JSON and a single backslash in the field. picture is
        // therefore <me>\<eventId>\v<me>.amr.
        List<Event> events = new Gson().fromJson("[{\"eventType\":1,\"picture\":\"" + me + "\\\\" + eventId + "\\\\v" + me + ".amr\"}]",
                new TypeToken<List<Event>>() { }.getType());
        View row = new EventAdapter(app, events).getView(0, null, null);
        AnimationDrawable anim = (AnimationDrawable) row.findViewById(R.id.ima_view_audio_read_anim).getBackground();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ima_view_audio_read_status).getVisibility());
        // The first click plays and marks the clip read. The second click stops the animation.
        row.findViewById(R.id.rel_view_audio_read).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.ima_view_audio_read_status).getVisibility());
        TestHost.await(anim::isRunning);
        assertArrayEquals(clip, Files.readAllBytes(local.toPath()));
        row.findViewById(R.id.rel_view_audio_read).performClick();
        assertFalse(anim.isRunning());
    }

    /** Job 5: AudioRecorder writes 8 kHz mono 16-bit PCM; PcmConverter leaves a missing recording alone. */
    @Test
    public void pcmRecording() throws Exception {
        int[] format = new int[3];
        Thread[] reader = new Thread[1];
        // Captures the format the recorder asks for and fills each read with 0x1234. Sleeping
        // size/8 ms paces reads at 8000 samples per second, e.g. 1600 shorts take 200 ms.
        // Returning 0 on interrupt ends the read.
        ShadowAudioRecord.setSourceProvider(record -> {
            format[0] = record.getSampleRate();
            format[1] = record.getChannelCount();
            format[2] = record.getAudioFormat();
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    reader[0] = Thread.currentThread();
                    Arrays.fill(data, offset, offset + size, (short) 0x1234);
                    try {
                        Thread.sleep(size / 8);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    return size;
                }
            };
        });
        File pcm = new File(app.getFilesDir(), "rec.pcm");
        AudioRecorder recorder = AudioRecorder.getInstance().init();
        recorder.startRecording(pcm.getPath());
        Thread.sleep(500);
        recorder.stopRecording();
        // Waits until the reading thread has ended and the file holds data, so the byte check sees
        // the whole recording.
        TestHost.await(() -> reader[0] != null && !reader[0].isAlive() && pcm.length() > 0);
        assertArrayEquals(new int[]{8000, 1, AudioFormat.ENCODING_PCM_16BIT}, format);
        byte[] samples = Files.readAllBytes(pcm.toPath());
        // 16-bit samples give an even byte count. 0x1234 is written little-endian as 0x34 then
        // 0x12.
        assertEquals(0, samples.length % 2);
        for (int i = 0; i < samples.length; i += 2) {
            assertEquals(0x34, samples[i]);
            assertEquals(0x12, samples[i + 1]);
        }

        // A missing input file must not produce a .wav.
        new PcmConverter().convert(new File(app.getFilesDir(), "none.pcm").getPath());
        assertFalse(new File(app.getFilesDir(), "none.wav").exists());
    }
}
