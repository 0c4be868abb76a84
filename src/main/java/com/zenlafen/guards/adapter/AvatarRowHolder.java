package com.zenlafen.guards.adapter;

import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the views of one row so they are found once per inflated view; the adapter reference is
 * fixed at construction.
 */
class AvatarRowHolder {
    CircleImageView avatar;
    TextView nameText;
    ImageView statusImage;
    RelativeLayout rootLayout;
    /** The name's colours as inflated, given back to contact cells after the blue "Add" cell. */
    ColorStateList nameColors;
    final HenchmanAdapter adapter;

    /**
     * The adapter must be given here because the field is final.
     */
    AvatarRowHolder(HenchmanAdapter adapter) {
        this.adapter=adapter;
    }
}
