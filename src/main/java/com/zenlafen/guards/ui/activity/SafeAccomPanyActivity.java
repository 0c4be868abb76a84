/*
 * Shows the accompany events stored for the signed-in user and opens FollowMeReceiveActivity for a
 * tapped entry. When that screen returns, coordinates and state are written back both to the list
 * and to the database. selectedIndex links the tap to the later onActivityResult, so the result is
 * applied to the last tapped row.
 */
package com.zenlafen.guards.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.analytics.events.Analytics;
import com.baidu.mapapi.model.LatLng;
import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.SafeAccompanyAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.db.DbInitializer;
import com.zenlafen.guards.model.SafeAccompanyModel;
import com.zenlafen.guards.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 归途陪回
 */

public class SafeAccomPanyActivity extends BaseActivity {
    /**
     * 列表适配器
     */
    private SafeAccompanyAdapter accompanyAdapter;
    /**
     * 请求码
     */
    int requestCode = 1005;
    /**
     * 列表
     */
    private ListView listView;

    /**
     * Position of the last tapped row, read back in onActivityResult; it stays 0 until a row is
     * tapped.
     */
    int selectedIndex = 0;
    /**
     * 陪回用户列表
     */
    List<SafeAccompanyModel> accompanyList = new ArrayList<SafeAccompanyModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_accompany);
        setTitle(R.string.save_follow);
        //初始化列表
        initList();
    }

    //初始化列表
    private void initList() {
        listView = (ListView) findViewById(R.id.lv_ac_safe_accompany);
        //获取查询所有陪回用户的信息
        accompanyList = DbInitializer.getAccompanyList(this, GuardsAPP.getUserName(this));
        // The empty-list toast is skipped when the list is null, and the adapter is given that
        // same list either way.
        if (accompanyList != null && accompanyList.size() == 0) {
            ToastUtil.showShortToast(this, R.string.no_thing);
        }
        accompanyAdapter = new SafeAccompanyAdapter(this, accompanyList);
        listView.setAdapter(accompanyAdapter);
        //注册点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                Intent intent = new Intent(SafeAccomPanyActivity.this, FollowMeReceiveActivity.class);
                intent.putExtra("username", accompanyList.get(position).getFromAccout());
                // ishistorytrack is true only when the row's stored state equals STATE_DONE.
                intent.putExtra("ishistorytrack", accompanyList.get(position).getState() == DbInitializer.STATE_DONE);
                intent.putExtra("followid", accompanyList.get(position).getEventId());
                // requestCode 1005 lets onActivityResult mark the event done only for results from
                // this launch; the analytics event is logged on every tap.
                startActivityForResult(intent, requestCode);
                Analytics.logEvent(SafeAccomPanyActivity.this, "accompany_success");
            }
        });

    }

    /**
     * 回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LatLng latLng = null;
        // Coordinates default to 0. If either x or y is 0, the list keeps its old values and
        // latLng is reset to null, so x 26.1 with y 0 updates nothing.
        if (data != null){
            //获取坐标信息
            Double x = data.getDoubleExtra("x", 0);
            Double y = data.getDoubleExtra("y", 0);
            latLng = new LatLng(x, y);
            if (x != 0 && y != 0) {
                accompanyList.get(selectedIndex).setLatitude("" + x);
                accompanyList.get(selectedIndex).setLontitude("" + y);
            } else {
                latLng = null;
            }

        }

        //未确认结束时保持原来的state
        int state = accompanyList.get(selectedIndex).getState();
        // Only a matching request code together with RESULT_OK sets STATE_DONE; any other outcome
        // keeps the row's previous state, which is still written back below.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            state = DbInitializer.STATE_DONE;
        }
        //更新界面和数据库
        accompanyList.get(selectedIndex).setState(state);
        accompanyAdapter.notifyDataSetChanged();
        // latLng may be null here, and it is passed unchanged to the database update.
        DbInitializer.updateSafeAccompanyState(this, accompanyList.get(selectedIndex).getEventId(), latLng, state);
    }
}
