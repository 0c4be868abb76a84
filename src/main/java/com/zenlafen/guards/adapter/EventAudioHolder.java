/*
 * Caches an audio event row's animation image, status image and clickable row layout, plus the
 * owning EventAdapter.
 */
package com.zenlafen.guards.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

class EventAudioHolder {
    ImageView animImage;
    ImageView statusImage;
    RelativeLayout audioRow;
    final EventAdapter adapter;

    EventAudioHolder(EventAdapter adapter) {
        this.adapter=adapter;
    }
}
