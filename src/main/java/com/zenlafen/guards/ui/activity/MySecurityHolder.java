/*
 * Holds the icon and label views of one security-list row, plus the adapter that created it, for
 * reuse.
 */
package com.zenlafen.guards.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

class MySecurityHolder {

    MySecurityHolder(MySecurityAdapter adapter) {
    super();
    this.adapter = adapter;
    }

    final MySecurityAdapter adapter;

    /**
     * 列表图标
     */
    ImageView icon;
    /**
     * 文字标签
     */
    TextView label;
}
