/*
 * Caches the six child views of one nearby-help row for reuse by NearHelpAdapter.
 */
package com.zenlafen.guards.adapter;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

class NearHelpHolder {
    CircleImageView headView;
    TextView nameView;
    TextView addressView;
    TextView stateView;
    TextView timeView;
    TextView goView;
}
