package com.zenlafen.guards;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenlafen.guards.adapter.SystemNotifyAdapter;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.model.Contact;
import com.zenlafen.guards.server.GetEventServer;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.tools.ShareDialog;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;
import com.zenlafen.guards.ui.activity.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.zenlafen.guards.TestHost.await;
import static com.zenlafen.guards.TestHost.call;
import static com.zenlafen.guards.TestHost.next;
import static com.zenlafen.guards.TestHost.register;
import static com.zenlafen.guards.TestHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    @After
    public void settle() throws Exception {
        TestHost.settle();
    }

    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Serves the contact-pick flow and is registered in addContact under the Contacts
         * authority. A contact uri answers with one row: its parsed id and the name 乙.
         * Phone.CONTENT_URI answers one number only when the selection is exactly "contact_id =
         * 7", and no rows otherwise. Any other uri must end in a numeric id.
         */
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] a, String o) {
            boolean phones = uri.equals(Phone.CONTENT_URI);
            // The stored number contains spaces, and addContact expects the app to strip them down
            // to 13900000102.
            MatrixCursor c = new MatrixCursor(phones ? new String[]{Phone.NUMBER} : new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
            if (!phones) c.addRow(new Object[]{ContentUris.parseId(uri), "乙"});
            else if ("contact_id = 7".equals(sel)) c.addRow(new Object[]{"139 0000 0102"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Starts TestHost.server before every screen is set up.
     */
    static <T extends Activity> ActivityController<T> build(Class<T> cls) {
        TestHost.server();
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Collects, depth first, the text of every shown, non-empty TextView, each followed by "|". A
     * row with name 丙 and number 13900000303 gives "丙|13900000303|". Hidden or empty views add
     * nothing, so an empty state leaves no trace.
     */
    static String texts(View v) {
        String s = v instanceof TextView && v.isShown() && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /**
     * Finds, depth first, the first TextView whose text equals the given one, shown or not.
     * Returns null when none matches.
     */
    static View find(View v, String text) {
        View f = v instanceof TextView && ((TextView) v).getText().toString().equals(text) ? v : null;
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) f = find(((ViewGroup) v).getChildAt(i), text);
        return f;
    }

    /**
     * Returns the texts of the laid-out rows whose adapter position is enabled, as a List string
     * such as "[a|, b|]". Disabled positions and rows off screen are left out.
     */
    static String rows(Activity a, int id) {
        AdapterView<?> list = a.findViewById(id);
        await(() -> list.getAdapter() != null);
        idle(50);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ListAdapter) list.getAdapter()).isEnabled(list.getFirstVisiblePosition() + i)) l.add(texts(list.getChildAt(i)));
        }
        return l.toString();
    }

    /**
     * pos is an adapter position. The long press passes getChildAt(pos), so it assumes the list is
     * scrolled to the top. The click converts pos into a child index.
     */
    static void tap(Activity a, int id, int pos, boolean longPress) {
        AdapterView<?> list = a.findViewById(id);
        idle(50);
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, pos);
        else list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        idle(50);
    }

    static void choose(String item) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        idle(50);
    }

    /**
     * In these tests, item 1 opens 系统消息 and item 2 opens the contact list.
     */
    static Activity drawer(AppActivity home, int item) {
        home.findViewById(R.id.btn_fm_main_setting).performClick();
        tap(home, R.id.lv_ac_app_my_setting, item, false);
        return next(home);
    }

    /**
     * Consumes the started intent, so each call checks the next one.
     */
    static void opens(Activity from, int id, Class<?> cls) {
        from.findViewById(id).performClick();
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Compares with the latest toast only.
     */
    static void awaitToast(int id) {
        await(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String pref(String key) {
        return PrefsUtil.getString(RuntimeEnvironment.getApplication(), key, null);
    }

    static JsonObject contact(String user, int i) {
        return call("/guards/api/loadcontacts", "userName", user).getAsJsonArray("contacts").get(i).getAsJsonObject();
    }

    static int count(String path, String user) {
        return call(path, "userName", user).getAsJsonArray("contacts").size();
    }

    /**
     * A null type leaves the bind unanswered. The tests read null as 对方未处理, "1" as accepted and
     * "2" as 对方已拒绝.
     */
    static void bind(String user, String contact, String type) {
        call("/guards/api/bind", "userName", user, "contact", contact);
        if (type != null) call("/guards/api/setbind", "userName", user, "contact", contact, "type", type);
    }

    static void edit(Activity edit, String name) {
        ((EditText) edit.findViewById(R.id.etxt_edit_name)).setText(name);
        edit.findViewById(R.id.rel_ac_view_title_menu).performClick();
    }

    static int look(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Job 1: from the contact list, a number picked from the phone's contacts is bound and invited by SMS. */
    @Test
    public void addContact() {
        String a = "13900000101", b = "13900000102";
        signIn(a, "甲");
        register(b, "乙");
        Activity list = build(EmergencyContactActivity.class).get();
        await(() -> list.findViewById(R.id.rel_ac_emergency_contack_table).isShown());
        list.findViewById(R.id.btn_ac_emergency_add).performClick();
        // Peeks rather than takes the intent. next(list) still consumes it, and the request is
        // needed later to hand the result back to list.
        Intent request = shadowOf(list).peekNextStartedActivity();
        Activity add = next(list);
        assertEquals(AddEmergencyContactActivity.class, add.getClass());

        Robolectric.setupContentProvider(PhoneBook.class, Contacts.CONTENT_URI.getAuthority());
        add.findViewById(R.id.rel_addemer_mail_list).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        // A single string comparison covers both the action and the data.
        assertEquals(Intent.ACTION_PICK + Contacts.CONTENT_URI, pick.getAction() + pick.getData());
        // Id 7 matches the only selection PhoneBook answers, and the spaced number must arrive as
        // 13900000102.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 7)));
        assertEquals(b, ((EditText) add.findViewById(R.id.et_input_phone)).getText().toString());

        add.findViewById(R.id.btn_confirm).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // The result is already OK once the share dialog shows, before any choice is made.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        choose("发送短信邀请");
        Intent sms = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + "smsto:" + b, sms.getAction() + sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").matches(".*甲.*" + StoragePaths.downloadUrl + ".*"));

        // Handing the add screen's result to the list makes it reload, giving one pending row and
        // contactnum "1".
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("[" + b + "|对方未处理|]", rows(list, R.id.lv_ac_emergency_contack_table));
        assertEquals("1", pref("contactnum"));
    }

    /** Job 1: from the go-out screen's 添加 cell; an empty, a short and one's own number are refused unsent. */
    @Test
    public void addContactRefusals() {
        String a = "13900000201";
        signIn(a, "甲");
        AppActivity app = build(AppActivity.class).get();
        app.findViewById(R.id.btn_ac_app_goout).performClick();
        idle(50);
        assertEquals("[添加|]", rows(app, R.id.gv_ac_protect));
        tap(app, R.id.gv_ac_protect, 0, false);
        Activity add = next(app);
        assertEquals(AddEmergencyContactActivity.class, add.getClass());

        // Tries an empty number, ten digits, and the user's own number; each is refused with its
        // own toast.
        String[] input = {"", "1390000020", a};
        int[] refusal = {R.string.emer_phone_not_null, R.string.addemer_phone_error, R.string.addemer_can_not_add_yourself};
        for (int i = 0; i < input.length; i++) {
            ((EditText) add.findViewById(R.id.et_input_phone)).setText(input[i]);
            add.findViewById(R.id.btn_confirm).performClick();
            idle(50);
            assertEquals(str(refusal[i]), ShadowToast.getTextOfLatestToast());
        }
        // Nothing reached the server, and the result code stays 0, RESULT_CANCELED.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, count("/guards/api/loadcontacts", a));
        assertEquals(0, shadowOf(add).getResultCode());
    }

    /** Job 2: the drawer's contact list shows each state, stores the count, renames and deletes down to empty. */
    @Test
    public void contactList() {
        String a = "13900000301", b = "13900000302", c = "13900000303", d = "13900000304";
        signIn(a, "甲");
        register(c, "丙");
        bind(a, b, null);
        bind(a, c, "1");
        bind(a, d, "2");
        ActivityController<AppActivity> home = build(AppActivity.class);
        Activity list = drawer(home.get(), 2);
        int rows = R.id.lv_ac_emergency_contack_table;
        // Rows follow bind order. Only the accepted contact shows a name before its number;
        // unanswered and refused contacts show number and state.
        assertEquals("[" + b + "|对方未处理|, 丙|" + c + "|, " + d + "|对方已拒绝|]", rows(list, rows));
        assertEquals("3", pref("contactnum"));
        // Pausing and resuming home refreshes the drawer's count.
        home.pause().resume();
        assertTrue(rows(home.get(), R.id.lv_ac_app_my_setting).contains("紧急联系人|3|"));

        tap(list, rows, 1, true);
        choose("修改备注");
        Intent request = shadowOf(list).peekNextStartedActivity();
        Activity edit = next(list);
        assertEquals("丙", ((EditText) edit.findViewById(R.id.etxt_edit_name)).getText().toString());
        edit(edit, "表哥");
        // The edit screen's own result code and intent go back to the list as if it had finished.
        shadowOf(list).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        awaitToast(R.string.change_change_success);
        assertTrue(rows(list, rows).contains("表哥|" + c + "|"));
        assertEquals("表哥", contact(a, 1).get("nick").getAsString());

        // after is indexed by how many contacts are left. Row 0 is deleted each round: b first,
        // then 表哥, then d.
        String[] after = {"[]", "[" + d + "|对方已拒绝|]", "[表哥|" + c + "|, " + d + "|对方已拒绝|]"};
        for (int left = 2; left >= 0; left--) {
            // Cleared each round so that awaitToast cannot match the previous delete's toast.
            ShadowToast.reset();
            tap(list, rows, 0, true);
            choose("删除");
            awaitToast(R.string.emergencycon_delete_success);
            assertEquals(after[left], rows(list, rows));
            assertEquals("" + left, pref("contactnum"));
            assertEquals(left, count("/guards/api/loadcontacts", a));
        }
        assertTrue(list.findViewById(R.id.rel_ac_emergency_contack_table).isShown());
    }

    /** Job 2: no contacts shows the empty view; an empty remark is refused; a contact gone from the server fails rename and delete. */
    @Test
    public void contactListFailures() {
        String a = "13900000401", b = "13900000402";
        // A user with no contacts gets the empty view and contactnum "0".
        signIn("13900000403", "戊");
        Activity none = build(EmergencyContactActivity.class).get();
        await(() -> none.findViewById(R.id.rel_ac_emergency_contack_table).isShown());
        assertEquals("0", pref("contactnum"));

        signIn(a, "甲");
        bind(a, b, null);
        Activity list = build(EmergencyContactActivity.class).get();
        int rows = R.id.lv_ac_emergency_contack_table;
        assertEquals("[" + b + "|对方未处理|]", rows(list, rows));
        // The bind is removed on the server while the row still shows, so the rename and delete
        // below must fail.
        call("/guards/api/removebind", "userName", a, "contact", b);

        tap(list, rows, 0, true);
        choose("修改备注");
        Intent request = shadowOf(list).peekNextStartedActivity();
        Activity edit = next(list);
        edit(edit, "");
        // An empty remark is refused on the edit screen, which stays open.
        assertEquals(str(R.string.editname_name_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit(edit, "表弟");
        shadowOf(list).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        awaitToast(R.string.change_change_fail);

        tap(list, rows, 0, true);
        choose("删除");
        awaitToast(R.string.emergencycon_delete_error);
        // A failed delete keeps both the row and contactnum.
        assertEquals("[" + b + "|对方未处理|]", rows(list, rows));
        assertEquals("1", pref("contactnum"));
    }

    /** Job 3: requests to me show in 系统消息 and MsgActivity; agree and refuse reach the requesters; polling flags the message button. */
    @Test
    public void requests() {
        String a = "13900000501", b = "13900000502", c = "13900000503";
        signIn(a, "甲");
        register(b, "乙");
        register(c, "丙");
        // b and c ask a to be their contact; these are the requests a sees.
        bind(b, a, null);
        bind(c, a, null);
        AppActivity home = build(AppActivity.class).get();
        // Robolectric records started services without running them. So the service home started
        // is built here from its intent and given one start command, with flags 0 and id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GetEventServer.class, service).create().startCommand(0, 1);
        idle(100);
        View msg = home.findViewById(R.id.btn_ac_app_msg);
        // The poll finds the waiting requests and switches the message button's drawable.
        await(() -> look(msg) == R.drawable.selector_main_msg_has_event);

        Activity notice = drawer(home, 1);
        assertEquals("[乙|我是乙|, 丙|我是丙|]", rows(notice, R.id.lv_ac_system_notify));
        tap(notice, R.id.lv_ac_system_notify, 0, false);
        choose(str(R.string.is_agree));
        awaitToast(R.string.add_success);
        assertEquals("[丙|我是丙|]", rows(notice, R.id.lv_ac_system_notify));
        // Agreeing sets the bind in b's list to type 1; refusing below sets c's to 2.
        assertEquals(1, contact(b, 0).get("type").getAsInt());

        msg.performClick();
        Activity msgs = next(home);
        assertEquals("[丙|我是丙|]", rows(msgs, R.id.lv_ac_msg));
        tap(msgs, R.id.lv_ac_msg, 0, false);
        choose(str(R.string.msg_no));
        awaitToast(R.string.msg_no_add);
        assertEquals("[]", rows(msgs, R.id.lv_ac_msg));
        assertEquals(2, contact(c, 0).get("type").getAsInt());

        opens(msgs, R.id.rel_ac_msg_emergency, EmergencyCallActivity.class);
        opens(msgs, R.id.rel_ac_msg_around, NearHelpActivity.class);
        opens(msgs, R.id.rel_ac_msg_safe, SafeAccomPanyActivity.class);
        // One more poll interval, with no requests left, returns the button to its plain drawable.
        idle(StoragePaths.pollInterval);
        await(() -> look(msg) == R.drawable.selector_main_msg);
    }

    /** Job 3: with no requests 系统消息 shows its empty view; refusing the last request shows it again. */
    @Test
    public void noRequests() {
        String a = "13900000601", b = "13900000602";
        signIn(a, "甲");
        Activity empty = build(SysNoticeActivity.class).get();
        await(() -> empty.findViewById(R.id.rel_ac_sys_notice_null).isShown());

        register(b, "乙");
        bind(b, a, null);
        Activity notice = build(SysNoticeActivity.class).get();
        assertEquals("[乙|我是乙|]", rows(notice, R.id.lv_ac_system_notify));
        assertFalse(notice.findViewById(R.id.rel_ac_sys_notice_null).isShown());
        tap(notice, R.id.lv_ac_system_notify, 0, false);
        choose(str(R.string.refuse));
        awaitToast(R.string.refise_contacts);
        assertTrue(notice.findViewById(R.id.rel_ac_sys_notice_null).isShown());
        assertEquals(2, contact(b, 0).get("type").getAsInt());
        // a has no requests left.
        assertEquals(0, count("/guards/api/loadbecontact", a));
    }

    /** Job 3 in 系统消息 and MsgActivity: two answers given before either reply take out their own rows; an answer the server refuses keeps its row; a row not of type 0 shows nothing of the row before; the dialog takes a gravity set before show. */
    @Test
    public void requestAnswers() throws Exception {
        String a = "13900001101";
        signIn(a, "甲");
        Class<?>[] screens = {SysNoticeActivity.class, MsgActivity.class};
        int[] lists = {R.id.lv_ac_system_notify, R.id.lv_ac_msg}, yes = {R.string.is_agree, R.string.msg_yes}, no = {R.string.refuse, R.string.msg_no};
        AdapterView<?> list = null;
        for (int s = 0; s < 2; s++) {
            // Ids are 13900001202 to 13900001204 for s = 0 and 13900001212 to 13900001214 for s =
            // 1, so the second screen starts with fresh requests.
            String b = "139000012" + s + "2", c = "139000012" + s + "3", d = "139000012" + s + "4";
            for (String r : new String[]{b, c, d}) {
                register(r, r.equals(b) ? "乙" : r.equals(c) ? "丙" : "丁");
                bind(r, a, null);
            }
            Activity notice = build(screens[s].asSubclass(Activity.class)).get();
            assertEquals("[乙|我是乙|, 丙|我是丙|, 丁|我是丁|]", rows(notice, lists[s]));
            list = notice.findViewById(lists[s]);
            // Goes straight to performItemClick without tap's idles, using positions as first
            // shown: pos 0 agrees with 乙 and pos 1 refuses 丙.
            for (int pos = 0; pos < 2; pos++) {
                list.performItemClick(list.getChildAt(pos), pos, pos);
                find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(pos == 0 ? yes[s] : no[s])).performClick();
                TestHost.settle();
            }
            assertEquals("[丁|我是丁|]", rows(notice, lists[s]));
            assertEquals(1, contact(b, 0).get("type").getAsInt());
            assertEquals(2, contact(c, 0).get("type").getAsInt());

            // d withdraws on the server, so agreeing with d must keep its row and show no toast.
            call("/guards/api/removebind", "userName", d, "contact", a);
            ShadowToast.reset();
            tap(notice, lists[s], 0, false);
            choose(str(yes[s]));
            TestHost.settle();
            assertEquals("[丁|我是丁|]", rows(notice, lists[s]));
            assertEquals(0, ShadowToast.shownToastCount());
        }

        // Row 0 is type 0 with a nick and row 1 is type 1 without one. Building row 1 from row 0's
        // view must not carry the name over.
        SystemNotifyAdapter adapter = new SystemNotifyAdapter(list.getContext(), Arrays.asList(new Gson().fromJson("[{nickName:'乙',type:0},{type:1}]", Contact[].class)));
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_item_sys_name)).getText().toString());

        ConfirmDialog dialog = new ConfirmDialog(list.getContext());
        // The gravity is set before show and must still reach txt_msg.
        dialog.setGravity(Gravity.CENTER);
        dialog.show();
        assertEquals(Gravity.CENTER, ((TextView) dialog.findViewById(R.id.txt_msg)).getGravity());
    }

    /** Job 4: the old home prompts for a first contact, badges waiting requests, shows a contact's SOS, sends the fix and opens its screens. */
    @Test
    public void oldHome() throws Exception {
        String a = "13900000701", b = "13900000702", c = "13900000703";
        signIn(a, "甲");
        bind(b, a, null);
        bind(c, a, "1");
        // c, an accepted contact of a, posts an upload with coordinates and a one-byte file. The
        // home screen shows this as c's SOS.
        new OkHttpClient().newCall(new Request.Builder().url("http://api.example/guards/api/upload").post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("userName", c).addFormDataPart("x", "30.2").addFormDataPart("y", "120.1")
                .addFormDataPart("file", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1})).build()).build()).execute().close();
        // This last known GPS fix is what home must send as a's location: [30.25, 120.5].
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.5);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<MainActivity> controller = build(MainActivity.class);
        MainActivity home = controller.get();
        View badge = home.findViewById(R.id.map_mylocation), help = home.findViewById(R.id.tv_ac_near_help_msg);
        // Waits for four things in any order: the location on the server, the request badge, the
        // help background and the prompt dialog.
        await(() -> TestHost.server.location(a) != null && badge.isShown() && help.getBackground() != null
                && ShadowDialog.getLatestDialog() != null);
        assertEquals("[30.25, 120.5]", Arrays.toString(TestHost.server.location(a)));
        // One request is waiting, the one from b.
        assertEquals("1", pref("requestnum"));
        assertEquals(R.drawable.emoji_1f43a, look(help));

        // Ending c's event and accepting b's request, followed by pause and resume, clears both
        // the SOS and the request badge.
        TestHost.server.endEvent(c);
        call("/guards/api/setbind", "userName", b, "contact", a, "type", "1");
        controller.pause().resume();
        await(() -> !badge.isShown() && look(help) == R.drawable.emoji_1f437);
        assertEquals("0", pref("requestnum"));

        // a has no contacts of its own, so the prompt shown at start asks to set one.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("未设置紧急联系人，是否设置？"));
        assertEquals("0", pref("contactnum"));
        choose("设置");
        assertEquals(AddEmergencyContactActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        opens(home, R.id.lv_ac_near_help_list, SysNoticeActivity.class);
        opens(home, R.id.tv_ac_near_help_msg, EmergencyCallActivity.class);
        opens(home, R.id.surface, NearHelpActivity.class);
        opens(home, R.id.ll_login_icon, RecentChatListActivity.class);
        opens(home, R.id.tv_ac_near_help_name, SosActivity.class);
        // After these opens and 200 ms, home is finishing.
        idle(200);
        assertTrue(home.isFinishing());
    }

    /** Job 4: with a contact the old home gives no prompt and stores the count. */
    @Test
    public void oldHomeWithContact() {
        String a = "13900000801";
        signIn(a, "甲");
        bind(a, "13900000802", null);
        MainActivity home = build(MainActivity.class).get();
        await(() -> "1".equals(pref("contactnum")) && "0".equals(pref("requestnum")));
        // With a contact there is no prompt, and the request badge stays hidden.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(home.findViewById(R.id.map_mylocation).isShown());
    }

    /** Job 5: contacts load into the list; a tap adds one to the grid, a tap on its cell takes it out. */
    @Test
    public void pickCompanions() {
        String a = "13900000901", b = "13900000902";
        signIn(a, "甲");
        register(b, "乙");
        bind(a, b, "1");
        Activity pick = build(AddHenchManActivity.class).get();
        // Adapter position 0 is not enabled, so the only contact sits at position 1.
        assertEquals("[乙|]", rows(pick, R.id.lv_ac_follow_me));
        tap(pick, R.id.lv_ac_follow_me, 1, false);
        AdapterView<?> grid = pick.findViewById(R.id.gv_ac_follow_me);
        // The grid holds the chosen contact as a cell with no shown text, followed by the 添加 cell.
        assertEquals("[, 添加|]", rows(pick, R.id.gv_ac_follow_me));
        assertEquals(b, ((Contact) grid.getAdapter().getItem(0)).getContact());
        tap(pick, R.id.gv_ac_follow_me, 0, false);
        assertEquals("[添加|]", rows(pick, R.id.gv_ac_follow_me));
    }

    /** Job 5: a contact is not added twice, at most five are added, and the 添加 cell removes nothing. */
    @Test
    public void pickCompanionsLimits() {
        String a = "13900001001";
        signIn(a, "甲");
        // Binds six contacts, 13900001002 to 13900001007.
        for (int i = 2; i <= 7; i++) bind(a, "1390000100" + i, null);
        Activity pick = build(AddHenchManActivity.class).get();
        AdapterView<?> grid = pick.findViewById(R.id.gv_ac_follow_me);
        // Called only to wait for the list to load.
        rows(pick, R.id.lv_ac_follow_me);
        tap(pick, R.id.lv_ac_follow_me, 1, false);
        tap(pick, R.id.lv_ac_follow_me, 1, false);
        assertEquals(str(R.string.addhen_already_add), ShadowToast.getTextOfLatestToast());
        // Two cells: one contact plus 添加.
        assertEquals(2, grid.getAdapter().getCount());
        // Positions 2 to 5 fill the grid up to five contacts; position 6 is refused.
        for (int i = 2; i <= 6; i++) tap(pick, R.id.lv_ac_follow_me, i, false);
        assertEquals(str(R.string.addhen_up_to_five), ShadowToast.getTextOfLatestToast());
        assertEquals(6, grid.getAdapter().getCount());
        // Position 5 is the 添加 cell, and tapping it removes nothing.
        tap(pick, R.id.gv_ac_follow_me, 5, false);
        assertEquals(6, grid.getAdapter().getCount());
    }
}
