/*
 * Caches the text, checkbox and divider views of one help-list row, along with the adapter that
 * made it, so bindings skip repeated view lookups.
 */
package com.zenlafen.guards.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class HelpMsgHolder {

    HelpMsgHolder(HelpMsgAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    final HelpMsgAdapter adapter;

    /**
     * 消息列表内容
     */
    TextView msgText;

    /**
     * 勾选框
     */
    CheckBox checkBox;

    /**
     * 分割线
     */
    View divider;
}
