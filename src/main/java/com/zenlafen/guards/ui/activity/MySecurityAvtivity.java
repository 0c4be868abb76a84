/*
 * Account and security menu: builds a two-entry label list and a MySecurityAdapter, and routes
 * item taps to MySecurityAvtivity$1.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.zenlafen.guards.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号和安全
 */

public class MySecurityAvtivity extends BaseActivity {

    private ListView listView;
    /**
     * Package access. MySecurityAvtivity$1's position cases rely on the order here: index 0 is the
     * authentication label and index 1 the change-password label.
     */
    List<String> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mysecurity);

        setTitleText(getString(R.string.security_title));
        initList();
        setListeners();
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.lv_ac_mysecurity);

        items = new ArrayList<>();
        items.add(getString(R.string.security_authen));
        items.add(getString(R.string.security_change_pwd));

        listView.setAdapter(new MySecurityAdapter(this, this));
    }

    private void setListeners() {
        listView.setOnItemClickListener(new MySecurityAvtivity$1(this));
    }
}
