/*
 * Fetches a contact list from the server and shows it as the member list. loadMembers posts the
 * user's name to the loadcontacts endpoint. A non-empty reply replaces members and installs a new
 * GroupMemberAdapter, while empty replies and errors leave the list without an adapter.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;

import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.GroupMemberAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Contact;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.ui.view.MyListView;
import com.zenlafen.guards.ui.view.ListRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GroupMemberActivity extends BaseActivity {
    MyListView listView;
    GroupMemberAdapter adapter;
    List<Contact> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        setTitleText("群成员列表");
        initViews();
        loadMembers();
        initListeners();
    }

    private void initViews() {
        listView = (MyListView) findViewById(R.id.lv_ac_group_member);

    }

    private void loadMembers() {
        HttpRequests.postRequest("http://api.example/guards/api/loadcontacts")
                .addParams("userName", GuardsAPP.getUserName(this))
                .build()
                .execute(new ApiCallbacks()
                        .resultCallback(new ResultListener() {

                            @Override
                            public void onResult(Result result) {
                                // A null result, a null contact list or an empty one is ignored,
                                // so the screen keeps whatever it showed before.
                                if (result != null && result.getContacts() != null &&
                                        result.getContacts().size() != 0) {
                                    members = result.getContacts();
                                    adapter = new GroupMemberAdapter(GroupMemberActivity.this, members);
                                    listView.setAdapter(adapter);
                                }
                            }

                            @Override
                            public void onRequestError(Call request, Exception e) {

                            }
                        })
                );

    }

    private void initListeners() {
        // Refresh does nothing, and load-more only calls loadMore on the list without sending
        // another request.
        listView.setOnRefreshListener(new ListRefreshListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                listView.loadMore();
            }

        });
    }

}
