/*
 * Holds a member row's name, state and avatar views for reuse.
 */
package com.zenlafen.guards.adapter;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

class GroupMemberHolder {
    TextView nameView;
    TextView stateView;
    CircleImageView avatarView;
}
