/*
 * Caches the avatar, panorama image and four text views of one accompany row for
 * SafeAccompanyAdapter.
 */
package com.zenlafen.guards.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

class SafeAccompanyHolder {
    CircleImageView headView;
    ImageView addressIconView;
    TextView addressView;
    TextView nameView;
    TextView stateView;
    TextView timeView;
}
