package com.zenlafen.guards;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.db.DbInitializer;
import com.zenlafen.guards.server.GetEventServer;
import com.zenlafen.guards.tools.FileUtils;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.ui.activity.AboutActivity;
import com.zenlafen.guards.ui.activity.AppActivity;
import com.zenlafen.guards.ui.activity.AuthenActivity;
import com.zenlafen.guards.ui.activity.EditNameActivity;
import com.zenlafen.guards.ui.activity.HelpMsgActivity;
import com.zenlafen.guards.ui.activity.InformationActivity;
import com.zenlafen.guards.ui.activity.MySetting;
import com.zenlafen.guards.ui.activity.New_LoginActivity;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;
import com.zhy.http.okhttp.request.RequestCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void settle() throws Exception {
        // Runs after every test, so network work a test leaves running settles before the next
        // test starts.
        TestHost.settle();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        // Idling the main looper runs whatever the click posted, such as toasts and callbacks,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void row(Activity a, int list, int row) {
        ListView lv = a.findViewById(list);
        // The row's view comes from the adapter, and both the position and the id passed are the
        // row index.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void toast(Activity a, int res) {
        assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
    }

    static void says(Activity a, int id, int res) {
        click(a, id);
        toast(a, res);
    }

    /**
     * Asserts the refusal, then types the value that clears it, so a chain of calls walks through
     * each check in order.
     */
    static void refused(Activity a, int button, int res, int field, String next) {
        says(a, button, res);
        type(a, field, next);
    }

    /**
     * Opens the drawer row and returns the screen it started.
     */
    static Activity fromDrawer(AppActivity home, int item) {
        row(home, R.id.lv_ac_app_my_setting, item);
        return TestHost.next(home);
    }

    /** Taps the code button: the reply leaves the code field empty, and the user types the code that came by SMS. */
    static void smsCode(Activity a, int button, int field, String phone) throws InterruptedException {
        click(a, button);
        // Settling lets the reply arrive, and idling then runs its callback on the main thread
        // before the field is checked.
        TestHost.settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) a.findViewById(field)).getText().toString());
        type(a, field, TestHost.server().sms(phone));
    }

    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static String pref(String key) {
        return PrefsUtil.getString(RuntimeEnvironment.getApplication(), key, null);
    }

    static JsonObject login(String phone) {
        // The smscode reply carries the code in its "error" field, and login takes it as the
        // password. Signing in here from outside the app starts a new session for that phone.
        String code = TestHost.call("/guards/api/smscode", "userName", phone).get("error").getAsString();
        return TestHost.call("/guards/api/login", "userName", phone, "password", code).getAsJsonObject("user");
    }

    static AppActivity home(String phone) {
        TestHost.signIn(phone, "Nick");
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Any read failure counts as not copied, so an await keeps polling until both files are in
     * place.
     */
    static boolean copied(int raw, String path) {
        try {
            return Arrays.equals(Okio.buffer(Okio.source(RuntimeEnvironment.getApplication().getResources().openRawResource(raw))).readByteArray(),
                    Files.readAllBytes(new File(path).toPath()));
        } catch (Exception e) {
            return false;
        }
    }

    /** Job 1: with no stored user the start copies the agreements into place and reaches the login screen. */
    @Test
    public void launchWithoutUser() throws Exception {
        // The files are deleted first, so only copies made by this launch satisfy the await.
        new File(StoragePaths.serviceDocPath).delete();
        new File(StoragePaths.secretDocPath).delete();
        assertEquals(New_LoginActivity.class, LaunchApp.launch().getClass());
        TestHost.await(() -> copied(R.raw.service_pro, StoragePaths.serviceDocPath) && copied(R.raw.secret_pro, StoragePaths.secretDocPath));
    }

    /** Job 1: with a stored user the start cleans old trips, checks for an update and opens AppActivity. */
    @Test
    public void launchWithUser() throws Exception {
        String phone = "13800000102";
        TestHost.signIn(phone, "Lu");
        // 8 * 86400000 ms is eight days, so only the trip with id "new" should survive the
        // cleanup.
        DbInitializer.saveFollow(app, phone, "x", "X", "old", "" + (System.currentTimeMillis() - 8 * 86400000L), null, "", "0", "0", 0);
        DbInitializer.saveFollow(app, phone, "x", "X", "new", "" + System.currentTimeMillis(), null, "", "0", "0", 0);
        assertEquals(AppActivity.class, LaunchApp.launch().getClass());
        TestHost.await(() -> pref("update_log") != null && DbInitializer.getAccompanyList(app, phone).size() == 1);
        assertEquals("new", DbInitializer.getAccompanyList(app, phone).get(0).getEventId());
    }

    /** Job 2: the code button has the code sent by SMS and counts down; login stores the user and opens AppActivity. */
    @Test
    public void smsLogin() throws Exception {
        String phone = "13800000201";
        TestHost.register(phone, "Li");
        Activity login = Robolectric.buildActivity(New_LoginActivity.class).setup().get();
        TextView button = login.findViewById(R.id.btn_ac_login_captcha);
        type(login, R.id.et_ac_login_phone, phone);
        smsCode(login, R.id.btn_ac_login_captcha, R.id.et_ac_login_captcha, phone);
        assertTrue(button.getText().toString().endsWith("S") && !button.isEnabled());
        // Sixty seconds of looper time runs the countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(login.getString(R.string.login_click_resend), button.getText().toString());
        assertTrue(button.isEnabled());
        click(login, R.id.btn_ac_login);
        TestHost.await(login::isFinishing);
        assertEquals(AppActivity.class.getName(), started(login));
        assertEquals(phone, pref("myusername"));
        assertEquals("Li", pref("mynickname"));
        assertEquals("0", pref("mysex"));
        assertFalse(pref("sessionid").isEmpty());
    }

    /** Job 2 and 4: short phone, empty code and wrong code are refused; WeChat login leaves the screen working. */
    @Test
    public void smsLoginRefusals() {
        String phone = "13800000202";
        TestHost.register(phone, "Zh");
        ActivityController<New_LoginActivity> c = Robolectric.buildActivity(New_LoginActivity.class).setup();
        Activity login = c.get();
        type(login, R.id.et_ac_login_phone, "1380000");
        says(login, R.id.btn_ac_login_captcha, R.string.all_enter_the_corrent_phone_number);
        assertTrue(login.findViewById(R.id.btn_ac_login_captcha).isEnabled());
        type(login, R.id.et_ac_login_phone, phone);
        says(login, R.id.btn_ac_login, R.string.all_enter_the_corrent_phone_number_and_captcha);
        assertNull(ShadowDialog.getLatestDialog());
        type(login, R.id.et_ac_login_captcha, "wrong");
        click(login, R.id.btn_ac_login);
        TestHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        click(login, R.id.ll_weixin_login);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Pausing and resuming must close the wait dialog without closing the login screen.
        c.pause().resume();
        assertFalse(wait.isShowing() || login.isFinishing());
    }

    /** Job 3: an unknown phone goes to InformationActivity, whose register signs the user in. */
    @Test
    public void registration() throws Exception {
        String phone = "13800000301";
        TestHost.server();
        Activity login = Robolectric.buildActivity(New_LoginActivity.class).setup().get();
        type(login, R.id.et_ac_login_phone, phone);
        smsCode(login, R.id.btn_ac_login_captcha, R.id.et_ac_login_captcha, phone);
        click(login, R.id.btn_ac_login);
        TestHost.await(login::isFinishing);
        Activity info = TestHost.next(login);
        assertEquals(phone, info.getIntent().getStringExtra("phone"));
        type(info, R.id.et_ac_nickname, "Wu");
        type(info, R.id.et_ac_pwd, "1234");
        type(info, R.id.et_ac_confirm_pwd, "1234");
        click(info, R.id.cb_ac_infomation_ser_pro);
        click(info, R.id.btn_ac_price);
        TestHost.await(info::isFinishing);
        toast(info, R.string.infor_register_success);
        assertEquals(AppActivity.class.getName(), started(info));
        assertEquals(phone, pref("myusername"));
        assertEquals("Wu", pref("mynickname"));
        assertEquals("1", pref("mysex"));
        assertFalse(pref("sessionid").isEmpty());
        JsonObject user = login(phone);
        assertEquals("Wu", user.get("nickName").getAsString());
        assertEquals(1, user.get("sex").getAsInt());
    }

    /** Job 3: each missing or wrong field, the unticked agreement, the server's refusal and an error page; the agreement links. */
    @Test
    public void registrationRefusals() throws Exception {
        String phone = "13800000302";
        TestHost.register(phone, "Ma");
        Activity info = Robolectric.buildActivity(InformationActivity.class,
                new Intent(app, InformationActivity.class).putExtra("phone", phone)).setup().get();
        refused(info, R.id.btn_ac_price, R.string.infor_enter_name, R.id.et_ac_nickname, "Ma");
        refused(info, R.id.btn_ac_price, R.string.infor_enter_pwd, R.id.et_ac_pwd, "12");
        refused(info, R.id.btn_ac_price, R.string.infor_pwd_again, R.id.et_ac_confirm_pwd, "13");
        refused(info, R.id.btn_ac_price, R.string.infor_twice_pwd_not_same, R.id.et_ac_confirm_pwd, "12");
        refused(info, R.id.btn_ac_price, R.string.infor_lengh_must_four, R.id.et_ac_pwd, "1234");
        type(info, R.id.et_ac_confirm_pwd, "1234");
        says(info, R.id.btn_ac_price, R.string.infor_please_agree);
        assertNull(ShadowDialog.getLatestDialog());
        click(info, R.id.cb_ac_infomation_ser_pro);
        click(info, R.id.btn_ac_price);
        TestHost.await(() -> "该号码已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        // A local page server that answers 200 with HTML in place of the usual reply.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", x -> {
            byte[] html = "<html><body>服务器维护中</body></html>".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, html.length);
            x.getResponseBody().write(html);
            x.close();
        });
        page.start();
        // Pointing the proxy at the page server sends the next register request there.
        System.setProperty("http.proxyPort", "" + page.getAddress().getPort());
        try {
            ((OkHttpClient) ReflectionHelpers.getStaticField(RequestCall.class, "client")).connectionPool().evictAll();
            click(info, R.id.btn_ac_price);
            TestHost.await(() -> info.getString(R.string.infor_register_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restores the proxy for the tests that follow, even if the await fails.
            System.setProperty("http.proxyPort", "" + TestHost.server().getPort());
            page.stop(0);
        }
        assertFalse(info.isFinishing());
        click(info, R.id.txt_ac_infomation_ser_pro);
        assertEquals(StoragePaths.serviceDocPath, shadowOf(info).getNextStartedActivity().getData().getPath());
        click(info, R.id.txt_ac_infomation_sec_pro);
        assertEquals(StoragePaths.secretDocPath, shadowOf(info).getNextStartedActivity().getData().getPath());
    }

    /** Job 5: a poll with a replaced session makes AppActivity show the tip, whose dismissal opens the login. */
    @Test
    public void sessionReplaced() {
        String phone = "13800000501";
        AppActivity home = home(phone);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GetEventServer.class.getName(), intent.getComponent().getClassName());
        GetEventServer service = Robolectric.buildService(GetEventServer.class, intent).create().startCommand(0, 1).get();
        // The second sign-in from outside replaces the session the polling service holds.
        login(phone);
        // Advancing the looper lets the service's next poll run and see the replaced session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在别处登录", ((TextView) tip.findViewById(R.id.txt_msg)).getText().toString());
        assertTrue(shadowOf(service).isStoppedBySelf());
        tip.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertEquals(New_LoginActivity.class.getName(), started(home));
    }

    /** Job 6: 退出 in the drawer and in MySetting clears the user, closes every open screen and ends the polling. */
    @Test
    public void signOut() throws Exception {
        // This is the dispatcher of the OkHttp client that RequestCall shares, so it sees every
        // request the app sends.
        Dispatcher calls = ((OkHttpClient) ReflectionHelpers.getStaticField(RequestCall.class, "client")).dispatcher();
        AtomicInteger polls = new AtomicInteger();
        for (int i = 0; i < 2; i++) {
            TestHost.signIn("1380000060" + i, "Out");
            Robolectric.buildService(GetEventServer.class).create().startCommand(0, 1);
            Activity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
            Activity menu = i == 0 ? Robolectric.buildActivity(AppActivity.class).setup().get() : Robolectric.buildActivity(MySetting.class).setup().get();
            // Row 8 in the drawer and row 4 in MySetting are both 退出.
            row(menu, i == 0 ? R.id.lv_ac_app_my_setting : R.id.ll_loading, i == 0 ? 8 : 4);
            assertTrue(menu.isFinishing() && other.isFinishing());
            assertEquals("", pref("myusername"));
            assertEquals("", GuardsAPP.userName);
            TestHost.settle();
            // The counter is attached only after settling, so calls made during sign-out itself
            // are not counted.
            calls.setIdleCallback(polls::incrementAndGet);
            // Three poll intervals with no finished call shows the polling has stopped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * StoragePaths.pollInterval));
            TestHost.settle();
            calls.setIdleCallback(null);
            assertEquals(0, polls.get());
        }
    }

    /** Job 7: new name (empty refused), sex and avatar are saved to the server, the prefs and the drawer header. */
    @Test
    public void profile() throws Exception {
        String phone = "13800000701";
        FileUtils.createAppDirs();
        TestHost.signIn(phone, "Old");
        ActivityController<AppActivity> hc = Robolectric.buildActivity(AppActivity.class).setup();
        Activity edit = fromDrawer(hc.get(), 0);
        click(edit, R.id.rel_edit_data_name);
        Intent ask = shadowOf(edit).getNextStartedActivity();
        Activity name = Robolectric.buildActivity(EditNameActivity.class, ask).setup().get();
        type(name, R.id.etxt_edit_name, "");
        says(name, R.id.rel_ac_view_title_menu, R.string.editname_name_not_null);
        assertFalse(name.isFinishing());
        type(name, R.id.etxt_edit_name, "New");
        click(name, R.id.rel_ac_view_title_menu);
        // Robolectric does not pass results between activities, so the name screen's result is
        // delivered by hand.
        shadowOf(edit).receiveResult(ask, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        click(edit, R.id.tv_ac_edit_data_sex);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 x 8 JPEG stands for the cropped avatar. Its bytes are later compared with the
        // uploaded file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "p.jpg");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        click(edit, R.id.rel_edit_data_head);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        // Writes the picture where the crop intent asked for output, as a crop app would.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg.toByteArray());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        click(edit, R.id.rel_ac_view_back);
        // Leaving with changes asks for confirmation, and btn_sure saves them.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        TestHost.await(edit::isFinishing);
        assertEquals("New", pref("mynickname"));
        assertEquals("1", pref("mysex"));
        JsonObject user = login(phone);
        assertEquals("New", user.get("nickName").getAsString());
        assertEquals(1, user.get("sex").getAsInt());
        assertArrayEquals(jpeg.toByteArray(), new OkHttpClient().newCall(new Request.Builder()
                .url("http://files.example/guards/avatar/" + phone + ".jpg").build()).execute().body().bytes());
        // Pausing and resuming makes the drawer header read the new name.
        hc.pause().resume();
        click(hc.get(), R.id.btn_fm_main_setting);
        ListView drawer = hc.get().findViewById(R.id.lv_ac_app_my_setting);
        assertEquals("New", ((TextView) drawer.getChildAt(0).findViewById(R.id.tv_item_name)).getText().toString());
    }

    /** Job 8: another phone, an empty, unmatched or short code and a wrong SMS code are refused; with the SMS code the new code is set. */
    @Test
    public void changeSecurityCode() throws Exception {
        String phone = "13800000801";
        Activity security = fromDrawer(home(phone), 3);
        row(security, R.id.lv_ac_mysecurity, 1);
        Activity change = TestHost.next(security);
        type(change, R.id.et_chg_phone, "13800000899");
        refused(change, R.id.tv_chg_captcha, R.string.changepwd_phone_not_same, R.id.et_chg_phone, phone);
        refused(change, R.id.btn_chg_price, R.string.change_get_captcha, R.id.et_chg_captcha, "1");
        type(change, R.id.et_chg_pwd, "5678");
        type(change, R.id.et_chg_confirm_pwd, "5679");
        refused(change, R.id.btn_chg_price, R.string.change_captcha_not_same, R.id.et_chg_pwd, "567");
        type(change, R.id.et_chg_confirm_pwd, "567");
        says(change, R.id.btn_chg_price, R.string.change_captcha_length_error);
        // The code field is cleared first, because smsCode asserts it is empty after the reply.
        type(change, R.id.et_chg_captcha, "");
        smsCode(change, R.id.tv_chg_captcha, R.id.et_chg_captcha, phone);
        // Kept aside, because the code field is overwritten with a wrong code next.
        String sms = TestHost.server().sms(phone);
        type(change, R.id.et_chg_pwd, "5678");
        type(change, R.id.et_chg_confirm_pwd, "5678");
        type(change, R.id.et_chg_captcha, "wrong");
        click(change, R.id.btn_chg_price);
        TestHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        // A rejected SMS code leaves the stored security code unchanged.
        assertEquals("1234", TestHost.server().security(phone));
        type(change, R.id.et_chg_captcha, sms);
        click(change, R.id.btn_chg_price);
        TestHost.await(change::isFinishing);
        toast(change, R.string.change_change_success);
        assertEquals("5678", TestHost.server().security(phone));
    }

    /** Job 9: row 0 is not open yet; AuthenActivity checks name, ID number and front photo. */
    @Test
    public void identityCheck() {
        Activity security = fromDrawer(home("13800000901"), 3);
        row(security, R.id.lv_ac_mysecurity, 0);
        toast(security, R.string.security_not_open);
        assertNull(shadowOf(security).getNextStartedActivity());
        Activity authen = Robolectric.buildActivity(AuthenActivity.class).setup().get();
        refused(authen, R.id.btn_ac_authen_confirm, R.string.authen_enter_name, R.id.et_ac_authen_name, "Zhang San");
        // The number typed here is refused as wrong, and the one typed next passes, so the
        // following refusal is for the missing photo.
        refused(authen, R.id.btn_ac_authen_confirm, R.string.authen_enter_number, R.id.et_ac_authen_num, "110105194912310021");
        refused(authen, R.id.btn_ac_authen_confirm, R.string.authen_number_error, R.id.et_ac_authen_num, "11010519491231002X");
        says(authen, R.id.btn_ac_authen_confirm, R.string.authen_enter_authen_pic);
        click(authen, R.id.img_ac_authen_photo);
        Intent take = shadowOf(authen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
    }

    /** Job 10: feedback (empty refused) reaches the server, About opens, the notification switches keep their state. */
    @Test
    public void feedbackAboutSwitches() {
        String phone = "13800001001";
        AppActivity home = home(phone);
        Activity feedback = fromDrawer(home, 6);
        says(feedback, R.id.ll_ac_proposal, R.string.propo_msg_null);
        TextView words = feedback.findViewById(R.id.et_ac_proposal);
        words.setText("more light");
        click(feedback, R.id.ll_ac_proposal);
        TestHost.await(() -> words.length() == 0);
        toast(feedback, R.string.propo_send_success);
        assertEquals(Collections.singletonList("more light"), TestHost.server().feedback(phone));
        Activity about = fromDrawer(home, 7);
        assertEquals(about.getString(R.string.about_about), ((TextView) about.findViewById(R.id.txt_ac_view_title)).getText().toString());
        Activity setting = Robolectric.buildActivity(MySetting.class).setup().get();
        row(setting, R.id.ll_loading, 0);
        Activity help = TestHost.next(setting);
        // The first round flips only the middle switch, the second flips all three. The reopened
        // screen must show each switch flipped or kept.
        boolean[][] rounds = {{false, true, false}, {true, true, true}};
        for (boolean[] flip : rounds) {
            boolean[] was = new boolean[3];
            for (int i = 0; i < 3; i++) {
                // The state is read before any click, and compared after the screen is built
                // again.
                was[i] = box(help, i).isChecked();
                if (flip[i]) {
                    box(help, i).performClick();
                }
            }
            help = Robolectric.buildActivity(HelpMsgActivity.class).setup().get();
            for (int i = 0; i < 3; i++) {
                assertEquals(was[i] != flip[i], box(help, i).isChecked());
            }
        }
    }

    static CheckBox box(Activity help, int row) {
        // getChildAt counts only laid-out rows, so row must be on screen.
        return ((ListView) help.findViewById(R.id.lv_ac_help_msg)).getChildAt(row).findViewById(R.id.cb_item_help_msg_check);
    }
}
