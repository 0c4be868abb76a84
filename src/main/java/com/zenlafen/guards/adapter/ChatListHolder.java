/*
 * Caches the child views of one recent-chat row, so RecentChatAdapter can rebind a recycled view
 * without looking them up again.
 */
package com.zenlafen.guards.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

class ChatListHolder {
    CircleImageView headView;
    LinearLayout groupHeadLayout;
    TextView nameView;
    TextView stateView;
    TextView timeView;
    TextView unreadView;
    ImageView groupLogoView;
    TextView flagView;
}
