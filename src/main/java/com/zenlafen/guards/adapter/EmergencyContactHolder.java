/*
 * Caches an emergency contact row's avatar, name, phone and status views so bindStatus can rewrite
 * them on recycled rows; also keeps its adapter.
 */
package com.zenlafen.guards.adapter;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

class EmergencyContactHolder {
    CircleImageView headImage;
    TextView nameText;
    TextView phoneText;
    TextView stateText;
    final EmergencyContactAdapter adapter;

    EmergencyContactHolder(EmergencyContactAdapter adapter) {
        this.adapter=adapter;
    }
}
