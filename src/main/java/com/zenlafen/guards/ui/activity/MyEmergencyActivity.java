/*
 * Shows the user's own alarm events in a MyListView backed by MyEmergencyAdapter. The events are
 * read from MyEventTable when the screen is created.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.MyEmergencyAdapter;
import com.zenlafen.guards.db.MyEventTable;
import com.zenlafen.guards.model.MyEventModel;
import com.zenlafen.guards.ui.view.MyListView;

import java.util.List;

/**
 * 我的报警信息
 */
public class MyEmergencyActivity extends BaseActivity {

    /**
     * Package access lets MyEmergencyActivity$1 stop the list's refresh.
     */
    MyListView emergencyList;
    private RelativeLayout nullStateLayout;
    private List<MyEventModel> events;

    private MyEmergencyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_emergency);

        setTitleText(getString(R.string.myemer_title));
        initViews();

        // Events are read once here by a direct call, so newer rows appear only when the activity
        // is created again. The refresh listener does not reload them.
        loadEvents();
    }

    private void initViews() {
        nullStateLayout = (RelativeLayout) findViewById(R.id.rel_ac_my_emergency_null);
        emergencyList = (MyListView) findViewById(R.id.lv_ac_my_emergency);

        emergencyList.setOnRefreshListener(new MyEmergencyActivity$1(this));
    }

    private void loadEvents() {
        events = MyEventTable.queryEvents(this);
        adapter = new MyEmergencyAdapter(this, events);
        emergencyList.setAdapter(adapter);
    }
}
