package com.zenlafen.guards;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.db.DisturbDao;
import com.zenlafen.guards.db.GroupChatProvider;
import com.zenlafen.guards.db.GroupChatTable;
import com.zenlafen.guards.db.RecentChatProvider;
import com.zenlafen.guards.sensing.DisturbListManager;
import com.zenlafen.guards.tools.DateFormatter;
import com.zenlafen.guards.tools.FileUtils;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.ui.activity.GroupChatActivity;
import com.zenlafen.guards.ui.activity.GroupInfoActivity;
import com.zenlafen.guards.ui.activity.GroupMemberActivity;
import com.zenlafen.guards.ui.activity.MainActivity;
import com.zenlafen.guards.ui.activity.RecentChatListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs in its own number and works on its own group ids. New tests should do the same.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String me;

    /**
     * Order matters. The app directories must exist before a test writes under headDir, picDir or
     * audioDir. Both providers are registered under the authority of their contentUri so that
     * resolver queries, from the app and from recentColumn, reach them.
     */
    @Before
    public void setUp() throws Exception {
        FileUtils.createAppDirs();
        TestHost.server();
        Robolectric.setupContentProvider(GroupChatProvider.class, GroupChatProvider.contentUri.getAuthority());
        Robolectric.setupContentProvider(RecentChatProvider.class, RecentChatProvider.contentUri.getAuthority());
        TestHost.media();
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void settle() throws Exception {
        TestHost.settle();
    }

    private static void await(BooleanSupplier condition) {
        TestHost.await(Duration.ofMillis(100), condition);
    }

    /**
     * The nickname is "Li" plus everything after the eighth character, so "13500000101" gives
     * "Li101". A number shorter than 8 characters throws.
     */
    private void signIn(String phone) {
        me = phone;
        TestHost.signIn(phone, "Li" + phone.substring(8));
    }

    /**
     * Every message here comes from the sender "Wang". type is the message kind: 0 text, 1 voice,
     * 2 picture, 5 location, matching the tags in recentChatRows. msgFrom 1 marks a received
     * message and 0 one of the signed-in user's own, which is not counted as unread. The first "3"
     * is the slot recentChatMentionAndLongList fills with "@" plus the number it mentions.
     */
    private void store(String group, String msg, int type, int msgFrom, long time) {
        GroupChatTable.insertMessage(app, me, group, "Wang", "13500009999", msg, "3", "3", type, msgFrom, 8, null, 0, time);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int resId(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_ac_group_list);
    }

    /**
     * The chat list holds two rows that are not messages, and the last laid-out child is one of
     * them. So back 0 is the newest message and 1 the one before it. Selecting count - 2 and then
     * idling 50 ms of main-looper time lays out the end of the list first. The result is null
     * until that row is laid out.
     */
    private static View chatRow(Activity chat, int back) {
        ListView lv = (ListView) chat.findViewById(R.id.lv_ac_group_chat);
        lv.setSelection(lv.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return lv.getChildAt(lv.getChildCount() - 2 - back);
    }

    /**
     * Counts message rows only: the adapter count minus the same two extra rows, so an empty chat
     * gives 0.
     */
    private static int chatRows(Activity chat) {
        return ((ListView) chat.findViewById(R.id.lv_ac_group_chat)).getCount() - 2;
    }

    /**
     * Reads one column of a group's recent-chat row as a string, or null when the group has no
     * row. Tests compare disturb with "0"/"1" and the unread count as text.
     */
    private String recentColumn(String group, String column) {
        Cursor c = app.getContentResolver().query(RecentChatProvider.contentUri, null, "fromaccount=?", new String[]{group}, null);
        String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        c.close();
        return value;
    }

    /**
     * This always opens the top row of the recent list, so the group under test must hold the
     * newest message. It returns once the chat has messages and its newest row is laid out.
     */
    private Activity openChat(Activity recent) {
        ListView lv = list(recent);
        await(() -> lv.getChildCount() > 0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Activity chat = TestHost.next(recent);
        await(() -> chatRows(chat) > 0 && chatRow(chat, 0) != null);
        return chat;
    }

    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /** Job 1: MainActivity → recent chats: avatar, last message, time, red unread count; a tap opens the group and clears it. */
    @Test
    public void recentChats() throws Exception {
        signIn("13500000101");
        String group = "13500000901";
        long now = System.currentTimeMillis();
        store(group, "在吗", 0, 1, now - 1000);
        store(group, "到家了", 0, 1, now);
        // The avatar file is named after the group id and written before any screen is built.
        try (FileOutputStream out = new FileOutputStream(StoragePaths.headDir + group + ".jpg")) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_login_icon).performClick();
        Activity recent = TestHost.next(main);
        assertTrue(recent instanceof RecentChatListActivity);
        ListView lv = list(recent);
        await(() -> lv.getChildCount() == 1);
        View row = lv.getChildAt(0);
        assertEquals("到家了", text(row, R.id.tv_message_state));
        // Both messages are from today, so the label is 今天 plus the formatted time.
        assertEquals("今天 " + DateFormatter.formatTime(now), text(row, R.id.tv_message_fragment_time));
        // Two received messages in an unmuted group give a count of 2 on the red background.
        assertEquals("2", text(row, R.id.tv_message_msgstate));
        assertEquals(R.drawable.bg_message_item_head_red, resId(row.findViewById(R.id.tv_message_msgstate)));
        assertNotNull(((ImageView) row.findViewById(R.id.imagview_message_fragment_head)).getDrawable());

        Activity chat = openChat(recent);
        assertTrue(chat instanceof GroupChatActivity);
        assertEquals(group, GuardsAPP.currentGroupId);
        assertEquals("到家了", text(chatRow(chat, 0), R.id.txt_chat_msg));
        // Opening the chat sets unreadcount to 0 in the provider and hides the count on the recent
        // list that is still open.
        await(() -> "0".equals(recentColumn(group, "unreadcount"))
                && lv.getChildAt(0).findViewById(R.id.tv_message_msgstate).getVisibility() == View.GONE);
    }

    /** Job 1: tags for voice, picture and location, grey count for a muted group, own messages not counted. */
    @Test
    public void recentChatRows() {
        signIn("13500000102");
        long now = System.currentTimeMillis();
        // The mute must be in effect before the list is built, or row 0 would get the red count.
        DisturbListManager.getInstance(app, me).add(app, me, "13500000914");
        await(() -> DisturbListManager.contains("13500000914"));
        // Times now - 4 to now - 1 fix the order, newest first: location, own message, picture,
        // voice.
        store("13500000911", StoragePaths.audioDir + "a.amr", 1, 1, now - 4);
        store("13500000912", "url#" + StoragePaths.picDir + "a.jpg", 2, 1, now - 3);
        store("13500000913", "mine", 0, 0, now - 2);
        store("13500000914", "39.9,116.4", 5, 1, now - 1);
        Activity recent = Robolectric.buildActivity(RecentChatListActivity.class).setup().get();
        ListView lv = list(recent);
        await(() -> lv.getChildCount() == 4);
        String[] tags = {"[位置信息]", "mine", "[图片]", "[语音]"};
        for (int i = 0; i < 4; i++) {
            assertEquals(tags[i], text(lv.getChildAt(i), R.id.tv_message_state));
        }
        View muted = lv.getChildAt(0).findViewById(R.id.tv_message_msgstate);
        assertEquals(View.VISIBLE, muted.getVisibility());
        assertEquals(R.drawable.bg_msg_unread_count_light_gray, resId(muted));
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.tv_message_msgstate).getVisibility());
        assertEquals(R.drawable.bg_message_item_head_red, resId(lv.getChildAt(2).findViewById(R.id.tv_message_msgstate)));
    }

    /** Job 1: a listed group's row is flagged when a new text names me; a list of over 100 chats shows its last row. */
    @Test
    public void recentChatMentionAndLongList() {
        signIn("13500000103");
        long now = System.currentTimeMillis();
        // Creates 101 groups, "13500001100" to "13500001200", with m100 newest and m0 oldest.
        for (int i = 0; i <= 100; i++) {
            store("13500001" + (100 + i), "m" + i, 0, 1, now - 1000 + i);
        }
        // A newer message in the last group names me. That group moves to the top while the row
        // count stays 101.
        GroupChatTable.insertMessage(app, me, "13500001200", "Wang", "13500009999", "看这里", "@" + me, "3", 0, 1, 8, null, 0, now);
        Activity recent = Robolectric.buildActivity(RecentChatListActivity.class).setup().get();
        ListView lv = list(recent);
        await(() -> lv.getChildCount() > 0 && "看这里".equals(text(lv.getChildAt(0), R.id.tv_message_state)));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.tv_message_flag).getVisibility());
        // Position 100 is the last of the 101 rows, so the last child must show m0.
        lv.setSelection(100);
        await(() -> "m0".equals(text(lv.getChildAt(lv.getChildCount() - 1), R.id.tv_message_state)));
    }

    /** Job 2: typed text sent to the chat and the recent list, the emoji panel, the camera's picture row. */
    @Test
    public void groupChat() throws Exception {
        signIn("13500000201");
        String group = "13500000921";
        store(group, "你好", 0, 1, System.currentTimeMillis());
        Activity recent = Robolectric.buildActivity(RecentChatListActivity.class).setup().get();
        Activity chat = openChat(recent);
        EditText edit = (EditText) chat.findViewById(R.id.edit_messagebar_messageedit);
        edit.setText("晚上好");
        chat.findViewById(R.id.btn_messagebar_send).performClick();
        assertEquals("", edit.getText().toString());
        // One send adds two rows, so 1 becomes 3. The row at back 1 is the own message without a
        // name; the newest row shows the sender name.
        await(() -> chatRows(chat) == 3);
        View sent = chatRow(chat, 1);
        assertEquals("晚上好", text(sent, R.id.txt_chat_msg));
        assertEquals(View.GONE, sent.findViewById(R.id.txt_chat_friend_name).getVisibility());
        assertEquals("晚上好", text(chatRow(chat, 0), R.id.txt_chat_msg));
        assertEquals(View.VISIBLE, chatRow(chat, 0).findViewById(R.id.txt_chat_friend_name).getVisibility());
        await(() -> "晚上好".equals(text(list(recent).getChildAt(0), R.id.tv_message_state)));

        chat.findViewById(R.id.btn_messagebar_emition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = chat.findViewById(R.id.fl_bar_content);
        assertEquals(View.VISIBLE, panel.getVisibility());

        chat.findViewById(R.id.btn_messagebar_more).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picture is written to the EXTRA_OUTPUT path before RESULT_OK arrives with null data,
        // so the app has to read it from that path. Rows go from 3 to 5.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> chatRows(chat) == 5);
        Cursor c = app.getContentResolver().query(GroupChatProvider.contentUri, null, "msg_type=2", null, null);
        c.moveToFirst();
        // The stored msg is "url#" plus the file path; substring(4) drops that four-character
        // prefix.
        assertTrue(new File(c.getString(c.getColumnIndex("msg")).substring(4)).length() > 0);
        c.close();
        assertNotNull(((ImageView) chatRow(chat, 1).findViewById(R.id.ima_chat_msg)).getDrawable());
        await(() -> "[图片]".equals(text(list(recent).getChildAt(0), R.id.tv_message_state)));
    }

    /** Job 2: older messages in pages of 20, a pull-down that ends, the record bar's refusal, which gives the microphone back, and cancel, a stored clip played and marked read. */
    @Test
    public void groupChatVoiceAndPages() throws Exception {
        signIn("13500000202");
        String group = "13500000922";
        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            store(group, "m" + i, 0, 1, now - 25 + i);
        }
        Activity recent = Robolectric.buildActivity(RecentChatListActivity.class).setup().get();
        Activity chat = openChat(recent);
        // Of 25 stored messages a page of 20 shows, with the newest last.
        assertEquals(20, chatRows(chat));
        assertEquals("m24", text(chatRow(chat, 0), R.id.txt_chat_msg));
        ListView lv = (ListView) chat.findViewById(R.id.lv_ac_group_chat);
        // Dragging from y 400 to y 100 fetches the remaining 5.
        touch(lv, MotionEvent.ACTION_DOWN, 400);
        touch(lv, MotionEvent.ACTION_MOVE, 300);
        touch(lv, MotionEvent.ACTION_MOVE, 100);
        touch(lv, MotionEvent.ACTION_UP, 100);
        await(() -> chatRows(chat) == 25);
        // From the top of the list, a downward drag with nothing older left must leave the header
        // at 下拉获取更多消息. The header is child 0, the row holding the stateText field.
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(lv, MotionEvent.ACTION_DOWN, 100);
        touch(lv, MotionEvent.ACTION_MOVE, 200);
        touch(lv, MotionEvent.ACTION_MOVE, 400);
        touch(lv, MotionEvent.ACTION_UP, 400);
        assertEquals("下拉获取更多消息", ((TextView) ReflectionHelpers.getField(lv.getChildAt(0), "stateText")).getText().toString());

        chat.findViewById(R.id.btn_messagebar_callrecord).performClick();
        TextView bar = (TextView) chat.findViewById(R.id.tv_recordbar_record);
        View dialog = chat.findViewById(R.id.dialog_record);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.recordbar_chat).getVisibility());
        touch(bar, MotionEvent.ACTION_DOWN, 400);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals("松开 结束", bar.getText().toString());
        // Takes the MediaRecorder from the record bar's "recorder" field's own "recorder" field.
        // Renaming either field breaks this lookup.
        MediaRecorder mic = ReflectionHelpers.getField(ReflectionHelpers.getField(chat.findViewById(R.id.recordbar_chat), "recorder"), "recorder");
        await(() -> "1 s".equals(text(dialog, R.id.tv_record_dialog_time)));
        touch(bar, MotionEvent.ACTION_UP, 400);
        // After a one-second press, release must free the recorder and show the permission toast.
        // It must also hide the dialog and put the bar text back.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
        assertEquals("录音权限被禁止，请在设置中开启", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals("按住 说话", bar.getText().toString());

        // Runs 400 ms of main-looper time so that whatever the refused attempt scheduled has run
        // before the second press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int toasts = ShadowToast.shownToastCount();
        touch(bar, MotionEvent.ACTION_DOWN, 400);
        // Moving the finger 300 px up from the press switches the dialog to cancel. Releasing
        // there sends nothing and shows no toast.
        touch(bar, MotionEvent.ACTION_MOVE, 100);
        assertEquals("松开手指，取消发送", text(dialog, R.id.tv_record_dialog_state));
        touch(bar, MotionEvent.ACTION_UP, 100);
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(25, chatRows(chat));

        String clip = StoragePaths.audioDir + "clip.amr";
        new FileOutputStream(clip).close();
        // Registers the empty file with the media player shadow as 3000 ms long with no
        // preparation delay, so playback can start without real audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Bundle sent = new Bundle();
        sent.putString("msg", clip);
        sent.putDouble("time", 3.6);
        ((GroupChatActivity) chat).onMessageSend(sent, 0);
        // Like typed text, a sent clip adds two rows: 25 becomes 27.
        await(() -> chatRows(chat) == 27);
        View row = chatRow(chat, 0);
        // The label reads 3s for a stored time of 3.6 and a clip length of 3000 ms.
        assertEquals("3s", text(row, R.id.txt_chat_voice_times));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_ic_chat_voice_nor_fire).getVisibility());
        row.findViewById(R.id.btn_item_chat_voice_normal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AnimationDrawable) row.findViewById(R.id.ima_item_chat_voice_normal_anima).getBackground()).isRunning());
        await(() -> chatRow(chat, 0).findViewById(R.id.img_ic_chat_voice_nor_fire).getVisibility() == View.GONE);
    }

    /** Job 3: title icon → group settings: do-not-disturb stored and shown; 群成员 lists the contacts with their state. */
    @Test
    public void groupSettings() {
        signIn("13500000301");
        String group = "13500000931";
        String[] nicks = {"Zhao", "Qian", "Sun"};
        for (int i = 0; i < 3; i++) {
            // Binds contacts 13500000312 to 13500000314 with setbind types 0, 1 and 2, which give
            // the three states asserted at the end.
            String contact = "1350000031" + (i + 2);
            TestHost.register(contact, nicks[i]);
            TestHost.call("/guards/api/bind", "userName", me, "contact", contact);
            TestHost.call("/guards/api/setbind", "userName", me, "contact", contact, "type", "" + i);
        }
        store(group, "hi", 0, 1, System.currentTimeMillis());
        Activity recent = Robolectric.buildActivity(RecentChatListActivity.class).setup().get();
        Activity chat = openChat(recent);
        chat.findViewById(R.id.rel_ac_view_title_menu).performClick();
        Activity info = TestHost.next(chat);
        assertTrue(info instanceof GroupInfoActivity);
        assertEquals("已关闭", text(info.getWindow().getDecorView(), R.id.tv_ac_group_info_disturb));
        info.findViewById(R.id.rel_ac_group_info_disturb).performClick();
        assertEquals("已开启", text(info.getWindow().getDecorView(), R.id.tv_ac_group_info_disturb));
        await(() -> DisturbListManager.contains(group) && "1".equals(recentColumn(group, "disturb")));
        assertTrue(DisturbDao.getDisturbList(app, me).contains(group));
        String mine = me;
        // Do-not-disturb is kept per user: a second user sees it off for the same group.
        signIn("13500000302");
        assertEquals("已关闭", text(Robolectric.buildActivity(GroupInfoActivity.class).setup().get().getWindow().getDecorView(), R.id.tv_ac_group_info_disturb));
        // Returns to the first user through the stored username and GuardsAPP.getUserName rather
        // than signIn. me is restored in the same statement, so the later checks read that user's
        // rows.
        PrefsUtil.putString(app, "myusername", me = mine);
        GuardsAPP.getUserName(app);
        Activity again = Robolectric.buildActivity(GroupInfoActivity.class).setup().get();
        assertEquals("已开启", text(again.getWindow().getDecorView(), R.id.tv_ac_group_info_disturb));
        again.findViewById(R.id.rel_ac_group_info_disturb).performClick();
        assertEquals("已关闭", text(again.getWindow().getDecorView(), R.id.tv_ac_group_info_disturb));
        await(() -> !DisturbListManager.contains(group) && "0".equals(recentColumn(group, "disturb")));
        assertTrue(DisturbDao.getDisturbList(app, me).isEmpty());

        // info is the first settings screen, still open after the second user's.
        info.findViewById(R.id.rel_ac_group_info_group_number).performClick();
        Activity members = TestHost.next(info);
        assertTrue(members instanceof GroupMemberActivity);
        ListView lv = (ListView) members.findViewById(R.id.lv_ac_group_member);
        // Rows 1 to 3 hold the contacts in bind order; children 0 and 4 are other rows. Type 1
        // leaves the state empty and hidden.
        await(() -> lv.getChildCount() == 5);
        String[] states = {"对方未处理", "", "对方已拒绝"};
        for (int i = 0; i < 3; i++) {
            View row = lv.getChildAt(i + 1);
            assertEquals(nicks[i], text(row, R.id.tv_item_group_member_list_name));
            assertEquals(states[i], text(row, R.id.tv_item_group_member_state));
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv_item_group_member_state).getVisibility());
        }
    }
}
