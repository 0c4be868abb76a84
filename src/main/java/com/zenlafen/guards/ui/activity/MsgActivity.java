/*
 * Main message screen: three rows open the emergency call, nearby help and safe accompany screens,
 * and a list shows contacts awaiting confirmation. onCreate finds the views, attaches listeners,
 * then sends two server requests. Their callbacks, MsgActivity$1 and MsgActivity$3, write back
 * into this activity's fields. A tap on a contact row goes through MsgActivity$2, whose dialog
 * answers remove the contact from contacts and refresh adapter.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.analytics.agent.Analytics;
import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.SystemNotifyAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Contact;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息（紧急呼救/周边求救/安全陪护）
 *
 */

public class MsgActivity extends BaseActivity {

    private RelativeLayout emergencyLayout, aroundLayout, safeLayout;
    /**
     * listView, adapter, headImage and contacts have package access so the listener classes in
     * this package can read and replace them.
     */
    ListView listView;
    SystemNotifyAdapter adapter;
    ImageView headImage;

    /**
     * Starts empty. MsgActivity$3 replaces it with the server's list, and the dialog callbacks
     * remove entries from it.
     */
    List<Contact> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        setTitleText(getString(R.string.msg_title));

        // Views must be found before listeners are attached and before either request is sent,
        // since the callbacks write into listView and headImage.
        findViews();
        bindListeners();
        loadBindContacts();

        /**
         * 获取最后记录的求救信息
         */
        loadHelp();
    }

    private void findViews() {
        emergencyLayout = (RelativeLayout) findViewById(R.id.rel_ac_msg_emergency);
        aroundLayout = (RelativeLayout) findViewById(R.id.rel_ac_msg_around);
        safeLayout = (RelativeLayout) findViewById(R.id.rel_ac_msg_safe);
        listView = (ListView) findViewById(R.id.lv_ac_msg);
        headImage = (ImageView) findViewById(R.id.img_ac_msg_emergency_head);
    }

    private void loadHelp() {
        HttpRequests.postRequest("http://server.example/guards/api/loadhelp")
                .addParams("userName", GuardsAPP.getUserName(this))
                .build().execute(new ApiCallbacks().resultCallback(new MsgActivity$1(this)));
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles the click first. Ids not listed below fall through to the empty
        // default.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rel_ac_msg_emergency:
                openActivity(EmergencyCallActivity.class);
                Analytics.onEvent(this, "emergencycall");
                break;
            case R.id.rel_ac_msg_around:
                openActivity(NearHelpActivity.class);
                Analytics.onEvent(this, "near_help");
                break;
            case R.id.rel_ac_msg_safe:
                openActivity(SafeAccomPanyActivity.class);
                Analytics.onEvent(this, "safeaccompany");
                break;
            default:
        }
    }

    private void bindListeners() {
        emergencyLayout.setOnClickListener(this);
        aroundLayout.setOnClickListener(this);
        safeLayout.setOnClickListener(this);

        listView.setOnItemClickListener(new MsgActivity$2(this));
    }

    private void loadBindContacts() {
        HttpRequests.postRequest("http://server.example/guards/api/loadbecontact")
                .addParams("userName", GuardsAPP.getUserName(this))
                .build().execute(new ApiCallbacks().resultCallback(new MsgActivity$3(this)));
    }
}
