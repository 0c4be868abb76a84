/*
 * Lists the recent chats stored for the signed-in account in RecentChatProvider, newest first,
 * through a CursorLoader with id 1 whose cursor is swapped into RecentChatAdapter. Tapping a row
 * stores that row's fromaccount in GuardsAPP.currentGroupId and opens GroupChatActivity. The
 * loader is destroyed in onDestroy.
 */
package com.zenlafen.guards.ui.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.RecentChatAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.db.ChatSync;
import com.zenlafen.guards.db.RecentChatProvider;

/**
 * 会话列表界面
 */
public class RecentChatListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {
    /**
     * 列表
     */
    private ListView listView;
    /**
     * 列表适配器
     */
    RecentChatAdapter chatAdapter;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type hands over an Object, so it is cast to Cursor and routed to
        // onCursorLoaded.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        setTitle(R.string.temporary);
        //初始化列表
        initList();
        //启动Loader
        startLoader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁Loader
        getLoaderManager().destroyLoader(1);
    }

    //初始化列表
    private void initList() {
        listView = (ListView) findViewById(R.id.lv_ac_group_list);
        // The adapter starts with a null cursor; rows appear only after the loader delivers one.
        chatAdapter = new RecentChatAdapter(this, 0, null, null, null,0);
        listView.setAdapter(chatAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the first load the cursor is null and a tap does nothing; otherwise the
                // cursor is moved to the tapped position before the column is read.
                Cursor cursor = chatAdapter.getCursor();
                if (cursor != null) {
                    cursor.moveToPosition(position);
                    GuardsAPP.currentGroupId = cursor.getString(cursor.getColumnIndex("fromaccount"));
                    openActivity(GroupChatActivity.class);
                }
            }
        });

    }

    /**
     * 启动Loader
     */
    private void startLoader() {
        getLoaderManager().initLoader(1, null, this);
    }

    /**
     * 创建Loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects rows whose myaccount matches the current user name, sorted by time descending,
        // using the columns listed by ChatSync.
        return new CursorLoader(this, RecentChatProvider.contentUri, ChatSync.getRecentChatColumns(), "myaccount=?", new String[]{GuardsAPP.getUserName(this)}, "time desc");
    }

    /**
     * 处理Loader加载的数据
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Only loader id 1 updates the adapter; any other id is ignored.
        switch (loader.getId()) {
            case 1:
                //改变数据集
                chatAdapter.swapCursor(cursor);
                break;
        }
    }

    /**
     * Swapping in null drops the adapter's hold on the old cursor when the loader's data is reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        //清除数据集
        chatAdapter.swapCursor(null);
    }
}
