/*
 * Shows a help screen titled with help_msg_alert whose list uses a HelpMsgAdapter built from the
 * activity.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.zenlafen.guards.R;

import java.util.ArrayList;
import java.util.List;

public class HelpMsgActivity extends BaseActivity {
    private ListView listView;
    List<String> helpItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_msg);
        setTitleText(getString(R.string.help_msg_alert));
        initList();
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.lv_ac_help_msg);
        // helpItems holds three help strings, in the order accept message, hide address, shield.
        helpItems = new ArrayList<>();
        helpItems.add(getString(R.string.help_accept_msg));
        helpItems.add(getString(R.string.help_hide_address));
        helpItems.add(getString(R.string.help_shield));
        listView.setAdapter(new HelpMsgAdapter(this));


    }
}
