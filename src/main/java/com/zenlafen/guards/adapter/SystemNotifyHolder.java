/*
 * Caches the name, phone and avatar views of one notification row.
 */
package com.zenlafen.guards.adapter;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

class SystemNotifyHolder {
    TextView nameView;
    TextView phoneView;
    CircleImageView headView;
}
