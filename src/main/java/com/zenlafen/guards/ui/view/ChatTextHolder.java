/*
 * Holder for a text chat row: adds the message text view and an icon to the inherited row fields.
 */
package com.zenlafen.guards.ui.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.zenlafen.guards.ui.comm.ItemViewHolder;

public class ChatTextHolder extends ItemViewHolder {
    public TextView msgText;
    public ImageView voiceIcon;

    public ChatTextHolder() {

    }
}
