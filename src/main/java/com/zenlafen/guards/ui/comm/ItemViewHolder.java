package com.zenlafen.guards.ui.comm;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the views of one list row so they are looked up only once.
 */
public class ItemViewHolder {
    public TextView title, subtitle;
    public ImageView icon;
    public CircleImageView avatar;
    public RelativeLayout container;

}
