/*
 * Holds an event row's two text views and its two clickable layouts.
 */
package com.zenlafen.guards.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class MyEmergencyHolder {
    TextView timeView, addressView;
    LinearLayout siteInfoLayout, itemLayout;
}
