package com.zenlafen.guards.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Caches the row's subviews so recycled views skip repeated lookups.
 */
class AvatarRowHolder {
    CircleImageView avatar;
    TextView nameText;
    ImageView statusImage;
    RelativeLayout rootLayout;
}
