/*
 * Lists help requests near the user. onCreate finds the views, attaches listeners and posts the
 * stored coordinates and user name. NearHelpActivity$3 then stores the returned digests, calls
 * markDuplicateUsers and builds the adapter. The map button handler reads digests and
 * duplicateFlags and forwards both to the map list screen.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.NearHelpAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Digest;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.ui.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边求救
 */

public class NearHelpActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = NearHelpActivity.class.getSimpleName();

    MyListView listView;
    RelativeLayout nullStateLayout;

    NearHelpAdapter adapter;
    /**
     * Starts as an empty list and is replaced by whatever the server returns, which may be null.
     */
    List<Digest> digests = new ArrayList<>();
    /**
     * Parallel to digests: entry i is true when digest i repeats a user name already seen at a
     * lower index. It stays null until the first non-null answer.
     */
    boolean[] duplicateFlags;

    private TextView nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_help);

        setTitleText(getString(R.string.nearhelp_title));

        findViews();
        setListeners();

        loadNearby();
    }

    private void findViews() {
        listView = (MyListView) findViewById(R.id.lv_ac_near_help_list);
        nullStateLayout = (RelativeLayout) findViewById(R.id.rel_ac_near_help_state_null);
        nameText = (TextView) findViewById(R.id.tv_ac_near_help_name);
        nameText.setText(GuardsAPP.getNickName(this));
    }

    private void setListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new NearHelpActivity$1(this));

        setTitleMenuIcon(R.drawable.ic_arroud_event_map, new NearHelpActivity$2(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap only redraws the rows; it opens nothing and changes no data.
        adapter.notifyDataSetChanged();
    }

    private void loadNearby() {
        HttpRequests.postRequest("http://server.example/guards/api/loadnearby")
                .addParams("x", GuardsAPP.coordX)
                .addParams("y", GuardsAPP.coordY)
                .addParams("userName", GuardsAPP.getUserName(this))
                .build().execute(new ApiCallbacks().resultCallback(new NearHelpActivity$3(this)));
    }

    // Marks entries whose user already appears earlier in the list
    final void markDuplicateUsers() {
        // A null answer leaves duplicateFlags as it was, so it can stay null or keep the previous
        // list's flags.
        if (digests == null) {
            return;
        }
        duplicateFlags = new boolean[digests.size()];
        for (int i = 0; i < digests.size(); ++i) {
            duplicateFlags[i] = false;
            // Each entry is compared with every earlier one, so a first occurrence stays false.
            // For example, user names a, b, a, c, b give false, false, true, false, true. The cost
            // grows with the square of the list size.
            for (int j = 0; j < i; ++j) {
                if (digests.get(i).getUserName().equals(digests.get(j).getUserName())) {
                    duplicateFlags[i] = true;
                }
            }
        }
    }
}
