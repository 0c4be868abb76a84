/*
 * Loads the current help request for the signed-in user and shows either the requesting friend's
 * panel or an empty state. On open, loadHelp posts the user name; a digest in the result sends
 * messageShow, otherwise messageEmpty. For messageShow the Handler fills avatar, name, phone,
 * address and relative time, then calls loadEvent with the digest's event id. loadEvent splits the
 * events into messages for the horizontal list and calls for the vertical list. Returning from the
 * history screen with RESULT_OK loads the help request again, and the call button dials the phone
 * number shown.
 */
package com.zenlafen.guards.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.EventAdapter;
import com.zenlafen.guards.adapter.EventRecyclerAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Digest;
import com.zenlafen.guards.model.Event;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.ActivityUtil;
import com.zenlafen.guards.tools.DateFormatter;
import com.zenlafen.guards.media.AudioPlayer;
import com.zenlafen.guards.ui.view.WhatView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 紧急呼叫页
 */
public class EmergencyCallActivity extends BaseActivity {
    LinearLayout friendLayout; //好友信息
    RelativeLayout emptyStatusLayout;//空状态提示
    CircleImageView headImage;
    TextView nameView, phoneView, locationView, timeView, audioCountView;
    private TextView headerName;
    private Button callButton;
    RecyclerView eventRecycler;
    ListView audioList;
    private WhatView whatView;
    EventRecyclerAdapter eventAdapter;
    EventAdapter audioAdapter;

    private List<Event> events = new ArrayList<>();
    private boolean loaded = false, showing = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_call);

        initViews();

        setTitleText(getString(R.string.emergencycall_emergencycall));

        loadHelp();
    }

    /**
     * Stops the shared audio player and clears Glide's memory cache when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        AudioPlayer.getInstance().stop();
        Glide.get(this).clearMemory();
    }

    private void initViews() {
        friendLayout = (LinearLayout) findViewById(R.id.ll_ac_emergency_call_main_friend);
        emptyStatusLayout = (RelativeLayout) findViewById(R.id.rel_ac_emergency_call_status_null);
        headImage = (CircleImageView) findViewById(R.id.ima_ac_emergency_call_head);
        callButton = (Button) findViewById(R.id.btn_ac_emergency_call);

        whatView = (WhatView) findViewById(R.id.whatview_ac_emergency_call);
        eventRecycler = (RecyclerView) findViewById(R.id.rv_ac_emergeny_call);
        nameView = (TextView) findViewById(R.id.txt_ac_ermergency_call_name);
        phoneView = (TextView) findViewById(R.id.txt_ac_ermergency_call_phone);
        audioList = (ListView) findViewById(R.id.lv_ac_emergency_call_audio);
        locationView = (TextView) findViewById(R.id.txt_ac_emergency_call_location);
        audioCountView = (TextView) findViewById(R.id.txt_ac_emergency_call_audio_num);
        headerName = (TextView) findViewById(R.id.tv_ac_emergency_call_name);
        timeView = (TextView) findViewById(R.id.txt_ac_emergency_call_time);

        headerName.setText(GuardsAPP.getNickName(this));

        callButton.setOnClickListener(this);
        audioCountView.setOnClickListener(this);

        // The "more" menu opens the history screen; a RESULT_OK from it reloads the help request
        // in onActivityResult.
        setTitleMenuText(getString(R.string.emergencycall_more), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EmergencyCallActivity.this, HistroyEventActivity.class);
                startActivityForResult(intent, histroyRequest);
            }
        });

        // Message events scroll sideways in this RecyclerView.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        eventRecycler.setLayoutManager(linearLayoutManager);
    }

    /**
     * Makes the friend panel visible and starts the WhatView before the Handler fills in the
     * digest fields.
     */
    final void showFriend() {
        friendLayout.setVisibility(View.VISIBLE);
        whatView.start();
        ActivityUtil.alertHelpEvent(this, 1000L);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_ac_emergency_call:
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission; the number is the digest's user name, which messageShow puts in
                // phoneView.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phoneView.getText().toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                com.a.a.b_2.a(this, "Tel");
                break;
        }
    }

    private final int histroyRequest = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == histroyRequest && resultCode == RESULT_OK) {
            //重新请求HELP
            loadHelp();
        }
    }

    Digest digest;

    /**
     * The callback only reads the digest and posts a message code, so all view changes happen in
     * the Handler.
     */
    private void loadHelp() {
        HttpRequests.postRequest("http://server.example/guards/api/loadhelp")
                .addParams("userName", GuardsAPP.getUserName(this))
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        digest = result.getDigest();
                        if (digest != null) {
                            handler.sendEmptyMessage(messageShow);
                        } else {
                            handler.sendEmptyMessage(messageEmpty);
                        }
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }));
    }

    /**
     * On success, events whose type is null or 0 go to the message list and any other type to the
     * call list. For example, types [0, 2, null, 1] give two messages and two calls, and the count
     * shows "2". New adapters replace the old ones each time.
     */
    final void loadEvent(String eventId) {
        HttpRequests.postRequest("http://server.example/guards/api/getevent")
                .addParams("userName", GuardsAPP.getUserName(this))
                .addParams("eventId", eventId)
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        if (result.getIsSuccess() == 1) {
                            List<Event> list = result.getEvents();
                            List<Event> listCall = new ArrayList<>();
                            List<Event> listMessage = new ArrayList<>();

                            for (Event e : list) {
                                if (e.getEventType() != null) {
                                    if (e.getEventType() != 0) {
                                        listCall.add(e);
                                    } else {
                                        listMessage.add(e);
                                    }
                                } else {
                                    listMessage.add(e);
                                }
                            }
                            audioCountView.setText(listCall.size() + "");
                            eventAdapter = new EventRecyclerAdapter(EmergencyCallActivity.this, listMessage);
                            audioAdapter = new EventAdapter(EmergencyCallActivity.this, listCall);
                            eventRecycler.setAdapter(eventAdapter);
                            audioList.setAdapter(audioAdapter);
                        }
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {
                    }
                }));
    }

    ProgressDialog progressDialog;

    /**
     * These final fields have constant initializers, which makes them constant expressions that
     * can serve as the case labels below.
     */
    private final int messageShow = 1, messageEmpty = 0;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case messageShow:
                    emptyStatusLayout.setVisibility(View.GONE);
                    showFriend();

                    // Glide refuses to start a load for a destroyed activity, so the rest is
                    // skipped once the screen is gone.
                    if (EmergencyCallActivity.this.isDestroyed()) {
                        return;
                    }
                    Glide.with(EmergencyCallActivity.this)
                            .load("http://server.example/guards/avatar/" + digest.getUserName() + ".jpg")
                            .into(headImage);
                    nameView.setText(digest.getNickName());
                    phoneView.setText(digest.getUserName());
                    locationView.setText(digest.getAddress());
                    // The digest time string is parsed as a long before formatting; a non-numeric
                    // value throws NumberFormatException.
                    timeView.setText(DateFormatter.formatRelativeDate(Long.parseLong(digest.getTime())));
                    // The event list is fetched only after a digest has been shown, using its
                    // event id.
                    loadEvent(digest.getEventId());
                    break;
                case messageEmpty:
                    // The empty state also hides any friend panel shown by an earlier load.
                    emptyStatusLayout.setVisibility(View.VISIBLE);
                    friendLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

}
