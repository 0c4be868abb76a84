/*
 * Holder for a voice chat row. ChatViewUtil.bindVoiceHolder fills these fields, along with the
 * inherited ones, from the voice layout's duration text, button, animation image, icon and length
 * container.
 */
package com.zenlafen.guards.ui.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlafen.guards.ui.comm.ItemViewHolder;

public class ChatVoiceHolder extends ItemViewHolder {
    public TextView voiceTimes;
    public Button voiceButton;
    public ImageView voiceAnim;
    public ImageView voiceFireIcon;
    public RelativeLayout voiceLayout;

    public ChatVoiceHolder() {

    }
}
