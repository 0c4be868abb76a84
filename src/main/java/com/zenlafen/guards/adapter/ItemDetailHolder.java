/*
 * Caches the root, left, center and right layouts, avatar, text views, button and icon of one
 * detail row, so the DigestAdapter passed to the constructor can rebind recycled rows without new
 * lookups.
 */
package com.zenlafen.guards.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

class ItemDetailHolder {
    RelativeLayout rootLayout;
    LinearLayout leftLayout;
    LinearLayout centerLayout;
    LinearLayout rightLayout;
    CircleImageView avatar;
    TextView titleText;
    TextView timeText;
    TextView bodyText;
    Button actionButton;
    ImageView iconImage;
    TextView subtitleText;
    TextView labelText;
    TextView valueText;
    TextView hintText;
    final DigestAdapter adapter;

    ItemDetailHolder(DigestAdapter adapter) {
        this.adapter=adapter;
    }
}
