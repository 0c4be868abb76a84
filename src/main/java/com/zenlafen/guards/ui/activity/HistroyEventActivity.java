/*
 * Shows the current user's past help events as a list of Digest items. initViews puts the nickname
 * in the header and installs an empty DigestAdapter, so the list has an adapter before any reply
 * arrives. loadEvents then shows a progress dialog and posts the user's name to the loadhelps
 * endpoint. A reply replaces the adapter with the returned digests and toggles the empty-state
 * layout, and both callbacks dismiss the dialog.
 */
package com.zenlafen.guards.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.DigestAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Digest;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.ui.view.ListRefreshListener;
import com.zenlafen.guards.ui.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class HistroyEventActivity extends BaseActivity implements View.OnClickListener {
    MyListView listView;
    ProgressDialog loadingDialog;
    private boolean loading = false;
    private TextView nameText;
    RelativeLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_help);
        initViews();
        setTitleText(getString(R.string.histroy_more));
        loadEvents();

    }

    private void initViews() {
        emptyLayout = (RelativeLayout) findViewById(R.id.rel_ac_histroyevent_status_null);
        nameText = (TextView) findViewById(R.id.tv_ac_histroyevent_name);
        nameText.setText(GuardsAPP.getNickName(this));
        listView = (MyListView) findViewById(R.id.lv_ac_emergency_call);
        listView.setNormalTextColor(Color.WHITE);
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
        ArrayList<Digest> digests = new ArrayList<>();
        DigestAdapter adapter = new DigestAdapter(this, digests);
        listView.setAdapter(adapter);

    }

    private void loadEvents() {
        loading = false;
        // The dialog is shown before the request goes out, so progress stays visible until a
        // callback dismisses it.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.histroy_loading));
        HttpRequests.postRequest("http://api.example/guards/api/loadhelps")
                .addParams("userName", GuardsAPP.getUserName(this))
                .build()
                .execute(new ApiCallbacks()
                        .resultCallback(new ResultListener() {

                            @Override
                            public void onResult(Result result) {
                                List<Digest> digests = result.getDigests();
                                // Any non-null list, even an empty one, becomes the new adapter
                                // and first hides the empty layout.
                                if (digests != null) {
                                    DigestAdapter adapter = new DigestAdapter(HistroyEventActivity.this, digests);
                                    listView.setAdapter(adapter);
                                    emptyLayout.setVisibility(View.GONE);
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                // For an empty list the empty layout is shown again right after
                                // being hidden, so zero events end with it visible, the same as a
                                // null list.
                                if (digests == null || digests.size() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onRequestError(Call request, Exception e) {
                                // On error only the dialog is dismissed, and the list keeps its
                                // empty adapter.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }


                            }
                        })
                );
    }


}
