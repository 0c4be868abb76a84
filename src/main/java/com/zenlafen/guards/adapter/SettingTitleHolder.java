package com.zenlafen.guards.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Subviews of the settings header row; not cached between binds.
 */
class SettingTitleHolder {
    TextView nameView;
    TextView phoneView;
    CircleImageView headView;
    LinearLayout containerLayout;
}
