/*
 * Displays the current group's chat as a list fed by a CursorLoader over GroupChatProvider, writes
 * outgoing text, voice and photo messages into GroupChatTable, and drives a recording dialog from
 * ChatBar callbacks. onCreate finds the views, installs an adapter with no cursor and starts
 * loader 4. onCreateLoader queries the newest loadCount rows, and onLoadFinished hands the cursor
 * to onCursorLoaded, which swaps it into the adapter and adjusts the scroll. Pulling to load more
 * raises loadCount by pageSize and restarts the loader, and pendingRefreshScroll tells the next
 * delivery to keep the reader's place. Recording progress reaches the dialog through
 * messageHandler.
 */
package com.zenlafen.guards.ui.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.GroupChatAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.db.ChatSync;
import com.zenlafen.guards.db.GroupChatProvider;
import com.zenlafen.guards.db.GroupChatTable;
import com.zenlafen.guards.tools.DateFormatter;
import com.zenlafen.guards.tools.ImageUtil;
import com.zenlafen.guards.media.AudioPlayer;
import com.zenlafen.guards.ui.view.ListRefreshListener;
import com.zenlafen.guards.ui.view.MyListView;
import com.zenlafen.guards.ui.view.chatbar.ChatBar;
import com.zenlafen.guards.ui.view.chatbar.RecordStateListener;
import com.zenlafen.guards.ui.view.chatbar.ResourceListener;

public class GroupChatActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, ResourceListener, RecordStateListener {

    private MyListView listView;
    protected ImageView recordImage;
    protected TextView recordStateText;
    protected TextView recordTimeText;
    protected boolean recording = false;

    ChatBar chatBar;
    private GroupChatAdapter adapter;
    private View recordDialog;

    protected final int pageSize = 20;
    /**
     * Number of newest rows the loader asks for; it starts at one page and grows by pageSize on
     * each load-more, reading 20, 40, 60 and so on.
     */
    protected int loadCount = 20;
    /**
     * Set by onLoadMore and cleared by scrollToPosition, so only the cursor delivered after a
     * load-more repositions the list.
     */
    protected boolean pendingRefreshScroll = false;


    /**
     * Created in the constructor with the no-argument Handler, so it is bound to the looper of the
     * thread that constructs the activity; onRecordProgress posts the sound level in arg1 and the
     * elapsed seconds in arg2 to it.
     */
    public Handler messageHandler;

    /**
     * Static, so it is shared by every instance in the process; the first cursor that reaches
     * scrollToPosition in any instance jumps to the end of the list and clears it.
     */
    public static boolean firstLoad = true;

