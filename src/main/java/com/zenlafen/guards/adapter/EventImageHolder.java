/*
 * RecyclerView holder for one event image; inflateHolder in EventRecyclerAdapter fills the image
 * field after construction.
 */
package com.zenlafen.guards.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class EventImageHolder extends RecyclerView.ViewHolder {
    ImageView image;
    public EventImageHolder(View itemView) {
        super(itemView);
    }
}
