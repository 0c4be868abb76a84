/*
 * Caches the text and icon views of one settings row along with its adapter.
 */
package com.zenlafen.guards.ui.activity;

import android.view.View;
import android.widget.TextView;

class MySettingHolder {

    MySettingHolder(MySettingAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    final MySettingAdapter adapter;

    TextView stateText;

    View icon;

}