    public GroupChatActivity() {
        this.messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                // arg2 is shown as seconds, so 7 becomes "7 s", and the hint text is reset on
                // every update.
                recordTimeText.setText(msg.arg2 + " "+"s");
                recordStateText.setText(R.string.basechat_top_slip_cancellation);

                // Decoding a frame can raise OutOfMemoryError; it is caught, leaving the previous
                // frame on screen.
                try {
                    int soundLevel = msg.arg1;
                    // Picks one of eleven frames by sound level, and each step covers a wider
                    // range than the one before; a level of 500, for example, falls between 400
                    // and 800 and shows record_animate_03.
                    if ((soundLevel >= 0) && (soundLevel < 200.0D))
                        recordImage.setImageResource(R.drawable.record_animate_01);
                    else if ((soundLevel > 200.0D) && (soundLevel < 400))
                        recordImage.setImageResource(R.drawable.record_animate_02);
                    else if ((soundLevel > 400.0D) && (soundLevel < 800))
                        recordImage.setImageResource(R.drawable.record_animate_03);
                    else if ((soundLevel > 800.0D) && (soundLevel < 1600))
                        recordImage.setImageResource(R.drawable.record_animate_04);
                    else if ((soundLevel > 1600.0D) && (soundLevel < 3200))
                        recordImage.setImageResource(R.drawable.record_animate_05);
                    else if ((soundLevel > 3200.0D) && (soundLevel < 5000))
                        recordImage.setImageResource(R.drawable.record_animate_06);
                    else if ((soundLevel > 5000.0D) && (soundLevel < 7000))
                        recordImage.setImageResource(R.drawable.record_animate_07);
                    else if ((soundLevel > 7000.0D) && (soundLevel < 10000.0D))
                        recordImage.setImageResource(R.drawable.record_animate_08);
                    else if ((soundLevel > 10000.0D) && (soundLevel < 14000.0D))
                        recordImage.setImageResource(R.drawable.record_animate_09);
                    else if ((soundLevel > 14000.0D) && (soundLevel < 17000.0D))
                        recordImage.setImageResource(R.drawable.record_animate_10);
                    else if ((soundLevel > 17000.0D) && (soundLevel < 20000.0D))
                        recordImage.setImageResource(R.drawable.record_animate_11);
                } catch (OutOfMemoryError e) {
                }
            }
        };
    }

    /**
     * The callbacks use the raw LoaderCallbacks type, so the data arrives as Object; loader 4 is a
     * CursorLoader, which delivers a Cursor.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        // initViews must run first because initAdapter uses listView and chatBar.
        initViews();
        initAdapter();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears the unread count for the current user and group on a new background
        // thread, which keeps the database write off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatSync.clearUnreadCount(GroupChatActivity.this, GuardsAPP.userName, GuardsAPP.currentGroupId);
            }
        }).start();

    }

    private void initViews() {
        recordDialog = findViewById(R.id.dialog_record);
        // The three record views are looked up inside recordDialog rather than in the whole
        // layout.
        recordImage = ((ImageView) recordDialog.findViewById(R.id.imagview_record_dialog));
        recordStateText = ((TextView) recordDialog.findViewById(R.id.tv_record_dialog_state));
        recordTimeText = ((TextView) recordDialog.findViewById(R.id.tv_record_dialog_time));
        listView = (MyListView) findViewById(R.id.lv_ac_group_chat);
        chatBar = (ChatBar) findViewById(R.id.cb_group_chat);
        // The activity receives ChatBar's resource callbacks, onMessageSend among them.
        chatBar.setResourceListener(this);
    }

    private void initAdapter() {
        // The adapter starts without a cursor; the first loader delivery fills it.
        adapter = new GroupChatAdapter(this,0,null,null,null,0);
        listView.setAdapter(adapter);

        // Loader id 4 is the id that onCursorLoaded handles and onDestroy destroys.
        getLoaderManager().initLoader(4, null, this);
        setTitleMenuIcon(R.drawable.ic_group_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(GroupInfoActivity.class);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll that leaves the idle state closes the emoji panel.
                if (scrollState != SCROLL_STATE_IDLE) {
                    chatBar.hideEmojiPanel();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnRefreshListener(new ListRefreshListener() {
            @Override
            public void onLoadMore() {
                // For example, one load-more takes loadCount from 20 to 40, and restarting the
                // loader makes onCreateLoader query with the new limit.
                loadCount += pageSize;//显示更多消息
                getLoaderManager().restartLoader(4, null, GroupChatActivity.this);
                getContentResolver().notifyChange(GroupChatProvider.contentUri, null);
                // Consumed by scrollToPosition when the restarted loader delivers its cursor.
                pendingRefreshScroll = true;
                listView.loadMore();

            }

            @Override
            public void onRefresh() {
                // Pull-down refresh loads nothing; it only stops the indicator.
                listView.stopRefresh();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open chat bar panel, and the activity finishes only when no panel
        // is shown.
        if (chatBar != null && chatBar.isPanelShown()) {
            chatBar.hideEmojiPanel();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys loader 4 and closes the cursor the adapter still holds.
        getLoaderManager().destroyLoader(4);
        if (adapter != null && adapter.getCursor() != null) adapter.getCursor().close();
        // Stops the shared audio player so playback does not outlive the screen.
        AudioPlayer.getInstance().stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 256 with RESULT_OK is handled, and the photo is read from
        // StoragePaths.takePhotoPath.
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The compressed copy gets a timestamped name under StoragePaths.picDir, and
                    // the work runs on a background thread rather than the UI thread.
                    String dupPicPath = StoragePaths.picDir + DateFormatter.fileTimestamp() + ".jpg";
                    ImageUtil.compress(StoragePaths.takePhotoPath, dupPicPath, 800, 800);
                    // Two rows are inserted for the same picture, both storing its path behind a
                    // "url#" prefix; they differ in two integer arguments, 0, 1 in the first row
                    // and 1, 8 in the second.
                    GroupChatTable.insertMessage(GroupChatActivity.this, GuardsAPP.getUserName(GroupChatActivity.this),
                            GuardsAPP.currentGroupId, GuardsAPP.getNickName(GroupChatActivity.this), GuardsAPP.getUserName(GroupChatActivity.this), "url#" + dupPicPath,
                            "", "0", 2, 0, 1, null, 1, System.currentTimeMillis());
                    GroupChatTable.insertMessage(GroupChatActivity.this, GuardsAPP.getUserName(GroupChatActivity.this),
                            GuardsAPP.currentGroupId, GuardsAPP.getNickName(GroupChatActivity.this), GuardsAPP.getUserName(GroupChatActivity.this), "url#" + dupPicPath,
                            "", "0", 2, 1, 8, null, 1, System.currentTimeMillis());
                }
            }).start();
        }
    }

    @Override
    public void onRecordState(int state) {
        // States 0, 3 and 4 hide the dialog and reset its timer and hint, 1 switches to the cancel
        // image with red text, and 2 shows a freshly reset dialog; any other state is ignored.
        switch (state) {
            case 0:
            case 3:
            case 4:
                recordDialog.setVisibility(View.GONE);
                recordTimeText.setText(R.string.basechat_zero_timer);
                recordStateText.setText(R.string.basechat_top_slip_cancellation);
                return;
            case 1:
                recordImage.setImageResource(R.drawable.record_cancel);
                recordStateText.setText(R.string.broad_uodo_send);
                recordStateText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                return;
            case 2:
                recordDialog.setVisibility(View.VISIBLE);
                // The reset is needed because state 1 turns the hint red and the hiding states
                // leave that colour in place; resetRecordDialog restores white text and the first
                // frame.
                resetRecordDialog();
                return;
        }
    }

    protected void resetRecordDialog() {
        recordImage.setImageResource(R.drawable.record_animate_01);
        recordStateText.setText(R.string.basechat_top_slip_cancellation);
        recordStateText.setTextColor(getResources().getColor(R.color.white));
        recordTimeText.setText(R.string.basechat_zero_timer);
    }

    @Override
    public void onMessageSend(Bundle b, int type) {
        String text = b.getString("msg");
        b.getString("fire_psw");
        String phoneNumber = GuardsAPP.getUserName(GroupChatActivity.this);
        String name = GuardsAPP.getNickName(GroupChatActivity.this);
        int status = 0;
        int isRead = 0;
        switch (type) {
            case 2:
                GroupChatTable.insertMessage(this, phoneNumber, GuardsAPP.currentGroupId,
                        name, phoneNumber, text, "", "", status, isRead, 0, null,
                        0, System.currentTimeMillis());
                GroupChatTable.insertMessage(this, phoneNumber, GuardsAPP.currentGroupId,
                        name, phoneNumber, text, "", "", status, 1,
                        2, null, 0, System.currentTimeMillis());
                break;
            case 0:
                // The voice length is the whole-second part of the bundle's "time" value, so 3.7
                // becomes "3", and it is passed in both length fields.
                String len = "" + (int) b.getDouble("time");
                GroupChatTable.insertMessage(this, phoneNumber, GuardsAPP.currentGroupId,
                        name, phoneNumber, text, len, len, 1, isRead, 0, null,
                        1, System.currentTimeMillis()); //原音聊天
                GroupChatTable.insertMessage(this, phoneNumber, GuardsAPP.currentGroupId,
                        name, phoneNumber, text, len, len, 1, 1,
                        8, null, 0, System.currentTimeMillis());
                break;
            default:
                break;

        }


    }

    @Override
    public void onRecordProgress(int soundLevel, int timerLen) {
        // Packs the sound level and elapsed seconds into a Message, so the dialog is updated by
        // messageHandler on its own thread rather than by the caller.
        Message msg = new Message();
        msg.arg1 = soundLevel;
        msg.arg2 = timerLen;
        messageHandler.sendMessage(msg);


    }


    /**
     * loadCount is read only when the loader is created, so a changed value takes effect only
     * after restartLoader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The newest loadCount rows where myaccount is the current user and toGroup the open group;
        // the limit is appended to the sort clause because the query has no separate limit
        // argument.
        return new CursorLoader(this, GroupChatProvider.contentUri,
                GroupChatTable.getColumnNames(), "myaccount =? and toGroup =?",
                new String[]{GuardsAPP.getUserName(this), GuardsAPP.currentGroupId},
                "_id desc limit " + loadCount);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Only loader 4 is handled; other ids are ignored.
        switch (loader.getId()) {
            case 4:
                GroupChatTable.cursorToModel(cursor, 0, false);
                if (adapter != null) {
                    // The adapter takes the new cursor first, then the list position is adjusted
                    // against its new count.
                    adapter.swapCursor(cursor);
                    scrollToPosition(listView,adapter,false);
                }
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the adapter's cursor when the loader resets, so the list stops reading from it.
        adapter.swapCursor(null);
    }

    protected void scrollToPosition(MyListView listView, GroupChatAdapter adapter, boolean force) {
        // after an older page was loaded, keep the previously visible messages in place
        if (pendingRefreshScroll) {
            // After a load-more the list moves to the number of newly added rows. With loadCount
            // 40, a result of 40 rows gives 40 - 40 <= 0 and selects pageSize, 20; 30 rows gives
            // 20 - 40 + 30 = 10; 15 rows gives -5, which is clamped to 0.
            int pos = pageSize - loadCount + adapter.getCount();
            if (pos < 0) pos = 0;
            listView.setSelection(loadCount - adapter.getCount() <= 0 ? pageSize : pos);
            pendingRefreshScroll = false;
        }
        if (firstLoad){
            // On the first delivery the list jumps to position count, the end of the list; this
            // and the load-more branch can both apply to the same delivery.
            listView.setSelection(adapter.getCount());
            firstLoad = false;
        }
    }
}
