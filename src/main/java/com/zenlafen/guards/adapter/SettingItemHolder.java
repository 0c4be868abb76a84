package com.zenlafen.guards.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached subviews of a settings item row.
 */
class SettingItemHolder {
    TextView titleView;
    TextView numberView;
    ImageView iconView;
    View dividerView;
}
